/*
 * Collects profile details for registration: full name, birth date, gender, phone and an optional
 * photo. Name and gender can be set before the view exists: the setters keep them in fields that
 * onCreateView applies, and they also write straight to the views once those exist. Birth date
 * comes from a date picker opened on touch, and gender comes from a two-item context menu. The
 * photo comes from an image chooser result or from setImagePath; both scale the bitmap, re-encode
 * it as PNG and keep it as Base64 text. The text getters read the current view contents, so
 * onCreateView must have run first.
 */
package com.priritia.ccg.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class RegisterFragment2 extends Fragment implements DatePickerDialog.OnDateSetListener {

    private EditText fullname, phone;
    private TextView bdate, gender;
    /**
     * Bitmap loaded by setImagePath; onCreateView shows it in the avatar, so a path set before the
     * view exists still appears.
     */
    private Bitmap selectedBitmap;
    /**
     * Base64 of the scaled PNG returned by getPhoto; stays null until an image is picked or a path
     * is set.
     */
    private String base64;
    /**
     * Created on the first touch of the birth-date field and reused, so the picker reopens at the
     * last chosen date; onDateSet writes into it.
     */
    private Calendar date;
    private View rootView;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int PICK_IMAGE = 232;

    public RegisterFragment2() {

    }

    /**
     * Holds the name from setFullName so onCreateView can apply it whenever the view is built;
     * genderInit does the same for setgender.
     */
    private String fullNameString = "";

    private String genderInit;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the window to keep the soft keyboard hidden when it gains focus; the date and
        // gender fields are touch-driven TextViews.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        rootView = inflater.inflate(R.layout.fragment_register_2, null);

        // Converts 10 dp start and 50 dp end padding to pixels; at density 2.0 this gives 20 px
        // and 100 px, truncated by the int cast.
        int padding_in_dp_start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int padding_in_dp_end = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        fullname = (EditText) rootView.findViewById(R.id.full_name_et);
        bdate = (TextView) rootView.findViewById(R.id.birthdate_et);
        gender = (TextView) rootView.findViewById(R.id.gender_et);
        phone = (EditText) rootView.findViewById(R.id.phone_et);

        fullname.setPadding(padding_in_dp_start, 0, padding_in_dp_end, 0);
        bdate.setPadding(padding_in_dp_start, 0, padding_in_dp_end, 0);
        gender.setPadding(padding_in_dp_start, 0, padding_in_dp_end, 0);
        phone.setPadding(padding_in_dp_start, 0, padding_in_dp_end, 0);

        bdate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_UP so one tap opens one dialog; returning true consumes
                // every event, so the TextView's own touch handling never runs.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (date == null)
                        date = new GregorianCalendar();

                    // This fragment is the OnDateSetListener, so the chosen date arrives in
                    // onDateSet.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), RegisterFragment2.this, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
                return true;
            }
        });

        rootView.findViewById(R.id.add_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a chooser on ACTION_GET_CONTENT and adds the gallery ACTION_PICK intent
                // as an extra initial option; the result returns to onActivityResult under
                // PICK_IMAGE.
                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");

                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");


                Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

                startActivityForResult(chooserIntent, PICK_IMAGE);
            }
        });


        // The menu is registered here but opened from the touch listener below, so a tap rather
        // than a long press shows it.
        registerForContextMenu(gender);
        gender.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getActivity().openContextMenu(gender);
                }
                return true;
            }
        });
        // Applies values given to the setters before the view existed.
        gender.setText(genderInit);

        ((ImageView) rootView.findViewById(R.id.profil_avatar)).setImageBitmap(selectedBitmap);

        fullname.setText(fullNameString);
        // Copies the gender field's typeface onto both EditTexts, after their input types are set,
        // so all four fields match.
        Typeface typeface = gender.getTypeface();

        fullname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        fullname.setTypeface(typeface);
        phone.setTypeface(typeface);


        return rootView;

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The two gender labels are told apart later by their order, 0 and 1.
        menu.add(0, 0, 0, "ذكر");
        menu.add(1, 1, 1, "انثى");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = super.onContextItemSelected(item);
        // Any item whose order is not 0 sets the second label; getGender maps the labels back to
        // codes.
        if (item.getOrder() == 0) {
            gender.setText("ذكر");

        } else {
            gender.setText("انثى");
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for other requests, cancelled picks and a missing Intent.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            try {
                Uri uri = data.getData();

                // Reads the picked image fully, Base64-encodes it and decodes it back through
                // PowerApp.decodeBase64 to get a Bitmap, then scales it with a limit of 500.
                InputStream in = getActivity().getContentResolver().openInputStream(uri);
                byte[] readBytes = PowerApp.readBytes(in);

                base64 = android.util.Base64.encodeToString(readBytes, android.util.Base64.DEFAULT);

                Bitmap decoded = PowerApp.decodeBase64(base64);

                Bitmap bitmap = PowerApp.scaleDown(decoded, 500);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 1 has no effect; base64 is then
                // replaced with the PNG bytes. If a step throws after the first encoding, base64
                // keeps the raw file encoding and the avatar is left unchanged.
                bitmap.compress(Bitmap.CompressFormat.PNG, 1, stream);


                base64 = android.util.Base64.encodeToString(stream.toByteArray(), android.util.Base64.DEFAULT);
                ((ImageView) rootView.findViewById(R.id.profil_avatar)).setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }


    public String getFullName() {
        return fullname.getText().toString();
    }

    public String getDate() {
        return bdate.getText().toString();
    }

    /**
     * Maps the first label to "0" and the second to "1"; anything else, including an unset field,
     * gives an empty string.
     */
    public String getGender() {
        String gen = "";
        String txt = gender.getText().toString();
        if (txt.equals("ذكر"))
            gen = "0";
        else if (txt.equals("انثى"))
            gen = "1";
        return gen;
    }

    public String getPhone() {
        return phone.getText().toString();
    }

    public String getPhoto() {

        return base64;
    }

    /**
     * Works before or after onCreateView: the value is stored for the next view build and also
     * written to the field if it already exists.
     */
    public void setFullName(String text) {
        fullNameString = text;
        if (fullname != null)
            fullname.setText(text);
    }

    /**
     * The text must be one of the two menu labels for getGender to map it; other text yields an
     * empty code.
     */
    public void setgender(String text) {
        genderInit = text;
        if (gender != null) {
            gender.setText(text);
        }
    }

    /**
     * If the file cannot be decoded, selectedBitmap is null and scaling it throws. The exception is
     * caught, base64 keeps its previous value, and the avatar is cleared when the view exists.
     */
    public void setImagePath(String path) {
        // Uses the same limit of 500 and PNG encoding as onActivityResult, so both paths give
        // getPhoto the same format.
        selectedBitmap = BitmapFactory.decodeFile(path);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            selectedBitmap = PowerApp.scaleDown(selectedBitmap, 500);

            selectedBitmap.compress(Bitmap.CompressFormat.PNG, 1, stream);

            base64 = Base64.encodeToString(stream.toByteArray(),
                    Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Before onCreateView only selectedBitmap is kept, and onCreateView shows it later.
        if (rootView != null)
            ((ImageView) rootView.findViewById(R.id.profil_avatar)).setImageBitmap(selectedBitmap);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // date is non-null here because the dialog is only opened after the touch listener creates
        // it.
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // month is zero-based; shown one-based and padded to two digits
        String monthty = "";
        // Month 2 becomes "03", so day 5 gives "5 - 03 - " followed by the year; month 9 fails the
        // month < 9 test and gives "10" without padding.
        if ((month) / 10 == 0 && month < 9) {
            monthty += "0";
            monthty += (month + 1);
        } else {
            monthty = "" + (month + 1);
        }
        bdate.setText(dayOfMonth + " - " + monthty + " - " + year);
    }
}
