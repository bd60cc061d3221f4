/*
 * Holds two WeakHashMaps whose entries are dropped once their keys stop being strongly reachable.
 */
package layout;

import java.util.WeakHashMap;

public final class WeakCaches {

    public final WeakHashMap primaryCache = new WeakHashMap();

    public final WeakHashMap secondaryCache = new WeakHashMap();
}
