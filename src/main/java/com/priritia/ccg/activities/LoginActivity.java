/*
 * Runs the sign-in screen, which offers three routes: a plain login screen, a registration screen
 * and a Facebook login. The Facebook route runs in steps. faceLog registers a callback and starts
 * the SDK login, and onActivityResult hands the result to the shared callbackManager. The callback
 * then fetches the Graph profile and posts its token to the sign-in endpoint through PowerApp. A
 * known account is stored through PowerApp.save and sent on to the courses screen, after loadExers
 * fills an empty exercise table. An unknown one goes to registration with its profile fields and a
 * downloaded picture, whose path comes back through the mediaFile field.
 */
package com.priritia.ccg.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.dialog.UndeterminedProgressDialog;
import com.priritia.ccg.wrapper.UserWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends SideBarActivity {

    /**
     * Created anew on every faceLog call and read by onActivityResult, so it stays null until the
     * Facebook button is first pressed; onActivityResult catches any exception thrown while
     * forwarding to it.
     */
    private CallbackManager callbackManager;
    /**
     * Set as a side effect of getSaveOutputMediaFile; the registration thread reads it right after
     * that call to pass the saved picture's path, and each call replaces it with a new timestamped
     * file.
     */
    private File mediaFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Button clickButton = (Button) findViewById(R.id.login_facebook_btn);
        try {
            // For each signing certificate of the package, logs the Base64 form of its SHA digest
            // under the tag "KeyHash:"; a missing package or digest algorithm is swallowed so the
            // screen still loads.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.priritia.ccg",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // Both plain routes finish this activity after starting the next one, so Back does not
        // return to this chooser.
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, TheLoginActivity.class));
                finish();
            }
        });
        findViewById(R.id.register_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActtivity.class));
                finish();
            }
        });
        // The Facebook SDK is set up only when this button is tapped, inside faceLog, not in
        // onCreate.
        findViewById(R.id.login_facebook_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                faceLog();
            }
        });
        hideHeaderIcons();
    }

    /**
     * Initializes the SDK, creates a fresh CallbackManager and registers the callback with the
     * LoginManager singleton before starting login. Registration has to come first, so that the
     * result onActivityResult forwards reaches this callback. The login asks for the email,
     * public_profile and user_birthday read permissions.
     */
    private void faceLog() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        List<String> permissionNeeds = new ArrayList<String>();
        permissionNeeds.add("email");
        permissionNeeds.add("public_profile");
        permissionNeeds.add("user_birthday");

        LoginManager manager = LoginManager.getInstance();
        manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // The me request's callback fires only after executeAsync below returns. Fields
                // are read with optString, so a missing field does not throw.
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response.getError() == null) {
                            String email = object.optString("email");
                            String userName = object.optString("name");
                            String first_name = object.optString("first_name");
                            String last_name = object.optString("last_name");
                            // Gender is "male" in any letter case maps to "0", and everything
                            // else, including a missing field, maps to "1"; for example "Male"
                            // gives "0" and "female" gives "1".
                            String gender = object.optString("gender").toLowerCase().equals("male") ? "0" : "1";
                            String token = accessToken.getToken();
                            final String id = object.optString("id");
                            final UndeterminedProgressDialog pd = new UndeterminedProgressDialog();
                            // The dialog tag is the current time in milliseconds, so each show
                            // gets its own tag; afterCall dismisses the dialog before doing
                            // anything else.
                            pd.show(getSupportFragmentManager(), System.currentTimeMillis() + "");
                            {
                                // Sign-in by Facebook sends only the access token, with the
                                // username and password left blank.
                                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                                params.add(new BasicNameValuePair("page", "sign_in"));
                                params.add(new BasicNameValuePair("facebook_token", token));
                                params.add(new BasicNameValuePair("username", ""));
                                params.add(new BasicNameValuePair("password", ""));
                                // Final copies let the anonymous listener below capture these
                                // values for the registration intent.
                                final String gnd = gender, firstName = first_name, emaikl = email, uName = userName;
                                final String url = "https://backend.example/api/sign-in.php";
                                // The reply is parsed as a UserWrapper. In afterCall, a
                                // UserWrapper result means the account exists, and anything else,
                                // null included, sends the user to registration.
                                PowerApp.loadJsonSingleItemFromServerOrBackup(LoginActivity.this, url, params, "temp-lgin", UserWrapper.class, new AfterLoadListener() {
                                    @Override
                                    public void afterCall(Object o) {
                                        pd.dismiss();
                                        if (o != null && o instanceof UserWrapper) {
                                            UserWrapper uw = (UserWrapper) o;
                                            // Stores the account fields under these keys; the ID
                                            // read back just below names the avatar file, and
                                            // loadExers reads back both token and ID for its
                                            // request.
                                            PowerApp.save(LoginActivity.this, "username", uw.userName);
                                            PowerApp.save(LoginActivity.this, "fullName", uw.fullName);
                                            PowerApp.save(LoginActivity.this, "ID", uw.id);
                                            PowerApp.save(LoginActivity.this, "date", uw.birth_date);
                                            PowerApp.save(LoginActivity.this, "emaikl", uw.email);
                                            PowerApp.save(LoginActivity.this, "mbile", uw.mobile);
                                            PowerApp.save(LoginActivity.this, "gndr", uw.gender);
                                            PowerApp.save(LoginActivity.this, "token", uw.token);
                                            // The decoded photo goes to setAvtr whatever its
                                            // value, but only a non-null bitmap is written, as a
                                            // PNG in private app storage named "usravtr" followed
                                            // by the stored ID.
                                            Bitmap bitmap = PowerApp.bitmapFromString(uw.photo);
                                            PowerApp.setAvtr(bitmap);
                                            if (bitmap != null) {
                                                FileOutputStream out = null;
                                                try {
                                                    out = LoginActivity.this.openFileOutput("usravtr" + PowerApp.get(LoginActivity.this, "ID"), Context.MODE_PRIVATE);
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
                                            Toast.makeText(LoginActivity.this, getString(R.string.welcome) + " " + uw.userName, Toast.LENGTH_SHORT).show();
                                            // With an empty exercise table, loadExers fetches the
                                            // list and opens CoursesActivity itself once the rows
                                            // are stored; otherwise CoursesActivity opens at once.
                                            if (exercisesDatabase.getCount() == 0L) {
                                                loadExers();
                                            } else {
                                                startActivity(new Intent(LoginActivity.this, CoursesActivity.class));
                                                finish();
                                            }
                                        } else {
                                            // This branch pre-fills the registration form with the
                                            // first name as fullName plus gender, email, token and
                                            // name, and it does not finish this activity.
                                            final Intent intent = new Intent(LoginActivity.this, RegisterActtivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("fullName", firstName);
                                            intent.putExtra("gndr", gnd);
                                            intent.putExtra("emaikl", emaikl);
                                            intent.putExtra("token", token);
                                            intent.putExtra("username", uName);
                                            // The picture comes over the network, so it is fetched off the main thread.
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    // If the download or the save throws, the exception
                                                    // is printed and the intent goes out without
                                                    // "picpa", so registration still opens.
                                                    try {
                                                        Bitmap img = getFacebookProfilePicture(id);
                                                        img.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(getSaveOutputMediaFile()));
                                                        // mediaFile holds the path chosen by the
                                                        // getSaveOutputMediaFile call on the line above.
                                                        intent.putExtra("picpa", mediaFile.getPath());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // startActivity is posted back to the UI thread once
                                                    // the picture step ends, whether it succeeded or
                                                    // not.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            startActivity(intent);
                                                        }
                                                    });
                                                }
                                            }.start();
                                        }
                                    }
                                }, true, "user_info", null);
                            }
                        }
                    }
                });
                // The Graph request runs in the background, and onCompleted above drives
                // everything that follows.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), "in LoginResult on cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                // On an authorization failure, any current access token is logged out so the next
                // attempt starts from a logged-out state.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                Toast.makeText(getApplicationContext(), "in LoginResult on error", Toast.LENGTH_LONG).show();
            }
        });
        // Opens the Facebook login flow; its result comes back through onActivityResult into the
        // callback registered above.
        manager.logInWithReadPermissions(this, permissionNeeds);
    }

    /**
     * Requests the exercise list for the stored user, sending the saved token and ID with AppNum
     * -1. When a Map arrives, each entry under "exercises" becomes an exercisesDatabase row via
     * fromMap, all rows are inserted in one batch, and CoursesActivity opens. A null or non-Map
     * result does nothing, so the user stays on this screen.
     */
    private void loadExers() {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", PowerApp.get(this, "token")));
        params.add(new BasicNameValuePair("AppNum", -1 + ""));
        params.add(new BasicNameValuePair("user_id", PowerApp.get(this, "ID")));
        final String url = "https://backend.example/api/GetBooks.php";
        PowerApp.loadJsonListFromServerOrBackup(LoginActivity.this, url, params, "temp",
                exercisesDatabase.class, new AfterLoadListener() {
                    @Override
                    public void afterCall(Object o) {
                        if (o != null && o instanceof Map) {
                            Map<String, List<Map>> map = (Map) o;
                            List<Map> list = map.get("exercises");
                            ArrayList<exercisesDatabase> exers = new ArrayList<>();
                            for (Map exer : list) {
                                exercisesDatabase ex = new exercisesDatabase();
                                ex.fromMap(exer);
                                exers.add(ex);
                            }
                            exercisesDatabase.insert(exers);
                            startActivity(new Intent(LoginActivity.this, CoursesActivity.class));
                            finish();
                        }
                    }
                }, false, "exercises", null);
    }

    /**
     * Builds a path such as IMG_<millis>.jpg inside a ".power" folder under the public Pictures
     * directory, creating the folder first and returning null if it cannot be made. The result is
     * also kept in mediaFile.
     */
    private File getSaveOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), ".power/");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        return mediaFile;
    }

    /**
     * Blocks on the network, so the caller runs it on a worker thread. Redirects are not followed
     * automatically: the Location header of the first response gives the second URL, and the
     * stream from that URL is decoded into the bitmap.
     */
    public static Bitmap getFacebookProfilePicture(String userId) throws SocketException, SocketTimeoutException, MalformedURLException, IOException, Exception {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        String imageURL = "http://graph.facebook.com/" + userId + "/picture?type=large";

        URL url = new URL(imageURL);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setInstanceFollowRedirects(false);
        URL secondURL = new URL(con.getHeaderField("Location"));
        return BitmapFactory.decodeStream((InputStream) secondURL.getContent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on. Drawing the system bar backgrounds and
        // clearing translucent status are both needed for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.header_floor_dark));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Shrinks a button's compound drawables to fit degree times the button size. Left and right
     * drawables (indices 0 and 2) are fitted to the height and top and bottom to the width.
     * Drawables are never enlarged. Example: a button 100 high, degree 0.5 and an 80x80 left
     * drawable give a target of 50 and a ratio of 0.625, so the drawable becomes 50x50. The button
     * should already be laid out, because a width or height of 0 gives a ratio of 0.
     */
    public static void scaleButtonDrawables(Button b, double degree) {
        final Drawable[] cd = b.getCompoundDrawables(); // get the drawables, can be in left,right,top,bottom
        for (int i = 0; i < cd.length; i++) {
            if (cd[i] != null) {
                final int drawableWidth = cd[i].getIntrinsicWidth();
                final int drawableHeight = cd[i].getIntrinsicHeight();
                // A drawable with no intrinsic size reports -1, so it is skipped rather than
                // scaled.
                if (drawableHeight <= 0 || drawableWidth <= 0) continue;
                final float width = (i == 0 || i == 2) ? // if drawable is at startdrawable or enddrawable
                        (float) (b.getHeight()*  degree) : // get button's height
                        (float) (b.getWidth() * degree); // get button's width
                final float ratio = width / (float) ((i == 0 || i == 2) ? drawableHeight : drawableWidth);
                if (ratio < 1.0f) { // resize if needs
                    final Rect bounds = cd[i].getBounds();
                    final int newWidth = (int) (drawableWidth * ratio);
                    final int newHeight = (int) (drawableHeight * ratio);
                    // move the bounds and set the new size
                    bounds.left += (int) (0.5D * (drawableWidth - newWidth));
                    bounds.top += (int) (0.5D * (drawableHeight - newHeight));
                    bounds.right = bounds.left + newWidth;
                    bounds.bottom = bounds.top + newHeight;
                    cd[i].setBounds(bounds); // now set the new bounds
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwarding here is what delivers the login result to the FacebookCallback registered
            // in faceLog.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
