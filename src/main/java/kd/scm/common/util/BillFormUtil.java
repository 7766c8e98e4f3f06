/*
 * Builds a FormShowParameter for opening a dynamic form. It creates a new instance and sets the
 * form id, custom parameters, close callback and show type on it, so a caller gets a ready
 * parameter from a single call.
 */
package kd.scm.common.util;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 单据表单工具类
 */
public class BillFormUtil {

    /**
     * 组装打开动态表单的参数
     *
     * @param formId        表单标识
     * @param customParams  自定义参数
     * @param closeCallBack 关闭回调，可为空
     * @param showType      打开方式
     */
    public static FormShowParameter assembleShowDynamicFormParam(String formId, Map<String, Object> customParams,
                                                                 CloseCallBack closeCallBack, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(customParams);
        // The callback is documented as optional, and whatever is passed, null included, is handed
        // straight to the setter.
        parameter.setCloseCallBack(closeCallBack);
        parameter.setShowType(showType);
        return parameter;
    }

    private BillFormUtil() {
    }
}
