package com.utils.glide;

/**
 * Options of one picture load: placeholder and error pictures, memory cache, target size.
 */
public class ImageLoadConfig {

    /** Disk cache choices; the loader keeps no disk cache, so this is accepted and not used. */
    public enum DiskCache {
        SOURCE
    }

    /** Size in px the picture is scaled to. */
    public static class OverrideSize {
        final int width;
        final int height;

        public OverrideSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 0 means no picture, for both the placeholder and the error.
     */
    int placeHolderResId;
    int errorResId;
    boolean skipMemoryCache;
    /**
     * Null keeps the decoded size.
     */
    OverrideSize size;

    /** A builder holding the options of base, or the defaults when base is null. */
    public static Builder parseBuilder(ImageLoadConfig base) {
        Builder builder = new Builder();
        if (base != null) {
            builder.config.placeHolderResId = base.placeHolderResId;
            builder.config.errorResId = base.errorResId;
            builder.config.skipMemoryCache = base.skipMemoryCache;
            // The size object is shared, not copied; its fields are final, so configs sharing it
            // cannot change it.
            builder.config.size = base.size;
        }
        return builder;
    }

    /** Sets the options one by one; every setter returns the builder. */
    public static class Builder {

        private final ImageLoadConfig config = new ImageLoadConfig();

        public Builder setPlaceHolderResId(int resId) {
            config.placeHolderResId = resId;
            return this;
        }

        public Builder setErrorResId(int resId) {
            config.errorResId = resId;
            return this;
        }

        public Builder setSkipMemoryCache(boolean skip) {
            config.skipMemoryCache = skip;
            return this;
        }

        /** Pictures are always decoded to a bitmap; accepted for the caller's options. */
        public Builder setAsBitmap(boolean asBitmap) {
            return this;
        }

        /** There is no disk cache; accepted for the caller's options. */
        public Builder setDiskCacheStrategy(DiskCache strategy) {
            return this;
        }

        public Builder setSize(OverrideSize size) {
            config.size = size;
            return this;
        }

        /** A new config each time, so later setter calls do not change it. */
        public ImageLoadConfig build() {
            // Copies the current options into a fresh config. For example, build, then
            // setSkipMemoryCache(true), then build again gives two configs that differ only in
            // that option.
            return parseBuilder(config).config;
        }
    }
}
