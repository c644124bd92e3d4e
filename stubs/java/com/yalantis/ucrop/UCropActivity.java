// Stand-in for uCrop's UCropActivity (com.yalantis:ucrop; see UCrop for why the served one can't run
// here). It reads the source picture, cuts the largest centred part of the asked aspect ratio out of
// it, scales that down to fit the maximum result size and shows it. "Crop" (view id
// android.R.id.button1) writes it as a JPEG to the destination and returns RESULT_OK with the
// destination (UCrop.getOutput); "Cancel" (android.R.id.button2) or Back returns RESULT_CANCELED. A
// picture that cannot be read or a destination that cannot be written returns UCrop.RESULT_ERROR
// with the error (UCrop.getError).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
	private static final int JPEG_QUALITY = 90;

	private Bitmap cropped;
	private Uri output;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT);
		output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT);
		try {
			if (input == null || output == null) throw new IOException("Both the source and the destination are needed");
			cropped = crop(load(input), intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0), intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0),
					intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0), intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0));
		} catch (IOException | RuntimeException e) {
			fail(e);
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		LinearLayout bar = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setId(android.R.id.button2);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button done = new Button(this);
		done.setId(android.R.id.button1);
		done.setText("Crop");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ImageView preview = new ImageView(this);
		preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		preview.setImageBitmap(cropped);
		root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void save() {
		try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
				: getContentResolver().openOutputStream(output)) {
			if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				throw new IOException("Cannot write " + output);
			}
		} catch (IOException e) {
			fail(e);
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
		finish();
	}

	private void fail(Exception e) {
		setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
		finish();
	}

	private Bitmap load(Uri input) throws IOException {
		Bitmap bitmap;
		try (InputStream in = "file".equals(input.getScheme()) ? new FileInputStream(input.getPath())
				: getContentResolver().openInputStream(input)) {
			bitmap = in == null ? null : BitmapFactory.decodeStream(in);
		}
		if (bitmap == null) throw new IOException("Not a picture: " + input);
		return bitmap;
	}

	/** The largest centred part with aspect x:y (all of it if none asked), scaled to fit maxWidth x maxHeight. */
	private static Bitmap crop(Bitmap source, float x, float y, int maxWidth, int maxHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		if (x > 0 && y > 0) {
			if (width * y > height * x) width = Math.max(1, Math.round(height * x / y));
			else height = Math.max(1, Math.round(width * y / x));
		}
		Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
		float scale = 1f;
		if (maxWidth > 0) scale = Math.min(scale, maxWidth / (float) width);
		if (maxHeight > 0) scale = Math.min(scale, maxHeight / (float) height);
		if (scale < 1f) {
			part = Bitmap.createScaledBitmap(part, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
		}
		return part;
	}
}
