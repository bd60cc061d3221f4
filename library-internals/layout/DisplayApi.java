/*
 * Static wrappers that each make one Android framework call, on audio streams, window layout
 * parameters, text precomputation or display cutouts.
 */
package layout;

import android.media.AudioManager;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.DisplayCutout;
import android.view.WindowManager;

public abstract class DisplayApi {

    public static int getMinVolume(AudioManager audioVolume) {
        return audioVolume.getStreamMinVolume(3);
    }

    public static void enableCutoutMode(WindowManager.LayoutParams wmp) {
        wmp.layoutInDisplayCutoutMode = 1;
    }

    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint copy) {
        return new PrecomputedText.Params.Builder(copy);
    }

    /**
     * Unlike enableCutoutMode, which writes a fixed value, this stores whatever mode the caller
     * passes.
     */
    public static void setCutoutMode(WindowManager.LayoutParams wmp, int mode) {
        wmp.layoutInDisplayCutoutMode = mode;
    }

    public static void readSafeInsetBottom(DisplayCutout cutout) {
        cutout.getSafeInsetBottom();
    }
}
