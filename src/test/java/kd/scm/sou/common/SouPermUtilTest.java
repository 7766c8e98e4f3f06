/*
 * Checks SouPermUtil view rights and inquiry validations over MemoryStore data and
 * RecordingFormView. Rights are judged in the org of the bill being viewed.
 * checkBillViewRightForOrg prunes the caller's map to viewable ids, and hasBillViewRight passes
 * when any one entity is granted. validateRule names rows whose supplier has no user holding the
 * inquiry right, validateBizpartner flags suppliers that share a partner, and getSouInquiryBill
 * loads the bill named by billid.
 */
package kd.scm.sou.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingFormView;
import kd.bos.orm.MemoryStore;

class SouPermUtilTest extends StoreTest {

    @Test
    void sourceBillViewRightUsesTheSourceBillsOrg() {
        DynamicObject otherOrg = MemoryStore.add("bos_org", "name", "OrgB");
        DynamicObject compare = MemoryStore.add("sou_compare", "org", org);
        DynamicObject elsewhere = MemoryStore.add("sou_compare", "org", otherOrg);
        grant(user, org, "SE7SAP7HR2N", "pm_purorderbill");
        // The compare bill in the granted org passes, and the one in OrgB fails.
        assertTrue(SouPermUtil.hasSouBillViewRightForOrg(id(compare), "sou_compare", "pm_purorderbill"));
        assertFalse(SouPermUtil.hasSouBillViewRightForOrg(id(elsewhere), "sou_compare", "pm_purorderbill"));
        // The app id "pm" does not match the grant, so the same bill fails.
        assertFalse(SouPermUtil.hasBillViewRightForOrg(id(compare), "sou_compare", "pm_purorderbill", "pm"));
        // A missing source bill gives false rather than an exception.
        assertFalse(SouPermUtil.hasBillViewRightForOrg(404L, "sou_compare", "pm_purorderbill", "SE7SAP7HR2N"));
    }

    @Test
    void billViewRightForOrgChecksTheBillsOrg() {
        DynamicObject compare = MemoryStore.add("sou_compare", "org", org);
        // With no grant yet, this returns false.
        assertFalse(SouPermUtil.hasBillViewRightForOrg("sou_compare", id(compare), EntityMetadataCache.getDataEntityType("sou_compare")));
        grant(user, org, "SE7SAP7HR2N", "sou_compare");
        assertTrue(SouPermUtil.hasBillViewRightForOrg("sou_compare", id(compare), EntityMetadataCache.getDataEntityType("sou_compare")));
        // This overload throws for a missing bill, and the message names the entity.
        KDBizException missing = assertThrows(KDBizException.class,
                () -> SouPermUtil.hasBillViewRightForOrg("sou_compare", 404L, EntityMetadataCache.getDataEntityType("sou_compare")));
        assertTrue(missing.getMessage().contains("sou_compare"));
    }

    @Test
    void checkBillViewRightForOrgNarrowsToViewableIds() {
        DynamicObject seen = MemoryStore.add("sou_compare", "org", org);
        DynamicObject hidden = MemoryStore.add("sou_compare", "org", MemoryStore.add("bos_org", "name", "OrgB"));
        DynamicObject bid = MemoryStore.add("sou_bidbill", "org", org);
        grant(user, org, "SE7SAP7HR2N", "sou_compare");
        Map<String, HashSet<Long>> ids = new HashMap<>();
        ids.put("sou_compare", new HashSet<>(Arrays.asList(id(seen), id(hidden))));
        ids.put("sou_bidbill", new HashSet<>(Collections.singleton(id(bid))));
        // Something viewable remains, so hasRight is "1".
        assertEquals("1", SouPermUtil.checkBillViewRightForOrg(ids).get("hasRight"));
        // The map is pruned in place: the id in OrgB and the whole sou_bidbill key are removed.
        assertEquals(Collections.singletonMap("sou_compare", new HashSet<>(Collections.singleton(id(seen)))), ids);

        ids.clear();
        ids.put("sou_bidbill", new HashSet<>(Collections.singleton(id(bid))));
        Map<String, String> none = SouPermUtil.checkBillViewRightForOrg(ids);
        // Only an ungranted entity was given: hasRight is "0", the message names the bid bill, and
        // the map is emptied.
        assertEquals("0", none.get("hasRight"));
        assertTrue(none.get("msg").contains("招标单"));
        assertTrue(ids.isEmpty());

        Map<String, String> empty = SouPermUtil.checkBillViewRightForOrg(new HashMap<>());
        // An empty map counts as having the right yet still carries a message.
        assertEquals("1", empty.get("hasRight"));
        assertFalse(empty.get("msg").isEmpty());
    }

    @Test
    void hasBillViewRightNeedsOneGrantingEntity() {
        // With no grants, both entity names appear in the denial message.
        Map<String, String> denied = SouPermUtil.hasBillViewRight(Arrays.asList("sou_compare", "sou_bidbill"));
        assertEquals("0", denied.get("hasRight"));
        assertTrue(denied.get("msg").contains("比价单") && denied.get("msg").contains("招标单"));
        // One grant on the bid bill, even in another org, is enough, and the message is then null.
        grant(user, MemoryStore.add("bos_org", "name", "OrgB"), "SE7SAP7HR2N", "sou_bidbill");
        Map<String, String> granted = SouPermUtil.hasBillViewRight(Arrays.asList("sou_compare", "sou_bidbill"));
        assertEquals("1", granted.get("hasRight"));
        assertNull(granted.get("msg"));
    }

