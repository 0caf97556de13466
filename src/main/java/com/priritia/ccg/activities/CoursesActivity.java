/*
 * Shows course lists in two tabs and handles in-app billing for course purchases. Page 0 lists all
 * courses and page 1 lists the user's own courses. A purchase or restored purchase reported by the
 * BillingProcessor is posted to the server with the user's token, id, receipt, order id and
 * signature, and the product is consumed only once the server call's listener runs. A local
 * broadcast receiver, registered in onStart and removed in onStop, returns the pager to page 0. bp
 * is built in onCreate, must see activity results before super does, and is released in onDestroy.
 */
package com.priritia.ccg.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.dialog.SuccessDialog;
import com.priritia.ccg.fragments.CoursesListFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CoursesActivity extends SideBarActivity implements BillingProcessor.IBillingHandler {

    /**
     * Created in onCreate with this activity as its handler, so the purchase, restore, error and
     * init callbacks below all arrive here.
     */
    public BillingProcessor bp;
    public ViewPager coursesPager;
    private SmartTabLayout coursesPagerIndicator;
    /**
     * A new receiver is made on each onStart, and onStop unregisters that same instance, so each
     * start and stop stays paired.
     */
    private BroadcastReceiver broadcastReceiver;


    @Override
    protected void onStart() {
        super.onStart();
        // jumps back to the "all courses" page when asked to
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Guards against a broadcast arriving before the pager exists, then shows the "all
                // courses" page.
                if (coursesPager != null)
                    coursesPager.setCurrentItem(0);
            }
        };
        LocalBroadcastManager.getInstance(CoursesActivity.this).registerReceiver((broadcastReceiver),
                new IntentFilter("goNextPAgeSWEED"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(CoursesActivity.this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);

        hideDownloadAll = true;

        coursesPager = (ViewPager) findViewById(R.id.courses_pager);

        coursesPagerIndicator = (SmartTabLayout) findViewById(R.id.courses_pager_indicator);

        coursesPager.setAdapter(new CoursesPagerAdapter(getSupportFragmentManager()));
        coursesPagerIndicator.setViewPager(coursesPager);
        // With only two pages, this keeps both list fragments alive while either one is shown.
        coursesPager.setOffscreenPageLimit(2);

        // Opens on page 1, the list built with ismine set to true.
        coursesPager.setCurrentItem(1);


        coursesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bp = new BillingProcessor(this, "", this);


    }


    @Override
    protected void onResume() {
        super.onResume();
        updateInformation();
    }

    @Override
    public void onProductPurchased(final String productId, TransactionDetails details) {


        // The current time in milliseconds serves as the fragment tag, so repeated purchases give
        // the dialogs distinct tags.
        new SuccessDialog().show(getSupportFragmentManager(), System.currentTimeMillis() + "");

        ArrayList list = new ArrayList<>();
        list.add(new BasicNameValuePair("token", PowerApp.get(this, "token")));
        list.add(new BasicNameValuePair("AppNum", "-1"));

        list.add(new BasicNameValuePair("user_id", PowerApp.get(this, "ID")));
        list.add(new BasicNameValuePair("product_id", details.productId));
        list.add(new BasicNameValuePair("receipt", details.purchaseInfo.responseData));
        // The order id is parsed out of the JSON response data, while the raw response is sent
        // whole as the receipt.
        list.add(new BasicNameValuePair("orderId", details.purchaseInfo.parseResponseData().orderId));
        list.add(new BasicNameValuePair("signature", details.purchaseInfo.signature));
        list.add(new BasicNameValuePair("is_recovered", "0"));


        // Consumption happens only inside afterCall, after the server call reports back, so the
        // purchase stays owned until then; any exception from consumePurchase is swallowed.
        PowerApp.loadJsonListFromServerOrBackup(this, "https://backend.example/api/BuyCourses.php", list,
                "temp", exercisesDatabase.class, new AfterLoadListener() {
                    @Override
                    public void afterCall(Object feed) {
                        try {
                            bp.consumePurchase(productId);
                        } catch (Exception e) {

                        }
                    }
                }, false, "", null);


    }

    /**
     * Re-sends every owned product to the server flagged is_recovered 1, then consumes each one in
     * its own listener, with details captured per loop pass.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        Log.d("BILLING", "restored");

        List<String> productsId = bp.listOwnedProducts();

        Log.d("BILLING", productsId.toString());

        for (final String productId : productsId) {

            final TransactionDetails details = bp.getPurchaseTransactionDetails(productId);


            ArrayList list = new ArrayList<>();
            list.add(new BasicNameValuePair("token", PowerApp.get(this, "token")));

            list.add(new BasicNameValuePair("user_id", PowerApp.get(this, "ID")));
            list.add(new BasicNameValuePair("product_id", details.productId));
            // all_exer is "1" when the product id is literally "all" or equals the stored "all"
            // value; for example "all" gives "1", while an id matching neither gives "0".
            list.add(new BasicNameValuePair("all_exer", details.productId.equals("all") || details.productId.equals(PowerApp.get(this, "all")) ? "1" : "0"));
            list.add(new BasicNameValuePair("receipt", details.purchaseInfo.responseData));
            list.add(new BasicNameValuePair("signature", details.purchaseInfo.signature));
            list.add(new BasicNameValuePair("orderId", details.purchaseInfo.parseResponseData().orderId));
            list.add(new BasicNameValuePair("is_recovered", "1"));


            PowerApp.loadJsonListFromServerOrBackup(this, "https://backend.example/api/BuyExcercise.php", list,
                    "temp", exercisesDatabase.class, new AfterLoadListener() {
                        @Override
                        public void afterCall(Object feed) {
                            try {
                                bp.consumePurchase(details.productId);
                            } catch (Exception E) {

                            }
                        }
                    }, false, "", null);


        }

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Errors are only logged; the user sees nothing.
        Log.d("BILLING", "Error #" + errorCode);
        if (error != null) error.printStackTrace();

    }

    @Override
    public void onBillingInitialized() {
        Log.d("BILLING", "init");
    }

    @Override
    public void onDestroy() {
        // The billing processor is released before the superclass tears the activity down.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belonged to a billing flow; only other
        // results reach super and the log.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            Log.d("BILLING", "onActivityResult: " + resultCode);
            Log.d("BILLING", "onActivityResult: " + data);
        }
    }

    /**
     * Builds a fresh CoursesListFragment per position, with ismine true only at position 1; titles
     * follow the same order.
     */
    private class CoursesPagerAdapter extends FragmentPagerAdapter {


        public CoursesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            CoursesListFragment coursesListFragment = new CoursesListFragment();
            coursesListFragment.setArguments(new Bundle());
            coursesListFragment.getArguments().putBoolean("ismine", position == 1);
            return coursesListFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.all_courses) : getString(R.string.my_courses);
        }


        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * Overrides the inherited touch margin with 100.
     */
    @Override
    protected int getTouchMargin() {
        return 100;
    }

}
