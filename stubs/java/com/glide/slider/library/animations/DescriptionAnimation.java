// Stand-in for the glide slider library (package com.glide.slider.library, published on
// JitPack), not served here: when a slide comes into view its description bar
// slides up from the bottom edge and fades in.
package com.glide.slider.library.animations;

import android.view.View;

public class DescriptionAnimation {
	/** Tag of the description bar inside a slide's view (see TextSliderView). */
	public static final String DESCRIPTION_TAG = "glide_slider_description";

	public void onCurrentItemDisplayed(View slide) {
		View description = slide.findViewWithTag(DESCRIPTION_TAG);
		if (description == null || description.getVisibility() != View.VISIBLE) return;
		description.setAlpha(0f);
		description.setTranslationY(description.getHeight());
		description.animate().alpha(1f).translationY(0f).setDuration(400).start();
	}
}
