/*
 * Wraps a double with a flag that tells an absent number apart from zero; the no-argument
 * constructor makes the empty form.
 */
package platform.http;

import java.io.Serializable;

/**
 * 对于数字类型的字段, 区分 "没这数" 和 "是0"
 */
public class NullableDouble implements Serializable {
    public final boolean empty;
    public final double  value;

    public NullableDouble() {
        this.empty = true;
        this.value = 0;
    }

    public NullableDouble(double value) {
        this.empty = false;
        this.value = value;
    }

    public boolean isEmpty() {
        return empty;
    }

    /*
     * 为空时返回 null
     */
    public Double getValue() {
        return isEmpty() ? null : value;
    }

    /**
     * Returns 0 when empty; use getValue or isEmpty to tell the two cases apart.
     */
    public double getDoubleValue() {
        return value;
    }

    @Override
    public String toString() {
        return empty ? "--" : (value + "");
    }
}
