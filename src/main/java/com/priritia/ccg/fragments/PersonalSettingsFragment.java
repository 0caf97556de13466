/*
 * Edits the user's profile: onCreateView fills the form from values stored through PowerApp, and
 * touch listeners open a date picker, a gender context menu and an image chooser. A picked or
 * supplied image becomes a scaled PNG held as base64, which doReg sends as the photo. doReg
 * validates the fields, saves them locally, writes the avatar to a private file, then posts
 * everything with the stored ID and token and reports the reply through a toast. The view lookups
 * in the getters need onCreateView to have run first.
 */
package com.priritia.ccg.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.dialog.UndeterminedProgressDialog;
import com.priritia.ccg.wrapper.UserWrapper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonalSettingsFragment extends Fragment implements
		OnDateSetListener {
	private View rootView;
	private String fullNameString = "", emailString = "", userNameString = "";
	private TextView gender, bdate;
	private EditText fullname, phone;
	private String initDate, initMobile, genderInit;
	private TextView userNameEt;
	private TextView emailEt;
	private Calendar date;
	/**
	 * Request code that ties the chooser started on the avatar click to the result handled in
	 * onActivityResult.
	 */
	private static final int PICK_IMAGE = 232;
	private Bitmap selectedBitmap;
	/**
	 * Base64 PNG of the chosen avatar; stays empty until an image is picked or set, and doReg
	 * writes an avatar file only when it is not empty.
	 */
	private String base64="";
	private UndeterminedProgressDialog undeterminedProgressDialog;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		rootView = inflater.inflate(R.layout.fragment_personal_settings, null);

		userNameString = PowerApp.get(getActivity(), "username");
		genderInit = PowerApp.get(getActivity(), "gndr");
		// Stored "0" maps to the first gender label and any other value to the second, the same
		// pair getGender maps back.
		genderInit = genderInit.equals("0") ? "ذكر" : "انثى";
		initDate = PowerApp.get(getActivity(), "date");
		initMobile = PowerApp.get(getActivity(), "mbile");
		fullNameString = PowerApp.get(getActivity(), "fullName");
		emailString = PowerApp.get(getActivity(), "emaikl");
		// tenpx is 10 dp in pixels; at density 2.0 it gives 20 px and fiftypx
		// gives 100 px.
		int tenpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		int fiftypx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				50, getResources().getDisplayMetrics());
		rootView
				.findViewById(R.id.un_et)
				.setPadding(tenpx, 0, fiftypx, 0);
		rootView
				.findViewById(R.id.pass_et)
				.setPadding(tenpx, 0, fiftypx, 0);
		rootView
				.findViewById(R.id.pass_confirm_et)
				.setPadding(tenpx, 0, fiftypx, 0);
		rootView
				.findViewById(R.id.email_et)
				.setPadding(tenpx, 0, fiftypx, 0);
		fullname = (EditText) rootView.findViewById(R.id.full_name_et);
		bdate = (TextView) rootView.findViewById(R.id.birthdate_et);
		gender = (TextView) rootView.findViewById(R.id.gender_et);
		phone = (EditText) rootView.findViewById(R.id.phone_et);
		userNameEt = (TextView) rootView.findViewById(R.id.un_et);
		emailEt = (TextView) rootView.findViewById(R.id.email_et);
		fullname.setPadding(tenpx, 0, fiftypx, 0);
		bdate.setPadding(tenpx, 0, fiftypx, 0);
		gender.setPadding(tenpx, 0, fiftypx, 0);
		phone.setPadding(tenpx, 0, fiftypx, 0);
		userNameEt.setText(userNameString);
		emailEt.setText(emailString);
		date = new GregorianCalendar();
		try {
			// Expects day, month and year joined by dashes, with spaces dropped first, so "05 - 03
			// - 1990" gives day 05, month 03 and year 1990. With fewer than three parts the
			// indexing throws into the catch, leaving date at today and the field text as
			// inflated.
			String[] split = initDate.replace(" ", "").split("-");
			String year = split[2];
			String month = split[1];
			String day = split[0];
			date.set(GregorianCalendar.DAY_OF_MONTH,
					NullableDouble.getDouble(day).intValue());
			// Calendar months are zero based, so stored month 03 becomes 2.
			date.set(GregorianCalendar.MONTH,
					NullableDouble.getDouble(month).intValue() - 1);
			date.set(GregorianCalendar.YEAR,
					NullableDouble.getDouble(year).intValue());
			bdate.setText(day + " - " + month + " - " + year);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		bdate.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (date == null)
						date = new GregorianCalendar();
					// The picker starts from date and reports the choice back through onDateSet.
					new DatePickerDialog(getActivity(),
							PersonalSettingsFragment.this,
							date.get(Calendar.YEAR), date.get(Calendar.MONTH),
							date.get(Calendar.DAY_OF_MONTH)).show();
				}
				// Returning true consumes every touch, so the field's own touch handling never
				// runs and only ACTION_UP opens the picker.
				return true;
			}

		});
		rootView.findViewById(R.id.profil_avatar).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
						getIntent.setType("image/*");

						Intent pickIntent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						pickIntent.setType("image/*");

						Intent chooserIntent = Intent.createChooser(getIntent,
								"Select Image");
						// The gallery pick intent is offered next to the content chooser; either
						// result arrives in onActivityResult with PICK_IMAGE.
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
								new Intent[] { pickIntent });

						startActivityForResult(chooserIntent, PICK_IMAGE);

					}
				});
		// Registration lets openContextMenu below show the two entries built in
		// onCreateContextMenu.
		registerForContextMenu(gender);
		gender.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					getActivity().openContextMenu(gender);
				}
				return true;
			}
		});
		gender.setText(genderInit);
		phone.setText(initMobile);
		((ImageView) rootView.findViewById(R.id.profil_avatar))
				.setImageBitmap(PowerApp.getAvatar(getActivity()));
		fullname.setText(fullNameString);
		rootView.findViewById(R.id.footer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doReg();
			}
		});
		return rootView;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The items get orders 0 and 1, and onContextItemSelected tells them apart by that order.
		menu.add(0, 0, 0, "ذكر");
		menu.add(1, 1, 1, "انثى");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean onContextItemSelected = super.onContextItemSelected(item);
		// Order 0 selects the first label; any other order selects the second.
		if (item.getOrder() == 0)
			gender.setText("ذكر");
		else
			gender.setText("انثى");
		return onContextItemSelected;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
			// An OK result without data is ignored, so the previous photo stays.
			if (data == null) {
				return;
			}
			try {
				Uri uri = data.getData();
				byte[] byteArray = PowerApp
						.readBytes(getActivity().getContentResolver()
								.openInputStream(uri));
				// The raw bytes are encoded, decoded into a bitmap, scaled with a 500 limit and
				// encoded again as PNG; if a later step throws, base64 keeps this first, unscaled
				// encoding.
				base64 = Base64.encodeToString(byteArray,
						Base64.DEFAULT);
				Bitmap bmp = PowerApp.decodeBase64(base64);
				bmp = PowerApp.scaleDown(bmp, 500.0f);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 1 does not change the output.
				bmp.compress(Bitmap.CompressFormat.PNG, 1, baos);
				base64 = Base64.encodeToString(baos.toByteArray(),
						Base64.DEFAULT);
				((ImageView) rootView.findViewById(R.id.profil_avatar))
						.setImageBitmap(bmp);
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

	public String getGender() {
		// Only the exact first label gives "0"; any other text, empty included, gives "1".
		return gender.getText().toString().equals("ذكر") ? "0" : "1";
	}

	public String getPhone() {
		return phone.getText().toString();
	}

	public String getPhoto() {
		return base64;
	}

	public void setFullName(String string) {
		// If called before the view exists, onCreateView replaces this value with the stored one;
		// afterwards the field is updated directly.
		fullNameString = string;
		if (fullname != null)
			fullname.setText(fullNameString);
	}

	public void setgender(String string) {
		// The text is shown as given; getGender returns "0" only if it equals the first label.
		genderInit = string;
		if (gender != null)
			gender.setText(genderInit);
	}

	public void setImagePath(String imagePath) {
		// Decodes the file, scales it with the same 500 limit as a picked image and stores the PNG
		// as base64; the avatar view is updated only when the layout exists.
		selectedBitmap = BitmapFactory.decodeFile(imagePath);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			selectedBitmap = PowerApp.scaleDown(selectedBitmap, 500.0f);
			selectedBitmap.compress(Bitmap.CompressFormat.PNG, 1, baos);
			base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootView != null)
			((ImageView) rootView.findViewById(R.id.profil_avatar))
					.setImageBitmap(selectedBitmap);
	}

	public boolean isValidEmail() {
		String email = emailEt.getText().toString();
		return !TextUtils.isEmpty(email)
				&& android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public void doReg() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Checks run in order and only the first failure is reported: empty username, empty email,
		// password mismatch, then email format. Only the two empty checks also shake the field.
		if (userNameEt.getText().toString().isEmpty()) {
			Toast.makeText(getActivity(), R.string.un_is_empty,
					Toast.LENGTH_SHORT).show();
			PowerApp.shakeBoxes(userNameEt);
		} else if (emailEt.getText().toString().isEmpty()) {
			Toast.makeText(getActivity(), R.string.email_is_empty,
					Toast.LENGTH_SHORT).show();
			PowerApp.shakeBoxes(emailEt);
		} else if (!getPass().equals(getPassConf())) {
			Toast.makeText(getActivity(), R.string.pass_conf_no_match,
					Toast.LENGTH_SHORT).show();
		} else if (!isValidEmail()) {
			Toast.makeText(getActivity(), R.string.email_is_not_valid,
					Toast.LENGTH_SHORT).show();
		} else {
			undeterminedProgressDialog = new UndeterminedProgressDialog();
			// The current time in milliseconds serves as a fragment tag that differs from call to
			// call.
			undeterminedProgressDialog.show(getChildFragmentManager(), System.currentTimeMillis()+"");
			params.add(new BasicNameValuePair("id", PowerApp.get(getActivity(),"ID")));
			params.add(new BasicNameValuePair("username", getUserName()));
			params.add(new BasicNameValuePair("password", getPass()));
			params.add(new BasicNameValuePair("email", getEmail()));
			params.add(new BasicNameValuePair("name", getFullName()));
			params.add(new BasicNameValuePair("birth_date", getDate()));
			params.add(new BasicNameValuePair("gender", getGender()));
			params.add(new BasicNameValuePair("mobile", getPhone()));
			params.add(new BasicNameValuePair("photo", getPhoto()));
			// Values are saved locally before the request is sent, so they persist whatever the
			// server replies.
			PowerApp.save(getActivity(), "username", getUserName());
			PowerApp.save(getActivity(), "fullName", getFullName());
			PowerApp.save(getActivity(), "date", getDate());
			PowerApp.save(getActivity(), "emaikl", getEmail());
			PowerApp.save(getActivity(), "mbile", getPhone());
			PowerApp.save(getActivity(), "gndr", getGender());
			if (!getPhoto().isEmpty()) {
				Bitmap icon = PowerApp.bitmapFromString(getPhoto());
				PowerApp.setAvtr(icon);
				if (icon != null) {
					FileOutputStream fileOutputStream = null;
					try {
						// The file name ends with the stored ID, so each ID gets its own avatar
						// file in app-private storage.
						fileOutputStream = getActivity().openFileOutput(
								"usravtr" + PowerApp.get(getActivity(), "ID"),
								Context.MODE_PRIVATE);
						icon.compress(Bitmap.CompressFormat.PNG, 100,
								fileOutputStream);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closed in finally so the stream is released even when compress throws.
						if (fileOutputStream != null) {
							try {
								fileOutputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// The stored token is appended last, after the photo.
			params.add(new BasicNameValuePair("token", PowerApp.get(getActivity(),"token")));
			PowerApp.loadJsonSingleItemFromServerOrBackup(getActivity(),
					"https://backend.example/projects/app/api/EditProfile.php", params,
					"edit-te", UserWrapper.class, new AfterLoadListener() {
						@Override
						public void afterCall(Object object) {
							// The saved toast appears only for a String reply that contains "done"
							// in any letter case; the dialog is dismissed for every reply.
							if(object instanceof String)
								if(((String)object).toLowerCase().contains("done"))
									Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
							undeterminedProgressDialog.dismiss();
						}
					}, false, "user_info", null);
		}
	}

	public String getUserName() {
		// Looks the view up on each call, so rootView must already be inflated.
		return ((TextView) rootView.findViewById(R.id.un_et)).getText()
				.toString();
	}

	public String getPass() {
		return ((TextView) rootView.findViewById(R.id.pass_et)).getText()
				.toString();
	}

	public String getPassConf() {
		return ((TextView) rootView.findViewById(R.id.pass_confirm_et))
				.getText().toString();
	}

	public String getEmail() {
		return ((TextView) rootView.findViewById(R.id.email_et)).getText()
				.toString();
	}

	public boolean didntagree() {
		// True when the box is unchecked; doReg does not consult it.
		return !((CheckBox) rootView.findViewById(R.id.skip_intro_cb))
				.isChecked();
	}

	public void submit() {
		// Takes the same path as a click on the footer.
		doReg();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		date.set(Calendar.YEAR, year);
		date.set(Calendar.MONTH, monthOfYear);
		date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// Pads months before October: monthOfYear 2 gives "03" and 9 gives "10". The day is not
		// padded, so dayOfMonth 3, monthOfYear 2 and year 1990 show as "3 - 03 - 1990", a form the
		// parser in onCreateView reads back.
		String monthString = (monthOfYear / 10) == 0 && monthOfYear < 9 ? "0"
				+ (monthOfYear + 1) : (monthOfYear + 1) + "";
		bdate.setText(dayOfMonth + " - " + monthString + " - " + year);
	}

}
