// Stand-in for TakePhoto's TakePhoto: picks through the camera or gallery intents, then crops and compresses as asked.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhoto {
    private static final int REQ_CAPTURE = 0x7101, REQ_GALLERY = 0x7102;
    private final TakePhotoFragmentActivity activity;
    private CompressConfig compress = new CompressConfig.Builder().create();
    private CropOptions crop;
    private Uri out;
    private Uri captureUri;

    TakePhoto(TakePhotoFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Unlike TakePhoto, which can show a progress dialog while it compresses, this stub ignores
     * showCompressDialog and only keeps the config that write later reads.
     */
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compress = config;
    }

    public void onPickFromCapture(Uri outPutUri) {
        pick(outPutUri, null, true);
    }

    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        pick(outPutUri, options, true);
    }

    public void onPickFromGallery() {
        pick(null, null, false);
    }

    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        pick(outPutUri, options, false);
    }

    private void pick(Uri outPutUri, CropOptions options, boolean camera) {
        out = outPutUri;
        crop = options;
        Intent intent;
        if (camera) {
            // The camera writes to a media entry (a file Uri may not leave the app); it is copied to out afterwards.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            captureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (captureUri == null) {
                activity.takeFail(null, "无法创建照片文件");
                return;
            }
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        try {
            activity.startActivityForResult(intent, camera ? REQ_CAPTURE : REQ_GALLERY);
        } catch (ActivityNotFoundException e) {
            activity.takeFail(null, camera ? "没有可用的相机" : "没有可用的相册");
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_CAPTURE && requestCode != REQ_GALLERY) {
            return;
        }
        Uri source = requestCode == REQ_CAPTURE ? captureUri : data == null ? null : data.getData();
        try {
            if (resultCode != Activity.RESULT_OK) {
                activity.takeCancel();
                return;
            }
            File file = out != null ? new File(out.getPath()) : new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");
            if (source != null && write(source, file)) {
                activity.takeSuccess(new TResult(new TImage(file.getPath())));
            } else {
                activity.takeFail(null, "图片读取失败");
            }
        } finally {
            if (requestCode == REQ_CAPTURE && captureUri != null) {
                activity.getContentResolver().delete(captureUri, null, null);
                captureUri = null;
            }
        }
    }

    private boolean write(Uri source, File file) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            decode(source, o);
            int maxPixel = compress.getMaxPixel();
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= maxPixel) {
                o.inSampleSize *= 2;
            }
            Bitmap bmp = decode(source, o);
            if (bmp == null) {
                return false;
            }
            int w = bmp.getWidth(), h = bmp.getHeight();
            // TakePhoto opens a crop screen where the user picks the area. This stub applies no
            // crop options and has no user step: it cuts the centred square of side min(w, h). For
            // example, 4000x3000 gives a 3000x3000 square taken from x = 500, y = 0.
            if (crop != null) {
                int side = Math.min(w, h);
                bmp = Bitmap.createBitmap(bmp, (w - side) / 2, (h - side) / 2, side, side);
                w = h = side;
            }
            if (Math.max(w, h) > maxPixel) {
                float s = (float) maxPixel / Math.max(w, h);
                bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * s)), Math.max(1, Math.round(h * s)), true);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int quality = 90;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            while (bytes.size() > compress.getMaxSize() && quality > 10) {
                quality -= 10;
                bytes.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            }
            OutputStream os = new FileOutputStream(file);
            try {
                bytes.writeTo(os);
            } finally {
                os.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private Bitmap decode(Uri source, BitmapFactory.Options o) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("no stream: " + source);
        }
        try {
            return BitmapFactory.decodeStream(in, null, o);
        } finally {
            in.close();
        }
    }
}
