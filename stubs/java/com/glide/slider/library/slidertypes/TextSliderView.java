// Stand-in for the glide slider library (package com.glide.slider.library, published on
// JitPack), not served here: a slide that shows its image filling the slider and
// its description in a dark bar along the bottom.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.glide.slider.library.animations.DescriptionAnimation;

/**
 * Builds the slide's view in code on the first getView() call and returns that same view
 * afterwards, so an image or description set later never reaches it.
 */
public class TextSliderView extends BaseSliderView {
	private View view;

	public TextSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		if (view != null) return view;
		FrameLayout root = new FrameLayout(mContext);
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ProgressBar progress = new ProgressBar(mContext);
		root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		TextView description = new TextView(mContext);
		int pad = Math.round(8 * mContext.getResources().getDisplayMetrics().density);
		description.setPadding(pad, pad, pad, pad);
		description.setTextColor(Color.WHITE);
		description.setBackgroundColor(0x77000000);
		description.setTag(DescriptionAnimation.DESCRIPTION_TAG);
		description.setText(getDescription());
		description.setVisibility(getDescription() == null ? View.GONE : View.VISIBLE);
		root.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		bindEventAndShow(root, image, progress);
		view = root;
		return view;
	}
}
