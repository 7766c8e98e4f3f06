/*
 * Checks whether the current user, or the users of participating suppliers, may view sourcing
 * bills, and reports results either as booleans or as a string map keyed by hasRight and msg with
 * "1"/"0" values. Org-level checks query only the bill's main organization id and pass it to
 * PermissionServiceHelper.checkPermission, counting only a result of 1 as granted.
 * checkBillViewRightForOrg runs each id of a per-entity id map through hasBillViewRightForOrg and
 * prunes that map in place. validateRule and validateBizpartner inspect a bill's entrysupplier
 * rows and report problems on the given form view as one tip notification. getSouInquiryBill loads
 * the sou_inquiry bill whose id sits in the view's "billid" custom parameter.
 */
package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.common.util.BizPartnerUtil;

/**
 * 寻源权限校验类
 */
public class SouPermUtil {

    /**
     * Result-map key whose value is TRUE or FALSE; these static strings are shared by every
     * map-returning method.
     */
    private static String HASRIGHT = "hasRight";

    private static String TRUE = "1";

    private static String  FALSE = "0";

    private static String MSG = "msg";

    /**
     * 建立关联关系时，判断当前用户是否对源单据有组织查看权
     * @param sourceBillPkId 源单据ID
     * @param sourceBillKey 源单据标识
     * @param targetBillKey 目标单据标识
     * @return 存在返回 true 不存在返回false
     */
    public static boolean hasSouBillViewRightForOrg(Long sourceBillPkId, String sourceBillKey, String targetBillKey) {
        // Delegates to the four-argument overload with a fixed app id.
        return hasBillViewRightForOrg(sourceBillPkId,sourceBillKey,targetBillKey,"SE7SAP7HR2N");
    }

    /**
     * 判断当前用户对指定单据是否存在组织查看权
     * @param entityId 需构建关联关系的寻源单标识
     * @param pk 需构建关联关系的寻源单id
     * @param mainEntityType 源单据的实体对象
     * @return boolean 若存在和对应的寻源单关联的单据组织，且当前用户有该组织的查看权，则return true,否则return false.
     */
    public static boolean hasBillViewRightForOrg(String entityId, long pk, MainEntityType mainEntityType) {

        //直接获取QFilter和DynamicObject
        String mainOrgField = mainEntityType.getMainOrg();
        // Reads only the main org id of the one bill row with this pk; no row gives null.
        DynamicObject dyn=QueryServiceHelper.queryOne(entityId, mainOrgField+".id", new QFilter[] { new QFilter("id", "=", pk) });
        if(null == dyn){
            // A missing bill is an error here, whereas the four-argument overload returns false
            // instead.
            String msg = ResManager.loadKDString("\u76ee\u6807\u5355\u636e\u201c%s\u201d\u4e0d\u5b58\u5728\u3002",
                    "SouPermUtil_0","scm-sou-common",entityId);
            throw new KDBizException(msg);
        }

        long userId = Long.parseLong(RequestContext.get().getUserId());
        String appId = mainEntityType.getAppId();
        // The check runs in the bill's own main org under the entity's app; the last argument is
        // the same fixed code that every permission check in this class passes.
        int result = PermissionServiceHelper.checkPermission(userId,dyn.getLong(mainOrgField+".id"),appId,entityId,"47150e89000000ac");

        return 1 == result;
    }

