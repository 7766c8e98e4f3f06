/*
 * Checks SouCommonUtil over MemoryStore data. It covers base-data name lookups that return "" for
 * missing ids, unit precision and rounding mode, the supplier status filter, and purchase request
 * status updates gated by the cqscmconfig switch. It also covers tracing downstream orders to the
 * tracker form, adding inquiry rows for chosen suppliers, and detecting orders below a sourcing
 * bill. The bill, grant, org and user helpers come from StoreTest.
 */
package kd.scm.sou.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingFormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

class SouCommonUtilTest extends StoreTest {

    @Test
    void namesFromBaseData() {
        DynamicObject material = MemoryStore.add("bd_material", "name", "Bolt", "modelnum", "M8");
        DynamicObject unit = MemoryStore.add("bd_measureunits", "name", "pcs");
        assertEquals("Bolt", SouCommonUtil.getMaterialName(id(material)));
        assertEquals("M8", SouCommonUtil.getModelnum(id(material)));
        assertEquals("pcs", SouCommonUtil.getUnitName(id(unit)));
        // Id 404 has no row, so each lookup returns "" instead of null.
        assertEquals("", SouCommonUtil.getMaterialName(404L));
        assertEquals("", SouCommonUtil.getModelnum(404L));
        assertEquals("", SouCommonUtil.getUnitName(404L));
    }

    @Test
    void getUnitInfoReadsPrecisionAndRoundingMode() {
        // precisionaccount 2 is expected to give FLOOR, and precision 3 is returned as is.
        DynamicObject unit = MemoryStore.add("bd_measureunits", "name", "kg", "precision", 3, "precisionaccount", 2);
        Map<String, Object> info = SouCommonUtil.getUnitInfo(id(unit));
        assertEquals("kg", info.get("name"));
        assertEquals(3, info.get("precision"));
        assertEquals(RoundingMode.FLOOR, info.get("roundingMode"));
        // Code 1 gives HALF_UP, code 9 also gives HALF_UP, and code 3 gives CEILING.
        RoundingMode[] modes = {RoundingMode.HALF_UP, RoundingMode.HALF_UP, RoundingMode.CEILING};
        int[] codes = {1, 9, 3};
        for (int i = 0; i < codes.length; i++) {
            unit = MemoryStore.add("bd_measureunits", "precisionaccount", codes[i]);
            assertEquals(modes[i], SouCommonUtil.getUnitInfo(id(unit)).get("roundingMode"));
        }
        // An unknown unit yields an empty map rather than one with null entries.
        assertTrue(SouCommonUtil.getUnitInfo(404L).isEmpty());
    }

    @Test
    void validSupFilterKeepsSuppliersInAdmissionOrApproved() {
        // Creates suppliers in statuses 1, 2 and 3; only 1 and 2 pass, matching the two ids in
        // BillAssistConstant.
        for (long status = 1; status <= 3; status++) {
            MemoryStore.add("bd_supplier", "name", "S" + status, "supplier_status", MemoryStore.add("bd_supplierstatus", "id", status));
        }
        List<String> names = QueryServiceHelper.query("bd_supplier", "name", SouCommonUtil.validSupFilter().toArray())
                .stream().map(row -> row.getString("name")).collect(Collectors.toList());
        assertEquals(Arrays.asList("S1", "S2"), names);
    }

    @Test
    void updatePmStatusSkipsRequestsWithABidInProgress() {
        // All three purchase requests start at bidstatus A.
        DynamicObject free = MemoryStore.add("pm_purapplybill", "bidstatus", "A");
        DynamicObject bidding = MemoryStore.add("pm_purapplybill", "bidstatus", "A");
        DynamicObject ended = MemoryStore.add("pm_purapplybill", "bidstatus", "A");
        // The bid bill for "bidding" is still at status B, while the one for "ended" is at E, the
        // END code of BidStatusEnum.
        bill("sou_bidbill", new Object[]{"bidstatus", "B"}, "materialentry", new Object[]{"prbillid", String.valueOf(id(bidding))});
        bill("sou_bidbill", new Object[]{"bidstatus", "E"}, "materialentry", new Object[]{"prbillid", String.valueOf(id(ended))});
        // The last row has an empty srcbilltype, so it is not a purchase request and must be
        // passed over without failing.
        DynamicObject inquiry = bill("sou_inquiry", new Object[0], "entryentity",
                new Object[]{"srcbilltype", "pm_purapplybill", "srcbillid", String.valueOf(id(free))},
                new Object[]{"srcbilltype", "pm_purapplybill", "srcbillid", String.valueOf(id(bidding))},
                new Object[]{"srcbilltype", "pm_purapplybill", "srcbillid", String.valueOf(id(ended))},
                new Object[]{"srcbilltype", ""});
        DynamicObjectCollection rows = inquiry.getDynamicObjectCollection("entryentity");
        // With the cqscmconfig switch absent, the call changes nothing.
        SouCommonUtil.updatePmStatus(rows);
        assertEquals("A", status(free));
        MemoryStore.add("scm_apiconfig", "number", "cqscmconfig", "enable", "1");
        // With the switch on, "free" and "ended" move to B, while "bidding" stays at A because its
        // bid bill is still in progress.
        SouCommonUtil.updatePmStatus(rows);
        assertEquals("B", status(free));
        assertEquals("A", status(bidding));
        assertEquals("B", status(ended));
    }

