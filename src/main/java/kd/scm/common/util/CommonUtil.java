/*
 * Converts an arbitrary value to BigDecimal and treats null as zero.
 */
package kd.scm.common.util;

import java.math.BigDecimal;

/**
 * 通用工具类
 */
public class CommonUtil {

    /**
     * 取值为BigDecimal，空值为0
     */
    public static BigDecimal getBigDecimalPro(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        // Other types go through toString: Integer 5 becomes 5, and the string "1.50" keeps scale
        // 2. Text that is not a number throws NumberFormatException.
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    private CommonUtil() {
    }
}
