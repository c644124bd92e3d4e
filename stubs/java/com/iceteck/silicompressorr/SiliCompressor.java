// Stand-in for SiliCompressor (com.iceteck.silicompressorr), an image/video compression library that
// is not served here. compress(image, folder) decodes the picture (a path, file:// or content://
// address), scales it down so that its longer side is at most MAX_SIDE pixels, and writes it as a
// JPEG of quality QUALITY into a new file in the folder, whose path it returns. A picture that cannot
// be read or written throws IOException.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SiliCompressor {
	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 80;

	private final Context context;

	private SiliCompressor(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SiliCompressor with(Context context) {
		return new SiliCompressor(context);
	}

	public String compress(String imageUri, File destination) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		try (InputStream in = open(imageUri)) {
			BitmapFactory.decodeStream(in, null, bounds);
		}
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("Not a picture: " + imageUri);
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (longer / (options.inSampleSize * 2) >= MAX_SIDE) options.inSampleSize *= 2;
		Bitmap bitmap;
		try (InputStream in = open(imageUri)) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		}
		if (bitmap == null) throw new IOException("Not a picture: " + imageUri);
		float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		if (!destination.isDirectory() && !destination.mkdirs()) {
			throw new IOException("Cannot make the folder " + destination);
		}
		File out = new File(destination, "IMG_" + System.currentTimeMillis() + ".jpg");
		try (OutputStream stream = new FileOutputStream(out)) {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) throw new IOException("Cannot write " + out);
		} finally {
			bitmap.recycle();
		}
		return out.getAbsolutePath();
	}

	private InputStream open(String imageUri) throws IOException {
		Uri uri = Uri.parse(imageUri);
		if ("content".equals(uri.getScheme())) {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) throw new IOException("Cannot open " + imageUri);
			return in;
		}
		return new FileInputStream("file".equals(uri.getScheme()) ? uri.getPath() : imageUri);
	}
}