    private static String status(DynamicObject request) {
        // Reloads from the store so the check sees the saved status, not the in-memory object.
        return BusinessDataServiceHelper.loadSingle(request.getPkValue(), "pm_purapplybill").getString("bidstatus");
    }

    /**
     * Writes one botp_link row from a source bill to a target bill; both downstream lookups tested
     * here follow such rows.
     */
    private static void link(String source, DynamicObject from, String target, DynamicObject to) {
        MemoryStore.add("botp_link", "sourceentity", source, "sourcebillid", from.getPkValue(), "targetentity", target,
                "targetbillid", to.getPkValue());
    }

    @Test
    void traceDowOrderOpensTheTrackerWithOrdersBelow() {
        DynamicObject request = MemoryStore.add("pm_purapplybill", "org", org);
        // The compare bill refers to the request through a materialentry prbillid string.
        DynamicObject compare = bill("sou_compare", new Object[]{"org", org}, "materialentry",
                new Object[]{"prbillid", String.valueOf(id(request))});
        DynamicObject direct = MemoryStore.add("pm_purorderbill", "org", org);
        DynamicObject viaRequest = MemoryStore.add("pm_purorderbill", "org", org);
        // One order links to the compare bill directly, the other only to its purchase request;
        // both are expected in the result.
        link("sou_compare", compare, "pm_purorderbill", direct);
        link("pm_purapplybill", request, "pm_purorderbill", viaRequest);
        // Without a view right on pm_purorderbill in the org, the trace would end in a denial tip.
        grant(user, org, "pm", "pm_purorderbill");
        RecordingFormView view = new RecordingFormView(new FormShowParameter());
        SouCommonUtil.traceDowOrder(new Object[]{compare.getPkValue()}, view);
        assertTrue(view.getTips().isEmpty());
        FormShowParameter form = view.getForms().get(0);
        assertEquals("sou_lookuptracker", form.getFormId());
        // The tracker receives one entry, the order entity mapped to the ids found both directly
        // and through the request.
        assertEquals(Collections.singletonMap("pm_purorderbill", new HashSet<>(Arrays.asList(id(direct), id(viaRequest)))),
                form.getCustomParams().get("param"));
    }

    @Test
    void traceDowOrderTips() {
        RecordingFormView noIds = new RecordingFormView(new FormShowParameter());
        // An empty id array stops at once with the select-data tip and opens no form.
        SouCommonUtil.traceDowOrder(new Object[0], noIds);
        assertEquals(Collections.singletonList("请选择要执行的数据。"), noIds.getTips());

        DynamicObject compare = MemoryStore.add("sou_compare", "org", org);
        grant(user, org, "pm", "pm_purorderbill");
        RecordingFormView unlinked = new RecordingFormView(new FormShowParameter());
        // A compare bill with no links and no request gives the no-related-data tip.
        SouCommonUtil.traceDowOrder(new Object[]{compare.getPkValue()}, unlinked);
        assertEquals(Collections.singletonList("没有关联数据。"), unlinked.getTips());

        // The order sits in the granted org but the compare bill is in OrgB, and the result is a
        // denial. This shows the right is judged in the source bill's org.
        DynamicObject elsewhere = MemoryStore.add("sou_compare", "org", MemoryStore.add("bos_org", "name", "OrgB"));
        link("sou_compare", elsewhere, "pm_purorderbill", MemoryStore.add("pm_purorderbill", "org", org));
        RecordingFormView denied = new RecordingFormView(new FormShowParameter());
        SouCommonUtil.traceDowOrder(new Object[]{elsewhere.getPkValue()}, denied);
        // The denial is one tip naming purchase orders, and no tracker form is opened.
        assertEquals(1, denied.getTips().size());
        assertTrue(denied.getTips().get(0).contains("采购订单"));
        assertTrue(denied.getForms().isEmpty());
    }

