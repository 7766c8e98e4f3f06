/*
 * Converts a tax-inclusive price from one currency into another, fetching the exchange rate only
 * when the currencies differ and the rate is not already in a caller-supplied cache, and reads the
 * exchange-rate table id from a bill's "exchtype" field.
 */
package kd.scm.common.util;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class ExchangeCurrUtil {
    /**
     * Returns taxprice times the rate from compareCurrId to inquiryCurrId; for example a rate of
     * 0.5 turns 10 into 5.0, and equal currencies use a rate of one.
     */
    public static BigDecimal exchangeTaxprice(long compareCurrId, long inquiryCurrId,
    		long extableId, BigDecimal taxprice, Map<Long, BigDecimal> cacheRateMap) {
    	 BigDecimal exchangeRate;
         if (inquiryCurrId == compareCurrId) {
             exchangeRate = BigDecimal.ONE;
         } else {
             // The cache is keyed by compareCurrId alone, and a rate is stored only when one was
             // found.
             exchangeRate = cacheRateMap.get(compareCurrId);
             if (exchangeRate == null) {
                 exchangeRate = BaseDataServiceHelper.getExchangeRate(extableId, compareCurrId, inquiryCurrId, TimeServiceHelper.now());
                 if (exchangeRate != null) cacheRateMap.put(compareCurrId, exchangeRate);
             }
         }
         // Returns null when no rate was found or the rate is zero or negative.
         if (exchangeRate != null && BigDecimal.ZERO.compareTo(exchangeRate) < 0) {
             return taxprice.multiply(exchangeRate);
         }else{
     		return null;
         }
	}
    /**
     * Returns 0 when the bill has no exchange-rate table set, otherwise that table's id.
     */
    public static long getexrateid(DynamicObject bill) {
    	/**
         * 币别设置
         */
        long extableId;
        DynamicObject extable = bill.getDynamicObject("exchtype");
        if (extable == null) {
            extableId = 0L;
        } else {
            extableId = extable.getLong("id");
        }
        return extableId;
	}

}
