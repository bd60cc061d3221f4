/*
 * Builds two position-to-case tables during class initialization, one slot per enum constant, with
 * unwritten slots left at 0. Its HorizontalAlignment table holds the same values as the one in
 * EnumSwitchMaps but is a separate array.
 */
package layout;

import model.HorizontalAlignment;
import model.TextTransform;

/**
 * Ordinal-to-case tables for switches over model enums.
 */
public abstract class EnumSwitchMaps2
{
    /**
     * Slot i holds i + 1 for slots 0 to 4, so HorizontalAlignment needs at least five constants.
     */
    public final static int[] $SwitchMap$model$HorizontalAlignment;

    static {
        int[] horizontalAlignmentMap = new int[HorizontalAlignment.values().length];
        try {
            horizontalAlignmentMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            horizontalAlignmentMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            horizontalAlignmentMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            horizontalAlignmentMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            horizontalAlignmentMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$model$HorizontalAlignment = horizontalAlignmentMap;

        // Slots are filled in the order 0, 1, 4, 5, 3, 2, so slot 2 reads 6 and slot 4 reads 3; at
        // least six constants are needed.
        int[] textTransformMap = new int[TextTransform.values().length];
        try {
            textTransformMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            textTransformMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            textTransformMap[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            textTransformMap[5] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            textTransformMap[3] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            textTransformMap[2] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
