package app.ixnonix.cloudlayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ixnonix.cloudlayer.adapter.ChatRoomsAdapter;
import app.ixnonix.cloudlayer.users.Users;

import billing.Billing;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The gold (VIP) plans. A tap on a plan asks the billing service and says what it answered.
 */
public class PaymentAreaNew extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int[] plans = Plans();
        setTitle(getResources().getString(plans[0]));
        ShowPlans(plans[1], plans[2], plans[3]);
    }

    /** The title and the three parallel arrays (names, abouts, product ids) of what this screen sells. */
    int[] Plans() {
        return new int[]{R.string.gold_membership, R.array.vip_plans_names, R.array.vip_plans_about, R.array.vip_plans_products};
    }

    /**
     * Lists the plans with LazyPaymentNew3; an empty product id marks a row that is only text.
     */
    private void ShowPlans(int names, int abouts, int products) {
        String[] name = getResources().getStringArray(names);
        String[] about = getResources().getStringArray(abouts);
        final String[] product = getResources().getStringArray(products);
        ArrayList<HashMap<String, String>> plans = new ArrayList<>();
        for (int i = 0; i < name.length; i++) {
            HashMap<String, String> plan = new HashMap<>();
            plan.put("name", name[i]);
            plan.put("about", about[i]);
            plans.add(plan);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_payments);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LazyPaymentNew3(this, plans));
        recyclerView.addOnItemTouchListener(new ChatRoomsAdapter.RecyclerTouchListener(this, recyclerView, new ChatRoomsAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position >= 0 && !product[position].isEmpty()) {
                    Buy(PaymentAreaNew.this, product[position]);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Asks the billing service for the product and tells the user whether the purchase went through. A paid
     * gold_* plan makes the user gold, see_my_profile opens the visitors list, coins_N adds N coins.
     */
    static void Buy(final Activity activity, String product) {
        Billing.purchase(product, new Billing.PurchaseListener() {
            @Override
            public void onPurchaseResult(String productId, boolean paid) {
                Users users = new Users(activity);
                if (paid && productId.startsWith("gold_")) {
                    users.AddUserVIP(true);
                } else if (paid && productId.equals("see_my_profile")) {
                    users.AddSeeMyProfile(true);
                } else if (paid && productId.startsWith("coins_")) {
                    users.AddUserCoinsFireStore(users.GetUserCoinsFireStore() + Integer.parseInt(productId.substring(6)));
                }
                Toast.makeText(activity, activity.getResources().getString(paid ? R.string.purchase_went_through
                        : R.string.purchase_did_not_go_through), Toast.LENGTH_LONG).show();
            }
        });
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
