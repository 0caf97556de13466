/*
 * Shows six user-setting checkboxes filled from a server reply and can send them back.
 * onCreateView binds the boxes, starts the spinner and calls loadSettings. loadSettings posts
 * page=GetSettings with the stored token and user ID and AppID -1. Its callback ticks each box
 * whose AppSettingsWrapper field equals "1", then reveals main_layout. saveSettings posts the same
 * identity fields with page=SetSettings plus every box's state. saveSettingsLocal keeps two of
 * them in PowerApp storage. Both save methods read the checkbox fields, so they work only after
 * onCreateView has bound them.
 */
package com.priritia.ccg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.views.RTLCheckBox;
import com.priritia.ccg.wrapper.AppSettingsWrapper;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppSettingsFragment extends Fragment {
    private View rootView;
    /**
     * Bound in onCreateView; before that they are null.
     */
    RTLCheckBox email_noti, app_noti, share, req_login, network_sync, exer_noti;
    private RotateLoading progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Inflated with a null parent, so the layout params the root declares for a container are
        // not applied.
        rootView = inflater.inflate(R.layout.fragment_app_settings, null);
        progress = (RotateLoading) rootView.findViewById(R.id.rotateloading);

        email_noti = (RTLCheckBox) rootView.findViewById(R.id.email_not);

        share = (RTLCheckBox) rootView.findViewById(R.id.share);
        req_login = (RTLCheckBox) rootView.findViewById(R.id.req_login);
        network_sync = (RTLCheckBox) rootView.findViewById(R.id.network_sync);
        exer_noti = (RTLCheckBox) rootView.findViewById(R.id.exer_not);
        app_noti = (RTLCheckBox) rootView.findViewById(R.id.app_noti);
        // Only the load callback stops this spinner, and only when it gets an AppSettingsWrapper;
        // a null or other reply leaves it spinning.
        progress.start();
        loadSettings();
        return rootView;
    }

    private void loadSettings() {
        ArrayList<NameValuePair> dataToSend = new ArrayList<>();
        dataToSend.add(new BasicNameValuePair("page", "GetSettings"));

        // The session token and user ID come from PowerApp storage under the keys "token" and
        // "ID", and are sent with every settings request.
        dataToSend.add(new BasicNameValuePair("token", PowerApp.get(getActivity(), "token")));
        dataToSend.add(new BasicNameValuePair("UserID", PowerApp.get(getActivity(), "ID")));
        dataToSend.add(new BasicNameValuePair("AppID", "-1"));
        // The reply is parsed into an AppSettingsWrapper; the URL, cache name and wrapper class
        // are shared with saveSettings.
        PowerApp.loadJsonSingleItemFromServerOrBackup(getActivity()
                , "https://backend.example/api/UserSettings.php", dataToSend, "temp", AppSettingsWrapper.class, new AfterLoadListener() {
                    @Override
                    public void afterCall(Object result) {
                        if (result != null && result instanceof AppSettingsWrapper) {
                            AppSettingsFragment.this.progress.stop();
                            // Only the exact string "1" ticks a box, so "0", "" or "true" all
                            // untick it; equals is called on each field, so every field must be
                            // non-null.
                            AppSettingsFragment.this.email_noti.setChecked(((AppSettingsWrapper) result).email_noti.equals("1"));
                            AppSettingsFragment.this.share.setChecked(((AppSettingsWrapper) result).share_result.equals("1"));
                            AppSettingsFragment.this.req_login.setChecked(((AppSettingsWrapper) result).login.equals("1"));
                            AppSettingsFragment.this.network_sync.setChecked(((AppSettingsWrapper) result)._3g_sync.equals("1"));
                            AppSettingsFragment.this.exer_noti.setChecked(((AppSettingsWrapper) result).exer_noti.equals("1"));
                            AppSettingsFragment.this.app_noti.setChecked(((AppSettingsWrapper) result).app_noti.equals("1"));
                            // Content is revealed only after all six boxes hold the server values.
                            rootView.findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                        }
                    }
                }
                , false, "UserSettings", null);
    }

    /**
     * Stores only the login and network-sync choices locally, under the keys "alwaysLogin" and
     * "networkSync", as the strings isCheckedString returns.
     */
    public void saveSettingsLocal() {
        PowerApp.save(getActivity(), "alwaysLogin", req_login.isCheckedString());
        PowerApp.save(getActivity(), "networkSync", network_sync.isCheckedString());
    }

    /**
     * Sends all six choices; the request keys (EmailNoti, ShareResult, login, 3GSync, ExerNoti,
     * AppNoti) differ from the wrapper field names read in loadSettings.
     */
    public void saveSettings() {
        ArrayList<NameValuePair> dataToSend = new ArrayList<>();
        dataToSend.add(new BasicNameValuePair("page", "SetSettings"));

        dataToSend.add(new BasicNameValuePair("token", PowerApp.get(getActivity(), "token")));
        dataToSend.add(new BasicNameValuePair("UserID", PowerApp.get(getActivity(), "ID")));
        dataToSend.add(new BasicNameValuePair("AppID", "-1"));

        dataToSend.add(new BasicNameValuePair("EmailNoti", email_noti.isCheckedString()));

        dataToSend.add(new BasicNameValuePair("ShareResult", share.isCheckedString()));
        dataToSend.add(new BasicNameValuePair("login", req_login.isCheckedString()));
        dataToSend.add(new BasicNameValuePair("3GSync", network_sync.isCheckedString()));
        dataToSend.add(new BasicNameValuePair("ExerNoti", exer_noti.isCheckedString()));
        dataToSend.add(new BasicNameValuePair("AppNoti", app_noti.isCheckedString()));
        // The reply changes nothing on screen, so the checkboxes keep what the user set.
        PowerApp.loadJsonSingleItemFromServerOrBackup(getActivity()
                , "https://backend.example/api/UserSettings.php", dataToSend, "temp", AppSettingsWrapper.class, new AfterLoadListener() {
                    @Override
                    public void afterCall(Object result) {
                        if (result != null) {
                            if (result instanceof AppSettingsWrapper) {

                            }
                        }
                    }
                }
                , false, "UserSettings", null);
    }
}
