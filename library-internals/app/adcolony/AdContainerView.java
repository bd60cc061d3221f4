/*
 * Shows an image inside an ad container and turns touches on it into AdMessages sent through the
 * container's context. Each message carries the view id, ad session id, container id and the touch
 * point twice: relative to the view, and shifted by containerX/containerY into container
 * coordinates. A release also makes the session registered under adSessionId the runtime's current
 * session, unless the container is disabled, and is reported as ended or cancelled depending on
 * whether it lies inside the view bounds. matchesView lets callers test whether an incoming
 * message targets this view.
 */
package app.adcolony;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Map;

import adruntime.SdkRuntime;
import adsessions.SessionRegistry;
import jsonutil.JsonUtil;

public final class AdContainerView extends ImageView
{
    /**
     * Sent as view_id with every touch event and compared with a message's id in matchesView.
     */
    public final int viewId;
    public final AdMessage message;
    public final AdContainer adContainer;
    public String adId;
    public String adSessionId;
    public boolean isMultiTouch;
    public boolean isSessionActive;
    public boolean isTouchEnabled;
    /**
     * Width and height of the area where a release counts as ended rather than cancelled.
     */
    public int viewHeight;
    public int viewWidth;
    /**
     * Offset of this view inside its container, added to local coordinates; with containerX 100
     * and a touch at x 20, container_x is 120.
     */
    public int containerX;
    public int containerY;

    public AdContainerView(Context context, AdMessage message, int viewId, AdContainer adContainer)
    {
        super(context);
        this.viewId = viewId;
        this.message = message;
        this.adContainer = adContainer;
    }

    /**
     * True only when id, container_id and ad_session_id all match this view and its container; any
     * single mismatch returns false.
     */
    public static boolean matchesView(AdContainerView view, AdMessage message)
    {
        if (message.json.getInt("id") == view.viewId && message.json.getInt("container_id") == view.adContainer.containerId && message.json.getString("ad_session_id").equals(view.adContainer.adSessionId))
        {
            return true;
        }

        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent evt)
    {
        AdContext ctx = SdkRuntime.getContext();
        SessionRegistry registry = ctx.getSessionRegistry();
        // The low byte holds the action type and the second byte the pointer index, so masking
        // with 255 leaves the type alone; 0x0105 becomes 5, ACTION_POINTER_DOWN.
        char action = (char)(evt.getAction() & 255);
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;

            // Any other action type, such as hover or outside events, returns false so the event
            // is not consumed and no message is sent.
            default:
                return false;
        }

        // Coordinates of the first pointer; the pointer cases below overwrite the JSON with the
        // coordinates of the pointer that changed.
        int x = (int)evt.getX();
        int y = (int)evt.getY();
        AdJsonObject json = new AdJsonObject();
        JsonUtil.putInteger(viewId, json, "view_id");
        JsonUtil.putString(json, "ad_session_id", adSessionId);
        JsonUtil.putInteger(containerX + x, json, "container_x");
        JsonUtil.putInteger(containerY + y, json, "container_y");
        JsonUtil.putInteger(x, json, "view_x");
        JsonUtil.putInteger(y, json, "view_y");
        AdContainer container = adContainer;
        JsonUtil.putInteger(container.getId(), json, "id");
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                (new AdMessage(container.context, json, "AdContainer.on_touch_began")).send();
                break;

            case MotionEvent.ACTION_UP:
                if (!container.isDisabled)
                {
                    // Map.get yields null when no session is registered for adSessionId, so the
                    // current session can become null; a disabled container leaves it unchanged.
                    ctx.currentSession = (AdSession)((Map)registry.sessions).get(adSessionId);
                }

                // Bounds are exclusive at both ends: with viewWidth 300, x 299 ends the touch, but
                // x 0 or x 300 cancels it.
                if (x > 0 && x < viewWidth && y > 0 && y < viewHeight)
                {
                    (new AdMessage(container.context, json, "AdContainer.on_touch_ended")).send();
                } else
                {
                    (new AdMessage(container.context, json, "AdContainer.on_touch_cancelled")).send();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                (new AdMessage(container.context, json, "AdContainer.on_touch_cancelled")).send();
                break;

            case MotionEvent.ACTION_MOVE:
                (new AdMessage(container.context, json, "AdContainer.on_touch_moved")).send();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // pointer index is packed into the second byte of the action
                int idx = (evt.getAction() & 65280) >> 8;
                JsonUtil.putInteger((int)evt.getX(idx) + containerX, json, "container_x");
                JsonUtil.putInteger((int)evt.getY(idx) + containerY, json, "container_y");
                JsonUtil.putInteger((int)evt.getX(idx), json, "view_x");
                JsonUtil.putInteger((int)evt.getY(idx), json, "view_y");
                (new AdMessage(container.context, json, "AdContainer.on_touch_began")).send();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                int idx1 = (evt.getAction() & 65280) >> 8;
                int x2 = (int)evt.getX(idx1);
                int y2 = (int)evt.getY(idx1);
                JsonUtil.putInteger((int)evt.getX(idx1) + containerX, json, "container_x");
                JsonUtil.putInteger((int)evt.getY(idx1) + containerY, json, "container_y");
                JsonUtil.putInteger((int)evt.getX(idx1), json, "view_x");
                JsonUtil.putInteger((int)evt.getY(idx1), json, "view_y");
                // Same session update and exclusive bounds test as ACTION_UP, applied to the
                // lifted pointer's own coordinates.
                if (!adContainer.isDisabled)
                {
                    ctx.currentSession = (AdSession)((Map)registry.sessions).get(adSessionId);
                }
                if (x2 > 0 && x2 < viewWidth && y2 > 0 && y2 < viewHeight)
                {
                    (new AdMessage(container.context, json, "AdContainer.on_touch_ended")).send();
                } else
                {
                    (new AdMessage(container.context, json, "AdContainer.on_touch_cancelled")).send();
                }
                break;

            default:
                break;
        }
        // Every action type that passed the first switch is reported as consumed.
        return true;
    }
}
