// Stand-in for the host platform's API (kd.bos.*), which can't be had here: the save call, onto the stand-in's store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {

    /** Gives a new id to each object and entry row that has none and writes the objects onto the store. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            MemoryStore.save(object);
        }
    }
}
