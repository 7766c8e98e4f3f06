/*
 * Helpers for sourcing bills: cached lookups of material and unit display data, a supplier status
 * filter, and resetting purchase-request bid status through the "pm" business service. The
 * trace-down path runs traceDowOrder → validateTraceDown → wrapTraceDownCustomParams, once for
 * comparison bills and once for their purchase requests, then merges both results and hands them
 * to showTraceForm, which opens the "sou_lookuptracker" form. dealQuoteSupplier merges suppliers
 * picked in a dialog into an inquiry bill's supplier entries. existBelowOrders walks from bills to
 * purchase requests to purchase orders and checks each order's recorded sourcing entity.
 */
package kd.scm.sou.common;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.scm.common.constant.BillAssistConstant;
import kd.scm.common.enums.BidStatusEnum;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.InquirySupParticipateUtils;

/**
 * Description: 寻源公共工具类 <br>
 */
public class SouCommonUtil {
    /**
     * Used only to record NumberFormatException raised while reading prbillid values from query
     * rows.
     */
    private static Log log = LogFactory.getLog(SouCommonUtil.class.getName());

    /**
     * 根据物料获取物料名称
     *
     * @param materialId 物料Id
     * @return materialName
     */
    public static final String getMaterialName(long materialId) {
        StringBuilder content = new StringBuilder();
        // Loads only the name field from cached bd_material data; a missing record gives an empty
        // string, never null.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(materialId, "bd_material", "name");
        if (obj == null) {
            return "";
        }
        content.append(obj.getString("name"));
        return content.toString();
    }
    /**
     * 根据物料获取物料型号
     *
     * @param materialId 物料Id
     * @return 物料型号
     */
    public static final String getModelnum(long materialId) {
        StringBuilder content = new StringBuilder();
        // Same cached lookup as getMaterialName, but reads the modelnum field.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(materialId, "bd_material", "modelnum");
        if (obj == null) {
            return "";
        }
        content.append(obj.getString("modelnum"));
        return content.toString();
    }
    /**
     * 根据单位获取单位名称
     *
     * @param unitId 单位Id
     * @return 单位名称
     */
    public static final String getUnitName(long unitId) {
        StringBuilder content = new StringBuilder();
        // A missing unit record gives an empty string rather than null.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(unitId, "bd_measureunits", "name");
        if (obj == null) {
            return "";
        }
        content.append(obj.getString("name"));
        return content.toString();
    }

    /**
     * 根据单位Id，获取单位相关信息
     *
     * @param unitId 单位Id
     * @return
     */
    public static Map<String, Object> getUnitInfo(long unitId) {
        // When the unit is not found the map stays empty; the defaults of precision 2 and HALF_UP
        // are never put in it, so callers must handle absent keys.
        Map<String, Object> resultMap = new HashMap<>();
        DynamicObject unitDyn = BusinessDataServiceHelper.loadSingleFromCache(unitId, "bd_measureunits", "name,precision,precisionaccount");
        String unitName = "";
        int precision = 2;//精度
        RoundingMode rm = RoundingMode.HALF_UP;
        if (unitDyn != null) {
            unitName = unitDyn.getString("name");
            precision = unitDyn.getInt("precision");
            int precisionaccount = unitDyn.getInt("precisionaccount");
            // precisionaccount codes 1, 2 and 3 give HALF_UP, FLOOR and CEILING, and any other
            // value falls back to HALF_UP; at precision 2, the value 2.345 becomes 2.35 under
            // HALF_UP, 2.34 under FLOOR and 2.35 under CEILING.
            switch (precisionaccount) {
                case 1:
                    rm = RoundingMode.HALF_UP;//四舍五入
                    break;
                case 2:
                    rm = RoundingMode.FLOOR;//向下舍入
                    break;
                case 3:
                    rm = RoundingMode.CEILING;//向上舍入
                    break;
                default:
                    rm = RoundingMode.HALF_UP;//四舍五入
                    break;
            }
            resultMap.put("roundingMode", rm);
            resultMap.put("name", unitName);
            resultMap.put("precision", precision);
        }
        return resultMap;
    }

