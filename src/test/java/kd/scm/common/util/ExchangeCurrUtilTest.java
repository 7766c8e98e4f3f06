/*
 * Checks ExchangeCurrUtil against bd_exrate rows written by rate(). It covers choosing the newest
 * rate already in effect, caching that rate by source currency, leaving a price alone when both
 * currencies match, returning null when no usable rate exists, and reading the exchange table id
 * from a bill.
 */
package kd.scm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.scm.sou.common.StoreTest;

class ExchangeCurrUtilTest extends StoreTest {

    /**
     * Milliseconds in one day, used to shift effect dates.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Each row converts currency 1 into currency 2 on the given table. A negative daysAgo puts the
     * effect date in the future.
     */
    private static void rate(long table, String rate, long daysAgo) {
        MemoryStore.add("bd_exrate", "exratetable", table, "orgcur", 1L, "cur", 2L, "excval", new BigDecimal(rate),
                "effectdate", new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    @Test
    void exchangeTaxpriceUsesNewestRateInEffectAndCachesIt() {
        // Rates are 0.4 from 10 days ago, 0.5 from 1 day ago and 0.9 effective in 5 days.
        rate(7L, "0.4", 10);
        rate(7L, "0.5", 1);
        rate(7L, "0.9", -5);
        Map<Long, BigDecimal> cache = new HashMap<>();
        // 0.5 is the newest rate already in effect and the future 0.9 is skipped, so 100 × 0.5 =
        // 50. compareTo is used because the scale of the product may differ from the literal.
        assertEquals(0, new BigDecimal("50").compareTo(ExchangeCurrUtil.exchangeTaxprice(1L, 2L, 7L, new BigDecimal("100"), cache)));
        // The rate used is cached under the source currency, 1.
        assertEquals(new BigDecimal("0.5"), cache.get(1L));
    }

    @Test
    void exchangeTaxpriceRules() {
        Map<Long, BigDecimal> cache = new HashMap<>();
        // same currency keeps the price, with no rate at all
        assertEquals(new BigDecimal("100"), ExchangeCurrUtil.exchangeTaxprice(2L, 2L, 7L, new BigDecimal("100"), cache));
        // missing rate
        assertNull(ExchangeCurrUtil.exchangeTaxprice(1L, 2L, 7L, new BigDecimal("100"), cache));
        // a cached rate is used without a look-up
        cache.put(1L, new BigDecimal("2"));
        // The cached 2 is used even though table 7 has no rows in this test: 100 × 2 = 200.
        assertEquals(new BigDecimal("200"), ExchangeCurrUtil.exchangeTaxprice(1L, 2L, 7L, new BigDecimal("100"), cache));
        // a non-positive rate
        rate(8L, "0", 1);
        // A zero rate yields null rather than a zero price.
        assertNull(ExchangeCurrUtil.exchangeTaxprice(1L, 2L, 8L, new BigDecimal("100"), new HashMap<>()));
    }

    @Test
    void getexrateidReadsTheExchangeType() {
        DynamicObject bill = new DynamicObject("sou_compare");
        // A bill without exchtype gives 0.
        assertEquals(0L, ExchangeCurrUtil.getexrateid(bill));
        bill.set("exchtype", MemoryStore.add("bd_exratetable", "id", 7L));
        assertEquals(7L, ExchangeCurrUtil.getexrateid(bill));
    }
}
