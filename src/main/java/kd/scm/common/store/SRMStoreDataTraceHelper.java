/*
 * Saves a batch of bills through SaveServiceHelper and then logs their primary key values at info
 * level, so a trace of every saved batch ends up in the log.
 */
package kd.scm.common.store;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 保存单据并记录日志
 */
public class SRMStoreDataTraceHelper {

    private static Log log = LogFactory.getLog(SRMStoreDataTraceHelper.class);

    public static void saveStoreData(DynamicObject[] bills) {
        // The save comes before the log line, so a save that throws leaves nothing logged.
        SaveServiceHelper.save(bills);
        // An empty array still logs, as "saveStoreData:[]".
        log.info("saveStoreData:" + Arrays.toString(Arrays.stream(bills).map(DynamicObject::getPkValue).toArray()));
    }

    private SRMStoreDataTraceHelper() {
    }
}