    /**
     * 有效供应商条件：状态（已通过的、准入中）
     *
     * @return
     */
    public static QFilter validSupFilter() {
        // Suppliers qualify when supplier_status is either of the two status ids from
        // BillAssistConstant.
        List<Long> validStatusId = new ArrayList<>(2);
        validStatusId.add(BillAssistConstant.SUPPLIER_STATUS_LATENT);
        validStatusId.add(BillAssistConstant.SUPPLIER_STATUS_FORMAL);
        return new QFilter("supplier_status", "in", validStatusId);
    }

    /**
     * 更新采购申请单状态
     *
     * @param entryentity
     */
    public static void updatePmStatus(DynamicObjectCollection entryentity) {
        // Does nothing unless ApiConfigUtil.hasCQScmConfig() is true.
        if (ApiConfigUtil.hasCQScmConfig()) {
            List<String> pmApplyPkIds = new ArrayList<>();
            String srcType;
            String srcBillId;
            // Collects the distinct source bill ids of rows that came from pm_purapplybill,
            // skipping rows with an empty type or an empty id.
            for (DynamicObject row : entryentity) {
                srcType = row.getString("srcbilltype");
                if (srcType.isEmpty()) {
                    continue;
                }
                if ("pm_purapplybill".equals(srcType)) {
                    srcBillId = row.getString("srcbillid");
                    if (srcBillId == null || srcBillId.isEmpty()) {
                        continue;
                    }
                    if (!pmApplyPkIds.contains(srcBillId)) {
                        pmApplyPkIds.add(srcBillId);
                    }
                }
            }

            //剔除准备中的招标配置项 获取进行中的配置项 业务状态为 已开标 已定标
            List<String> havedoneStatusList = new ArrayList<>();
            havedoneStatusList.add(BidStatusEnum.CONFIRMED.getVal());
            havedoneStatusList.add(BidStatusEnum.EXECUTED.getVal());
            havedoneStatusList.add(BidStatusEnum.END.getVal());
            //待定标
            QFilter statusFilter = new QFilter("bidstatus", "not in", havedoneStatusList);
            statusFilter.and(new QFilter("materialentry.prbillid", "in", pmApplyPkIds));
            DynamicObjectCollection doingBills = QueryServiceHelper.query("sou_bidbill", "materialentry.prbillid prbillid", statusFilter.toArray());
            if (doingBills != null && !doingBills.isEmpty()) {
                // Any request referenced by such a bid bill is removed, so only requests no longer
                // used by those bids are reset.
                for (DynamicObject doingBill : doingBills) {
                    String prbillid = doingBill.getString("prbillid");
                    if (!prbillid.isEmpty()) {
                        // 剔除进行中业务状态的采购申请id
                        pmApplyPkIds.remove(prbillid);
                    }
                }
            }
            if (!pmApplyPkIds.isEmpty()) {
                // 更改状态为准备中
                Map<String, Object> confirmMap = new HashMap<>(2);
                // Ids are held as strings and converted to Long here; a non-numeric id would raise
                // NumberFormatException.
                confirmMap.put("ids", pmApplyPkIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList()));
                confirmMap.put("status", "B");
                // Passes the remaining ids and status "B" to PmSupColService.upApplyBidStatus in
                // the scmc/pm service.
                DispatchServiceHelper.invokeBizService("scmc", "pm", "PmSupColService", "upApplyBidStatus", new Object[]{confirmMap});
            }

        }
    }

    /**
     * 检查表单数据是否为空
     *
     * @param ids  单据Id
     * @param view 视图
     */
    public static void validateTraceDown(Object[] ids,
                                         IFormView view) {
        // Only shows a tip and does not stop the caller, so callers must check the ids again
        // themselves, as traceDowOrder does.
        if (ids == null || ids.length <= 0) {
            if (view != null) {
                view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "SouInquiryList_16", "scm-sou-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 初始化自定义动态表单参数数据
     *
     * @param sourceBill  来源单据表单标识
     * @param ids         数据Id
     * @param errMsgList  错误消息列表
     * @param targetBills 目标单据
     */
    public static Map<String, HashSet<Long>> wrapTraceDownCustomParams(String sourceBill,
                                                                       Long[] ids, List<String> errMsgList, String... targetBills) {
        // findTargetBills maps each downstream entity name to the ids of linked bills of that
        // entity.
        Map<String, HashSet<Long>> trackerMap = BFTrackerServiceHelper.findTargetBills(sourceBill, ids);
        Map<String, String> targetMap = new HashMap<>(targetBills.length);
        // Blank target names are skipped, and a repeated name is recorded only once in targetMap.
        for (String targetBill : targetBills) {
            if (!StringUtils.isBlank(targetBill)) {
                targetMap.put(targetBill, "1");
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(targetBill);
                // Permission is checked against the first id only, so ids must not be empty; a
                // denied target is dropped from the result and a message naming its display name
                // is added to errMsgList.
                if (!SouPermUtil.hasBillViewRightForOrg(ids[0], sourceBill, targetBill, mainEntityType.getAppId())) {
                    trackerMap.remove(targetBill);
                    errMsgList.add(
                            String.format(ResManager.loadKDString("搜索到了关联的“%s”，但未被授予查看权。", "SouPermUtil_2", "scm-sou-common",
                                    new Object[0]), mainEntityType.getDisplayName().getLocaleValue()));
                }
            }
        }

        // 此处传来的Map有实际的value，仅读取key，不用value
        return trackerMap.entrySet().stream().filter(entry -> targetMap.containsKey(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

    }

    /**
     * 显示弹框
     *
     * @param errMsgList 错误消息列表
     * @param view       视图组件
     * @param result     关联单据Map
     */
    public static void showTraceForm(List<String> errMsgList, IFormView view, Map<String, HashSet<Long>>... result) {
        // Nothing happens when view is null.
        if (view != null) {
            Map<String, Object> customParams = new HashMap<>(1);
            Map<String, HashSet<Long>> resultMap = new HashMap<>(1);
            for (Map<String, HashSet<Long>> map : result) {
                // putAll means that when two maps share a key, the later map's id set replaces the
                // earlier one instead of being merged with it.
                resultMap.putAll(map);
            }
            // With no linked bills and no permission messages, only a "no associated data" tip is
            // shown.
            if (resultMap.size() == 0 && errMsgList != null && errMsgList.isEmpty()) {
                view.showTipNotification(
                        ResManager.loadKDString("没有关联数据。", "SouPermUtil_1", "scm-sou-common", new Object[0]));
                return;
            }
            customParams.put("param", resultMap);
            String errMsg = null;
            if (errMsgList != null && !errMsgList.isEmpty()) {
                // Permission messages are joined with a full-width comma and passed to the form as
                // "permMsg".
                errMsg = String.join("，", errMsgList);
                customParams.put("permMsg", errMsg);
            }
            // When all targets were denied, the joined messages are shown as a tip instead of
            // opening the form.
            if (resultMap.size() == 0) {
                view.showTipNotification(errMsg);
                return;
            }
            // Otherwise opens sou_lookuptracker in a new main tab, with the merged map under
            // "param".
            FormShowParameter formParam = BillFormUtil.assembleShowDynamicFormParam("sou_lookuptracker",
                    customParams, null, ShowType.MainNewTabPage);
            view.showForm(formParam);
        }
    }

    /**
     * 下查流程单据
     *
     * @param objects
     * @param view
     */
    public static void traceDowOrder(Object[] objects, IFormView view) {
        validateTraceDown(objects, view);
        if (objects == null || objects.length == 0) {
            return;
        }

        // Each element must be a Long, or the cast throws ClassCastException.
        Long[] ids = new Long[objects.length];
        for (int i = 0; i < objects.length; i++) {
            ids[i] = (Long) objects[i];
        }


        // 采购订单的下查
        List<String> errMsgList = new ArrayList<>(1);
        // First trace: from comparison bills straight to purchase orders, with permission messages
        // collected in errMsgList.
        Map<String, HashSet<Long>> result = SouCommonUtil.wrapTraceDownCustomParams("sou_compare", ids, errMsgList,
                "pm_purorderbill");

        // Reads the purchase-request id of every material entry, skipping entries whose prbillid
        // is a single space; there is one row per entry, so pids can hold duplicates.
        QFilter qFilter = new QFilter("id", "in", objects);
        qFilter.and("materialentry.prbillid", "!=", " ");
        List<Long> pids = new ArrayList<>();
        try (DataSet dataSet = QueryServiceHelper.
                queryDataSet("d", "sou_compare", "id,materialentry.prbillid", new QFilter[]{qFilter}, null)) {
            for (Row row : dataSet) {
                pids.add(row.getLong("materialentry.prbillid"));
            }
        } catch (NumberFormatException e) {
            log.error("SouCommonUtil prbillid NumberFormatException!", e);
        }
        if (pids.size() > 0) {
            // 采购申请的下查
            SouCommonUtil.validateTraceDown(pids.toArray(), view);
            // Second trace: from those purchase requests to purchase orders, reusing errMsgList so
            // that messages from both traces are shown together.
            Map<String, HashSet<Long>> setMap = wrapTraceDownCustomParams("pm_purapplybill", pids.toArray(new Long[0]),
                    errMsgList, "pm_purorderbill");
            // 需要把订单下查的结果放入到result中
            Iterator<Map.Entry<String, HashSet<Long>>> setMapIte = setMap.entrySet().iterator();
            while (setMapIte.hasNext()) {
                Map.Entry<String, HashSet<Long>> next = setMapIte.next();
                HashSet<Long> targetIds = result.get(next.getKey());
                if (targetIds != null) {
                    targetIds.addAll(next.getValue());
                } else {
                    result.put(next.getKey(), next.getValue());
                }
            }
        }
        showTraceForm(errMsgList, view, result);
    }



    /**
     * 处理弹窗选择的供应商
     * @param inquiryBill 询价主表
     * @param entrysupplier 供应商信息
     * @param turns 轮次
     * @param maxTurns 最大轮次
     */
    public static Map<String, DynamicObject> dealQuoteSupplier(DynamicObject inquiryBill, List<DynamicObject> entrysupplier,
                                                               String turns, int maxTurns) {
        // The initial capacity is sized so the expected number of suppliers fits under the default
        // 0.75 load factor without a resize.
        Map<String, DynamicObject> selectSupplierMap = new HashMap<>((int)(entrysupplier.size()/0.75));
        if (inquiryBill == null) {
            return selectSupplierMap;
        }
        DynamicObjectCollection entryDyoCol = inquiryBill.getDynamicObjectCollection("entryentity");
        // Picked suppliers are keyed by supplier id as a string; rows with id 0 are ignored, and a
        // repeated supplier keeps the last row.
        entrysupplier.forEach(supplierRow -> {
        	long supplierId = supplierRow.getLong("suppliernumber_id");
        	if(supplierId != 0L) {
            selectSupplierMap.put(supplierRow.getString("suppliernumber_id"), supplierRow);
        	}
        });
        // The inquiry's end date becomes the deadline of each new supplier entry.
        Date endDate = inquiryBill.getDate("enddate");
        // 保存在询价单中供应商轮次和次数信息
        Map<String, Integer> entryTurnsCount = new HashMap<>();
        DynamicObject info = null;
        if (null != entryDyoCol && entryDyoCol.size() > 0) {
            for (DynamicObject dyo : entryDyoCol) {
                info = selectSupplierMap.get(dyo.getString("supplier_id"));
                // Turn counts are gathered from every existing row before any row is skipped, so
                // the counts include rows that later keep their selection.
                InquirySupParticipateUtils.calMaxTurnsMap(entryTurnsCount, dyo);
                // 未被选中、尚未处理或业务状态为B且已勾选的行保持原样，其余行取消勾选
                if (info==null && (StringUtils.isBlank(dyo.getString("supentrystatus")) || "B".equals(dyo.getString("supplierbizstatus"))) && InquirySupParticipateUtils.isShowSelect(dyo)) {
                    continue;
                }
                InquirySupParticipateUtils.setSupEntryShowSelect(dyo, Boolean.FALSE);
            }
        }
        // 为选中的供应商新增分录行
        entrysupplier.forEach(obj -> {
        	if(obj.getLong("suppliernumber_id") != 0) {
        		DynamicObject newObj = entryDyoCol.addNew();
        		newObj.set("supplier", obj.get("suppliernumber"));
        		newObj.set("supentrystatus", "");
                newObj.set("supplierbizstatus", "");
                InquirySupParticipateUtils.setSupEntryDeadLine(newObj, endDate);
                // 参与次数叠加
                Integer countNum = entryTurnsCount.get(obj.getString("suppliernumber_id"));
                newObj.set("entryturns", turns);
                // The participation count is the previous count plus one, capped at maxTurns; with
                // maxTurns 3, a previous count of 2 gives 3, a previous count of 3 also gives 3,
                // and no previous entry gives 1.
                int count = (countNum == null) ? 1 : (countNum+1);
                newObj.set("entrycount", count > maxTurns ? maxTurns : count);
                // 初始化默认&重置都是未操作
                InquirySupParticipateUtils.setSupEntryShowSelect(newObj, Boolean.TRUE);
      }
        	       });
        return selectSupplierMap;
    }


    /**
     * 是否存在关联订单
     * @param objects 采购申请或者是 比价单的id
     * @param entityId 是采购申请的还是寻源比价的
     */
    public static boolean existBelowOrders(Object[] objects, String entityId) {
        // The purchase-request id comes from materialentry on sou_compare and from entryentity on
        // any other entity, and entries whose id is a single space are skipped.
        QFilter qFilter = new QFilter("id", "in", objects);
        String selectFields = "id,materialentry.prbillid";
        String prFieldName = "materialentry.prbillid";
        if ("sou_compare".equals(entityId)) {
            qFilter.and("materialentry.prbillid", "!=", " ");
        } else {
            qFilter.and("entryentity.prbillid", "!=", " ");
            selectFields = "id,entryentity.prbillid";
            prFieldName = "entryentity.prbillid";
        }
        //比价单的下查这个字段是materialentry
        List<Long> pids = new ArrayList<>();
        try (DataSet dataSet = QueryServiceHelper.
                queryDataSet("SouCommonUtil", entityId, selectFields, new QFilter[]{qFilter}, null)) {
            for (Row row : dataSet) {
                pids.add(row.getLong(prFieldName));
            }
        } catch (NumberFormatException e) {
            log.error("SouCommonUtil prbillid NumberFormatException!", e);
        }
        boolean flag = false;
        if (pids.size() > 0) {
            // 采购申请的下查
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills("pm_purapplybill", pids.toArray(new Long[0]));
            // The filter tests the whole map rather than each entry, so it keeps every entry when
            // pm_purorderbill is present and none otherwise; the loop below then takes only the
            // pm_purorderbill ids.
            Map<String, HashSet<Long>> resultMap = targetBills.entrySet().stream().filter(entry -> targetBills.containsKey("pm_purorderbill"))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            HashSet<Long> orderids = new HashSet<>(pids.size());
            // 收集采购订单id
            for (Map.Entry<String, HashSet<Long>> entry : resultMap.entrySet()) {
                HashSet<Long> orderIdSet = entry.getValue();
                String key = entry.getKey();
                if("pm_purorderbill".equals(key)){
                    orderids.addAll(orderIdSet);
                }
            }

            //查询出订单
            //此处没有对已关闭/终止的订单做处理
            QFilter filter = new QFilter("id", "in", orderids);
            // Reads the sourcing entity name recorded on each order entry.
            DynamicObjectCollection pm_purorderbill = QueryServiceHelper.query("pm_purorderbill"
                    , "billentry.soubillentity soubillentity", filter.toArray());
            for(DynamicObject dynamicObject : pm_purorderbill){
                //soubillentity 寻源单据编码，有sou_bidbill报价单和sou_compare 比价单
                String soubillentity = dynamicObject.getString("soubillentity");
                // Returns true at the first order entry whose sourcing entity equals entityId; the
                // result stays false when no request ids or orders are found.
                if(entityId.equals(soubillentity)){
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }


}