    /**
     * 判断当前用户对于指定单据是否存在组织查看权
     * @param entitiyIdMap  key：单据标识，value：单据ID
     * @return Map          单据数据ID 与 单据标识  1：单据标识有记录，ID全都没有权限  2：单据标识有没有数据， 3：单据标识有记录，且ID至少有一条有权限
     */
    public static Map<String,String> checkBillViewRightForOrg(Map<String,HashSet<Long>> entitiyIdMap){

        // Starts empty; HASRIGHT is only written when some entity keeps a permitted id or when
        // every entity lost all its ids.
        Map<String,String> resultMap = new HashMap<>();

        // Empty input counts as permitted and carries only an informational message.
        if(entitiyIdMap.isEmpty()){
            resultMap.put(HASRIGHT,TRUE);
            resultMap.put(MSG,ResManager.loadKDString("\u6ca1\u6709\u5173\u8054\u6570\u636e\u3002",
                    "SouPermUtil_1","scm-sou-common"));
            return resultMap;
        }

        // 返回消息
        StringBuilder sb = new StringBuilder();
        // 是统计无权限的单据数量
        int[] hasNoRightCount = {0};

        // 记录需要剔除的单据实体标识
        List<String> emptyEntityIds = new ArrayList<>();
        // The value sets are pruned in place, so afterwards the caller's map holds only permitted
        // ids. Entities whose set is empty on entry are skipped: neither counted nor removed.
        entitiyIdMap.forEach((entityId,pkSet) -> {

            // 获取单据实体对象
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);

            if( !pkSet.isEmpty() ){
                // Each id costs one query and one permission check; a bill that no longer exists
                // throws KDBizException and aborts the whole loop.
                pkSet.removeIf(pk -> !hasBillViewRightForOrg(entityId,pk,mainEntityType));
                // 单据主键ID全部无查看权限
                if( pkSet.isEmpty()){

                    String msg = String.format(ResManager.loadKDString("\u641c\u7d22\u5230\u4e86\u5173\u8054\u7684\u201c%s\u201d\uff0c\u4f46\u672a\u88ab\u6388\u4e88\u67e5\u770b\u6743\u3002",
                            "SouPermUtil_2","scm-sou-common"),
                            mainEntityType.getDisplayName().toString());
                    sb.append(msg).append("\n\t");
                    hasNoRightCount[0] += 1;
                    // Keys are collected here and removed after the loop instead of while forEach
                    // is iterating the map.
                    emptyEntityIds.add(entityId);
                }else {
                    // Re-puts the same, already pruned set under an existing key, so the map's
                    // structure does not change during iteration.
                    entitiyIdMap.put(entityId, pkSet);
                    resultMap.put(HASRIGHT,TRUE);
                }
            }
        });

        // 判断单据实体执行查看权操作后是否任然都有
        if( hasNoRightCount[0] == entitiyIdMap.size() ){
            resultMap.put(HASRIGHT,FALSE);
            resultMap.put(MSG,sb.toString());
        }
        // 剔除单据ID无查看权的空实体标识
        for ( String entityId : emptyEntityIds ){
            // Afterwards only entities that kept a permitted id, or started with an empty set,
            // remain.
            entitiyIdMap.remove(entityId);
        }

