// Stand-in for the host platform's API (kd.bos.*), which can't be had here: one row of a DataSet.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final DynamicObject values;

    Row(DynamicObject values) {
        this.values = values;
    }

    /** The value as a Long; a text value is parsed, so a non-number throws NumberFormatException. */
    public Long getLong(String field) {
        Object value = values.get(field);
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }
}
