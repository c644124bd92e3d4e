// Stand-in for uCrop (com.yalantis:ucrop). The served 2.2.0 can't run here: its UCropActivity is built
// on android.support.v7 AppCompat, whose resources cannot live beside androidx AppCompat's in this
// build's one resource table. The app's calls: UCrop.of(source, destination).withAspectRatio(x, y)
// .withMaxResultSize(w, h).start(activity) starts UCropActivity (stubs) for result REQUEST_CROP;
// the result carries the cropped file's Uri (getOutput) or, with RESULT_ERROR, the error (getError).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
	public static final int REQUEST_CROP = 69;
	public static final int RESULT_ERROR = 96;

	static final String EXTRA_INPUT = "com.yalantis.ucrop.stub.Input";
	static final String EXTRA_OUTPUT = "com.yalantis.ucrop.stub.Output";
	static final String EXTRA_ASPECT_X = "com.yalantis.ucrop.stub.AspectX";
	static final String EXTRA_ASPECT_Y = "com.yalantis.ucrop.stub.AspectY";
	static final String EXTRA_MAX_WIDTH = "com.yalantis.ucrop.stub.MaxWidth";
	static final String EXTRA_MAX_HEIGHT = "com.yalantis.ucrop.stub.MaxHeight";
	static final String EXTRA_ERROR = "com.yalantis.ucrop.stub.Error";

	private final Intent intent = new Intent();

	private UCrop(Uri source, Uri destination) {
		intent.putExtra(EXTRA_INPUT, source);
		intent.putExtra(EXTRA_OUTPUT, destination);
	}

	public static UCrop of(Uri source, Uri destination) {
		return new UCrop(source, destination);
	}

	public UCrop withAspectRatio(float x, float y) {
		intent.putExtra(EXTRA_ASPECT_X, x);
		intent.putExtra(EXTRA_ASPECT_Y, y);
		return this;
	}

	public UCrop withMaxResultSize(int width, int height) {
		intent.putExtra(EXTRA_MAX_WIDTH, width);
		intent.putExtra(EXTRA_MAX_HEIGHT, height);
		return this;
	}

	public void start(Activity activity) {
		activity.startActivityForResult(new Intent(intent).setClass(activity, UCropActivity.class), REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(EXTRA_OUTPUT);
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}
}
