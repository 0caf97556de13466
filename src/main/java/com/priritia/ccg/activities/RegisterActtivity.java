/*
 * Runs a two-page sign-up form and then chains up to three server calls. The pager opens on the
 * account page (item 1, RegisterFragment1); the personal page (item 0, RegisterFragment2) comes
 * second, and both are prefilled from intent extras. The footer button moves to the next page, and
 * on the last page it calls doReg. doReg checks the account fields and posts the sign-up; on a
 * UserWrapper reply it stores the returned user and calls doEdit. doEdit posts the profile again
 * with the stored ID and token, then calls loadExers if the local exercise table is empty, or
 * opens CoursesActivity.
 */
package com.priritia.ccg.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.dialog.UndeterminedProgressDialog;
import com.priritia.ccg.fragments.RegisterFragment1;
import com.priritia.ccg.fragments.RegisterFragment2;
import com.priritia.ccg.wrapper.UserWrapper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class RegisterActtivity extends SideBarActivity {

    private ViewPager viewpager;

    /**
     * The pages are kept in these fields so doReg and doEdit can read the form. The adapter hands
     * them out from getItem, so they must be set before the pager asks for its pages.
     * instantiateItem then replaces them with the instances the pager actually holds.
     */
    private RegisterFragment1 fragment1;

    private RegisterFragment2 fragment2;

    /**
     * Prefill values from the intent extras. A missing extra reads as null and becomes "" when
     * passed to the fragments, except token, which is sent to the server as it is.
     */
    String fullName = "";
    String email = "";
    String gender = "";
    String token = "";
    String userName = "";
    String imagePath = "";
    /**
     * Created and shown in doReg. The sign-up callback dismisses it first, and the callbacks in
     * doEdit and loadExers call dismiss on the same instance again.
     */
    private UndeterminedProgressDialog undeterminedProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_register);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideHeaderIcons();
        viewpager = (ViewPager) findViewById(R.id.register_viewpager);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // On item 1 the footer shows the left arrow and the click handler moves on. On item 0
            // it shows the yes mark and the click handler calls doReg.
            private void setLeftHeader(int position) {
                final ImageButton leftImgF = (ImageButton) findViewById(R.id.footer);
                if (position == 1)
                    leftImgF.setImageResource(R.drawable.left_arrow);
                else
                    leftImgF.setImageResource(R.drawable.yes_mark);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("PAGER ", position + " - " + positionOffset + " - " + positionOffsetPixels);
                // Only the drag between item 0 and item 1 reports position 0, so the two overlays
                // cross-fade with the offset. At offset 0.25 the left overlay gets alpha 0.25 and
                // the middle one 0.75. A zero offset is skipped, so a settled page keeps the
                // values set in onPageSelected.
                if (positionOffset != 0 && position <= 0) {
                    findViewById(R.id.ovar_left).setAlpha(positionOffset);
                    findViewById(R.id.ovar_middle).setAlpha(1f - positionOffset);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The keyboard is closed on every page change, using the focused view's window
                // token. With no focused view there is no keyboard to hide.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // These are the settled values: item 1 makes both overlays opaque, and item 0
                // makes both transparent.
                findViewById(R.id.ovar_left).setAlpha(position == 1 ? 1 : 0f);
                findViewById(R.id.ovar_middle).setAlpha(position == 0 ? 0f : 1f);
                setLeftHeader(position);

            }
        });
        viewpager.setAdapter(new RegisterFragmentAdapter(getSupportFragmentManager()));

        fragment1 = new RegisterFragment1();
        fragment2 = new RegisterFragment2();

        // getStringExtra gives null for a missing key. The keys, including "emaikl", "gndr" and
        // "picpa", must match what the starting screen puts into the intent. If anything throws,
        // the remaining fields keep their earlier values.
        try {
            fullName = getIntent().getStringExtra("fullName");
            email = getIntent().getStringExtra("emaikl");
            gender = getIntent().getStringExtra("gndr");
            token = getIntent().getStringExtra("token");
            userName = getIntent().getStringExtra("username");
            imagePath = getIntent().getStringExtra("picpa");
        } catch (Exception ignored) {

        }

        // gender is dereferenced below, so a null value becomes "" and then selects the prompt
        // label.
        if (gender == null)
            gender = "";

        fragment1.setEmailString(email == null ? "" : email);
        fragment1.setUserName(userName == null ? "" : userName);

        // An empty gender shows the prompt label and the code "0" shows the male label. Any other
        // value shows the female label; for example, "1" gives the female one.
        fragment2.setgender(gender.isEmpty() ? "اختر الجنس" : (gender.equals("0") ? "ذكر" : "انثى"));
        fragment2.setImagePath(imagePath == null ? "" : imagePath);
        fragment2.setFullName(fullName == null ? "" : fullName);
        // Opens on the account page. The overlays are set by hand here to match that page.
        viewpager.setCurrentItem(1);
        findViewById(R.id.ovar_left).setAlpha(1f);
        findViewById(R.id.ovar_middle).setAlpha(0f);
        final View leftImgF = findViewById(R.id.footer);
        leftImgF.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // On the account page the button only moves to the personal page. On the personal
                // page it submits the form.
                if (viewpager.getCurrentItem() == 1) {
                    viewpager.setCurrentItem(0);
                } else {
                    doReg();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first page is item 1: back on the second page returns to it, back on the first leaves.
        if (viewpager.getCurrentItem() != 1) {
            viewpager.setCurrentItem(1);
        } else {
            super.onBackPressed();
            // After the default back handling, LoginActivity is started in place of this screen.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_tv)).setText("حساب جديد");
    }

    /**
     * Maps pager positions to the two form pages over a fixed count of two. Item 1 is the account
     * page and every other position is the personal page.
     */
    private class RegisterFragmentAdapter extends FragmentPagerAdapter {
        public RegisterFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1)
                return fragment1;
            else
                return fragment2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated screen gets back its pages without getItem, so the fields follow them.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 1)
                fragment1 = (RegisterFragment1) fragment;
            else
                fragment2 = (RegisterFragment2) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * Checks only the account page, in this fixed order: username, password, email present, email
     * format, password confirmation, then the agreement. The first failure shows its message,
     * returns to item 1 and focuses the field, except for the agreement, which focuses nothing.
     * The personal page is sent without checks.
     */
    public void doReg() {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        if (fragment1.getUserName().isEmpty()) {
            Toast.makeText(this, R.string.un_is_empty, Toast.LENGTH_SHORT).show();
            viewpager.setCurrentItem(1);
            fragment1.focus(R.id.un_et);
            return;
        } else if (fragment1.getPass().isEmpty()) {
            Toast.makeText(this, R.string.pass_is_empty, Toast.LENGTH_SHORT).show();
            viewpager.setCurrentItem(1);
            fragment1.focus(R.id.pass_et);
            return;
        } else if (fragment1.getEmail().isEmpty()) {
            Toast.makeText(this, R.string.email_is_empty, Toast.LENGTH_SHORT).show();
            viewpager.setCurrentItem(1);
            fragment1.focus(R.id.email_et);
            return;
        } else if (!fragment1.isValidEmail()) {
            Toast.makeText(this, R.string.email_is_not_valid, Toast.LENGTH_SHORT).show();
            viewpager.setCurrentItem(1);
            fragment1.focus(R.id.email_et);
            return;
        } else if (!fragment1.getPass().equals(fragment1.getPassConf())) {
            Toast.makeText(this, R.string.pass_conf_no_match, Toast.LENGTH_SHORT).show();
            viewpager.setCurrentItem(1);
            fragment1.focus(R.id.pass_confirm_et);
            return;
        } else if (fragment1.didntagree()) {
            Toast.makeText(this, R.string.didnt_agree, Toast.LENGTH_SHORT).show();
            viewpager.setCurrentItem(1);
            return;
        }


        // The dialog tag is the current time in milliseconds, so each call uses a new tag.
        undeterminedProgressDialog = new UndeterminedProgressDialog();
        undeterminedProgressDialog.show(getSupportFragmentManager(), System.currentTimeMillis() + "");

        params.add(new BasicNameValuePair("username", fragment1.getUserName()));
        params.add(new BasicNameValuePair("password", fragment1.getPass()));
        params.add(new BasicNameValuePair("email", fragment1.getEmail()));
        params.add(new BasicNameValuePair("name", fragment2.getFullName()));
        // This is the token extra from the intent; it stays null when the extra was absent.
        params.add(new BasicNameValuePair("facebook_token", token));
        params.add(new BasicNameValuePair("birth_date", fragment2.getDate()));
        params.add(new BasicNameValuePair("gender", fragment2.getGender()));
        params.add(new BasicNameValuePair("mobile", fragment2.getPhone()));
        params.add(new BasicNameValuePair("photo", fragment2.getPhoto()));
        PowerApp.loadJsonSingleItemFromServerOrBackup(this, "https://backend.example/projects/app/api/SignUp.php",
                params, "reg-te",
                UserWrapper.class, new AfterLoadListener() {

                    @Override
                    public void afterCall(Object obj) {
                        // The dialog is closed on every outcome, before the result is examined.
                        undeterminedProgressDialog.dismiss();
                        // The result is tested by type. A String containing "705" shows the duplic
                        // message and returns to item 1. A String containing "704" shows the
                        // username_pass_wrong message. A UserWrapper completes the sign-up, and
                        // anything else only closes the dialog.
                        if (obj != null && obj instanceof String && ((String) obj).contains("705")) {
                            Toast.makeText(RegisterActtivity.this, R.string.duplic,
                                    Toast.LENGTH_SHORT).show();
                            viewpager.setCurrentItem(1);
                        } else {
                            if (obj != null && obj instanceof String
                                    && ((String) obj).contains("704")) {
                                Toast.makeText(RegisterActtivity.this,
                                        R.string.username_pass_wrong, Toast.LENGTH_SHORT).show();
                            }
                            if (obj != null && obj instanceof UserWrapper) {

                                UserWrapper userWrapper = (UserWrapper) obj;

                                // Stores the returned user under the keys the rest of the app
                                // reads. "ID" and "token" must be saved here, because the avatar
                                // file name and doEdit read them back.
                                PowerApp.save(RegisterActtivity.this, "username", userWrapper.userName);
                                PowerApp.save(RegisterActtivity.this, "fullName", userWrapper.fullName);
                                PowerApp.save(RegisterActtivity.this, "ID", userWrapper.id);
                                PowerApp.save(RegisterActtivity.this, "token", userWrapper.token);
                                PowerApp.save(RegisterActtivity.this, "fullName", userWrapper.fullName);
                                PowerApp.save(RegisterActtivity.this, "ID", userWrapper.id);
                                PowerApp.save(RegisterActtivity.this, "date", userWrapper.birth_date);
                                PowerApp.save(RegisterActtivity.this, "emaikl", userWrapper.email);
                                PowerApp.save(RegisterActtivity.this, "mbile", userWrapper.mobile);
                                PowerApp.save(RegisterActtivity.this, "gndr", userWrapper.gender);
                                PowerApp.save(RegisterActtivity.this, "token", userWrapper.token);

                                // The photo string is decoded and passed to setAvtr even when
                                // decoding gives null. Only a non-null bitmap is written, as a PNG
                                // at quality 100, to the private file "usravtr" followed by the
                                // stored ID.
                                Bitmap avatar= PowerApp.bitmapFromString(userWrapper.photo);
                                PowerApp.setAvtr(avatar);
                                if (avatar != null) {
                                    FileOutputStream out = null;
                                    try {
                                        out = openFileOutput("usravtr" + PowerApp.get(RegisterActtivity.this
                                                , "ID"), Context.MODE_PRIVATE);
                                        avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (out != null) {
                                                out.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                Toast.makeText(RegisterActtivity.this, getString(R.string.welcome) + " " + userWrapper.userName, Toast.LENGTH_SHORT).show();
                                // doEdit follows straight away and reuses the form values together
                                // with the ID and token stored above.
                                doEdit();
                            }
                        }
                    }
                }, true, "user_info", null);
    }

    /**
     * Sends the whole form again, with the stored ID and token, to the profile-edit endpoint. The
     * form values are saved locally before the request returns, so local data matches the form
     * whatever the server answers. The callback ignores the result and goes on to loadExers or
     * CoursesActivity.
     */
    public void doEdit() {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", PowerApp.get(this, "ID")));
        params.add(new BasicNameValuePair("username", fragment1.getUserName()));
        params.add(new BasicNameValuePair("password", fragment1.getPass()));
        params.add(new BasicNameValuePair("email", fragment1.getEmail()));
        params.add(new BasicNameValuePair("name", fragment2.getFullName()));
        params.add(new BasicNameValuePair("birth_date", fragment2.getDate()));
        params.add(new BasicNameValuePair("gender", fragment2.getGender()));
        params.add(new BasicNameValuePair("mobile", fragment2.getPhone()));
        params.add(new BasicNameValuePair("photo", fragment2.getPhoto()));
        PowerApp.save(RegisterActtivity.this, "username", fragment1.getUserName());
        PowerApp.save(RegisterActtivity.this, "fullName", fragment2.getFullName());
        PowerApp.save(RegisterActtivity.this, "date", fragment2.getDate());
        PowerApp.save(RegisterActtivity.this, "emaikl", fragment1.getEmail());
        PowerApp.save(RegisterActtivity.this, "mbile", fragment2.getPhone());
        PowerApp.save(RegisterActtivity.this, "gndr", fragment2.getGender());
        // A null or empty photo string leaves the avatar stored by doReg untouched. Otherwise the
        // form's photo replaces it both in memory and in the same "usravtr" plus ID file.
        if (fragment2.getPhoto() != null && !fragment2.getPhoto().isEmpty()) {
            Bitmap avatar = PowerApp.bitmapFromString(fragment2.getPhoto());
            PowerApp.setAvtr(avatar);
            if (avatar != null) {
                FileOutputStream out = null;
                try {
                    out = openFileOutput("usravtr" + PowerApp.get(RegisterActtivity.this
                            , "ID"), Context.MODE_PRIVATE);
                    avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The token is read back from storage, so doReg's callback must have saved it before this
        // call.
        params.add(new BasicNameValuePair("token", PowerApp.get(this, "token")));
        PowerApp.loadJsonSingleItemFromServerOrBackup(this, "https://backend.example/projects/app/api/EditProfile.php",
                params, "edit-te",
                UserWrapper.class, new AfterLoadListener() {

                    @Override
                    public void afterCall(Object obj) {
                        // An empty local exercise table is filled first. Otherwise the user goes
                        // straight to the courses screen and this screen closes.
                        if (exercisesDatabase.getCount() == 0)
                            loadExers();
                        else {
                            undeterminedProgressDialog.dismiss();
                            startActivity(new Intent(RegisterActtivity.this, CoursesActivity.class));
                            finish();
                        }
                    }

                }, false, "user_info", null);
    }

    /**
     * Fetches the exercise list for the new user, using the stored token and ID with AppNum "-1".
     * It stores the list in exercisesDatabase and then opens CoursesActivity.
     */
    private void loadExers() {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", PowerApp.get(RegisterActtivity.this, "token")));
        params.add(new BasicNameValuePair("AppNum","-1"));
        params.add(new BasicNameValuePair("user_id", PowerApp.get(RegisterActtivity.this, "ID")));
        PowerApp.loadJsonListFromServerOrBackup(RegisterActtivity.this,
                "https://backend.example/projects/app/api/GetBooks.php", params, "temp",
                exercisesDatabase.class, new AfterLoadListener() {
                    @Override
                    public void afterCall(Object obj) {
                        undeterminedProgressDialog.dismiss();
                        // A null or non-Map result returns here after closing the dialog, leaving
                        // the user on this screen with no message.
                        if (obj == null || !(obj instanceof Map))
                            return;
                        Map result = (Map) obj;
                        // Each element of the "exercises" list is a map, and fromMap turns it into
                        // one exercisesDatabase row. All rows are inserted in a single call before
                        // navigating.
                        ArrayList exerciseMaps = (ArrayList) result.get("exercises");
                        ArrayList<exercisesDatabase> items = new ArrayList<exercisesDatabase>();
                        for (int i = 0; i < exerciseMaps.size(); i++) {
                            exercisesDatabase exer = new exercisesDatabase();
                            exer.fromMap((Map) exerciseMaps.get(i));
                            items.add(exer);
                        }
                        exercisesDatabase.insert(items);
                        RegisterActtivity.this.startActivity(new Intent(RegisterActtivity.this, CoursesActivity.class));
                        RegisterActtivity.this.finish();
                    }
                }, false, "exercises", null);
    }
}
