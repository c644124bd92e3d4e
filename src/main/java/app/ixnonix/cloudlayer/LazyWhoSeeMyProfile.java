/*
 * Lists profile-view payment offers in a RecyclerView, one card per string map. getItemViewType
 * marks only row 1 as VIEW_TYPE_ITEM2, which gets the card_payments2 layout, while all other rows
 * get card_payments. onBindViewHolder reads the "namepay" and "aboutpay" keys and must test the
 * same position, so that row 1's holder is never treated as a full card.
 */
package app.ixnonix.cloudlayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.HashMap;

class LazyWhoSeeMyProfile extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mactivity;
    private ArrayList<HashMap<String, String>> mData;
    private HashMap<String, String> mitem;
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_ITEM2 = 1;


    private class ViewHolder extends RecyclerView.ViewHolder {
        public Button btnlink;
        public TextView aboutprice;
        public ImageView img_android;

        public ViewHolder(View v) {
            super(v);

            // When the root is not an ad view, the fields come from findViewById. Any id absent
            // from the layout gives a null field, so card_payments2 must contain txtabout for row
            // 1.
            if (itemView instanceof NativeExpressAdView) {

            } else {
                btnlink = (Button) v.findViewById(R.id.txtname);
                aboutprice = (TextView) v.findViewById(R.id.txtabout);
                img_android = (ImageView) v.findViewById(R.id.imgoffer);

            }

        }

    }

    LazyWhoSeeMyProfile(Activity activity, ArrayList<HashMap<String, String>> arl) {
        mactivity = activity;
        // The list is kept by reference, so changes the caller makes show once the adapter is
        // notified.
        mData = arl;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_ITEM2) {

            View view2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_payments2, parent, false);
            holder = new ViewHolder(view2);
        } else {
            View view1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_payments, parent, false);
            holder = new ViewHolder(view1);
        }


        return holder;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemData

        mitem = new HashMap<>();
        mitem = mData.get(position);

        // In a three-row list, row 1 shows only its about text, while rows 0 and 2 show the name,
        // the about text and the payseemyprofile image.
        if (position == 1) {

            ((ViewHolder) holder).aboutprice.setText(mitem.get("aboutpay"));

        } else {

            ((ViewHolder) holder).btnlink.setText(mitem.get("namepay"));
            ((ViewHolder) holder).aboutprice.setText(mitem.get("aboutpay"));
            // Glide ties this load to the activity's lifecycle.
            Glide.with(mactivity).load(R.drawable.payseemyprofile).into(((ViewHolder) holder).img_android);

        }

    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 maps to the second layout. An empty or one-row list therefore never
        // creates it.
        return position == 1 ? VIEW_TYPE_ITEM2 : VIEW_TYPE_ITEM;
    }


}
