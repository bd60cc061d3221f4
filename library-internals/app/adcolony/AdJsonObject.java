/*
 * Wraps an org.json JSONObject; every accessor except isEmpty locks on that object, so threads
 * using wrappers around the same JSONObject are serialized against each other. Getters come in
 * three kinds: strict ones that throw JSONException on a missing or mistyped key, opt-based ones
 * that fall back to defaults, and OrNull ones that return null. Nested objects are wrapped around
 * the stored instance, so writes through a child wrapper change this tree.
 */
package app.adcolony;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import result.contract.PageLoader;

public final class AdJsonObject {
    public final JSONObject json;

    public AdJsonObject() {
        this.json = new JSONObject();
    }

    public AdJsonObject(String s) throws JSONException {
        this.json = new JSONObject(s);
    }

    public AdJsonObject(HashMap hashMap) {
        this.json = new JSONObject(hashMap);
    }

    public AdJsonObject(JSONObject jsonObject) {
        // getClass() makes a null argument fail here with NullPointerException instead of on a
        // later access.
        jsonObject.getClass();
        this.json = jsonObject;
    }

    public final int getInt(String s) throws JSONException {
        int value;
        synchronized(this.json) {
            value = this.json.getInt(s);
        }
        return value;
    }

    public final PageLoader getArray(String s) throws JSONException {
        synchronized(this.json) {
            return new PageLoader(this.json.getJSONArray(s));
        }
    }

    /**
     * optJSONArray yields null for a missing key and for a non-array value, so both return null.
     */
    public final PageLoader getArrayOrNull(String s) {
        synchronized(this.json) {
            JSONArray array = this.json.optJSONArray(s);
            return array == null ? null : new PageLoader(array);
        }
    }

    public final boolean getBoolean(String s) {
        boolean z;
        synchronized(this.json) {
            z = this.json.optBoolean(s);
        }
        return z;
    }

    public final int getIntOrDefault(String s, int fallback) {
        synchronized(this.json) {
            return this.json.optInt(s, fallback);
        }
    }

    /**
     * optInt gives 0 when the key is missing or not numeric, so 0 cannot be told from absence;
     * getIntOrNull can.
     */
    public final int getIntOrZero(String s) {
        synchronized(this.json) {
            return this.json.optInt(s);
        }
    }

    /**
     * A missing or non-object value gives a fresh empty wrapper that is not attached to this
     * object, so puts on it are not seen here.
     */
    public final AdJsonObject getObjectOrEmpty(String s) {
        synchronized(this.json) {
            JSONObject object = this.json.optJSONObject(s);
            return object == null ? new AdJsonObject() : new AdJsonObject(object);
        }
    }

    public final AdJsonObject getObjectOrNull(String s) {
        synchronized(this.json) {
            JSONObject object = this.json.optJSONObject(s);
            return object == null ? null : new AdJsonObject(object);
        }
    }

    public final long getSeconds() throws JSONException {
        long value;
        synchronized(this.json) {
            value = this.json.getLong("seconds");
        }
        return value;
    }

    public final String getString(String s) throws JSONException {
        String value;
        synchronized(this.json) {
            value = this.json.getString(s);
        }
        return value;
    }

    /**
     * optDouble returns NaN when the key is absent or unparseable, so callers must check for NaN
     * rather than 0.
     */
    public final double getThreadPoolScalingFactor() {
        double value;
        synchronized(this.json) {
            value = this.json.optDouble("thread_pool_scaling_factor");
        }
        return value;
    }

    /**
     * Linear scan over the keys; an empty object returns false, and a null s throws from s.equals
     * once any key exists.
     */
    public final boolean hasKey(String s) {
        synchronized(this.json) {
            Iterator iterator = this.json.keys();
            while(iterator.hasNext()) {
                if(s.equals(((String)iterator.next()))) {
                    return true;
                }
            }
            return false;
        }
    }

    public final boolean isEmpty() {
        return this.json.length() == 0;
    }

    public final String optString(String s) {
        String value;
        synchronized(this.json) {
            value = this.json.optString(s);
        }
        return value;
    }

    public final void putDouble(String s, double value) throws JSONException {
        synchronized(this.json) {
            this.json.put(s, value);
        }
    }

    /**
     * Argument order is value then key, the reverse of putDouble and putString.
     */
    public final void putInt(int value, String s) throws JSONException {
        synchronized(this.json) {
            this.json.put(s, value);
        }
    }

    /**
     * The has check and the put share one lock, so two threads racing on one key get a single
     * true. A key already present, even holding JSON null, is left unchanged and yields false.
     */
    public final boolean putIntIfAbsent(int value, String s) throws JSONException {
        synchronized(this.json) {
            if(!this.json.has(s)) {
                this.json.put(s, value);
                return true;
            }
        }
        return false;
    }

    public final void putJson(AdJsonObject other, String s) throws JSONException {
        synchronized(this.json) {
            this.json.put(s, other.json);
        }
    }

    public final void putString(String s, String value) throws JSONException {
        synchronized(this.json) {
            this.json.put(s, value);
        }
    }

    public final void remove(String s) {
        synchronized(this.json) {
            this.json.remove(s);
        }
    }

    public final void removeKeys(String[] keys) {
        synchronized(this.json) {
            for(int i = 0; i < keys.length; ++i) {
                this.json.remove(keys[i]);
            }
        }
    }

    /**
     * Drops, through the key iterator, each key that loader.contains rejects.
     */
    public final void retainKeys(PageLoader loader) {
        synchronized(this.json) {
            Iterator iterator = this.json.keys();
            while(iterator.hasNext()) {
                if(!loader.contains(((String)iterator.next()))) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A missing key and a value getInt cannot convert both map to null.
     */
    public final Integer getIntOrNull(String s) {
        synchronized(this.json) {
            try {
                return this.json.getInt(s);
            }
            catch(JSONException e) {
                return null;
            }
        }
    }

    @Override
    public final String toString() {
        synchronized(this.json) {
            return this.json.toString();
        }
    }

    /**
     * Each value goes through optString, so nested objects come back as JSON text; the nested call
     * relocks the same monitor, which Java allows.
     */
    public final HashMap toMap() {
        HashMap map = new HashMap();
        synchronized(this.json) {
            Iterator iterator = this.json.keys();
            while(iterator.hasNext()) {
                Object key = iterator.next();
                map.put(((String)key), this.optString(((String)key)));
            }
        }
        return map;
    }

    /**
     * isNull is true for a missing key and for JSON null, so both return Java null.
     */
    public final Object getValueOrNull(String s) {
        synchronized(this.json) {
            return this.json.isNull(s) ? null : this.json.opt(s);
        }
    }
}
