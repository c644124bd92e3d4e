/*
 * Builds and shows, entirely in its constructor, a full-screen popup with one photo and its title.
 * A bitmap already in hand is shown at once. Otherwise Glide fetches the url, and the loading view
 * is hidden when the load ends, whether it succeeds or fails.
 */
package app.ixnonix.cloudlayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Shows a photo full size over the screen (layout popup_photo_full: image, loading, popup_title,
 * ib_close): the given Bitmap, else the image at url, with its title. Close or a tap on the photo
 * dismisses it.
 */
public class PhotoFullPopupWindow extends PopupWindow {

    public PhotoFullPopupWindow(Activity ctx, int layout, View anchor, String url, Bitmap bitmap, String title) {
        // Focusable true lets the popup take touches and the back key; MATCH_PARENT in both
        // directions makes it cover the screen.
        super(LayoutInflater.from(ctx).inflate(layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View view = getContentView();
        ImageView photo = view.findViewById(R.id.image);
        final View loading = view.findViewById(R.id.loading);
        TextView titleView = view.findViewById(R.id.popup_title);
        titleView.setText(title);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.ib_close).setOnClickListener(close);
        photo.setOnClickListener(close);

        // A given bitmap wins over the url, which is then never loaded.
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
            loading.setVisibility(View.GONE);
        } else {
            // Both callbacks only hide the loading view and return false, so Glide still puts the
            // image, or its failure state, on the view itself.
            Glide.with(ctx).load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loading.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loading.setVisibility(View.GONE);
                    return false;
                }
            }).into(photo);
        }
        // Showing happens at the end of the constructor, so creating the object is enough; the
        // anchor only supplies the window to attach to.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
