/*
 * Contact form that collects a reason, a title and a message and sends them to a mail endpoint.
 * The reason can be picked either from a popup list built in code on click or from a context menu
 * inflated from R.menu.popup_menu on long press. Both paths write into the contact_reason
 * TextView, which is the only place the submit handler reads the reason from. Submitting checks
 * the fields in order, shakes the first one that is missing, then posts the values behind a
 * progress dialog and closes the screen only when a result comes back. The screen reports index 8
 * to SideBarActivity through selectedIndex.
 */
package com.priritia.ccg.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.dialog.UndeterminedProgressDialog;
import com.priritia.ccg.wrapper.UserWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactUsActivity extends SideBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // Converts 20 dp to pixels for the current screen; on a density of 2.0 this gives 40 px.
        int padding = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        int padding2 = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));

        // Padding order is left, top, right, bottom, so the message field gets top padding and the
        // title field does not.
        findViewById(R.id.message_field).setPadding(padding, padding, padding2, 0);
        findViewById(R.id.message_title_et).setPadding(padding, 0, padding2, 0);

        // Registering the field makes a long press open the menu from onCreateContextMenu, while
        // the click listener below opens the popup instead.
        registerForContextMenu(findViewById(R.id.contact_reason));

        findViewById(R.id.contact_reason).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup and new rows are built on every click, so nothing from an earlier
                // popup is reused.
                final PopupWindow popupWindow = new PopupWindow(ContactUsActivity.this);
                LinearLayout layout = new LinearLayout(ContactUsActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                // These params are in pixels; the popup's own height and width are set further
                // down from wrap-content and the anchor's width.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(200, 500);
                layout.setLayoutParams(layoutParams);
                final ArrayList<String> datas = new ArrayList<>();
                datas.add("طلب عروض أسعار للاستخدام الجماعي للشركات والمنظمات");
                datas.add("ملاحظات أو مشاكل تقنية حول أداء التطبيق");
                datas.add("مشكلة في حساب المستخدم");
                datas.add("أسباب أخرى (يرجى ذكر السبب في عنوان الرسالة)");
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each row's tag holds the same string as its text, so the chosen label is
                        // read from the tag.
                        String label = view.getTag().toString();
                        ((TextView) findViewById(R.id.contact_reason)).setText(label);
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                };
                // One inflated drop_down_item row is added per entry, in the order of the list
                // above.
                for (int i = 0; i < datas.size(); i++) {
                    TextView textView = (TextView) getLayoutInflater().inflate(R.layout.drop_down_item, null);
                    textView.setText(datas.get(i));
                    textView.setTag(datas.get(i));
                    textView.setOnClickListener(listener);
                    layout.addView(textView);
                }
                popupWindow.setOutsideTouchable(true);
                popupWindow.setContentView(layout);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Matches the popup to the reason field's width so the list lines up under it.
                popupWindow.setWidth(findViewById(R.id.contact_reason).getWidth());
                popupWindow.showAsDropDown(findViewById(R.id.contact_reason));
            }
        });

        findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reason = ((TextView) findViewById(R.id.contact_reason)).getText().toString();
                String message = ((TextView) findViewById(R.id.message_field)).getText().toString();
                String messageTitle = ((TextView) findViewById(R.id.message_title_et)).getText().toString();
                // Checks run title, then message, then reason; only the first failing field is
                // shaken and nothing is sent.
                if (messageTitle.isEmpty()) {
                    PowerApp.shakeBoxes(findViewById(R.id.message_title_et));
                    return;
                }
                if (message.isEmpty()) {
                    PowerApp.shakeBoxes(findViewById(R.id.message_field));
                    return;
                }
                // A reason still equal to the R.string.reason_contact prompt means the user never
                // picked one.
                if (reason.equals(getString(R.string.reason_contact))) {
                    PowerApp.shakeBoxes(findViewById(R.id.contact_reason));
                    return;
                }
                final UndeterminedProgressDialog undeterminedProgressDialog = new UndeterminedProgressDialog();
                // The current time makes a fresh fragment tag each time the dialog is shown.
                undeterminedProgressDialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // These keys are read by the endpoint exactly as spelled, so they must not be
                // renamed.
                nameValuePairs.add(new BasicNameValuePair("AppNum", "-1"));
                nameValuePairs.add(new BasicNameValuePair("AppName", getString(R.string.app_name)));
                nameValuePairs.add(new BasicNameValuePair("reson", reason));
                nameValuePairs.add(new BasicNameValuePair("message", message));
                nameValuePairs.add(new BasicNameValuePair("message_title", messageTitle));
                // The session token is read from PowerApp's stored values under the key "token".
                nameValuePairs.add(new BasicNameValuePair("token", PowerApp.get(ContactUsActivity.this, "token")));
                // The reply is parsed as a UserWrapper; the dialog is closed in every case, but a
                // null result keeps the screen open with the form still filled so the user can
                // retry.
                PowerApp.loadJsonSingleItemFromServerOrBackup(ContactUsActivity.this, "https://courses-api.example/api/SendMail.php", nameValuePairs, "temp", UserWrapper.class, new AfterLoadListener() {
                    @Override
                    public void afterCall(Object postResult) {
                        undeterminedProgressDialog.dismiss();
                        if (postResult != null) {
                            finish();
                        }
                    }
                }, true, "user_info", null);
            }
        });

        setMenuBackground();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menu) {
        // Context-menu route: the chosen item's title becomes the reason text, the same field the
        // popup writes.
        CharSequence title = menu.getTitle();
        ((TextView) findViewById(R.id.contact_reason)).setText(title);
        return super.onContextItemSelected(menu);
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return super.getLayoutInflater();
    }

    protected void setMenuBackground() {
        // A LayoutInflater accepts a factory only once and throws IllegalStateException on a
        // second set, hence the null check.
        if (getLayoutInflater().getFactory() == null)
            getLayoutInflater().setFactory(new LayoutInflater.Factory() {
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    // Only the internal icon menu item views are intercepted; returning null for
                    // every other name lets the inflater create them normally.
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                        try {
                            final LayoutInflater f = getLayoutInflater();
                            final View view = f.createView(name, null, attrs);
                            // The background is set in a posted runnable, so it runs on a later
                            // main-loop pass after this inflation call has returned the view.
                            new Handler().post(new Runnable() {
                                public void run() {
                                    view.setBackgroundResource(R.drawable.trans_selector);
                                }
                            });
                            return view;
                        } catch (InflateException e) {
                        } catch (ClassNotFoundException e) {
                        }
                    }
                    return null;
                }
            });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Inflates R.menu.popup_menu into the menu before the superclass adds its own handling.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.popup_menu, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Makes the whole text of a TextView clickable, grey and underlined: the ClickableSpan's own
     * underline is switched off, and the UnderlineSpan added afterwards draws the one that shows;
     * 0xFF848484 is an opaque grey in ARGB.
     */
    void underLineWithUrl(View v) {
        TextView tv = (TextView) v;
        SpannableString content = new SpannableString(tv.getText());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }
        };
        content.setSpan(clickableSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(0xFF848484), 0, content.length(), 0);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv.setText(content);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The title is set in onPostCreate, after onCreate and the superclass setup have both run.
        super.onPostCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.contact_us));
    }

    @Override
    protected int selectedIndex() {
        // Index 8 is the value SideBarActivity receives for this screen.
        return 8;
    }
}
