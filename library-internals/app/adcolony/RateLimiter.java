/*
 * Decides whether a call should be throttled, keeping its timing in static fields shared by all
 * callers. Type 0 allows one call per 5 seconds globally, type 1 counts calls per zone_id from the
 * bundle, and any other type or a null bundle is never throttled.
 */
package app.adcolony;

import android.os.Bundle;

import java.util.HashMap;

public abstract class RateLimiter {
    public static final HashMap zoneCount;
    public static final HashMap zoneFirstTime;
    public static int lastCheck;

    static {
        zoneFirstTime = new HashMap();
        zoneCount = new HashMap();
    }

    public static boolean shouldThrottle(int type, Bundle bundle) {
        boolean retVal = true;
        int count;
        int now = (int)(System.currentTimeMillis() / 1000L);
        // lastCheck starts at 0, so the first type 0 call passes and stamps the time; calls within
        // the next 5 seconds return true.
        if(type != 0) {
            if(type != 1) {
                return false;
            }
            if(bundle == null) {
                retVal = false;
            }
            else {
                String zoneId = bundle.getString("zone_id");
                if(RateLimiter.zoneFirstTime.get(zoneId) == null) {
                    RateLimiter.zoneFirstTime.put(zoneId, now);
                }
                if(RateLimiter.zoneCount.get(zoneId) == null) {
                    RateLimiter.zoneCount.put(zoneId, 0);
                }
                // A zone's window resets once more than 1 second has passed since its first call,
                // counting the current call as 1. Example: calls at seconds 100, 100, 101, 101
                // give counts 1, 2, 3, 4, so only the fourth returns true; a call at 102 resets to
                // 1.
                if(now - (int)(Integer)RateLimiter.zoneFirstTime.get(zoneId) > 1) {
                    RateLimiter.zoneCount.put(zoneId, 1);
                    RateLimiter.zoneFirstTime.put(zoneId, now);
                    retVal = false;
                }
                else {
                    count = ((int)(Integer)RateLimiter.zoneCount.get(zoneId)) + 1;
                    RateLimiter.zoneCount.put(zoneId, count);
                    retVal = count > 3;
                }
            }
        }
        else if(now - RateLimiter.lastCheck < 5) {
            return retVal;
        }
        else {
            RateLimiter.lastCheck = now;
            retVal = false;
        }

    return retVal;
    }
}
