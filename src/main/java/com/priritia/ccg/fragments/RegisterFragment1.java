/*
 * Holds the first registration step: username, password with confirmation, email, and an agreement
 * checkbox whose label opens a terms dialog. Other code reads the inputs through the getters and
 * validation methods, and can prefill username and email through the setters before or after the
 * view exists. Every getter looks its view up in rootView, so none may be called before
 * onCreateView.
 */
package com.priritia.ccg.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priritia.ccg.R;
import com.priritia.ccg.dialog.TermsAndConditionsDialog;

public class RegisterFragment1 extends Fragment {
	private View rootView;
	private String emailString = "", userNameString = "";
	private TextView unET;
	private TextView emailET;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		rootView = inflater.inflate(R.layout.fragment_register_1, null);
		// tenpx is 10 dp; at density 2.0 the paddings become 20 px left and 100 px
		// right.
		int tenpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		int fiftypx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				50, getResources().getDisplayMetrics());
		rootView.findViewById(R.id.un_et).setPadding(tenpx, 0, fiftypx, 0);
		rootView.findViewById(R.id.pass_et).setPadding(tenpx, 0, fiftypx, 0);
		rootView.findViewById(R.id.pass_confirm_et).setPadding(tenpx, 0,
				fiftypx, 0);
		rootView.findViewById(R.id.email_et).setPadding(tenpx, 0, fiftypx, 0);
		SpannableString str = new SpannableString(
				getString(R.string.i_agree));
		// Characters from index 10 to the end of the agreement string become a link that opens the
		// terms dialog; the string needs at least 10 characters or setSpan throws.
		str.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				new TermsAndConditionsDialog().show(
						getChildFragmentManager(), "DIALOOOOG");
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// The clickable span turns off its own underline; the UnderlineSpan on the same
				// range sets an underline separately.
				ds.setUnderlineText(false);
			}
		}, 10, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Grey colour and underline cover the link range; the movement method set below makes the
		// span respond to taps, and the transparent highlight hides the press colour.
		str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text)), 10,str.length(), 0);
		str.setSpan(new UnderlineSpan(),  10,str.length(), 0);
		((TextView)rootView.findViewById(R.id.terms)).setText(str);
		((TextView)rootView.findViewById(R.id.terms)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)rootView.findViewById(R.id.terms)).setHighlightColor(Color.TRANSPARENT);
		((TextView) rootView.findViewById(R.id.un_et))
				.setText(userNameString);

		((TextView) rootView.findViewById(R.id.email_et)).setText(emailString);
		unET = (TextView) rootView.findViewById(R.id.un_et);
		emailET = (TextView) rootView.findViewById(R.id.email_et);
		// The stored strings fill the fields here, so values given through the setters before the
		// view existed are shown.
		unET.setText(userNameString);
		emailET.setText(emailString);
		// The typeface is captured before the input type changes and applied again after, so both
		// fields keep the font from the layout.
		Typeface typeface = unET.getTypeface();
		// Both fields, the username included, use the web email address variation.
		unET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		emailET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		unET.setTypeface(typeface);
		emailET.setTypeface(typeface);

		return rootView;
	}

	public String getUserName() {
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

	public boolean isValidEmail() {
		String email = ((TextView) rootView.findViewById(R.id.email_et))
				.getText().toString();
		// Empty text fails first; otherwise the whole text must match Patterns.EMAIL_ADDRESS.
		return !TextUtils.isEmpty(email)
				&& android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public boolean didntagree() {
		// True when the agreement box is unchecked.
		return !((CheckBox) rootView.findViewById(R.id.skip_intro_cb))
				.isChecked();
	}

	public void setEmailString(String str) {
		// Kept for onCreateView while the view does not exist yet; otherwise the field is updated
		// at once.
		emailString = str;
		if (rootView != null)
			((TextView) rootView.findViewById(R.id.email_et))
					.setText(emailString);
	}

	public void setUserName(String str) {
		userNameString = str;
		if (rootView != null)
			((TextView) rootView.findViewById(R.id.un_et))
					.setText(userNameString);
	}

	public void focus(int id){
		// Requires the view to be created and id to exist in this layout.
		rootView.findViewById(id).requestFocus();
	}
}
