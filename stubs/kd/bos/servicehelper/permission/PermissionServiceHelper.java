// Stand-in for the host platform's API (kd.bos.*), which can't be had here: permission checks against the
// grants (entity perm_grant: user, org, appid, entity, permitem) held in the stand-in's store.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    /** 1 when the user holds the grant on that org, else 0. */
    public static int checkPermission(long userId, long orgId, String appId, String entityNum, String permItemId) {
        QFilter filter = grant(userId, appId, entityNum, permItemId).and("org", "=", orgId);
        return QueryServiceHelper.queryOne("perm_grant", "id", filter.toArray()) == null ? 0 : 1;
    }

    /** Whether the user holds the grant on any org. */
    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        return QueryServiceHelper.queryOne("perm_grant", "id", grant(userId, appId, entityNum, permItemId).toArray()) != null;
    }

    private static QFilter grant(long userId, String appId, String entityNum, String permItemId) {
        return new QFilter("user", "=", userId).and("appid", "=", appId).and("entity", "=", entityNum)
                .and("permitem", "=", permItemId);
    }
}
