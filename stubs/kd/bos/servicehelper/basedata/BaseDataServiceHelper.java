// Stand-in for the host platform's API (kd.bos.*), which can't be had here: exchange rates, from the rows of
// entity bd_exrate (exratetable, orgcur, cur, excval, effectdate) in the stand-in's store.
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    /** The rate of the newest row of that table and pair in effect on that date, or null. */
    public static BigDecimal getExchangeRate(long exRateTableId, long srcCurrencyId, long targetCurrencyId, Date date) {
        QFilter filter = new QFilter("exratetable", "=", exRateTableId).and("orgcur", "=", srcCurrencyId)
                .and("cur", "=", targetCurrencyId);
        DynamicObject newest = null;
        for (DynamicObject rate : QueryServiceHelper.query("bd_exrate", "excval,effectdate", filter.toArray())) {
            Date effect = rate.getDate("effectdate");
            if (effect != null && !effect.after(date) && (newest == null || effect.after(newest.getDate("effectdate")))) {
                newest = rate;
            }
        }
        return newest == null ? null : (BigDecimal) newest.get("excval");
    }
}
