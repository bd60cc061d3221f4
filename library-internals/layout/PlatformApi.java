/*
 * Static wrappers that each make one Android framework call, covering system services, text
 * layout, audio devices, permissions, network policy and text direction.
 */
package layout;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.security.NetworkSecurityPolicy;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

public abstract class PlatformApi {

    public static Object getNotificationManager(Context context) {
        // The return type is Object, so callers must cast it to NotificationManager. The result
        // can be null if the service is unavailable.
        return context.getSystemService(NotificationManager.class);
    }

    /**
     * Returns the same builder, so the call can be chained.
     */
    public static StaticLayout.Builder setIncludePad(StaticLayout.Builder builder) {
        return builder.setIncludePad(true);
    }

    public static AudioDeviceInfo[] getOutputDevices(AudioManager audioVolume) {
        return audioVolume.getDevices(2);
    }

    public static void requestPermissionsCompat(Activity activity, String[] permissions) {
        // The request code is fixed at 12345, so the results of this request reach
        // onRequestPermissionsResult with that code.
        activity.requestPermissions(permissions, 12345);
    }

    public static void checkCleartextPermitted(NetworkSecurityPolicy policy) {
        policy.isCleartextTrafficPermitted();
    }

    public static void setTextDirectionCompat(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
        builder.setTextDirection(heuristic);
    }
}