    @Test
    void dealQuoteSupplierAddsRowsForTheChosenSuppliers() {
        DynamicObject a = MemoryStore.add("bd_supplier", "name", "A");
        DynamicObject b = MemoryStore.add("bd_supplier", "name", "B");
        DynamicObject c = MemoryStore.add("bd_supplier", "name", "C");
        DynamicObject d = MemoryStore.add("bd_supplier", "name", "D");
        Date end = new Date();
        // Existing rows: a with count 2, c with supentrystatus A, d with an empty status, all
        // selected.
        DynamicObject inquiry = bill("sou_inquiry", new Object[]{"enddate", end}, "entryentity",
                new Object[]{"supplier", a, "entrycount", 2, "supentrystatus", "", "showselect", true},
                new Object[]{"supplier", c, "entrycount", 1, "supentrystatus", "A", "showselect", true},
                new Object[]{"supplier", d, "entrycount", 1, "supentrystatus", "", "showselect", true});
        // The third chosen row has no supplier, so only a and b are expected in the result.
        List<DynamicObject> chosen = Arrays.asList(new DynamicObject("entrysupplier"), new DynamicObject("entrysupplier"),
                new DynamicObject("entrysupplier"));
        chosen.get(0).set("suppliernumber", a);
        chosen.get(1).set("suppliernumber", b);
        Map<String, DynamicObject> selected = SouCommonUtil.dealQuoteSupplier(inquiry, chosen, "2", 2);
        assertEquals(new HashSet<>(Arrays.asList(a.getString("id"), b.getString("id"))), selected.keySet());
        DynamicObjectCollection rows = inquiry.getDynamicObjectCollection("entryentity");
        assertEquals(5, rows.size());
        // Rows for a and c lose showselect, d keeps it, and the two new rows are selected.
        assertEquals(Arrays.asList(false, false, true, true, true),
                rows.stream().map(row -> row.getBoolean("showselect")).collect(Collectors.toList()));
        DynamicObject newA = rows.get(3);
        // The new row for a takes turn "2", count 2 and the inquiry's enddate as deadline.
        assertEquals(Arrays.asList(id(a), "2", 2, end), Arrays.asList(newA.getLong("supplier_id"), newA.get("entryturns"),
                newA.get("entrycount"), newA.getDate("deadline")));
        // b, with no earlier row, gets count 1.
        assertEquals(Arrays.asList(id(b), 1), Arrays.asList(rows.get(4).getLong("supplier_id"), rows.get(4).get("entrycount")));
        // A null inquiry yields an empty map.
        assertTrue(SouCommonUtil.dealQuoteSupplier(null, chosen, "2", 2).isEmpty());
    }

    @Test
    void existBelowOrdersLooksForOrdersOfTheSameKindOfBill() {
        DynamicObject request = MemoryStore.add("pm_purapplybill", "org", org);
        // The order's entry names sou_compare as its sourcing bill type, and it is linked to the
        // request.
        DynamicObject order = bill("pm_purorderbill", new Object[0], "billentry", new Object[]{"soubillentity", "sou_compare"});
        link("pm_purapplybill", request, "pm_purorderbill", order);
        DynamicObject compare = bill("sou_compare", new Object[0], "materialentry", new Object[]{"prbillid", String.valueOf(id(request))});
        DynamicObject bid = bill("sou_bidbill", new Object[0], "entryentity", new Object[]{"prbillid", String.valueOf(id(request))});
        DynamicObject alone = bill("sou_compare", new Object[0], "materialentry", new Object[]{"prbillid", "1"});
        // The compare bill reaches the order through its request, and the types match, so the
        // result is true.
        assertTrue(SouCommonUtil.existBelowOrders(new Object[]{compare.getPkValue()}, "sou_compare"));
        // The bid bill refers to the same request, but the order names sou_compare, so the result
        // is false.
        assertFalse(SouCommonUtil.existBelowOrders(new Object[]{bid.getPkValue()}, "sou_bidbill"));
        // Request id "1" has no link, so no order is found.
        assertFalse(SouCommonUtil.existBelowOrders(new Object[]{alone.getPkValue()}, "sou_compare"));
    }
}
