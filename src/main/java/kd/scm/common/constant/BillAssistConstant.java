/*
 * Defines the numeric ids of two supplier statuses as long constants: 1 for in admission and 2 for
 * approved.
 */
package kd.scm.common.constant;

/**
 * 辅助资料常量
 */
public class BillAssistConstant {

    /**
     * 供应商状态：准入中
     */
    public static final long SUPPLIER_STATUS_LATENT = 1L;

    /**
     * 供应商状态：已通过
     */
    public static final long SUPPLIER_STATUS_FORMAL = 2L;

    private BillAssistConstant() {
    }
}
