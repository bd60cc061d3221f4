/*
 * Builds twelve option descriptors when the class is first initialized and registers them with a
 * registry the caller supplies. The static block creates each descriptor through the
 * OptionDescriptors factory from an options type's DEFAULT_INSTANCE, a default, a number and a
 * value type. registerAll then hands each descriptor to the registry in declaration order. The
 * class is abstract and holds only static state. Any call to registerAll first triggers class
 * initialization, so the descriptors already exist when they are registered.
 */
package wallpaper.config;

import descriptors.OptionDescriptor;
import descriptors.OptionDescriptors;
import descriptors.OptionRegistry;
import descriptors.ValueType;

import options.HomeOptions;
import options.IdOptions;
import options.LocaleOptions;
import options.LockOptions;
import options.MessageTask;
import options.ModeOptions;
import options.OptionEntry;
import options.PathEntry;
import options.PortraitOptions;
import options.TimeSlotOptions;
import options.UhdOptions;

/**
 * Descrittori da registrare nel registro delle opzioni.
 */
public abstract class ConfigDescriptors {

    /**
     * The only descriptor with a scalar value: INT32 with 0 as its default. The other eleven carry
     * message values.
     */
    public static final OptionDescriptor wallpaperId;
    public static final OptionDescriptor homeEnabled;
    public static final OptionDescriptor lockEnabled;
    public static final OptionDescriptor portraitMode;
    /**
     * wallpaperMode, wallpaperState, wallpaperCategory and wallpaperPath all attach to ModeOptions
     * and use the numbers 150, 152, 153 and 151, so within that type the number is what tells them
     * apart.
     */
    public static final OptionDescriptor wallpaperMode;
    public static final OptionDescriptor wallpaperState;
    public static final OptionDescriptor wallpaperCategory;
    /**
     * Uses PathEntry instead of OptionEntry. Like wallpaperId, it is built with createWithDefault,
     * and it passes the PathEntry default instance twice.
     */
    public static final OptionDescriptor wallpaperPath;
    public static final OptionDescriptor localeName;
    public static final OptionDescriptor timeSlot;
    public static final OptionDescriptor uhdEnabled;
    public static final OptionDescriptor picsumBlur;

    // Static block.
    static {
        // Each final field is assigned exactly once in this block. Leaving one out or assigning it
        // twice would not compile.
        wallpaperId = OptionDescriptors.createWithDefault(IdOptions.DEFAULT_INSTANCE, 0, null, 151, ValueType.INT32, Integer.class);
        homeEnabled = OptionDescriptors.create(HomeOptions.DEFAULT_INSTANCE, OptionEntry.DEFAULT_INSTANCE, 150, ValueType.MESSAGE, OptionEntry.class);
        // The number 150 is reused across several descriptors, but each one attaches to a
        // different options type, such as HomeOptions here and LockOptions below.
        lockEnabled = OptionDescriptors.create(LockOptions.DEFAULT_INSTANCE, OptionEntry.DEFAULT_INSTANCE, 150, ValueType.MESSAGE, OptionEntry.class);
        portraitMode = OptionDescriptors.create(PortraitOptions.DEFAULT_INSTANCE, OptionEntry.DEFAULT_INSTANCE, 150, ValueType.MESSAGE, OptionEntry.class);
        wallpaperMode = OptionDescriptors.create(ModeOptions.DEFAULT_INSTANCE, OptionEntry.DEFAULT_INSTANCE, 150, ValueType.MESSAGE, OptionEntry.class);
        wallpaperState = OptionDescriptors.create(ModeOptions.DEFAULT_INSTANCE, OptionEntry.DEFAULT_INSTANCE, 152, ValueType.MESSAGE, OptionEntry.class);
        wallpaperCategory = OptionDescriptors.create(ModeOptions.DEFAULT_INSTANCE, OptionEntry.DEFAULT_INSTANCE, 153, ValueType.MESSAGE, OptionEntry.class);
        wallpaperPath = OptionDescriptors.createWithDefault(ModeOptions.DEFAULT_INSTANCE, PathEntry.DEFAULT_INSTANCE, PathEntry.DEFAULT_INSTANCE, 151, ValueType.MESSAGE, PathEntry.class);
        localeName = OptionDescriptors.create(LocaleOptions.DEFAULT_INSTANCE, OptionEntry.DEFAULT_INSTANCE, 150, ValueType.MESSAGE, OptionEntry.class);
        timeSlot = OptionDescriptors.create(TimeSlotOptions.DEFAULT_INSTANCE, OptionEntry.DEFAULT_INSTANCE, 150, ValueType.MESSAGE, OptionEntry.class);
        uhdEnabled = OptionDescriptors.create(UhdOptions.DEFAULT_INSTANCE, OptionEntry.DEFAULT_INSTANCE, 150, ValueType.MESSAGE, OptionEntry.class);
        // picsumBlur is the only descriptor attached to MessageTask rather than to an Options
        // type.
        picsumBlur = OptionDescriptors.create(MessageTask.DEFAULT_INSTANCE, OptionEntry.DEFAULT_INSTANCE, 150, ValueType.MESSAGE, OptionEntry.class);
    }

    /**
     * Registra tutti i descrittori nel registro.
     * @param registry Il registro delle opzioni.
     */
    public static void registerAll(OptionRegistry registry){
        // Registers in the same order as the declarations. Calling this again passes the same
        // descriptor instances a second time, and what happens to duplicates is up to
        // OptionRegistry.
        registry.register(ConfigDescriptors.wallpaperId);
        registry.register(ConfigDescriptors.homeEnabled);
        registry.register(ConfigDescriptors.lockEnabled);
        registry.register(ConfigDescriptors.portraitMode);
        registry.register(ConfigDescriptors.wallpaperMode);
        registry.register(ConfigDescriptors.wallpaperState);
        registry.register(ConfigDescriptors.wallpaperCategory);
        registry.register(ConfigDescriptors.wallpaperPath);
        registry.register(ConfigDescriptors.localeName);
        registry.register(ConfigDescriptors.timeSlot);
        registry.register(ConfigDescriptors.uhdEnabled);
        registry.register(ConfigDescriptors.picsumBlur);
    }

}
