package app.ixnonix.cloudlayer;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Three layouts by position: rows 0 to 3 use card_payments_new, row 4 uses card_payments2, and row
 * 5 onward use card_payments3.
 */
class LazyPaymentNew3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_ITEM2 = 1, VIEW_TYPE_ITEM3 = 2;
    private Activity mactivity;
    private ArrayList<HashMap<String, String>> mData;
    private HashMap<String, String> mitem;

    LazyPaymentNew3(Activity activity, ArrayList<HashMap<String, String>> arl) {
        mactivity = activity;
        mData = arl;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // The trailing null return is reached only for a view type other than 0, 1 or 2, which
        // getItemViewType never produces.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM2) {

            View view2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_payments2, parent, false);
            holder = new ViewHolder(view2);
            return holder;
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_payments_new, parent, false);
            holder = new ViewHolder(view1);
            return holder;
        } else if (viewType == VIEW_TYPE_ITEM3) {
            View view3 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_payments3, parent, false);
            holder = new ViewHolder(view3);
            return holder;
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

        // Rows 0 to 3 share one view type and show a label on the most_intersted button; row 0
        // alone tints the card background, which rows 1 to 3 clear.
        if (position == 0) {
            ((ViewHolder) holder).most_intersted.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).card_payment.setBackgroundColor(Color.parseColor("#fbe0e2"));
            ((ViewHolder) holder).most_intersted.setText(mactivity.getString(R.string.we_recommend));
        }
        if (position == 1) {
            ((ViewHolder) holder).most_intersted.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).card_payment.setBackground(null);
            ((ViewHolder) holder).most_intersted.setText(mactivity.getString(R.string.standard_plan));
        }
        if (position == 2) {
            ((ViewHolder) holder).most_intersted.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).card_payment.setBackground(null);
            ((ViewHolder) holder).most_intersted.setText(mactivity.getString(R.string.now_50_off));
        }
        if (position == 3) {
            ((ViewHolder) holder).most_intersted.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).card_payment.setBackground(null);
            ((ViewHolder) holder).most_intersted.setText(mactivity.getString(R.string.now_37_off));
        }

        // Row 4 sets only the about text; row 5 sets the name, the about text and a white
        // background on relative_user. Rows past 5 share row 5's layout but take the else branch, so
        // card_payments3 needs txtname, txtabout, imgoffer and relative_user.
        if (position == 4) {
            ((ViewHolder) holder).aboutprice.setText(mitem.get("about"));

        } else if (position == 5) {
            ((ViewHolder) holder).btnlink.setText(mitem.get("name"));
            ((ViewHolder) holder).aboutprice.setText(mitem.get("about"));
            ((ViewHolder) holder).card_payment.setBackgroundColor(Color.parseColor("#ffffff"));

        } else {

            ((ViewHolder) holder).btnlink.setText(mitem.get("name"));
            ((ViewHolder) holder).aboutprice.setText(mitem.get("about"));
            Glide.with(MyApplication.getContext()).load(R.drawable.ic_gold_payment).into(((ViewHolder) holder).img_android);

        }

    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the branches in onBindViewHolder; adapter positions are never negative, so
        // position < 4 means rows 0 to 3.
        if (position == 4) {
            return VIEW_TYPE_ITEM2;
        }
        if (position < 4) {
            return VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_ITEM3;


    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        public Button btnlink;
        public Button most_intersted;
        public TextView aboutprice;
        public ImageView img_android;
        public RelativeLayout card_payment;


        public ViewHolder(View v) {
            super(v);

            // An ad view gets no child lookups, so all five fields stay null.
            if (itemView instanceof NativeExpressAdView) {

            } else {
                btnlink = (Button) v.findViewById(R.id.txtname);
                // Looked up in every layout, but only rows 0 to 3 use it, so the other layouts may
                // lack it.
                most_intersted = (Button) v.findViewById(R.id.most_intersted);
                aboutprice = (TextView) v.findViewById(R.id.txtabout);
                img_android = (ImageView) v.findViewById(R.id.imgoffer);
                card_payment = (RelativeLayout) v.findViewById(R.id.relative_user);

            }

        }

    }

}
