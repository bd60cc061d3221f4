/*
 * Builds number tables once, during class initialization, that turn an enum constant's position
 * into a small case number. Each table is sized to its enum's current constant count and filled by
 * writing literal slots. Slots that are never written stay 0, which matches no case number. Five
 * of the tables are kept in static fields; the LineStyle, Gravity and Orientation tables are built
 * in the same way as locals.
 */
package layout;

import model.AnimationKind;
import model.BlendMode;
import model.Gravity;
import model.HorizontalAlignment;
import model.LineStyle;
import model.Orientation;
import model.SizeUnit;
import model.VerticalAlignment;

/**
 * Ordinal-to-case tables for switches over model enums.
 */
public abstract class EnumSwitchMaps
{
    /**
     * One slot per SizeUnit constant: slots 0 to 2 hold 1 to 3, and any later slot holds 0.
     */
    public final static int[] $SwitchMap$model$SizeUnit;
    /**
     * Straight mapping: slot i holds i + 1 for slots 0 to 4.
     */
    public final static int[] $SwitchMap$model$HorizontalAlignment;
    public final static int[] $SwitchMap$model$VerticalAlignment;
    /**
     * Not monotonic: slot 5 holds 7 and slot 6 holds 6, so the constant at position 5 reads as
     * case 7.
     */
    public final static int[] $SwitchMap$model$BlendMode;
    /**
     * Slots 3, 4 and 5 hold 7, 5 and 4 respectively; slots 0 to 2 and 6 hold their position plus
     * one.
     */
    public final static int[] $SwitchMap$model$AnimationKind;

    static {
        // Requires at least three SizeUnit constants. A shorter enum makes a literal index below
        // throw ArrayIndexOutOfBoundsException, which the NoSuchFieldError handlers do not catch,
        // so class initialization fails.
        int[] sizeUnitMap = new int[SizeUnit.values().length];
        try {
            sizeUnitMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sizeUnitMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sizeUnitMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$model$SizeUnit = sizeUnitMap;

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

        int[] verticalAlignmentMap = new int[VerticalAlignment.values().length];
        try {
            verticalAlignmentMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            verticalAlignmentMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            verticalAlignmentMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$model$VerticalAlignment = verticalAlignmentMap;

        // The highest slot written is 7, so BlendMode needs at least eight constants.
        int[] blendModeMap = new int[BlendMode.values().length];
        try {
            blendModeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            blendModeMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            blendModeMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            blendModeMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            blendModeMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            blendModeMap[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            blendModeMap[5] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            blendModeMap[7] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$model$BlendMode = blendModeMap;

        int[] animationKindMap = new int[AnimationKind.values().length];
        try {
            animationKindMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            animationKindMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            animationKindMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            animationKindMap[5] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            animationKindMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            animationKindMap[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            animationKindMap[3] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$model$AnimationKind = animationKindMap;

        // Writes go in the order 0, 2, 3, 1, so slot 1 gets 4 while slots 2 and 3 get 2 and 3.
        int[] lineStyleMap = new int[LineStyle.values().length];
        try {
            lineStyleMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            lineStyleMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            lineStyleMap[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            lineStyleMap[1] = 4;
        } catch (NoSuchFieldError e) {}

        // Slots 0 to 5 map straight to 1 to 6.
        int[] gravityMap = new int[Gravity.values().length];
        try {
            gravityMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            gravityMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            gravityMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            gravityMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            gravityMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            gravityMap[5] = 6;
        } catch (NoSuchFieldError e) {}

        // Slots 1 and 2 are crossed: slot 2 holds 2 and slot 1 holds 3, while slot 3 holds 4.
        int[] orientationMap = new int[Orientation.values().length];
        try {
            orientationMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            orientationMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            orientationMap[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            orientationMap[3] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
