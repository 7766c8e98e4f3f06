/*
 * Tests WriteBackUtil.writeBackBill on sou_compare bills whose materialentry rows hold qty and
 * orderqty. Each call passes the FIELDS map, one entry id, and a quantity keyed by that id's text.
 * The tests expect audit to add the quantity to that row's orderqty and delete to subtract it,
 * with the other row left as it was. They also expect delete to leave a field of zero unchanged,
 * and audit to skip a row whose qty is not above its orderqty.
 */
package kd.scm.sou.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class WriteBackUtilTest extends StoreTest {

    /**
     * Maps each entry key to the fields written back on its rows.
     */
    private static final Map<String, List<String>> FIELDS = Collections.singletonMap("materialentry",
            Collections.singletonList("orderqty"));

    private DynamicObject compare;

    private void writeBack(long entryId, String qty, String operation) {
        Map<String, BigDecimal> qtyMap = new HashMap<>();
        // The quantity map is keyed by the entry id as text, not as a Long.
        qtyMap.put(String.valueOf(entryId), new BigDecimal(qty));
        WriteBackUtil.writeBackBill("sou_compare", FIELDS, Collections.singletonList(entryId), qtyMap, operation);
    }

    private BigDecimal stored(int row) {
        // Reloads the bill on each call, so it reads what writeBackBill saved rather than the
        // compare object held here.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(compare.getPkValue(), "sou_compare");
        return (BigDecimal) bill.getDynamicObjectCollection("materialentry").get(row).get("orderqty");
    }

    @Test
    void writeBackBillAddsOnAuditAndSubtractsOnDelete() {
        compare = bill("sou_compare", new Object[]{"billno", "BJ-1"}, "materialentry",
                new Object[]{"qty", new BigDecimal("10"), "orderqty", new BigDecimal("5")},
                new Object[]{"qty", new BigDecimal("10"), "orderqty", new BigDecimal("5")});
        DynamicObjectCollection rows = compare.getDynamicObjectCollection("materialentry");
        long first = id(rows.get(0));
        // Row 0 goes from 5 to 5 + 3 = 8. assertEquals uses BigDecimal.equals, so a result of
        // "8.00" would fail on its scale.
        writeBack(first, "3", "audit");
        assertEquals(new BigDecimal("8"), stored(0));
        assertEquals(new BigDecimal("5"), stored(1));
        // Row 0 goes from 8 to 8 - 2 = 6, and row 1 is still 5.
        writeBack(first, "2", "delete");
        assertEquals(new BigDecimal("6"), stored(0));
        assertEquals(new BigDecimal("5"), stored(1));
    }

    @Test
    void writeBackBillRules() {
        compare = bill("sou_compare", new Object[]{"billno", "BJ-2"}, "materialentry",
                new Object[]{"qty", new BigDecimal("10"), "orderqty", BigDecimal.ZERO},
                new Object[]{"qty", new BigDecimal("4"), "orderqty", new BigDecimal("4")});
        DynamicObjectCollection rows = compare.getDynamicObjectCollection("materialentry");
        // delete leaves a field that is not above zero
        writeBack(id(rows.get(0)), "3", "delete");
        // Subtracting 3 from 0 would give -3, but the field is expected to stay 0.
        assertEquals(BigDecimal.ZERO, stored(0));
        // audit loads only rows whose quantity is above the field
        writeBack(id(rows.get(1)), "3", "audit");
        assertEquals(new BigDecimal("4"), stored(1));
    }
}
