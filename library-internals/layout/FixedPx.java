/*
 * Holds one pixel length; equality, hashing and the text form are all derived from that float.
 */
package layout;

public final class FixedPx extends com.facebook.imagepipeline.nativecode.b_2 {

    public final float valuePx;

    public FixedPx(float valuePx) {
        this.valuePx = valuePx;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FixedPx)) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and keeps 0.0f apart from -0.0f, unlike ==, so
        // equals stays consistent with Float.hashCode.
        return Float.compare(this.valuePx, ((FixedPx) obj).valuePx) == 0;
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
