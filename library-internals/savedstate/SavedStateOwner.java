/*
 * Adds a getSavedStateRegistry accessor returning a StateRegistry on top of v.
 */
package savedstate;

import androidx.lifecycle.v;

public interface SavedStateOwner extends v {
    StateRegistry getSavedStateRegistry();
}
