/*
 * Maps three bid bill business states to the single-letter codes C, D and E, which getVal returns.
 */
package kd.scm.common.enums;

/**
 * 招标单业务状态
 */
public enum BidStatusEnum {

    /** 已开标 */
    CONFIRMED("C"),
    /** 已定标 */
    EXECUTED("D"),
    /** 已结束 */
    END("E");

    private final String val;

    BidStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
