/*
 * Reads and writes fields on the participating-supplier rows of an inquiry. One method tracks each
 * supplier's highest entrycount in a map that the caller owns and fills row by row. The others get
 * or set the showselect flag and the deadline on a single row.
 */
package kd.scm.common.util;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 询价单参与供应商分录（entryentity）工具类
 */
public class InquirySupParticipateUtils {

    /**
     * 按供应商记录最大参与次数
     *
     * @param maxTurnsMap key：供应商id，value：最大参与次数
     * @param row         参与供应商分录行
     */
    public static void calMaxTurnsMap(Map<String, Integer> maxTurnsMap, DynamicObject row) {
        String supplierId = row.getString("supplier_id");
        int count = row.getInt("entrycount");
        Integer maxCount = maxTurnsMap.get(supplierId);
        // Only a strictly larger count replaces the stored one. For supplier "7", rows with counts
        // 2 and then 1 leave 7→2, and an equal count leaves the entry alone. Keys are the string
        // form of supplier_id, so every row of one supplier lands on the same key.
        if (maxCount == null || count > maxCount) {
            maxTurnsMap.put(supplierId, count);
        }
    }

    /**
     * 分录行是否勾选参与报价
     */
    public static boolean isShowSelect(DynamicObject row) {
        return row.getBoolean("showselect");
    }

    public static void setSupEntryShowSelect(DynamicObject row, Boolean showSelect) {
        row.set("showselect", showSelect);
    }

    /**
     * 设置分录行的报价截止时间
     */
    public static void setSupEntryDeadLine(DynamicObject row, Date endDate) {
        row.set("deadline", endDate);
    }

    private InquirySupParticipateUtils() {
    }
}
