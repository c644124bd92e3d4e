/*
 * Feeds a RecyclerView from a mixed list in which each element is either a user's map of string
 * fields or an AdView. getItemViewType picks the row type by checking for AdView, and
 * onCreateViewHolder inflates either a profile card or an empty banner container. onBindViewHolder
 * either moves the AdView into its container or fills the card from the map. ClacAge and
 * CountryUser turn the stored birth year and country code into display text, and the admin flag
 * set at construction adds device, carrier and email details.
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
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
class LazyAdapterUsersTest extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Activity mactivity;
    /**
     * Each element must be an AdView or a HashMap<String, String>. Any other type is treated as a
     * profile and fails the cast at bind time. A null element is typed as a profile row, and its
     * binding throws NullPointerException.
     */
    private List<Object> mData;
    private HashMap<String, String> mitem;
    private boolean IsAdmin = false;
    private static final int BANNER_AD_VIEW_TYPE = 2;


    @SuppressWarnings({"SameParameterValue", "unused"})
    LazyAdapterUsersTest(Activity activity, List<Object> data, Boolean IsAdmin) {
        mactivity = activity;
        mData = data;
        this.IsAdmin = IsAdmin;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {



        switch (viewType) {
            case VIEW_TYPE_ITEM:
                // Profile view.
                View profileView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_users, parent, false);
                return new ViewHolder(profileView);
            // Every type other than the profile type, banner included, gets the banner container.
            case BANNER_AD_VIEW_TYPE:
                // fall through
            default:
                View bannerLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.banner_ad_container, parent, false);
                return new AdViewHolder(bannerLayoutView);
        }
    }


    @Override
    public int getItemViewType(int position) {

        // Only AdView elements become banner rows; everything else, null included, is a profile
        // row.
        return mData.get(position) instanceof AdView ? BANNER_AD_VIEW_TYPE : VIEW_TYPE_ITEM;

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        // The profile case does nothing here. Profile binding happens after the switch, guarded by
        // the holder's class.
        switch (viewType) {
            case VIEW_TYPE_ITEM:

                break;
            case BANNER_AD_VIEW_TYPE:
                // fall through
            default:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                // The AdView is the list element itself, so the same instance is reattached each
                // time this position is bound.
                AdView adView = (AdView)mData.get(position);
                ViewGroup adCardView = (ViewGroup) adViewHolder.itemView;

                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // A View can have only one parent, and addView throws IllegalStateException
                // otherwise. So the AdView is first removed from whichever container held it
                // before, for example another recycled holder.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // Add the banner ad to the ad view.
                adCardView.addView(adView);
                break;
        }

        // Reached for both row types; this instanceof check is what keeps banner holders out of
        // the profile code.
        if (holder instanceof ViewHolder) {


            mitem = new HashMap<>();
            // This is an unchecked cast, so the element must really be a String-to-String map.
            // gender and photo must be present, since both are dereferenced below.
            mitem = (HashMap<String, String>) mData.get(position);
            String gender = mitem.get("gender");

            String photo = mitem.get("photo");
            String isVip = mitem.get("isVIP");

            //SHOW YE ADMINS THE DEVICE
            if (IsAdmin) {
                ((ViewHolder) holder).picdevice.setVisibility(View.VISIBLE);
                // Exactly false selects the Android icon and other values the iPhone icon. A
                // missing value leaves the image unset but visible.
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
                // Only the exact string false marks a regular user; any other non-null value is
                // gold. A missing isVIP leaves the background and badge untouched.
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


            // Exactly f picks the women icon; all other values, including an empty string, pick
            // the man icon.
            if (gender.equals("f")) {
                icon = R.drawable.women_profile;
            } else {
                icon = R.drawable.man_profile;
            }

            // Relative names get the photos_url resource prepended. Values starting with http,
            // which also covers https, are used unchanged.
            if ((!photo.equals("")) && (!photo.startsWith("http"))) {
                photo = MyApplication.getContext().getResources().getString(R.string.photos_url) + mitem.get("photo");
            }

            // The gender icon is both placeholder and error image. With an empty photo, the icon
            // is loaded whatever the gender.
            if (!photo.equals("")) {
                GlideApp.with(MyApplication.getContext())
                        .load(photo)
                        .fitCenter()
                        .error(icon)
                        .placeholder(icon)
                        .into(((ViewHolder) holder).img_android);

            } else {
                // Loading the icon through Glide also replaces any earlier request still pending
                // on this recycled ImageView.
                Glide.with(MyApplication.getContext()).load(icon).into(((ViewHolder) holder).img_android);

            }


        }
    }



    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The age is the current calendar year minus the stored year, so a year 40 below the current
     * one gives "40 " plus year2. The values 0000, empty and - give unknown. Other non-numeric
     * text throws NumberFormatException, and null throws NullPointerException.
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
     * Returns the name at the same index as the first matching code, so the two resource arrays
     * must stay aligned. Null or unmatched codes give unknown.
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
     * Holds a profile card's child views, looked up once per inflated row.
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
