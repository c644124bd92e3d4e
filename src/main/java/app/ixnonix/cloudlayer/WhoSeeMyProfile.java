/*
 * Reads the current user's visitors document from Firestore once and builds one of two lists from
 * it. ShowVisitors parses each stored value into a nickname and a photo URL. A user who is gold,
 * or who has bought the visitors list, sees them in a three-column grid. Anyone else sees a list
 * of offers: the second row states the visitor count, and any row with a product id starts a
 * purchase through PaymentAreaNew.Buy. A missing document and a failed read both lead to an empty
 * visitor list.
 */
package app.ixnonix.cloudlayer;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ixnonix.cloudlayer.adapter.ChatRoomsAdapter;
import app.ixnonix.cloudlayer.users.Users;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Who viewed my profile: the visitors that ShowUserProfile records in Firestore whoseemyprofile/<my user_id>
 * ("visited####name####year####country####vip####gender####photo" under each visitor's id). A gold user, or one who
 * may see the visitors, sees them; anyone else sees the offers.
 */
public class WhoSeeMyProfile extends AppCompatActivity {

    /**
     * Shared by onCreate and ShowVisitors, which fills it with either the grid or the offers.
     */
    RecyclerView recyclerView;
    TextView txtinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.who_viewed_my_profile));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_payments);
        txtinfo = (TextView) findViewById(R.id.txt_payment_info);

        FirebaseFirestore.getInstance().collection("whoseemyprofile").document(new Users(this).GetUserID()).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot document) {
                        // A document that does not exist is treated like a failed read: no
                        // visitors.
                        ShowVisitors(document.exists() ? document.getData() : null);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        ShowVisitors(null);
                    }
                });
    }

    public void ShowVisitors(Map<String, Object> visited) {
        ArrayList<HashMap<String, String>> visitors = new ArrayList<>();
        if (visited != null) {
            for (Object value : visited.values()) {
                // For example "v####Ann####1990####XX####false####f####abc.jpg" splits into seven
                // parts, with nickname Ann at index 1 and photo abc.jpg at index 6.
                String[] part = String.valueOf(value).split("####");
                // Values with fewer than seven parts are skipped rather than failing on a missing
                // index.
                if (part.length < 7) {
                    continue;
                }
                HashMap<String, String> visitor = new HashMap<>();
                visitor.put("nickname", part[1]);
                String photo = part[6];
                // NOPHOTO leaves the photo null, and a full http address is kept; a bare file name
                // such as abc.jpg gets the photos_url resource in front of it.
                if (photo.equals("NOPHOTO")) {
                    photo = null;
                } else if (!photo.startsWith("http")) {
                    photo = getResources().getString(R.string.photos_url) + photo;
                }
                visitor.put("photo", photo);
                visitors.add(visitor);
            }
        }

        Users me = new Users(this);
        // Either flag unlocks the grid, and the offers below are then never built.
        if (me.GetUserVIP() || me.GetSeeMyProfile()) {
            // The notice is shown over a grid that is still set, with no items.
            if (visitors.isEmpty()) {
                txtinfo.setText(getResources().getString(R.string.no_one_viewed_your_profile_yet));
                txtinfo.setVisibility(View.VISIBLE);
            }
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            recyclerView.setAdapter(new LazyAdapterUsersShowProfiles(this, visitors));
            return;
        }

        // The offers: row 1 only tells how many have viewed the profile
        String[] names = getResources().getStringArray(R.array.who_viewed_offers_names);
        String[] abouts = getResources().getStringArray(R.array.who_viewed_offers_about);
        final String[] products = getResources().getStringArray(R.array.who_viewed_offers_products);
        ArrayList<HashMap<String, String>> offers = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, String> offer = new HashMap<>();
            offer.put("namepay", names[i]);
            // Only index 1 swaps its about text for members_viewed_your_profile filled with the
            // count; for example, 4 parsed visitors put 4 into that string.
            offer.put("aboutpay", i == 1 ? getResources().getString(R.string.members_viewed_your_profile, visitors.size()) : abouts[i]);
            offers.add(offer);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LazyWhoSeeMyProfile(this, offers));
        recyclerView.addOnItemTouchListener(new ChatRoomsAdapter.RecyclerTouchListener(this, recyclerView, new ChatRoomsAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Rows with an empty product id are text only, and a negative position is ignored.
                // Purchases use the same Buy as the plans screen, so a paid see_my_profile sets
                // the flag tested above.
                if (position >= 0 && !products[position].isEmpty()) {
                    PaymentAreaNew.Buy(WhoSeeMyProfile.this, products[position]);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
