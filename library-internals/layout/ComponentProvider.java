/*
 * Builds a new LayoutComponent on each call to get, from thirteen injected providers. The
 * constructor only stores the providers. get resolves twelve of them in field order, casts each
 * result to the type LayoutComponent expects, and passes them all to its constructor. The executor
 * supplier is the exception: the provider itself is handed over, not its value. Whether the built
 * components share dependencies depends on whether each provider returns the same object on every
 * get.
 */
package layout;

import bitmaps.BitmapBestEffortMinSize;
import bitmaps.BitmapPoolSize;
import di.ValueProvider;
import flipper.FlipperConfig;
import host.BitmapMemoryTrimCallback;
import host.DrawableFactory;
import observe.PlatformConfig;
import platform.PlatformBitmapFactory;
import recycling.RecyclerPoolFactory;
import visibility.ViewVisibilityUtil;

/**
 * Is itself a ValueProvider, so callers get the component through the same get contract as its
 * inputs.
 */
public final class ComponentProvider implements ValueProvider
{
    /**
     * Providers are kept unresolved; no get call happens until this class's own get runs, so
     * building the holder triggers no dependency creation.
     */
    public final ValueProvider cacheKeyFactoryProvider;
    public final ValueProvider drawableFactoryProvider;
    public final ValueProvider executorSupplierProvider;
    public final ValueProvider platformBitmapFactoryProvider;
    public final ValueProvider recyclerPoolFactoryProvider;
    public final ValueProvider deferBitmapPoolProvider;
    public final ValueProvider defaultBitmapPoolProvider;
    public final ValueProvider bitmapPoolSizeProvider;
    public final ValueProvider bitmapBestEffortMinSizeProvider;
    public final ValueProvider flipperConfigProvider;
    public final ValueProvider bitmapMemoryTrimCallbackProvider;
    public final ValueProvider viewVisibilityUtilProvider;
    public final ValueProvider platformConfigProvider;

    /**
     * Every parameter has the same static type. Swapping two arguments still compiles, but get
     * then fails with a ClassCastException unless the swapped providers happen to return the same
     * runtime type.
     */
    public ComponentProvider(
        ValueProvider cacheKeyFactoryProvider,
        ValueProvider drawableFactoryProvider,
        ValueProvider executorSupplierProvider,
        ValueProvider platformBitmapFactoryProvider,
        ValueProvider recyclerPoolFactoryProvider,
        ValueProvider deferBitmapPoolProvider,
        ValueProvider defaultBitmapPoolProvider,
        ValueProvider bitmapPoolSizeProvider,
        ValueProvider bitmapBestEffortMinSizeProvider,
        ValueProvider flipperConfigProvider,
        ValueProvider bitmapMemoryTrimCallbackProvider,
        ValueProvider viewVisibilityUtilProvider,
        ValueProvider platformConfigProvider)
    {
        this.cacheKeyFactoryProvider = cacheKeyFactoryProvider;
        this.drawableFactoryProvider = drawableFactoryProvider;
        this.executorSupplierProvider = executorSupplierProvider;
        this.platformBitmapFactoryProvider = platformBitmapFactoryProvider;
        this.recyclerPoolFactoryProvider = recyclerPoolFactoryProvider;
        this.deferBitmapPoolProvider = deferBitmapPoolProvider;
        this.defaultBitmapPoolProvider = defaultBitmapPoolProvider;
        this.bitmapPoolSizeProvider = bitmapPoolSizeProvider;
        this.bitmapBestEffortMinSizeProvider = bitmapBestEffortMinSizeProvider;
        this.flipperConfigProvider = flipperConfigProvider;
        this.bitmapMemoryTrimCallbackProvider = bitmapMemoryTrimCallbackProvider;
        this.viewVisibilityUtilProvider = viewVisibilityUtilProvider;
        this.platformConfigProvider = platformConfigProvider;
    }

    @Override
    public Object get()
    {
        // A provider that returns another type fails here with a ClassCastException. A null result
        // passes the cast and reaches LayoutComponent unchanged.
        CacheKeyFactory cacheKeyFactory = (CacheKeyFactory) cacheKeyFactoryProvider.get();
        DrawableFactory drawableFactory = (DrawableFactory) drawableFactoryProvider.get();
        // Passed on as a provider, not resolved here.
        ValueProvider executorSupplier = executorSupplierProvider;
        PlatformBitmapFactory platformBitmapFactory = (PlatformBitmapFactory) platformBitmapFactoryProvider.get();
        RecyclerPoolFactory recyclerPoolFactory = (RecyclerPoolFactory) recyclerPoolFactoryProvider.get();
        DeferBitmapPool deferBitmapPool = (DeferBitmapPool) deferBitmapPoolProvider.get();
        DefaultBitmapPool defaultBitmapPool = (DefaultBitmapPool) defaultBitmapPoolProvider.get();
        BitmapPoolSize bitmapPoolSize = (BitmapPoolSize) bitmapPoolSizeProvider.get();
        BitmapBestEffortMinSize bitmapBestEffortMinSize = (BitmapBestEffortMinSize) bitmapBestEffortMinSizeProvider.get();
        FlipperConfig flipperConfig = (FlipperConfig) flipperConfigProvider.get();
        BitmapMemoryTrimCallback bitmapMemoryTrimCallback = (BitmapMemoryTrimCallback) bitmapMemoryTrimCallbackProvider.get();
        ViewVisibilityUtil viewVisibilityUtil = (ViewVisibilityUtil) viewVisibilityUtilProvider.get();
        PlatformConfig platformConfig = (PlatformConfig) platformConfigProvider.get();

        // Argument order mirrors the fields. The unresolved executor provider goes in third
        // position, between the drawable factory and the platform bitmap factory.
        return new LayoutComponent(
            cacheKeyFactory,
            drawableFactory,
            executorSupplier,
            platformBitmapFactory,
            recyclerPoolFactory,
            deferBitmapPool,
            defaultBitmapPool,
            bitmapPoolSize,
            bitmapBestEffortMinSize,
            flipperConfig,
            bitmapMemoryTrimCallback,
            viewVisibilityUtil,
            platformConfig);
    }
}
