// Stand-in for the host platform's API (kd.bos.*), which can't be had here: its database, one in-memory
// store of rows (DynamicObject) by entity name. Bills, base data, users, permission grants, links between
// bills, exchange rates, settings and sent messages are all rows in it.
package kd.bos.orm;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();

    private static long lastId = 1_000_000L;

    /** Empties the store. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    /** Saves a new row of the entity holding the given name, value pairs, and returns it with its id. */
    public static DynamicObject add(String entity, Object... properties) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < properties.length; i += 2) {
            row.set((String) properties[i], properties[i + 1]);
        }
        save(row);
        return row;
    }

    /** The stored row of that entity and id, or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        return id == null ? null : table(entity).get(Long.valueOf(id.toString()));
    }

    /**
     * Gives a new id to the row and its entry rows where they have none, then writes the properties
     * the row holds onto the stored row, adding it when there is none.
     */
    public static synchronized void save(DynamicObject row) {
        assignIds(row);
        DynamicObject stored = table(row.getEntityName()).computeIfAbsent(Long.valueOf(row.getPkValue().toString()),
                id -> new DynamicObject(row.getEntityName()));
        stored.getValues().putAll(row.copy().getValues());
    }

    /**
     * The rows of the entity that meet every filter, each with a reader of its fields: one per bill, or
     * one per entry row when a field or filter names an entry collection of the bill.
     */
    public static synchronized List<SimpleEntry<DynamicObject, Function<String, Object>>> select(String entity,
            Collection<String> fields, QFilter[] filters) {
        QFilter[] conditions = filters == null ? new QFilter[0] : filters;
        List<String> named = new ArrayList<>(fields);
        for (QFilter filter : conditions) {
            named.addAll(filter.getProperties());
        }
        List<SimpleEntry<DynamicObject, Function<String, Object>>> result = new ArrayList<>();
        for (DynamicObject bill : table(entity).values()) {
            String entryKey = null;
            for (String field : named) {
                String head = field.split("\\.")[0];
                if (field.contains(".") && bill.get(head) instanceof DynamicObjectCollection) {
                    entryKey = head;
                    break;
                }
            }
            List<DynamicObject> entries = new ArrayList<>();
            if (entryKey != null) {
                entries.addAll(bill.getDynamicObjectCollection(entryKey));
            }
            if (entries.isEmpty()) {
                entries.add(null);
            }
            for (DynamicObject entry : entries) {
                Function<String, Object> reader = reader(bill, entryKey, entry);
                if (meetsAll(reader, conditions)) {
                    result.add(new SimpleEntry<>(bill, reader));
                }
            }
        }
        return result;
    }

    private static boolean meetsAll(Function<String, Object> reader, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (!filter.test(reader)) {
                return false;
            }
        }
        return true;
    }

    /** Reads a field of the bill, or of the entry row for "entryKey.field"; a reference reads as its id. */
    private static Function<String, Object> reader(DynamicObject bill, String entryKey, DynamicObject entry) {
        return field -> {
            Object value;
            if (entryKey != null && field.startsWith(entryKey + ".")) {
                value = entry == null ? null : entry.get(field.substring(entryKey.length() + 1));
            } else {
                value = bill.get(field);
            }
            return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        };
    }

    private static void assignIds(DynamicObject row) {
        if (row.getPkValue() == null) {
            row.set("id", ++lastId);
        }
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    assignIds(entry);
                }
            }
        }
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    private MemoryStore() {
    }
}
