// Stand-in for the host platform's API (kd.bos.*), which can't be had here: loads copies of rows from the stand-in's store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    /** A copy of the stored row, or null when there is none. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject row = MemoryStore.find(entity, pk);
        return row == null ? null : row.copy();
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) {
        DynamicObject row = MemoryStore.find(entity, pk);
        return row == null ? null : copyOf(row, fields);
    }

    /** Each bill with at least one row that meets every filter. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        Set<DynamicObject> bills = new LinkedHashSet<>();
        MemoryStore.select(entity, new ArrayList<>(), filters).forEach(match -> bills.add(match.getKey()));
        return bills.stream().map(bill -> copyOf(bill, fields)).toArray(DynamicObject[]::new);
    }

    /** A copy holding the id and the properties the field list names; a listed "x.y" keeps x. */
    private static DynamicObject copyOf(DynamicObject row, String fields) {
        Set<String> kept = new HashSet<>();
        kept.add("id");
        for (String field : fields.split(",")) {
            kept.add(field.trim().split("\\.")[0]);
        }
        DynamicObject copy = row.copy();
        copy.getValues().keySet().retainAll(kept);
        return copy;
    }
}
