/*
 * Immutable Dimension holding one int color, compared, hashed and printed by that int alone.
 */
package layout;

/**
 * A dimension that has a solid color.
 */
public final class SolidColor extends Dimension
{
    public final int color;

    public SolidColor(int color)
    {
        this.color = color;
    }

    @Override
    public final boolean equals(Object value2)
    {
        if (this == value2) {
            return true;
        }
        if (!(value2 instanceof SolidColor)) {
            return false;
        }

        return this.color == ((SolidColor) value2).color;
    }

    @Override
    public final int hashCode()
    {
        // The color itself serves as the hash, consistent with equals comparing only that field.
        return this.color;
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("Solid(color=");
        // Appended as a signed decimal, so an int with its high bit set, such as 0xFF000000,
        // prints as -16777216.
        sb.append(this.color);
        sb.append(')');

        return sb.toString();
    }
}