    /** Two suppliers on their own partners, each with one enabled user; only the first user holds the right. */
    private DynamicObject[] suppliers() {
        DynamicObject[] suppliers = new DynamicObject[2];
        for (int i = 0; i < 2; i++) {
            DynamicObject partner = MemoryStore.add("bd_bizpartner", "name", "P" + i);
            suppliers[i] = MemoryStore.add("bd_supplier", "name", "Sup" + i, "bizpartner", partner);
            DynamicObject supUser = MemoryStore.add("bos_user", "enable", "1");
            MemoryStore.add("bd_bizpartneruser", "bizpartner", partner, "user", supUser, "isadmin", true);
            if (i == 0) {
                // Only Sup0's user is granted, so Sup1 is the row validateRule must reject.
                grant(supUser, org, "SE7/UZFDVIE", "quo_inquiry");
            }
        }
        return suppliers;
    }

    private RecordingFormView view(Object billId) {
        FormShowParameter parameter = new FormShowParameter();
        // validateRule and getSouInquiryBill read the inquiry through this billid entry.
        parameter.getCustomParams().put("billid", billId);
        return new RecordingFormView(parameter);
    }

    /**
     * Builds unsaved form data with one entrysupplier row per supplier, in the order given.
     */
    private static DynamicObject dataEntity(DynamicObject... suppliers) {
        DynamicObject dataEntity = new DynamicObject("sou_inquiry");
        for (DynamicObject supplier : suppliers) {
            dataEntity.getDynamicObjectCollection("entrysupplier").addNew().set("suppliernumber", supplier);
        }
        return dataEntity;
    }

    @Test
    void validateRuleNamesTheRowWithoutARightfulUser() {
        DynamicObject[] suppliers = suppliers();
        RecordingFormView view = view(id(MemoryStore.add("sou_inquiry", "org", org, "checkperm", true)));
        assertFalse(SouPermUtil.validateRule(view, dataEntity(suppliers), null, new HashMap<>()));
        assertEquals(1, view.getTips().size());
        String tip = view.getTips().get(0);
        // The tip names the second row, Sup1 and the org name, and leaves out Sup0.
        assertTrue(tip.contains("2") && tip.contains("Sup1") && tip.contains("OrgA") && !tip.contains("Sup0"));
    }

    @Test
    void validateRuleBranches() {
        DynamicObject[] suppliers = suppliers();
        DynamicObject inquiry = MemoryStore.add("sou_inquiry", "org", org, "checkperm", true);
        // the row map limits the check to the first row
        assertTrue(SouPermUtil.validateRule(view(id(inquiry)), dataEntity(suppliers), Collections.singletonMap(0, 0), new HashMap<>()));
        // checkperm off passes
        RecordingFormView off = view(id(MemoryStore.add("sou_inquiry", "org", org, "checkperm", false)));
        // With checkperm false, the inquiry passes and no tip is added.
        assertTrue(SouPermUtil.validateRule(off, dataEntity(suppliers), null, new HashMap<>()));
        assertTrue(off.getTips().isEmpty());
        // no inquiry: a message and false
        RecordingFormView missing = view(404L);
        // For a missing inquiry, validateRule returns false and shows one message rather than a
        // tip.
        assertFalse(SouPermUtil.validateRule(missing, dataEntity(suppliers), null, new HashMap<>()));
        assertEquals(1, missing.getMessages().size());
    }

    @Test
    void validateBizpartnerFindsSuppliersOfOnePartner() {
        DynamicObject partner = MemoryStore.add("bd_bizpartner", "name", "P");
        DynamicObject a = MemoryStore.add("bd_supplier", "name", "SupA", "bizpartner", partner);
        DynamicObject b = MemoryStore.add("bd_supplier", "name", "SupB", "bizpartner", partner);
        DynamicObject c = MemoryStore.add("bd_supplier", "name", "SupC", "bizpartner", MemoryStore.add("bd_bizpartner", "name", "Q"));
        // No billid is needed, because validateBizpartner reads only the form data.
        RecordingFormView view = view(null);
        // a and c belong to different partners, so the check passes with no tip.
        assertTrue(SouPermUtil.validateBizpartner(dataEntity(a, c), view));
        assertTrue(view.getTips().isEmpty());
        assertFalse(SouPermUtil.validateBizpartner(dataEntity(a, b, c), view));
        // a and b share partner P, so the check fails, and the tip lists [SupA, SupB] without
        // SupC.
        assertTrue(view.getTips().get(0).contains("[SupA, SupB]") && !view.getTips().get(0).contains("SupC"));
    }

    @Test
    void getSouInquiryBillLoadsTheBillOfTheViewsParam() {
        DynamicObject inquiry = MemoryStore.add("sou_inquiry", "billno", "XJ-1");
        assertEquals("XJ-1", SouPermUtil.getSouInquiryBill(view(id(inquiry))).getString("billno"));
        // Without billid, null is returned.
        assertNull(SouPermUtil.getSouInquiryBill(new RecordingFormView(new FormShowParameter())));
    }
}
