// Stand-in for TakePhoto's TakePhotoFragmentActivity: hands picked images to takeSuccess / takeFail / takeCancel.
package org.devio.takephoto.app;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.devio.takephoto.model.TResult;

public class TakePhotoFragmentActivity extends FragmentActivity {
    private TakePhoto takePhoto;

    /**
     * Unlike the library, which wraps its instance so runtime permissions are checked before each
     * pick, this stub hands out a plain TakePhoto.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this);
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    public void takeSuccess(TResult result) {
    }

    public void takeFail(TResult result, String msg) {
    }

    public void takeCancel() {
    }
}
