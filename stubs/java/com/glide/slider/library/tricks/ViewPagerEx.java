// Stand-in for the glide slider library (package com.glide.slider.library, published on
// JitPack), not served here: the pager that SliderLayout shows its slides in, an
// androidx ViewPager. Its OnPageChangeListener hears page scrolls and selections.
package com.glide.slider.library.tricks;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerEx extends ViewPager {
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public ViewPagerEx(Context context) {
		super(context);
	}
}
