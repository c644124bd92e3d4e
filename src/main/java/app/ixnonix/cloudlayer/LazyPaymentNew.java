/*
 * Fills a RecyclerView with payment cards, one per string map in the list. Rows 4 and 5 use the
 * card_payments2 layout, and every other row uses card_payments_new; getItemViewType picks the
 * type and onCreateViewHolder inflates the layout for it. onBindViewHolder writes the "name" and
 * "about" strings and a fixed drawable. It checks the same two positions as getItemViewType, so
 * any change to which rows are special must be made in both places.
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

class LazyPaymentNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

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

            // Only non-ad roots get their three views looked up by id. An id missing from the
            // inflated layout leaves that field null, so card_payments_new must hold txtname,
            // txtabout and imgoffer, and card_payments2 must hold txtabout.
            if (itemView instanceof NativeExpressAdView) {

            } else {
                btnlink = (Button) v.findViewById(R.id.txtname);
                aboutprice = (TextView) v.findViewById(R.id.txtabout);
                img_android = (ImageView) v.findViewById(R.id.imgoffer);

            }

        }

    }

    LazyPaymentNew(Activity activity, ArrayList<HashMap<String, String>> arl) {
        mactivity = activity;
        // The list is stored as passed, not copied, so its size and contents are read fresh on
        // every count and bind.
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
                    .inflate(R.layout.card_payments_new, parent, false);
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
        // Rows 4 and 5 set only txtabout and leave txtname and imgoffer untouched. For example, a
        // six-row list binds name, about and icon on rows 0 to 3.
        if (position == 4 || position == 5) {

            ((ViewHolder) holder).aboutprice.setText(mitem.get("about"));

        } else {

            ((ViewHolder) holder).btnlink.setText(mitem.get("name"));
            ((ViewHolder) holder).aboutprice.setText(mitem.get("about"));

            if (position == 0) {
                // The image load is tied to the context returned by MyApplication.getContext, not
                // to the activity.
                Glide.with(MyApplication.getContext()).load(R.drawable.ic_gold_payment).into(((ViewHolder) holder).img_android);
            } else {
                Glide.with(MyApplication.getContext()).load(R.drawable.ic_gold_payment).into(((ViewHolder) holder).img_android);
            }
        }

    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count follows the list size, so an empty list shows no cards.
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 4 || position == 5 ? VIEW_TYPE_ITEM2 : VIEW_TYPE_ITEM;
    }


}
