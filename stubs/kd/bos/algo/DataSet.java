// Stand-in for the host platform's API (kd.bos.*), which can't be had here: the rows of a query, read once.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<DynamicObject> each = rows.iterator();
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return each.hasNext();
            }

            @Override
            public Row next() {
                return new Row(each.next());
            }
        };
    }

    @Override
    public void close() {
        rows.clear();
    }
}
