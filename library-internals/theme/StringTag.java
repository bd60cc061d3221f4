/*
 * Wraps a string with value-based equality and hashing, plus a shared EMPTY instance.
 */
package theme;

public final class StringTag
{
    public final static StringTag EMPTY = new StringTag("");

    public final String value;

    public StringTag(String value)
    {
        this.value = value;
    }

    @Override
    public final boolean equals(Object value2)
    {
        // Requires exactly the same class, not a subclass. A null value throws
        // NullPointerException here, as it does in hashCode.
        return this == value2 || value2 != null && ((Object) this).getClass() == value2.getClass() && this.value.equals(((StringTag) value2).value);
    }

    @Override
    public final int hashCode()
    {
        return this.value.hashCode();
    }
}
