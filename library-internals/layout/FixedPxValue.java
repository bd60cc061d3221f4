/*
 * Immutable pixel length extending Length; two instances are equal exactly when their floats
 * compare equal.
 */
package layout;

import metrics.Length;

/**
 * Fixed value in pixels.
 */
public final class FixedPxValue extends Length {

    public final float valuePx;

    public FixedPxValue(float valuePx) {
        this.valuePx = valuePx;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FixedPxValue)) {
            return false;
        }
        // Float.compare makes two NaN values equal and separates 0.0f from -0.0f, matching
        // Float.hashCode, so instances behave correctly as hash keys.
        return Float.compare(this.valuePx, ((FixedPxValue) obj).valuePx) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(this.valuePx);
    }

    @Override
    public String toString() {
        return "Fixed(valuePx=" + this.valuePx + ")";
    }
}
