/*
 * Blur levels from none up to 10, each carrying its level as value.
 */
package net.garnovan.android.dynamicwallpapers.models

enum class PicsumPhotosBlur(val value: Int) {
    NONE(0),
    BLUR_1(1),
    BLUR_2(2),
    BLUR_3(3),
    BLUR_4(4),
    BLUR_5(5),
    BLUR_6(6),
    BLUR_7(7),
    BLUR_8(8),
    BLUR_9(9),
    BLUR_10(10)
}
