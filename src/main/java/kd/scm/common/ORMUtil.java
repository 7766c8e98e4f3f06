/*
 * Loads every bill of one entity that meets all the conditions in a nested map. Each field and
 * operator pair becomes its own QFilter, and the resulting array goes to
 * BusinessDataServiceHelper.load together with the fields to select.
 */
package kd.scm.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 按条件加载单据
 */
public class ORMUtil {

    /**
     * @param entity       单据标识
     * @param selectFields 加载字段
     * @param params       key：字段，value：操作符 → 值；操作符 of 的值为整个比较表达式，如 materialentry.qty>materialentry.orderqty
     * @return 满足全部条件的单据
     */
    public static DynamicObject[] load(String entity, String selectFields, Map<String, Map<String, Object>> params) {
        List<QFilter> filters = new ArrayList<>();
        // Each operator under a field adds one more filter to the array. For operator "of" the
        // field key is ignored and the value is parsed as a whole expression, such as
        // "materialentry.qty>materialentry.orderqty". An empty map gives an empty filter array.
        params.forEach((field, conditions) -> conditions.forEach((operator, value) ->
                filters.add("of".equals(operator) ? QFilter.of((String) value) : new QFilter(field, operator, value))));
        return BusinessDataServiceHelper.load(entity, selectFields, filters.toArray(new QFilter[0]));
    }

    private ORMUtil() {
    }
}
