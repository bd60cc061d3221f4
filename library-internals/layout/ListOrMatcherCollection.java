/*
 * Presents one of two sources as an indexed collection, chosen by kind. Kind 0 wraps a List of
 * IndexedItem and exposes each item's value. Any other kind wraps a MatcherResult and exposes its
 * regex groups. size2 and get read the source directly, while contains, indexOf and lastIndexOf
 * defer to the superclass, after rejecting non-String arguments when kind is 1.
 */
package layout;

import collections.IndexedCollection;
import collections.IndexedItem;
import regex.MatcherResult;

import java.util.List;

public final class ListOrMatcherCollection extends IndexedCollection
{
    public final int kind;
    public final Object source;

    public ListOrMatcherCollection(Object source, int kind)
    {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean contains(Object element)
    {
        switch (this.kind) {
            case 1:
                // Kind 1 yields only strings, so a non-String argument returns false without any
                // search.
                return !(element instanceof String) ? false : super.contains((String) element);
            default:
                return super.contains(element);
        }
    }

    @Override
    public final int size2() {
        int kind2 = this.kind;
        Object source = this.source;

        switch (kind2) {
            case 0:
                List<?> list = (List<?>) source;

                return list.size();
            default:
                // Group 0 is the whole match, so a matcher with two capturing groups gives size 3.
                return ((MatcherResult) source).matcher.groupCount() + 1;
        }
    }

    @Override
    public final Object get(int index) {
        int kind = this.kind;
        Object source = this.source;

        switch (kind) {
            case 0:
                return ((IndexedItem) ((List) source).get(index)).value;
            default:
                String group = ((MatcherResult) source).matcher.group(index);

                // A group that took no part in the match comes back as null and is reported as an
                // empty string.
                return group == null ? "" : group;
        }
    }

    @Override
    public final int indexOf(Object element)
    {
        switch (this.kind) {
            case 1:
                return !(element instanceof String) ? -1 : super.indexOf((String) element);
            default:
                return super.indexOf(element);
        }
    }

    @Override
    public final int lastIndexOf(Object element)
    {
        switch (this.kind) {
            case 1:
                return !(element instanceof String) ? -1 : super.lastIndexOf((String) element);
            default:
                return super.lastIndexOf(element);
        }
    }
}
