/*
 * Answers on/off switches from scm_apiconfig rows. A switch is on only when a row with the given
 * number has enable "1", and a missing row counts as off. The two public checks differ only in the
 * number they pass to hasConfig.
 */
package kd.scm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 接口配置工具类：配置项（scm_apiconfig：number, enable）是否启用，无配置时视为未启用
 */
public class ApiConfigUtil {

    /**
     * 是否通过消息中心发送消息
     */
    public static boolean hasOldMsgConfig() {
        return hasConfig("oldmsgconfig");
    }

    /**
     * 是否更新采购申请单状态
     */
    public static boolean hasCQScmConfig() {
        return hasConfig("cqscmconfig");
    }

    private static boolean hasConfig(String number) {
        QFilter filter = new QFilter("number", "=", number);
        filter.and("enable", "=", "1");
        // Only the id column is fetched because only existence matters; a null result means no
        // enabled row for that number.
        return QueryServiceHelper.queryOne("scm_apiconfig", "id", filter.toArray()) != null;
    }

    private ApiConfigUtil() {
    }
}
