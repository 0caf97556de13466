/*
 * Shows courses in a grid, either the user's own (IS_MINE true) or all of them. onCreateView
 * builds the adapter, starts the spinner and calls loadExers. loadExers posts the token and user
 * ID to one of two endpoints, reads the course list from the reply, saves each course through
 * courseDatabase.insertOrUpdate and fills the adapter. A failed load retries every five seconds
 * while the fragment stays added. While started, an "UPDATE_EX" local broadcast triggers a reload.
 * Tapping a course opens a purchase dialog or CourseActivitiesActivity, and buy goes through the
 * host CoursesActivity.
 */
package com.priritia.ccg.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.activities.CourseActivitiesActivity;
import com.priritia.ccg.activities.CoursesActivity;
import com.priritia.ccg.adapter.CoursesAdapter;
import com.priritia.ccg.database.courseDatabase;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.dialog.BuyDescriptoinDialog;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CoursesListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Argument key choosing the mode; a missing key reads as false (all courses), but the
     * arguments bundle itself must be set, since getArguments() is used directly.
     */
    public static final String IS_MINE = "ismine";
    public View rootView;
    /**
     * Package-private so BuyActionListener can read items by position.
     */
    CoursesAdapter adapter;
    public GridView coursesGV;
    private BroadcastReceiver receiver;
    /**
     * Makes the automatic jump to the next page happen at most once per fragment instance when the
     * user's own list comes back empty.
     */
    private boolean goNextWhenEmpty = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_courses_list, null);

        coursesGV = (GridView) rootView.findViewById(R.id.courses_gv);

        adapter = new CoursesAdapter(getActivity(), getArguments().getBoolean(IS_MINE));

        coursesGV.setAdapter(adapter);
        coursesGV.setOnItemClickListener(this);
        RotateLoading progress = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        progress.start();
        rootView.findViewById(R.id.change_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        loadExers();
        return rootView;
    }

    private void goNext() {
        // Local broadcast only, so only receivers in this app process hear it.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("goNextPAgeSWEED"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh receiver is registered in every onStart and removed in onStop, so reloads on
        // "UPDATE_EX" happen only while the fragment is started.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadExers();
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("UPDATE_EX"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void loadExers() {
        // This flag picks the endpoint, the backup name, the JSON key and the mode label together.
        boolean isMine = getArguments().getBoolean(IS_MINE);
        Log.d(this.getClass().getName(), "Trying to load for " + (isMine ? "Mine" : "All"));
        ArrayList<NameValuePair> dataToSend = new ArrayList<>();
        dataToSend.add(new BasicNameValuePair("token", PowerApp.get(getActivity(), "token")));
        dataToSend.add(new BasicNameValuePair("AppNum", "-1"));
        dataToSend.add(new BasicNameValuePair("user_id", PowerApp.get(getActivity(), "ID")));

        // The spinner is re-shown only when items are already listed; the first load relies on
        // progress.start() in onCreateView.
        if (rootView != null && adapter.getCount() != 0) {
            Log.d(this.getClass().getName(), "Showing progress for loading " + (isMine ? "Mine" : "All"));
            rootView.findViewById(R.id.rotateloading).setVisibility(View.VISIBLE);
        }
        PowerApp.loadJsonListFromServerOrBackup(getActivity()
                , isMine ? "https://backend.example/api/GetMyCourses.php" : "https://backend.example/api/GetCourses.php", dataToSend, isMine ? "tempMine" : "tempAll", exercisesDatabase.class, new AfterLoadListener() {
                    @Override
                    public void afterCall(Object result) {
                        // Stays true unless a non-null reply is handled without an exception,
                        // which decides between retrying and finishing.
                        boolean failed = true;
                        try {
                            adapter.notifyDataSetChanged();

                            Log.d(this.getClass().getName(), "Got response " + (isMine ? "Mine" : "All") + result);
                            // A non-null reply that is not a Map counts as success and leaves the
                            // list unchanged.
                            if (result != null && result instanceof Map) {
                                // If the key is absent, envolope is null and size() throws; the
                                // catch then leaves failed true, so the load is retried.
                                ArrayList<Map> envolope = ((ArrayList<Map>) ((Map) result).get(isMine ? "MyCourses" : "courses"));
                                // Clears only when the reply has courses, so an empty reply keeps
                                // the old list. Example: 3 shown and 0 returned leaves 3 shown,
                                // while 3 shown and 2 returned leaves 2.
                                if (envolope.size() > 0)
                                    adapter.clear();

                                for (Map m : envolope) {
                                    courseDatabase course = new courseDatabase();
                                    course.fromMap(m);
                                    // Each course is written to the local database before it is
                                    // shown.
                                    courseDatabase.insertOrUpdate(course);
                                    adapter.add(course);
                                    adapter.notifyDataSetChanged();
                                }
                                adapter.notifyDataSetChanged();
                                failed = false;
                            } else if (result != null) {
                                failed = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (failed) {
                            // call it again a few seconds later, while the list is still shown
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded())
                                        loadExers();
                                }
                            }, 5000);
                        } else {
                            // The spinner is stopped and hidden only after a successful load.
                            if (rootView != null) {
                                ((RotateLoading) rootView.findViewById(R.id.rotateloading)).stop();
                                rootView.findViewById(R.id.rotateloading).setVisibility(View.GONE);
                            }
                            // An empty own list shows mine_no_lay and, the first time only, jumps
                            // to the next page.
                            if (isMine && adapter.getCount() == 0) {
                                rootView.findViewById(R.id.mine_no_lay).setVisibility(View.VISIBLE);

                                if (goNextWhenEmpty) {
                                    goNext();
                                    goNextWhenEmpty = false;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                , false, "crses", null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the all-courses list offers a purchase; in the user's own list a tap always opens
        // the course directly.
        if (!getArguments().getBoolean(IS_MINE) && adapter.getItem(position).needToBuy()) {
            final BuyDescriptoinDialog buyDescriptoinDialog = new BuyDescriptoinDialog();
            buyDescriptoinDialog.setTitle(adapter.getItem(position).toString());
            buyDescriptoinDialog.setDesc(adapter.getItem(position).getOverview());
            buyDescriptoinDialog.setNeedBuy(true);
            buyDescriptoinDialog.setOnButtonClicked(new OnActionListener() {
                @Override
                public void onAction(Object action) {
                    // "finish" buys and closes the dialog; "back" opens the course without buying
                    // and leaves the dialog open; other actions do nothing.
                    if ("finish".equals(action)) {
                        buy(adapter.getItem(position));
                        buyDescriptoinDialog.dismiss();
                    } else if ("back".equals(action)) {
                        Intent targIntent = new Intent(getActivity(), CourseActivitiesActivity.class);
                        targIntent.putExtra("crsid", adapter.getItem(position).getexerId());
                        targIntent.putExtra("bokcount", adapter.getItem(position).getBooksCount());
                        targIntent.putExtra("EXRcount", adapter.getItem(position).getExersCount());
                        targIntent.putExtra("lstupdt", adapter.getItem(position).getLatestUodate());
                        targIntent.putExtra("title", adapter.getItem(position).toString());
                        // The percentage is sent as a String, turned into one by appending "".
                        targIntent.putExtra("prgrspcnt", adapter.getItem(position).getBookProgressPercentage() + "");
                        startActivity(targIntent);
                    }
                }
            });
            // Uses the current time as the tag so every dialog shown gets a distinct tag.
            buyDescriptoinDialog.show(getChildFragmentManager(), System.currentTimeMillis() + "");
        } else {
            Intent targIntent = new Intent(getActivity(), CourseActivitiesActivity.class);
            targIntent.putExtra("crsid", adapter.getItem(position).getexerId());
            targIntent.putExtra("bokcount", adapter.getItem(position).getBooksCount());
            targIntent.putExtra("EXRcount", adapter.getItem(position).getExersCount());
            targIntent.putExtra("lstupdt", adapter.getItem(position).getLatestUodate());
            targIntent.putExtra("title", adapter.getItem(position).toString());
            targIntent.putExtra("prgrspcnt", adapter.getItem(position).getBookProgressPercentage() + "");
            startActivity(targIntent);
        }
    }

    /**
     * Buys only when the host is a CoursesActivity; otherwise nothing happens. The purchase id
     * joins the current time in milliseconds with the token, e.g. 12345 and "abc" give "12345abc".
     */
    final void buy(courseDatabase item) {
        if (getActivity() instanceof CoursesActivity) {
            final String uuid = System.currentTimeMillis() + PowerApp.get(getActivity(), "token");
            ((CoursesActivity) getActivity()).bp.purchase(getActivity(), item.getProductId(), uuid);
        }
    }
}
