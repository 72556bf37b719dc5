// Stand-in for CropImageActivity of the Android-Image-Cropper library (com.theartofdev.edmodo:android-image-cropper),
// which is not served: shows the picked image and returns it cropped to the crop window as a JPEG file.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(source);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        if (bitmap == null) {
            finishWithError(new IOException("cannot decode " + source));
            return;
        }

        cropImageView = new CropImageView(this);
        cropImageView.setCropShape(CropImageView.CropShape.valueOf(
                getIntent().getStringExtra(CropImage.CROP_IMAGE_EXTRA_SHAPE)));
        cropImageView.setImageBitmap(bitmap);

        Button cropButton = new Button(this);
        cropButton.setText(android.R.string.ok);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(cropButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** Writes the crop window to a file in the cache folder and returns its uri. */
    void crop() {
        File out = new File(getCacheDir(), "cropped.jpg");
        try {
            FileOutputStream stream = new FileOutputStream(out);
            try {
                cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        Intent result = new Intent();
        // The cropped file comes back as the intent's data. The library instead returns a
        // parcelable ActivityResult under its own result extra.
        result.setData(Uri.fromFile(out));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The exception itself goes back under CROP_IMAGE_EXTRA_ERROR. The library instead carries the
     * error inside the ActivityResult extra.
     */
    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
