/*
 * Adds or subtracts quantities on bill entry fields for an audit or delete operation.
 * writeBackBill builds a select-field string and a filter map from proListMap, loads bills of the
 * given entity whose materialentry ids are listed, and updates each matching entry. It then saves
 * all loaded bills through SRMStoreDataTraceHelper. Quantities come from srcEntryId_qtyMap, keyed
 * by entry id as a string, and only the fields listed under materialentry are written.
 */
package kd.scm.sou.common;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ORMUtil;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.CommonUtil;

public class WriteBackUtil {

    private static Log log = LogFactory.getLog(WriteBackUtil.class);

    /**
     * proListMap key whose fields are header columns, selected without an entry prefix.
     */
    private static final String HEAD = "head";

    /**
     * proListMap:key:materialentry 值为需回写的比价单字段名称
     * entryIdList：单据分录Id
     * srcEntryId_qtyMap 当前需回写分录Id以及回写数量
     * key 值为分录Id value 值为回写数量
     * 判断审核&作废
     */
    public static void writeBackBill(String entityKey, Map<String, List<String>> proListMap,
                                     List<Long> entryIdList, Map<String, BigDecimal> srcEntryId_qtyMap, String operation) {

        // Both are filled in by assembleSelectFieldsAndParams before the load.
        StringBuilder selectFields = new StringBuilder();
        Map<String, Map<String, Object>> params = new HashMap<>();

        log.info("entryIdList" + entryIdList);

        // With no entry ids, the method only logs and loads nothing.
        if (!entryIdList.isEmpty()) {

            // 查询条件值结构
            Map<String, Object> entryParam = new HashMap<>(1);
            // Filter shape is field → {operator → value}; here the entry id must be in the list.
            entryParam.put("in", entryIdList);
            params.put("materialentry.id", entryParam);

            // 组建查询条件
            assembleSelectFieldsAndParams(proListMap, selectFields, params, operation);
            log.info("###WriteBackUtil params:" + params);

            if (!params.isEmpty()) {
                // 根据条件查询获取实体
                DynamicObject[] dynamicObjectSave = ORMUtil.load(entityKey, selectFields.toString(), params);
                for (DynamicObject bill : dynamicObjectSave) {
                    DynamicObjectCollection entrys = bill.getDynamicObjectCollection("materialentry");
                    for (DynamicObject entry : entrys) {
                        // Membership is rechecked so that only listed entries are written.
                        Long entryId = (Long) entry.getPkValue();
                        if (entryIdList.contains(entryId)) {
                            // This requires proListMap to hold a materialentry list; fields under
                            // the "2" key are selected but not written.
                            writeBackProVal(entry, proListMap, entryId, srcEntryId_qtyMap, operation);
                        }
                    }
                }
                // All loaded bills are saved in one call, and only when at least one was loaded.
                if (dynamicObjectSave.length > 0) {
                    // 存储实体信息
                    SRMStoreDataTraceHelper.saveStoreData(dynamicObjectSave);
                }
            }
        } else {
            log.info("entryIdList" + entryIdList);
            log.info("srcEntryId_qtyMap" + srcEntryId_qtyMap);
        }
    }

    // 组建查询条件
    private static void assembleSelectFieldsAndParams(Map<String, List<String>> proListMap,
                                                      StringBuilder selectFields, Map<String, Map<String, Object>> params, String operation) {

        // These base columns are always selected ahead of any configured fields.
        selectFields.append("id,billno,billstatus");

        for (Map.Entry<String, List<String>> entry : proListMap.entrySet()) {

            List<String> proList = entry.getValue();
            String entryKey = entry.getKey();

            // Null or empty lists are skipped, and keys other than the three cases are ignored.
            if (null != proList && proList.size() > 0) {
                switch (entryKey) {
                    // 单头
                    case HEAD:
                        assemblePro(proList, selectFields);
                        break;
                    // 单体
                    case "materialentry":
                    case "2":
                        // The entry key itself is selected so that the collection loads; for
                        // materialentry with [qty1], this appends
                        // ",materialentry,materialentry.qty1".
                        selectFields.append(',').append(entryKey);
                        assembleEntryPro(entryKey, proList, selectFields);
                        assembleParams(entryKey, proList, operation, params);
                        break;
                    default:
                }
            }
        }
    }

    // 组建单头查询字段
    private static void assemblePro(List<String> proList, StringBuilder selectFields) {
        // Header fields are appended as-is.
        for (String pro : proList) {
            selectFields.append(',').append(pro);
        }
    }

    // 组建单体查询字段
    private static void assembleEntryPro(String entryKey, List<String> proList, StringBuilder selectFields) {
        for (String pro : proList) {
            if (null != pro && !pro.isEmpty()) {
                selectFields.append(',').append(entryKey).append('.').append(pro);
            }
        }
    }

    // 组建单体查询过滤条件
    private static void assembleParams(String entryKey, List<String> proList, String operation, Map<String, Map<String, Object>> params) {

        // Only audit adds a filter, and each non-empty field overwrites the same key. With [a,b],
        // params["materialentry.qty"] becomes {"of": "materialentry.qty>materialentry.b"}.
        for (String pro : proList) {
            // 跳过空值；审核时查询条件值为比较分录字段
            if (null != pro && !pro.isEmpty() && "audit".equals(operation)) {
                Map<String, Object> qtyParam = new HashMap<>();
                qtyParam.put("of", entryKey + ".qty>" + entryKey + "." + pro);
                params.put(entryKey + ".qty", qtyParam);
            }
        }
    }

    // 处理业务字段写回
    private static void writeBackProVal(DynamicObject entry, Map<String, List<String>> proListMap,
                                        long entryId, Map<String, BigDecimal> srcEntryId_qtyMap, String operation) {

        // Only the materialentry list is written back.
        List<String> proList = proListMap.get("materialentry");
        for (String pro : proList) {
            writeBackProVal(entry, pro, entryId, srcEntryId_qtyMap, operation);
        }
    }

    // 处理相应的业务字段数据回写
    private static void writeBackProVal(DynamicObject entry, String pro,
                                        long entryId, Map<String, BigDecimal> srcEntryId_qtyMap, String operation) {

        // 获取回写数量
        BigDecimal qty = CommonUtil.getBigDecimalPro(srcEntryId_qtyMap.get(String.valueOf(entryId)));
        // 获取回写字段的原数量
        BigDecimal wirtBackQtyPro = CommonUtil.getBigDecimalPro(entry.get(pro));
        // Only a positive quantity changes the field. Under audit, 5 plus an existing 3 gives 8.
        if (qty.compareTo(BigDecimal.ZERO) > 0) {
            // 只有 >0 才进行对应业务字段数量回写
            switch (operation) {
                case "audit":
                    // 审核，数量加，作废，数量减
                    entry.set(pro, qty.add(wirtBackQtyPro));
                    break;
                // A delete subtracts with no floor: an existing 3 minus 5 gives -2, while an
                // existing 0 is left unchanged.
                case "delete":
                    // 原数量不大于0时无需进行回写
                    if (wirtBackQtyPro.compareTo(BigDecimal.ZERO) > 0) {
                        entry.set(pro, wirtBackQtyPro.subtract(qty));
                    }
                    break;
                // Any other operation leaves the field untouched.
                default:
            }
        }
    }

}
