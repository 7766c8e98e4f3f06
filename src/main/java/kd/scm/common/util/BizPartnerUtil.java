/*
 * Resolves supplier-side users for business partners. A supplier's partner id is read from
 * bd_supplier, the users linked to partners are read from bd_bizpartneruser, and getEnableUserIds
 * narrows any id list to users whose bos_user row has enable "1". The public lookups chain these
 * steps, and the admin variant adds an isadmin condition before the enable filter.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商务伙伴工具类：供应商与商务伙伴、商务伙伴与供应商用户（bd_bizpartneruser：bizpartner, user, isadmin）
 */
public class BizPartnerUtil {

    /**
     * 根据供应商获取商务伙伴id
     *
     * @param supplierId 供应商id
     * @return 商务伙伴id，无时为0
     */
    public static Long getBizPartnerBySupplier(long supplierId) {
        DynamicObject supplier = QueryServiceHelper.queryOne("bd_supplier", "bizpartner",
                new QFilter[]{new QFilter("id", "=", supplierId)});
        // A missing supplier gives 0 rather than null, so callers test for 0.
        return supplier == null ? 0L : supplier.getLong("bizpartner");
    }

    /**
     * 根据商务伙伴获取供应商用户id
     */
    public static List<Long> getSupUserIdsByBizPartner(Set<Long> bizPartnerIds) {
        // No enable check is made here, so disabled users are still returned.
        return getUserIds(new QFilter("bizpartner", "in", bizPartnerIds));
    }

    /**
     * 根据商务伙伴获取启用的供应商用户id
     */
    public static List<Long> getSupEnableUserIdsByBizPartner(Set<Long> bizPartnerIds) {
        return getEnableUserIds(getSupUserIdsByBizPartner(bizPartnerIds));
    }

    /**
     * 根据商务伙伴获取启用的供应商管理员用户id
     */
    public static List<Long> getEnableAdminSupUserIdsByBizPartner(Set<Long> bizPartnerIds) {
        QFilter filter = new QFilter("bizpartner", "in", bizPartnerIds);
        // Only link rows flagged isadmin true pass, so regular partner users drop out before the
        // enable filter runs.
        filter.and("isadmin", "=", Boolean.TRUE);
        return getEnableUserIds(getUserIds(filter));
    }

    private static List<Long> getUserIds(QFilter filter) {
        List<Long> userIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bd_bizpartneruser", "user", filter.toArray())) {
            long userId = row.getLong("user");
            // The first-seen order is kept and duplicates are dropped. For example, a user linked
            // to two partners in the set appears once. Because contains scans the list, the cost
            // grows with the square of the row count.
            if (!userIds.contains(userId)) {
                userIds.add(userId);
            }
        }
        return userIds;
    }

    /**
     * 只保留启用的用户
     */
    public static List<Long> getEnableUserIds(List<Long> userIds) {
        List<Long> enableUserIds = new ArrayList<>(userIds.size());
        // The result follows the order of the bos_user query, not the input list. Input ids that
        // have no bos_user row, or whose row is not enabled, are left out.
        DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "id",
                new QFilter[]{new QFilter("enable", "=", "1"), new QFilter("id", "in", userIds)});
        for (DynamicObject user : users) {
            enableUserIds.add(user.getLong("id"));
        }
        return enableUserIds;
    }

    private BizPartnerUtil() {
    }
}
