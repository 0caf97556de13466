/*
 * Signs a user in against a remote endpoint and, on success, stores the returned profile and opens
 * the courses screen. onCreate wires the enter button to doLogin, the register icon to the
 * registration screen, and the forgot-password link to a dialog whose result goes to sendForgot.
 * doLogin checks connectivity and the two fields, shows a progress dialog and posts the
 * credentials. Its callback saves the user fields through PowerApp.save and writes the avatar to
 * private storage, then either calls loadExers or opens CoursesActivity directly. The progress
 * dialog field is shared by doLogin and loadExers, and loadExers closes it when its own request
 * returns.
 */
package com.priritia.ccg.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.dialog.EmptyDialog;
import com.priritia.ccg.dialog.ForgotPasswordDialog;
import com.priritia.ccg.dialog.UndeterminedProgressDialog;
import com.priritia.ccg.wrapper.UserWrapper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TheLoginActivity extends SideBarActivity {

    private EditText userNameEt;
    private EditText passEt;
    /**
     * Null until doLogin passes validation; both the login callback and loadExers dismiss it, so
     * it must be shown before either request starts.
     */
    private UndeterminedProgressDialog undeterminedProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_the_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        userNameEt = ((EditText) findViewById(R.id.user_name_et));
        // The typeface is read before setInputType and set again afterwards, so the field keeps
        // the typeface it had despite the input type change.
        Typeface tf = userNameEt.getTypeface();
        userNameEt.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        userNameEt.setTypeface(tf);

        passEt = ((EditText) findViewById(R.id.pass_et));
        hideHeaderIcons();
        findViewById(R.id.register_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TheLoginActivity.this, RegisterActtivity.class));
            }
        });

        findViewById(R.id.forgot_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog's result is handed to sendForgot as an email address unless it is the
                // "back" literal, and the dialog is closed in either case.
                final ForgotPasswordDialog inputDialog = new ForgotPasswordDialog();
                inputDialog.setOnButtonClicked(new OnActionListener() {
                    @Override
                    public void onAction(Object object) {
                        if(object!="back")sendForgot(object.toString());
                        inputDialog.dismiss();
                    }
                });
                inputDialog.show(getSupportFragmentManager(), System.currentTimeMillis() + "");
            }
        });
    }

    /**
     * Posts the email with the stored token and an AppNum of -1 to the forgot-password service.
     * The callback never looks at its argument, so the same confirmation toast appears whatever
     * reply it receives.
     */
    private void sendForgot(String email) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", PowerApp.get(TheLoginActivity.this, "token")));
        params.add(new BasicNameValuePair("AppNum","-1"));
        params.add(new BasicNameValuePair("email",email));

        PowerApp.loadJsonListFromServerOrBackup(this, "https://api.example/api/ForgetPassword.php", params, "temp", exercisesDatabase.class, new AfterLoadListener() {
            @Override
            public void afterCall(Object object) {
                Toast.makeText(TheLoginActivity.this,R.string.forgot_msg, Toast.LENGTH_SHORT).show();
            }
        }, false, "exercises", null);

    }

    /**
     * Sends no request when there is no active network or when either field is empty; otherwise
     * the progress dialog stays up until the reply is handled.
     */
    private void doLogin() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here just like a network that is not connecting.
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if (!isConnected) {

            // The offline notice is shown in an EmptyDialog and the method returns before the
            // fields are even checked.
            final EmptyDialog inputDialog = new EmptyDialog();
            inputDialog.setTitle(getString(R.string.your_offline));
            inputDialog.setMode("mono");
            inputDialog.show(getSupportFragmentManager(), System.currentTimeMillis() + "");
            return;
        }

        // Both fields are checked before returning, so each empty box shakes rather than only the
        // first one found.
        boolean error = false;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        if (userNameEt.getText().toString().isEmpty()) {
            PowerApp.shakeBoxes(userNameEt);
            error = true;
        }
        if (passEt.getText().toString().isEmpty()) {
            error = true;
            PowerApp.shakeBoxes(passEt);
        }

        if (error) return;

        // The progress dialog is created only after validation passes. It is dismissed on any
        // reply other than a user, and after a successful login.
        undeterminedProgressDialog = new UndeterminedProgressDialog();
        undeterminedProgressDialog.show(getSupportFragmentManager(), System.currentTimeMillis() + "");

        params.add(new BasicNameValuePair("page", "sign_in"));
        params.add(new BasicNameValuePair("username", userNameEt.getText().toString()));
        params.add(new BasicNameValuePair("password", passEt.getText().toString()));

        PowerApp.loadJsonSingleItemFromServerOrBackup(this, "https://api.example/api/sign-in.php", params, "temp", UserWrapper.class, new AfterLoadListener() {
            @Override
            public void afterCall(Object object) {

                // The callback gets an error string, a UserWrapper, or null when the call failed.
                // A string containing "704" is treated as a wrong username or password. Anything
                // but a user ends the progress dialog, so the user can try again.
                if (!(object instanceof UserWrapper))
                    undeterminedProgressDialog.dismiss();
                // Only strings containing 704 get feedback here; other strings and null leave the
                // form unchanged, with the progress dialog already closed above.
                if (object != null && object instanceof String) {
                    String err = (String) object;
                    if (err.contains("704")) {
                        PowerApp.shakeBoxes(userNameEt);
                        PowerApp.shakeBoxes(passEt);
                        Toast.makeText(TheLoginActivity.this, R.string.username_pass_wrong, Toast.LENGTH_SHORT).show();
                    }
                }

                if (object != null && object instanceof UserWrapper) {

                    UserWrapper userWrapper = (UserWrapper) object;
                    // These keys are read back in this class: "token" by sendForgot and loadExers,
                    // and "ID" by loadExers and by the avatar file name below, so they must be
                    // saved before those uses.
                    PowerApp.save(TheLoginActivity.this, "username", userWrapper.userName);
                    PowerApp.save(TheLoginActivity.this, "fullName", userWrapper.fullName);
                    PowerApp.save(TheLoginActivity.this, "ID", userWrapper.id);
                    PowerApp.save(TheLoginActivity.this, "token", userWrapper.token);
                    PowerApp.save(TheLoginActivity.this, "username", userWrapper.userName);
                    PowerApp.save(TheLoginActivity.this, "fullName", userWrapper.fullName);
                    PowerApp.save(TheLoginActivity.this, "ID", userWrapper.id);
                    PowerApp.save(TheLoginActivity.this, "date", userWrapper.birth_date);
                    PowerApp.save(TheLoginActivity.this, "emaikl", userWrapper.email);
                    PowerApp.save(TheLoginActivity.this, "mbile", userWrapper.mobile);
                    PowerApp.save(TheLoginActivity.this, "gndr", userWrapper.gender);
                    PowerApp.save(TheLoginActivity.this, "token", userWrapper.token);

                    // The photo string is turned into a Bitmap and passed to PowerApp.setAvtr even
                    // when it is null; only a non-null bitmap is written to a file.
                    Bitmap bm=PowerApp.bitmapFromString(userWrapper.photo);
                    PowerApp.setAvtr(bm);

                    if(bm!=null) {
                        FileOutputStream out = null;

                        try {
                            // The file name is "usravtr" plus the ID just saved, so a user with ID
                            // 42 gets usravtr42 in the app's private files directory.
                            out = TheLoginActivity.this.openFileOutput("usravtr"+PowerApp.get(TheLoginActivity.this,"ID"), Context.MODE_PRIVATE);
                            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                            // PNG is a lossless format, the compression factor (100) is ignored
                        } catch (Exception e) {
                            // A failed write is only logged; the login still goes on to the
                            // welcome toast and the next screen.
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

                    Toast.makeText(TheLoginActivity.this, getString(R.string.welcome) + " " + userWrapper.userName, Toast.LENGTH_SHORT).show();

                    // The books are fetched once, when none are stored yet, as the other logins do.
                    if (exercisesDatabase.getCount() == 0)
                        loadExers();
                    else {
                   // With books already stored, the dialog closes here and finish removes the
                   // login screen, so Back from the courses screen does not return to it.
                   undeterminedProgressDialog.dismiss();
                    startActivity(new Intent(TheLoginActivity.this, CoursesActivity.class));
                    finish();
                    }
                }
            }
        }, true, "user_info", null);
    }

    /**
     * Requests the book list for the saved token and user ID. The callback closes the progress
     * dialog first; only when the reply is a Map does it build one exercisesDatabase per entry of
     * its "exercises" list with fromMap, insert them all in one call and open the courses screen.
     * Any other reply leaves the user on the login screen with the dialog gone.
     */
    private void loadExers() {


        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("token", PowerApp.get(TheLoginActivity.this, "token")));
        params.add(new BasicNameValuePair("AppNum", "-1"));
        params.add(new BasicNameValuePair("user_id", PowerApp.get(TheLoginActivity.this, "ID")));

        PowerApp.loadJsonListFromServerOrBackup(this, "https://api.example/api/GetBooks.php", params, "temp", exercisesDatabase.class, new AfterLoadListener() {
            @Override
            public void afterCall(Object objectGlList) {
                undeterminedProgressDialog.dismiss();
                if (objectGlList != null && objectGlList instanceof Map) {

                    Map mp = (Map) objectGlList;
                    ArrayList<exercisesDatabase> exers = new ArrayList<exercisesDatabase>();
                    // The "exercises" value is cast without a check, so the reply must hold a list
                    // of maps under that key.
                    ArrayList<Map> exercerMaps = (ArrayList<Map>) mp.get("exercises");
                    for (Map m : exercerMaps) {

                        exercisesDatabase exer = new exercisesDatabase();
                        exer.fromMap(m);
                        exers.add(exer);
                    }
                    exercisesDatabase.insert(exers);

                    startActivity(new Intent(TheLoginActivity.this, CoursesActivity.class));
                    finish();
                }
            }
        }, false, "exercises", null);


    }
}
