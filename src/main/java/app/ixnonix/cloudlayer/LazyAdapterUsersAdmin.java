/*
 * Feeds a RecyclerView with admin-facing user cards built from a list of string maps, one map per
 * user. getItemViewType treats null entries as loading rows, and onCreateViewHolder inflates
 * card_users_admin for both row kinds. onBindViewHolder fills item rows from the map, calling
 * ClacAge and CountryUser for the age and country lines. Every item card shows the about and email
 * lines whatever the admin flag; the flag only adds the device icon and carrier.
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
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class LazyAdapterUsersAdmin extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes. Type 1 marks a loading row and is produced for null list entries.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Activity mactivity;
    private ArrayList<HashMap<String, String>> mData;
    private HashMap<String, String> mitem;
    private boolean IsAdmin = false;

    /**
     * isAdmin turns on the device icon and carrier line. It is unboxed, so it must not be
     * null. The list is kept by reference, not copied.
     */
    public LazyAdapterUsersAdmin(Activity activity, ArrayList<HashMap<String, String>> data, Boolean isAdmin) {

        mactivity = activity;
        mData = data;
        IsAdmin = isAdmin;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Here we inflate the corresponding  layout of the viewType we have passed.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_users_admin, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            // Loading rows reuse the admin card layout and are never bound, so they show the
            // layout's default content.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_users_admin, parent, false);
            return new ViewHolder(view);
        } else {
            return null;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A row is type 1 only when its entry is null. The position must be inside the list.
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
                // gender and photo must be present in the map, since both are dereferenced below.
                mitem = mData.get(position);
                String gender = mitem.get("gender");

                String photo = mitem.get("photo");
                String isVip = mitem.get("isVIP");

                //SHOW YE ADMINS THE DEVICE
                if (IsAdmin) {
                    ((ViewHolder) holder).picdevice.setVisibility(View.VISIBLE);
                    String isAppleDevice = mitem.get("isAppleDevice");
                    if (isAppleDevice != null) {
                        // Exactly false selects the Android icon and any other value selects the
                        // iPhone icon. A missing value leaves the image unset while the view is
                        // still made visible.
                        if (isAppleDevice.equals("false")) {
                            ((ViewHolder) holder).picdevice.setImageResource(R.drawable.ic_action_android);
                        } else {
                            ((ViewHolder) holder).picdevice.setImageResource(R.drawable.ic_action_iphone);
                        }
                    }

                    ((ViewHolder) holder).carrier.setVisibility(View.VISIBLE);
                    // The carrier label is joined with a space, not a colon. A missing value
                    // prints as the text null.
                    String carrier = mitem.get("carrier");
                    ((ViewHolder) holder).carrier.setText(mactivity.getResources().getString(R.string.carrier) + " " + carrier);
                }


                //  PREMIUM USER
                if (isVip != null) {
                    // Only the exact string true marks a VIP; any other non-null value gets the
                    // regular background and no badge. A missing isVIP leaves both untouched.
                    if (isVip.equals("true")) {
                        ((ViewHolder) holder).reltiveuser.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.golduser));
                        ((ViewHolder) holder).picgold.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolder) holder).reltiveuser.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.regularuser));
                        ((ViewHolder) holder).picgold.setVisibility(View.GONE);
                    }
                }

                int icon;
                String photoURL;
                if (gender.equals("f")) {
                    icon = R.drawable.women_profile;
                } else {
                    icon = R.drawable.man_profile;
                }

                // Relative photo names get the photos_url resource prepended. Values starting with
                // http are kept, and an empty photo is passed on unchanged.
                if ((!photo.equals("")) && (!photo.startsWith("http"))) {
                    photoURL = MyApplication.getContext().getResources().getString(R.string.photos_url) + mitem.get("photo");
                } else {
                    photoURL = photo;
                }

                String about;
                String email;
                ((ViewHolder) holder).name.setText(mitem.get("nickname"));


                ((ViewHolder) holder).age.setText(mactivity.getResources().getString(R.string.age2) + " " + ClacAge(mitem.get("birthday_year")));
                ((ViewHolder) holder).country.setText(mactivity.getResources().getString(R.string.country2) + " " + CountryUser(mitem.get("country_code")));
                // Missing about or email values print as the text null after their labels.
                about = mitem.get("about");
                ((ViewHolder) holder).about.setText(mactivity.getResources().getString(R.string.details) + ": " + about);
                email = mitem.get("email");
                ((ViewHolder) holder).mail.setText(mactivity.getResources().getString(R.string.email) + ": " + email);


                // The gender icon serves as both placeholder and error image, so the card shows a
                // profile picture while loading and after a failed download.
                RequestOptions options = new RequestOptions();
                options.placeholder(icon);
                options.error(icon);


                // The icon options reach this request through setDefaultRequestOptions on the
                // request manager, not through a per-request apply.
                Glide.with(MyApplication.getContext()).setDefaultRequestOptions(options).load(photoURL).into(((ViewHolder) holder).img_android);


            }

    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The age is the current calendar year minus the stored year, so a year 25 below the current
     * one gives "25 " plus year2. The values 0000, empty and - give unknown. Other non-numeric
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
     * Searches the code array linearly and returns the name at the same index, so both arrays must
     * stay aligned. Null or unknown codes yield the unknown string.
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
     * Holds the admin card's child views, looked up once per inflated row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, age, country, about, mail, carrier;
        ImageView img_android, picdevice, picgold;
        RelativeLayout reltiveuser;

        ViewHolder(View row) {
            super(row);

            name = (TextView) row.findViewById(R.id.txtname);
            age = (TextView) row.findViewById(R.id.txtage);
            country = (TextView) row.findViewById(R.id.txtcountry);
            about = (TextView) row.findViewById(R.id.txtabout);
            mail = (TextView) row.findViewById(R.id.txtmail);
            carrier = (TextView) row.findViewById(R.id.txtcarrier);

            img_android = (ImageView) row.findViewById(R.id.img_profile);
            picgold = (ImageView) row.findViewById(R.id.picgold);
            picdevice = (ImageView) row.findViewById(R.id.picdevice);
            reltiveuser = (RelativeLayout) row.findViewById(R.id.relative_user);
        }
    }
}
