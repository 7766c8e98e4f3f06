// Stand-in for the host platform's API (kd.bos.*), which can't be had here: queries on the stand-in's store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** Rows of the selected fields ("path" or "path alias", comma-separated), keyed by alias or path. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            fields.put(parts[parts.length - 1], parts[0]);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(entity);
        MemoryStore.select(entity, fields.values(), filters).forEach(match -> {
            DynamicObject row = rows.addNew();
            fields.forEach((alias, path) -> row.set(alias, match.getValue().apply(path)));
        });
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBys) {
        List<DynamicObject> rows = new ArrayList<>(query(entity, selectFields, filters));
        return new DataSet(rows);
    }
}
