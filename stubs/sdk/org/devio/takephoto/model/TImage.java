// Stand-in for TakePhoto's TImage: the path of the written image.
package org.devio.takephoto.model;

public class TImage {
    /**
     * Only compressPath; TakePhoto's TImage also keeps the original path.
     */
    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
