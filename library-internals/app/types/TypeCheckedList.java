/*
 * ArrayList that also serves as an AdSession. Its contains, indexOf, lastIndexOf and
 * remove(Object) answer false or -1 at once for any argument that is not a ValueParam, null
 * included, even if that object was added.
 */
package app.types;

import java.util.ArrayList;

import typeimpl.ValueParam;

public final class TypeCheckedList extends ArrayList implements AdSession {
    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof ValueParam) {
            return super.contains((ValueParam) obj);
        }
        return false;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof ValueParam)) {
            return -1;
        }
        return super.indexOf((ValueParam) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof ValueParam)) {
            return -1;
        }
        return super.lastIndexOf((ValueParam) obj);
    }

    /**
     * remove(int) is inherited, so remove(0) still removes by index, while a boxed Integer lands
     * here and returns false.
     */
    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof ValueParam) {
            return super.remove((ValueParam) obj);
        }
        return false;
    }
}
