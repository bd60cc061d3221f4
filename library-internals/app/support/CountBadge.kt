/*
 * Tracks a count and a size, and uses size as the height of a band in which drawables are centred
 * vertically. decrementCount lowers both values together. The draw methods read size to place a
 * badge, an optional count text drawn over the badge, or a drawable stretched between two x
 * positions.
 */
package app.support

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import badges.BadgeDrawable
import badges.BadgeText
import logging.AdLogger
import org.json.JSONException
import org.json.JSONObject

public class CountBadge {
    @JvmField
    var count: Int = 0;
    @JvmField
    var size = 0
    /**
     * Leaves count and size at zero and ignores the argument.
     */
    constructor(obj: Any?){
    }
    @Throws(JSONException::class)
    constructor(obj: JSONObject){
        // getInt throws JSONException when the key is absent, while optInt on the next line yields
        // 0. Only the count is therefore required.
        count = obj.getInt("commitmentPaymentsCount");
        size = obj.optInt("subsequentCommitmentPaymentsCount")
    }
    constructor(count: Int){
        this.count = count
        this.size = 4;
    }
    /**
     * Any decrement larger than size, or any call once count is zero, logs a warning and changes
     * nothing. For example, count 3 and size 10 with value 4 give count 2 and size 6, but value 11
     * leaves both as they are.
     */
    fun decrementCount(value: Int) {
        if (size < value || count <= 0) {
            AdLogger.warn("com.facebook.imagepipeline.memory.BasePool.Counter",
                "Unexpected decrement of %d. Current numBytes = %d, count = %d",
                value,
                size,
                count)
            return
        }
        count--
        size -= value
    }
    fun drawCentered(canvas: Canvas, drawable: Drawable?, x: Int) {
        if (drawable == null) {
            return
        }
        val left = drawable.intrinsicWidth / 2
        // With size 40, a 20x10 drawable and x 100, the bounds become 90,15,110,25. Integer
        // halving drops a pixel from odd dimensions, so a height of 11 still spans only 10.
        val top = size / 2 - drawable.intrinsicHeight / 2
        val right = size / 2
        drawable.setBounds(x - left,
            top,
            x + left,
            drawable.intrinsicHeight / 2 + right)
        drawable.draw(canvas)
    }
    fun drawBadge(canvas: Canvas, initialOffset: Int, badge: Drawable?, count: Int, drawableText: BadgeDrawable?) {
        // Draw badge
        drawCentered(canvas, badge, initialOffset)
        // Draw the count on the badge
        if (drawableText != null) {
            val countString: String = count.toString()
            val text: BadgeText = drawableText.text
            text.value = countString
            val paint = text.paint
            val bounds = text.bounds
            paint.getTextBounds(countString, 0, countString.length, bounds)
            text.halfWidth = paint.measureText(text.value) / 2.0f
            text.halfHeight = bounds.height() / 2.0f
            drawableText.invalidateSelf()
            drawCentered(canvas, drawableText, initialOffset)
        }
    }
    fun drawInRange(canvas: Canvas, drawable: Drawable?, x0: Int, x1: Int) {
        if (drawable == null) {
            return
        }
        val top: Int = this.size / 2 - drawable.intrinsicHeight / 2
        val bottom = drawable.intrinsicHeight / 2 + this.size / 2
        drawable.setBounds(x0, top, x1, bottom)
        drawable.draw(canvas)
    }
}
