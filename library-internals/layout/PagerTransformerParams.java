/*
 * Holds nine final values passed to the constructor: a pager context, style, layout, image loader,
 * view pool, a SparseArray and three floats. Nothing is computed or validated, and the floats are
 * stored exactly as the caller derived them.
 */
package layout;

import android.util.SparseArray;

import model.PagerLayout;
import model.PagerStyle;
import pools.ViewPool;
import views.ImageLoader;

public final class PagerTransformerParams implements androidx.viewpager2.widget.m_2
{
    public final PagerContext context;
    public final PagerStyle bitmapPool;
    public final ImageLoader imageLoader;
    public final ViewPool viewPool;
    /**
     * The three float parameters share one type, so swapping them still compiles; keep the
     * argument order aligned with these fields.
     */
    public final float fifteenMillisPxPerFrame;
    public final float twelfthPx;
    public final float invThirtyPx;
    public final PagerLayout layoutParams;
    /**
     * The array reference is stored without copying, so changes made through the caller's
     * reference are visible here.
     */
    public final SparseArray bitmaps;

    public PagerTransformerParams(
        PagerContext context,
        PagerStyle bitmapPool,
        ImageLoader imageLoader,
        ViewPool viewPool,
        float fifteenMillisPxPerFrame,
        float twelfthPx,
        float invThirtyPx,
        PagerLayout layoutParams,
        SparseArray bitmaps)
    {
        this.context = context;
        this.bitmapPool = bitmapPool;
        this.imageLoader = imageLoader;
        this.viewPool = viewPool;
        this.fifteenMillisPxPerFrame = fifteenMillisPxPerFrame;
        this.twelfthPx = twelfthPx;
        this.invThirtyPx = invThirtyPx;
        this.layoutParams = layoutParams;
        this.bitmaps = bitmaps;
    }
}
