/*
 * Feeds a RecyclerView with user profile cards built from a list of string maps, one map per user.
 * getItemViewType marks null list entries as loading rows, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder then fills each card from the map's keys, calling ClacAge and
 * CountryUser to turn the stored birth year and country code into display text. The list is held
 * by reference, so the caller's changes to it must be followed by the usual adapter notify calls.
 * The admin flag is fixed at construction and adds device, carrier and email details to every
 * card.
 */
package app.ixnonix.cloudlayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

@SuppressWarnings("deprecation")
class LazyAdapterUsers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Activity mactivity;
    /**
     * Held by reference, not copied. A null entry stands for a loading row; any other entry holds
     * one user's fields keyed by name.
     */
    private ArrayList<HashMap<String, String>> mData;
    private HashMap<String, String> mitem;
    private boolean IsAdmin = false;
    private static final int BANNER_AD_VIEW_TYPE = 2;

    @SuppressWarnings({"SameParameterValue", "unused"})
    LazyAdapterUsers(Activity activity, ArrayList<HashMap<String, String>> data, Boolean IsAdmin) {
        mactivity = activity;
        mData = data;
        this.IsAdmin = IsAdmin;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Here we inflate the corresponding  layout of the viewType we have passed.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_users, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            // Loading rows reuse the card layout and are never bound, so they show the layout's
            // default content.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_users, parent, false);
            return new ViewHolder(view);
        } else if (viewType == BANNER_AD_VIEW_TYPE) {
            // The container is inflated empty; the AdView is created and added to it when the row
            // is bound.
            View bannerLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container, parent, false);
            return new AdViewHolder(bannerLayoutView);
        } else {
            return null;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A row is type 1 only when its entry is null, and type 0 otherwise. The position must be
        // inside the list.
        if (mData.get(position) == null) {    // get the loadmore view at the end of the list.
            return VIEW_TYPE_LOADING;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        int viewType = getItemViewType(position);

        // Only regular items are bound; loading rows are left as inflated.
        if (viewType == VIEW_TYPE_ITEM && holder instanceof ViewHolder) {


            mitem = new HashMap<>();
            // gender and photo must be present, because both are dereferenced below and a missing
            // key throws NullPointerException.
            mitem = mData.get(position);
            String gender = mitem.get("gender");

            String photo = mitem.get("photo");
            String isVip = mitem.get("isVIP");

            //SHOW YE ADMINS THE DEVICE
            if (IsAdmin) {
                ((ViewHolder) holder).picdevice.setVisibility(View.VISIBLE);
                // Exactly false selects the Android icon and any other value selects the iPhone
                // icon. A missing value leaves the image unset, although the view is still made
                // visible.
                String isAppleDevice = mitem.get("isAppleDevice");
                if (isAppleDevice != null) {
                    if (isAppleDevice.equals("false")) {
                        ((ViewHolder) holder).picdevice.setImageResource(R.drawable.ic_action_android);
                    } else {
                        ((ViewHolder) holder).picdevice.setImageResource(R.drawable.ic_action_iphone);
                    }
                }

                ((ViewHolder) holder).carrier.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).email.setVisibility(View.VISIBLE);
                String carrier = mitem.get("carrier");
                String email = mitem.get("email");

                ((ViewHolder) holder).carrier.setText(mactivity.getResources().getString(R.string.carrier) + ": " + carrier);
                ((ViewHolder) holder).email.setText(mactivity.getResources().getString(R.string.email) + ": " + email);
            }


            //  PREMIUM USER
            if (isVip != null) {
                // Only the exact string false marks a regular user; any other non-null value gets
                // the gold background and badge. A missing isVIP leaves both the background and
                // the badge as they already were.
                if (isVip.equals("false")) {
                    ((ViewHolder) holder).reltiveuser.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.regularuser));
                    ((ViewHolder) holder).picgold.setVisibility(View.GONE);

                } else {
                    ((ViewHolder) holder).reltiveuser.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.golduser));
                    ((ViewHolder) holder).picgold.setVisibility(View.VISIBLE);
                }
            }

            int icon;
            ((ViewHolder) holder).name.setText(mitem.get("nickname"));


            ((ViewHolder) holder).age.setText(mactivity.getResources().getString(R.string.age2) + " " + ClacAge(mitem.get("birthday_year")));
            ((ViewHolder) holder).country.setText(mactivity.getResources().getString(R.string.country2) + " " + CountryUser(mitem.get("country_code")));


            // Exactly f picks the women icon; every other value, including an empty string, picks
            // the man icon.
            if (gender.equals("f")) {
                icon = R.drawable.women_profile;
            } else {
                icon = R.drawable.man_profile;
            }

            // A relative name such as abc.jpg becomes the photos_url resource followed by abc.jpg.
            // Values starting with http, which also covers https, are used unchanged.
            if ((!photo.equals("")) && (!photo.startsWith("http"))) {
                photo = MyApplication.getContext().getResources().getString(R.string.photos_url) + mitem.get("photo");
            }

            // The gender icon is both placeholder and error image, so a failed download still
            // shows a profile picture. With an empty photo, the icon is loaded whatever the
            // gender.
            if (!photo.equals("")) {
                GlideApp.with(MyApplication.getContext())
                        .load(photo)
                        .fitCenter()
                        .error(icon)
                        .placeholder(icon)
                        .into(((ViewHolder) holder).img_android);

            } else {
                // Loading the drawable through Glide, rather than with setImageResource, also
                // replaces any earlier request still pending on this recycled ImageView.
                Glide.with(MyApplication.getContext()).load(icon).into(((ViewHolder) holder).img_android);

            }


        } else if (viewType == BANNER_AD_VIEW_TYPE) {

            // A new AdView is built on every banner bind. The container is emptied first so that
            // it never holds more than one ad.
            AdView adView = new AdView(mactivity);
            adView.setAdSize(AdSize.LARGE_BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            ViewGroup adCardView = (ViewGroup) ((AdViewHolder) holder).itemView;
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
            // A View can have only one parent, and addView throws IllegalStateException otherwise,
            // so any existing parent is detached first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            // Add the banner ad to the ad view.
            adCardView.addView(adView);
        }
    }





    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The age is the current calendar year minus the stored year, so a year 30 below the current
     * one gives "30 " plus the year2 string. The placeholders 0000, empty and - give the unknown
     * string. Other non-numeric text makes parseInt throw NumberFormatException, and null throws
     * NullPointerException.
     */
    private String ClacAge(String data) {
        String etage;
        if ((!data.equals("0000")) && (!data.equals("")) && (!data.equals("-"))) {

            GregorianCalendar cal = new GregorianCalendar();
            int y, age;

            y = cal.get(Calendar.YEAR);     // get the year
            age = y - Integer.parseInt(data);
            etage = String.valueOf(age) + " " + mactivity.getResources().getString(R.string.year2);
        } else {
            etage = mactivity.getResources().getString(R.string.unknown);
        }
        return etage;
    }

    /**
     * Returns the name at the same index of countries_name_chat_en as the first matching code in
     * countries_list_two_chat, so the two arrays must stay aligned. A null or unmatched code gives
     * the unknown string. Both arrays are read from resources on each call.
     */
    private String CountryUser(String data) {
        String etcountry = mactivity.getResources().getString(R.string.unknown);
        String[] countries = MyApplication.getContext().getResources().getStringArray(R.array.countries_list_two_chat);
        String[] countries_name = MyApplication.getContext().getResources().getStringArray(R.array.countries_name_chat_en);
        for (int i = 0; i < countries.length; i++) {
            if (countries[i].equals(data)) {
                etcountry = countries_name[i];
                break;
            }
        }
        return etcountry;
    }


    /**
     * Holds the card's child views, looked up once per inflated row so that binding needs no
     * findViewById calls.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, age, country, carrier, email;
        ImageView img_android, picdevice, picgold;
        RelativeLayout reltiveuser;

        ViewHolder(View row) {
            super(row);

            name = (TextView) row.findViewById(R.id.txtname);
            age = (TextView) row.findViewById(R.id.txtage);
            country = (TextView) row.findViewById(R.id.txtcountry);
            carrier = (TextView) row.findViewById(R.id.txtcarrier);
            email = (TextView) row.findViewById(R.id.txtemail);


            img_android = (ImageView) row.findViewById(R.id.img_profile);
            picgold = (ImageView) row.findViewById(R.id.picgold);
            picdevice = (ImageView) row.findViewById(R.id.picdevice);
            reltiveuser = (RelativeLayout) row.findViewById(R.id.relative_user);
        }
    }


    /**
     * Holds the container view that the banner {@link AdView} is added to.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);
        }
    }
}
