/*
 * Holds one relative float; equality, hashing and the text form are all taken from it.
 */
package layout;

public final class RelativeValue extends com.facebook.imagepipeline.nativecode.b_2 {

    public final float value;

    public RelativeValue(float value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelativeValue)) {
            return false;
        }
        // Comparing with Float.compare rather than == makes NaN equal to itself and keeps 0.0f and
        // -0.0f apart, in step with Float.hashCode.
        return Float.compare(this.value, ((RelativeValue) obj).value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(this.value);
    }

    @Override
    public String toString() {
        return "Relative(value=" + this.value + ")";
    }
}
