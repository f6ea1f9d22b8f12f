// Stand-in for TakePhoto's CompressConfig: the largest file size in bytes and the longest side in pixels.
package org.devio.takephoto.compress;

public class CompressConfig {
    /**
     * Unlimited here; TakePhoto's defaults set finite limits.
     */
    private int maxSize = Integer.MAX_VALUE;
    private int maxPixel = Integer.MAX_VALUE;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
