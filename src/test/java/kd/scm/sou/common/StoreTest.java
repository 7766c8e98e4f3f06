/*
 * Gives store-backed tests their fixtures: before each test it clears MemoryStore, adds an org and
 * an enabled user named "buyer", and makes that user the RequestContext's current user. Its
 * helpers read a row's id, add a permission grant row, set properties from name-value pairs, and
 * save a bill together with its entry rows.
 */
package kd.scm.sou.common;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Each test starts from an empty store, with an org and a current user of its own. */
public abstract class StoreTest {

    /**
     * The permitem value that every grant() row carries.
     */
    protected static final String VIEW = "47150e89000000ac";

    protected DynamicObject org;

    protected DynamicObject user;

    @BeforeEach
    public void emptyStore() {
        MemoryStore.clear();
        org = MemoryStore.add("bos_org", "name", "OrgA");
        user = MemoryStore.add("bos_user", "name", "buyer", "enable", "1");
        // RequestContext keeps the user id as text, while the store gives the row a Long id.
        RequestContext.get().setUserId(user.getPkValue().toString());
        RequestContext.get().setUserName("buyer");
    }

    /**
     * The cast relies on the store's ids being Longs; a row that was never saved has no id, so
     * unboxing it throws NullPointerException.
     */
    protected static long id(DynamicObject row) {
        return (Long) row.getPkValue();
    }

    protected static void grant(DynamicObject user, DynamicObject org, String appId, String entity) {
        MemoryStore.add("perm_grant", "user", user, "org", org, "appid", appId, "entity", entity, "permitem", VIEW);
    }

    /** Saves a bill holding the head properties and one entry row for each array of properties. */
    protected static DynamicObject bill(String entity, Object[] head, String entryKey, Object[]... rows) {
        DynamicObject bill = set(new DynamicObject(entity), head);
        for (Object[] properties : rows) {
            set(bill.getDynamicObjectCollection(entryKey).addNew(), properties);
        }
        // WriteBackUtilTest takes entry row ids from the returned bill, so it depends on this save
        // giving the bill and its rows their ids.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /**
     * Reads the arguments as name-value pairs: an odd count throws ArrayIndexOutOfBoundsException
     * on the last name, and a name that is not a String throws ClassCastException.
     */
    protected static DynamicObject set(DynamicObject row, Object... properties) {
        for (int i = 0; i < properties.length; i += 2) {
            row.set((String) properties[i], properties[i + 1]);
        }
        return row;
    }
}
