// Stand-in for the host platform's API (kd.bos.*), which can't be had here: links between bills, from the rows
// of entity botp_link (sourceentity, sourcebillid, targetentity, targetbillid) in the stand-in's store.
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BFTrackerServiceHelper {

    /** Target entity → ids of the target bills linked to those source bills. */
    public static Map<String, HashSet<Long>> findTargetBills(String sourceEntity, Long[] sourceIds) {
        QFilter filter = new QFilter("sourceentity", "=", sourceEntity).and("sourcebillid", "in", sourceIds);
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (DynamicObject link : QueryServiceHelper.query("botp_link", "targetentity,targetbillid", filter.toArray())) {
            targets.computeIfAbsent(link.getString("targetentity"), key -> new HashSet<>()).add(link.getLong("targetbillid"));
        }
        return targets;
    }
}
