// Stand-in for TakePhoto's CropOptions: with no aspect asked, the crop is the centre square.
package org.devio.takephoto.model;

public class CropOptions {
    private CropOptions() {
    }

    public static class Builder {
        /**
         * Builder sets no aspect or output size, unlike TakePhoto's.
         */
        public CropOptions create() {
            return new CropOptions();
        }
    }
}
