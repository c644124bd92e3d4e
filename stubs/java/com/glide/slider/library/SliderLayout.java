// Stand-in for the glide slider library (package com.glide.slider.library, published on
// JitPack), not served here. A FrameLayout (usable from layout XML) holding a
// ViewPager of slides (BaseSliderView: image + description, clicks to the slide's listener) and a row
// of dots, one per slide, the current one bright. It moves to the next slide every setDuration()
// milliseconds (4 s at first) while attached, until stopAutoCycle() and again from startAutoCycle();
// the user can also swipe.
package com.glide.slider.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout whose ViewPagerEx shows the slides through an inline PagerAdapter; the dot row is
 * rebuilt on each add and page change, and the Runnable next moves one page on, wrapping to the
 * first, then posts itself again after each duration while cycling is set.
 */
public class SliderLayout extends FrameLayout {
	public enum Transformer {
		Accordion
	}

	public enum PresetIndicators {
		Center_Bottom
	}

	private final List<BaseSliderView> slides = new ArrayList<>();
	private final ViewPagerEx pager;
	private final LinearLayout indicator;
	private DescriptionAnimation descriptionAnimation;
	private long duration = 4000;
	private boolean cycling = true;

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return slides.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = slides.get(position).getView();
			if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (slides.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size(), true);
			postDelayed(this, duration);
		}
	};

	public SliderLayout(Context context) {
		this(context, null);
	}

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPagerEx(context);
		pager.setId(View.generateViewId());
		pager.setAdapter(adapter);
		addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.setVisibility(View.GONE);
		addView(indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDots();
				if (descriptionAnimation != null) descriptionAnimation.onCurrentItemDisplayed(slides.get(position).getView());
			}
		});
	}

	public void addSlider(BaseSliderView slider) {
		slides.add(slider);
		adapter.notifyDataSetChanged();
		showDots();
	}

	/**
	 * The argument is ignored and every call installs the Accordion transformer, whereas the
	 * library applies the transformer passed in.
	 */
	public void setPresetTransformer(Transformer transformer) {
		// Accordion: the leaving page folds towards its outer edge, the coming one unfolds.
		pager.setPageTransformer(true, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setPivotX(position < 0 ? 0 : page.getWidth());
				page.setScaleX(position < 0 ? 1f + position : 1f - position);
			}
		});
	}

	/**
	 * The argument is ignored and the dots always go at bottom centre, whereas the library places
	 * its indicator by the preset given.
	 */
	public void setPresetIndicator(PresetIndicators presetIndicator) {
		((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		indicator.setVisibility(View.VISIBLE);
		indicator.requestLayout();
	}

	public void setCustomAnimation(DescriptionAnimation animation) {
		descriptionAnimation = animation;
	}

	public void setDuration(long duration) {
		this.duration = duration;
		if (cycling) {
			removeCallbacks(next);
			postDelayed(next, duration);
		}
	}

	public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
		pager.addOnPageChangeListener(listener);
	}

	public void startAutoCycle() {
		cycling = true;
		removeCallbacks(next);
		postDelayed(next, duration);
	}

	public void stopAutoCycle() {
		cycling = false;
		removeCallbacks(next);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (cycling) {
			removeCallbacks(next);
			postDelayed(next, duration);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	private void showDots() {
		int size = Math.round(8 * getResources().getDisplayMetrics().density);
		indicator.removeAllViews();
		for (int i = 0; i < slides.size(); i++) {
			View dot = new View(getContext());
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(i == pager.getCurrentItem() ? Color.WHITE : 0x88FFFFFF);
			dot.setBackground(circle);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, size, size / 2, size);
			indicator.addView(dot, params);
		}
	}
}
