// Stand-in for the host platform's API (kd.bos.*), which can't be had here: a query condition, tested on the rows of the stand-in's store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private static final Pattern EXPRESSION = Pattern.compile("\\s*([\\w.]+)\\s*(>=|<=|!=|<>|=|>|<)\\s*([\\w.]+)\\s*");

    private final String property;

    private final String cp;

    private final Object value;

    /** Set when the condition compares two fields: the field on the right. */
    private String otherProperty;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** A condition that compares two fields, such as "materialentry.qty>materialentry.orderqty". */
    public static QFilter of(String expression) {
        Matcher matcher = EXPRESSION.matcher(expression);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("not a comparison of two fields: " + expression);
        }
        QFilter filter = new QFilter(matcher.group(1), matcher.group(2), null);
        filter.otherProperty = matcher.group(3);
        return filter;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every field this condition and the ones joined to it name. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        if (otherProperty != null) {
            properties.add(otherProperty);
        }
        for (QFilter filter : ands) {
            properties.addAll(filter.getProperties());
        }
        return properties;
    }

    /** Whether the row that reader reads meets this condition and every one joined to it. */
    public boolean test(Function<String, Object> reader) {
        Object right = otherProperty == null ? value : reader.apply(otherProperty);
        if (!meets(reader.apply(property), right)) {
            return false;
        }
        for (QFilter filter : ands) {
            if (!filter.test(reader)) {
                return false;
            }
        }
        return true;
    }

    private boolean meets(Object left, Object right) {
        if (left == null) {
            return false;
        }
        if ("in".equals(cp) || "not in".equals(cp)) {
            Collection<?> values = right instanceof Object[] ? Arrays.asList((Object[]) right) : (Collection<?>) right;
            boolean found = false;
            for (Object each : values == null ? new ArrayList<>() : values) {
                found |= each != null && compare(left, each) == 0;
            }
            return found == "in".equals(cp);
        }
        if (right == null) {
            return false;
        }
        int result = compare(left, right);
        switch (cp) {
            case "=":
                return result == 0;
            case "!=":
            case "<>":
                return result != 0;
            case ">":
                return result > 0;
            case "<":
                return result < 0;
            case ">=":
                return result >= 0;
            case "<=":
                return result <= 0;
            // Only the six comparisons and in/not in are known here, so an operator such as like,
            // which the platform's QFilter accepts, throws IllegalArgumentException once a row is
            // tested.
            default:
                throw new IllegalArgumentException("unknown operator: " + cp);
        }
    }

    /** A reference compares by its id; numbers by value; other values by their text. */
    private static int compare(Object left, Object right) {
        left = left instanceof DynamicObject ? ((DynamicObject) left).getPkValue() : left;
        right = right instanceof DynamicObject ? ((DynamicObject) right).getPkValue() : right;
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        return String.valueOf(left).compareTo(String.valueOf(right));
    }

    @Override
    public String toString() {
        return property + ' ' + cp + ' ' + (otherProperty == null ? value : otherProperty) + (ands.isEmpty() ? "" : " and " + ands);
    }
}