        // Callers should compare HASRIGHT with TRUE, since the key can be absent.
        return resultMap;
    }

    /**
     * 判断指定功能对应的单据是否存在当前登录用户的查看权
     * @param entityIds 单据标识集
     * @return hasRight：1-有权限  0-无权限；msg：无权限提示信息
     */
    public static Map<String,String> hasBillViewRight(List<String> entityIds){

        Map<String,String> resultMap = new HashMap<>();
        // Parses the context user id; a non-numeric id throws NumberFormatException.
        long userId = Long.parseLong(RequestContext.get().getUserId());

        StringBuilder sb = new StringBuilder();

        // One permitted entity is enough for TRUE overall, and a denial message is built for each
        // entity that lacks the permission.
        for ( String  entityId : entityIds ){

            // 获取单据实体对象
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);

            // 判断用户对指定功能是否有查看权
            if( PermissionServiceHelper.hasSpecificPerm(userId,mainEntityType.getAppId(),entityId, "47150e89000000ac")){
                resultMap.put(HASRIGHT,TRUE);
            }else {

                String msg = String.format(ResManager.loadKDString("\u6ca1\u6709\u201c%s\u201d\u7684\u201c\u67e5\u8be2\u201d\u6743\u9650\u3002",
                        "SouPermUtil_3","scm-sou-common"),
                        mainEntityType.getDisplayName().toString());
                sb.append(msg).append("\n\t");
            }
        }

        // FALSE only when no entity granted the permission, and an empty list also ends here. For
        // ["a","b"] with only b permitted, the result is TRUE with no msg key, and a's message is
        // dropped.
        if( !TRUE.equals(resultMap.get(HASRIGHT))){
            resultMap.put(HASRIGHT,FALSE);
            resultMap.put(MSG,sb.toString());
        }
        return resultMap;
    }


    /**
     * 建立关联关系时，判断当前用户是否对源单据有组织查看权
     * @param sourceBillPkId 源单据ID
     * @param sourceBillKey 源单据标识
     * @param targetBillKey 目标单据标识
     * @param appId 应用标识
     * @return 存在返回 true 不存在返回false
     */
    public static boolean hasBillViewRightForOrg(Long sourceBillPkId, String sourceBillKey, String targetBillKey , String appId) {
        // The main org is taken from the source bill, but permission is checked on the target bill
        // key within the given app.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(sourceBillKey);
        String mainOrgField = mainEntityType.getMainOrg();
        DynamicObject dyn=QueryServiceHelper.queryOne(sourceBillKey, mainOrgField+".id", new QFilter[] { new QFilter("id", "=", sourceBillPkId) });
        if(dyn!=null) {
            int result = PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getUserId()), dyn.getLong(mainOrgField+".id"), appId, targetBillKey, "47150e89000000ac");
            return 1 == result;
        }
        // A missing source bill yields false rather than an exception.
        return false;
    }

    /**
     * 审核时判断供应商角色是否已经同步  是否具备查看权限
     * @param view 当前界面
     * @param inquiry 含参与供应商分录的单据
     * @param map 需校验的分录行号，为空时校验全部
     * @param roleInfoMap 供应商权限结果缓存
     * @return
     */
    public static boolean validateRule(IFormView view, DynamicObject inquiry,Map<Integer, Integer> map,Map<Long, Integer> roleInfoMap ) {

        boolean checkperm = true;
        boolean hasRule = true;
        // A null view fails the check outright.
        if (view != null) {
            DynamicObject inquiryBill = getSouInquiryBill(view);
            // The org and the checkperm switch come from the bill loaded via the view, while the
            // supplier rows come from the inquiry argument.
            if(null == inquiryBill){
                view.showMessage(ResManager.loadKDString("\u672a\u627e\u5230\u8be2\u4ef7\u5355\u3002",
                        "SouPermUtil_4","scm-sou-common"));
                return false;
            }
            checkperm = inquiryBill.getBoolean("checkperm");
            // When the loaded bill has checkperm off, no supplier is checked.
            if (!checkperm) {
                return true;
            }
            int index = 0;
            DynamicObjectCollection info = inquiry.getDynamicObjectCollection("entrysupplier");
            //无查看权限的供应商提示信息
            StringBuilder errors = new StringBuilder();
            Integer permResult = null;
            // If either the rows or the cache is null, nothing is checked and the method returns
            // true.
            if (info != null && roleInfoMap != null) {
                for (DynamicObject dynamicObject : info) {
                    index++;
                    long supplierId = dynamicObject.getLong("suppliernumber_id");
                    // index is 1-based for messages, while map keys are 0-based row positions, so
                    // the third row (index 3) is looked up with key 2. A null map selects every
                    // row, and rows with supplier id 0 are skipped.
                    if (supplierId != 0L && (map == null || map.containsKey(index - 1))) {
                        // A cached 0 records an error, yet the live check below still runs for the
                        // row whatever the cache holds.
                        permResult =  roleInfoMap.get(supplierId);
                        if(permResult != null){
                            if(permResult.equals(0)){
                                errors.append(String.format(
                                        ResManager.loadKDString("\u53c2\u4e0e\u4f9b\u5e94\u5546\u7b2c%1$s\u884c\uff1a%2$s\uff0c\u6ca1\u6709%3$s\u7684\u7684\u8be2\u4ef7\u67e5\u8be2\u6743\u9650\u65f6\u5c06\u65e0\u6cd5\u67e5\u770b\u672c\u8be2\u4ef7\u5355\uff0c\u8bf7\u5148\u7ed9\u4f9b\u5e94\u5546\u7528\u6237\u6388\u4e88\u5bf9\u5e94\u7ec4\u7ec7\u6743\u9650\u3002",
                                                "SouPermUtil_5","scm-sou-common"),
                                        index,dynamicObject.getDynamicObject("suppliernumber").getString("name"),inquiryBill.getString("org.name")))
                                        .append('\n');
                                hasRule = false;
                            }
                        }
                        // Resolves supplier, then business partner, then that partner's enabled
                        // supplier users.
                        Long bizPartnerId = BizPartnerUtil.getBizPartnerBySupplier(supplierId);
                        Set<Long> set = new HashSet<>(1);
                        set.add(bizPartnerId);
                        List<Long> supUserIds = BizPartnerUtil.getSupEnableUserIdsByBizPartner(set);
                        boolean flag = false;
                        if( supUserIds.size() > 0){
                            for (Long supUserId : supUserIds) {
                                // Checks each user in the loaded bill's org for quo_inquiry under
                                // a fixed app id; the first result of 1 caches 1 for the supplier
                                // and ends the loop. This method only ever writes 1 into the
                                // cache.
                                permResult = PermissionServiceHelper.checkPermission(supUserId,inquiryBill.getLong("org.id"), "SE7/UZFDVIE", "quo_inquiry", "47150e89000000ac");
                                if( permResult.equals(1)){
                                    roleInfoMap.put(supplierId,permResult);
                                    // 若为启用的帐号，且组织下存在查看权，则视为具备权限
                                    flag = true;
                                    break;
                                }
                            }
                        }

                        // Having no enabled users, or no permitted user, adds the row's error.
                        if(!flag){
                            errors.append(String.format(
                                    ResManager.loadKDString("\u53c2\u4e0e\u4f9b\u5e94\u5546\u7b2c%1$s\u884c\uff1a%2$s\uff0c\u6ca1\u6709%3$s\u7684\u7684\u8be2\u4ef7\u67e5\u8be2\u6743\u9650\u65f6\u5c06\u65e0\u6cd5\u67e5\u770b\u672c\u8be2\u4ef7\u5355\uff0c\u8bf7\u5148\u7ed9\u4f9b\u5e94\u5546\u7528\u6237\u6388\u4e88\u5bf9\u5e94\u7ec4\u7ec7\u6743\u9650\u3002",
                                            "SouPermUtil_5","scm-sou-common"),
                                			index,dynamicObject.getDynamicObject("suppliernumber").getString("name"),inquiryBill.getString("org.name")))
                                    .append('\n');
                            hasRule = false;
                        }
                    }
                }
            }

            // All row errors are shown together in one tip.
            if (!hasRule) {
                view.showTipNotification(errors.toString());
            }
        }else{
            return false;
        }
        return hasRule;
    }
    
    /**
     * Groups entrysupplier rows by their supplier's business partner id and fails when two or more
     * rows share one partner. For rows A and B on partner 10 and row C on partner 11, one message
     * listing A and B is shown and false is returned.
     */
    public static boolean validateBizpartner(DynamicObject dataEntity, IFormView view) {
        boolean checkOk = true;
		DynamicObjectCollection entrysupplier = dataEntity.getDynamicObjectCollection("entrysupplier");
        HashMap<Long, ArrayList<String>> bizpartnerMap = new HashMap<>(8);
        for(DynamicObject entry : entrysupplier){
        	long bizpartnerid = entry.getLong("suppliernumber.bizpartner.id");
        	ArrayList<String> suppliers = bizpartnerMap.get(bizpartnerid);
        	if(suppliers == null){
        		suppliers = new ArrayList<>(8);
        		suppliers.add(entry.getString("suppliernumber.name"));
        		bizpartnerMap.put(bizpartnerid, suppliers);
        	}else{
        		suppliers.add(entry.getString("suppliernumber.name"));
        	}
        }
        StringBuilder message = new StringBuilder();
        for(Map.Entry<Long, ArrayList<String>> mapentry : bizpartnerMap.entrySet()){
        	ArrayList<String> value = mapentry.getValue();
        	if(value.size() > 1){
        		// The name list is formatted through its toString, for example "[A, B]".
        		message.append(String.format(
                        ResManager.loadKDString("\u4ee5\u4e0b\u4f9b\u5e94\u5546\u540c\u5c5e\u4e00\u4e2a\u5546\u52a1\u4f19\u4f34\uff1a%1s,\u5b58\u5728\u4e32\u6807\u98ce\u9669,\u8bf7\u4fee\u6539\u540e\u91cd\u65b0\u786e\u8ba4\u3002",
                                "SouPermUtil_6","scm-sou-common"), value)).append('\n');
        	}
        }
        // Every group's message is shown in one notification.
        if(!StringUtils.isEmpty(message.toString())){
        	view.showTipNotification(message.toString());
        	checkOk = false;
        }
		return checkOk;
	}
    
    public static DynamicObject getSouInquiryBill(IFormView view) {
        if( view != null ){
            FormShowParameter parameter = view.getFormShowParameter();
            Map<String, Object> param = parameter.getCustomParams();
            // The parameter must hold a Long; any other type throws ClassCastException.
            Long billId = (Long) param.get("billid");
            if( billId == null ){
                return null;
            }
            return BusinessDataServiceHelper.loadSingle(billId, "sou_inquiry");
        }
        return null;
    }
    
    /**
     * Static helpers only; not instantiable.
     */
    private SouPermUtil() {
		
	}



}
