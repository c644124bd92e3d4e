/*
 * Feeds a RecyclerView with compact profile rows that show only a nickname and a photo, taken from
 * a list of string maps. Null entries are typed as loading rows and left unbound. Every other
 * entry gets its nickname set and its photo loaded with Glide.
 */
package app.ixnonix.cloudlayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
class LazyAdapterUsersShowProfiles extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Activity mactivity;
    /**
     * Held by reference. A null entry marks a loading row, and every other entry must be a map
     * with nickname and photo keys.
     */
    private ArrayList<HashMap<String, String>> mData;
    private HashMap<String, String> mitem;
    private boolean IsAdmin = false;

@SuppressWarnings({"SameParameterValue", "unused"})
LazyAdapterUsersShowProfiles(Activity activity, ArrayList<HashMap<String, String>> data) {

    mactivity = activity;
    mData = data;
}


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Here we inflate the corresponding  layout of the viewType we have passed.
        if (viewType == VIEW_TYPE_ITEM) {
            // Both row types inflate card_users, whose views are looked up below by the ids
            // message, name and imageuser.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_users, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_users, parent, false);
            return new ViewHolder(view);
        } else {
            return null;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Type 1 only for null entries, type 0 for everything else.
        if (mData.get(position) == null) {    // get the loadmore view at the end of the list.
            return VIEW_TYPE_LOADING;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // Loading rows (null entries) are left as inflated.
            if (getItemViewType(position) == VIEW_TYPE_ITEM && holder instanceof ViewHolder) {


                mitem = new HashMap<>();
                mitem = mData.get(position);



                ((ViewHolder) holder).name_user.setText(mitem.get("nickname"));
                // The photo value is loaded as given, with no base URL prepended, so it must
                // already be a full URL or another source Glide can load.
                String photo = mitem.get("photo");


                // profile_man is both placeholder and error image, so the row shows a default
                // picture while loading and after a failed load.
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.profile_man);
                options.error(R.drawable.profile_man);


                Glide.with(MyApplication.getContext()).setDefaultRequestOptions(options).load(photo).into(((ViewHolder) holder).photo_user);


            }

    }


    @Override
    public int getItemCount() {
        // Loading entries count as rows too.
        return mData.size();
    }



    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView name_user,my_message;
        ImageView photo_user;
        ViewHolder(View row) {
            super(row);

            my_message = (TextView) row.findViewById(R.id.message);
            name_user = (TextView) row.findViewById(R.id.name);


            photo_user = (ImageView) row.findViewById(R.id.imageuser);

        }
    }
}
