// Stand-in for the glide slider library (package com.glide.slider.library, published on
// JitPack), not served here: one slide of a SliderLayout, an image (address or
// drawable) loaded with Glide and the caller's RequestOptions, a description, an optional progress
// bar shown until the image is in, a click listener and a Bundle for the caller's extras. The
// setters return the slide so that they can be chained.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public abstract class BaseSliderView {
	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	protected final Context mContext;
	private String url;
	private int res;
	private String description;
	private RequestOptions requestOptions;
	private boolean progressBarVisible;
	private OnSliderClickListener onSliderClickListener;
	private Bundle bundle;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public BaseSliderView image(String url) {
		this.url = url;
		this.res = 0;
		return this;
	}

	public BaseSliderView image(int res) {
		this.res = res;
		this.url = null;
		return this;
	}

	public BaseSliderView description(String description) {
		this.description = description;
		return this;
	}

	public BaseSliderView setRequestOption(RequestOptions requestOptions) {
		this.requestOptions = requestOptions;
		return this;
	}

	public BaseSliderView setProgressBarVisible(boolean visible) {
		this.progressBarVisible = visible;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		this.onSliderClickListener = listener;
		return this;
	}

	public BaseSliderView bundle(Bundle bundle) {
		this.bundle = bundle;
		return this;
	}

	public Bundle getBundle() {
		return bundle;
	}

	protected String getDescription() {
		return description;
	}

	/** The slide's view, made once. */
	public abstract View getView();

	/** Clicks on v go to the click listener; the image goes into target, progress shows until it is in. */
	protected void bindEventAndShow(View v, ImageView target, final View progress) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onSliderClickListener != null) onSliderClickListener.onSliderClick(BaseSliderView.this);
			}
		});
		progress.setVisibility(progressBarVisible ? View.VISIBLE : View.GONE);
		RequestBuilder<Drawable> request = url != null ? Glide.with(mContext).load(url) : Glide.with(mContext).load(res);
		if (requestOptions != null) request = request.apply(requestOptions);
		request.listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> t, boolean isFirstResource) {
				progress.setVisibility(View.GONE);
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t, DataSource dataSource,
					boolean isFirstResource) {
				progress.setVisibility(View.GONE);
				return false;
			}
		}).into(target);
	}
}
