/*
 * The photo field is the single working copy. Each Rotate or Crop replaces it with a new bitmap
 * and shows that, so steps build on each other in the order they are tapped. onClick tells the
 * buttons apart by identity, and anything but Rotate or Crop counts as Done. Done compresses
 * whatever the field holds at that moment. If the write throws, no result is set, so the caller
 * sees the default cancelled answer.
 */
package com.appintex.photocommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the photo of its data Uri (content or file). Rotate turns it a quarter, Crop keeps its
 * centred square, Done saves it where MenuActivityHelper.getCropImgPath finds it and answers
 * RESULT_OK. Back, or a photo that can't be read, answers cancelled.
 */
public class CropRotateActivity extends Activity implements View.OnClickListener {
    Bitmap photo;
    ImageView imageView;
    Button rotateBtn, cropBtn, doneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed open or decode leaves photo null, and the check below then finishes the screen
        // before any view is built.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            photo = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photo == null) {
            finish();
            return;
        }
        imageView = new ImageView(this);
        imageView.setImageBitmap(photo);
        LinearLayout buttons = new LinearLayout(this);
        rotateBtn = addButton(buttons, "Rotate");
        cropBtn = addButton(buttons, "Crop");
        doneBtn = addButton(buttons, "Done");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the image take all the space the button row leaves.
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    private Button addButton(LinearLayout buttons, String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(this);
        buttons.addView(button);
        return button;
    }

    @Override
    public void onClick(View v) {
        // Sizes are read before branching, so both transforms work on the current photo, not the
        // one first loaded.
        int width = photo.getWidth();
        int height = photo.getHeight();
        if (v == rotateBtn) {
            Matrix matrix = new Matrix();
            // Example: a 40×30 photo becomes 30×40; the true flag filters the rotated pixels.
            matrix.postRotate(90);
            photo = Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);
        } else if (v == cropBtn) {
            int side = Math.min(width, height);
            // Example: 30×40 gives side 30 and top left (0, 5), keeping the middle 30×30.
            photo = Bitmap.createBitmap(photo, (width - side) / 2, (height - side) / 2, side, side);
        } else {
            // The timestamp gives each Done its own file, and getCropImgPath then picks the newest
            // by modification time.
            File crop = new File(MenuActivityHelper.cropFolder(this), "crop_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(crop)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // Reached only when compress returns without throwing; an IOException skips it and
                // leaves the result cancelled.
                setResult(RESULT_OK);
            } catch (IOException e) {
                e.printStackTrace();
            }
            finish();
        }
        imageView.setImageBitmap(photo);
    }
}
