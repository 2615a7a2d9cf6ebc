/*
 * Stand-in for GalleryFinal's take-photo screen (the GalleryFinal SDK is not served): started by
 * GalleryFinal.openCamera, it asks the device's camera app (MediaStore.ACTION_IMAGE_CAPTURE) for a
 * photo into the picker's folder DCIM/GalleryFinal and hands the taken file to the openCamera
 * callback; no camera app, a cancel or an empty file report onHanlderFailure.
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

public class CameraActivity extends Activity {

    private static final int TAKE_PHOTO = 1;
    private static final String PHOTO = "photo";

    /** 本次拍照的文件 */
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photo = new File(savedInstanceState.getString(PHOTO));
            return;
        }
        File folder = GalleryFinal.ownFolder();
        folder.mkdirs();
        photo = new File(folder, GalleryFinal.CAMERA_PREFIX + System.currentTimeMillis() + ".jpg");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        if (capture.resolveActivity(getPackageManager()) == null) {
            GalleryFinal.cameraDone(null, "没有找到相机");
            finish();
        } else {
            startActivityForResult(capture, TAKE_PHOTO);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO, photo.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && photo.length() > 0) {
            GalleryFinal.cameraDone(photo, null);
        } else {
            photo.delete();
            GalleryFinal.cameraDone(null, "取消拍照");
        }
        finish();
    }
}
