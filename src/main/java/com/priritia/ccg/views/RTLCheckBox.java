/*
 * A compound widget that puts a CheckBox at the right edge and a title text to its left.
 * Attributes from the rtl_cb styleable set the box's drawable and width and the title's text,
 * size, colour and typeface, and buildLayout creates both children from them. A click anywhere on
 * the widget toggles the box. Each check change, whether from a click or from setChecked, goes to
 * the MyActionListener as the new checked state. A key string can be stored with the widget, and
 * isCheckedString reports the state as "1" or "0".
 */
package com.priritia.ccg.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.priritia.ccg.R;
import com.priritia.ccg.interfaces.MyActionListener;

public class RTLCheckBox extends RelativeLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {


    private final int cbDrawbleSize;
    private final int cbDrawble;
    private final int cbtextColor;
    private final String mText;
    private final int mTextSize;
    private CheckBox mCheckkBox;
    private TextView mTitile;
    private final int mTypeFace;
    private MyActionListener onCheck;
    String key;

    public RTLCheckBox(Context context) {
        this(context, null);
    }

    public RTLCheckBox(Context context, AttributeSet attrs) {

        super(context, attrs);
        setGravity(Gravity.RIGHT);
        // The indices read below are the attribute positions in R.styleable.rtl_cb: 0
        // drawable, 1 box width, 2 text colour, 3 text, 4 text size, 5 typeface.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.rtl_cb);

        // Width of the box in pixels; the box's height is derived from it in buildLayout.
        cbDrawbleSize = a.getDimensionPixelSize(R.styleable.rtl_cb_cb_size, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Title size in pixels, defaulting to the text_10 dimension.
        mTextSize = a.getDimensionPixelSize(R.styleable.rtl_cb_cb_title_size, (int) getResources().getDimension(R.dimen.text_10));
        cbDrawble = a.getResourceId(R.styleable.rtl_cb_cb_drawable, R.drawable.checbox_bg);
        cbtextColor = a.getColor(R.styleable.rtl_cb_cb_text_color, Color.BLACK);
        mText = a.getString(R.styleable.rtl_cb_cb_title);
        // Only NORMAL is told apart from other values when the title is styled.
        mTypeFace = a.getInt(R.styleable.rtl_cb_cb_typeface, Typeface.NORMAL);
        buildLayout();
    }

    private void buildLayout() {

        mCheckkBox = new CheckBox(getContext());
        mTitile = new TextView(getContext());
        // The drawable's intrinsic size is read only for its aspect ratio: a 40×30 drawable with
        // cb_size 60 gives a 60×45 box, with integer division rounding down.
        int w = getResources().getDrawable(cbDrawble).getIntrinsicWidth();
        int h = getResources().getDrawable(cbDrawble).getIntrinsicHeight();


        // height keeps the drawable's aspect ratio for the configured width
        LayoutParams cbParam = new LayoutParams(cbDrawbleSize, h * cbDrawbleSize / w);
        cbParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cbParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCheckkBox.setBackgroundResource(cbDrawble);

        mCheckkBox.setLayoutParams(cbParam);
        // The checkbox needs an id before the title's LEFT_OF rule can refer to it; each box gets
        // its own, so their saved states stay apart.
        mCheckkBox.setId(ViewCompat.generateViewId());
        LayoutParams tvParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvParams.addRule(RelativeLayout.LEFT_OF, mCheckkBox.getId());
        tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvParams.rightMargin = 10;
        // The click listener sits on the whole layout, so tapping the title also toggles the box.
        setOnClickListener(this);
        mTitile.setLayoutParams(tvParams);
        addView(mTitile);
        addView(mCheckkBox);

        // Any typeface value other than NORMAL, for example bold, gives the title a monospace
        // face.
        if (mTypeFace == Typeface.NORMAL) {
            mTitile.setTypeface(null, Typeface.NORMAL);
        } else {
            mTitile.setTypeface(Typeface.MONOSPACE);
        }
        mTitile.setTextColor(cbtextColor);
        mTitile.setText(mText);
        // The size is already in pixels, so it is applied as PX rather than being scaled again as
        // sp.
        mTitile.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mCheckkBox.setOnCheckedChangeListener(this);

    }

    public void setChecked(boolean cheched) {
        mCheckkBox.setChecked(cheched);
    }

    public boolean isChecked() {
        return mCheckkBox.isChecked();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener receives the new checked state.
        if (onCheck != null) {
            onCheck.onAction(isChecked);
        }


    }

    @Override
    public void onClick(View v) {
        // toggle fires onCheckedChanged, so clicks reach the listener through that callback.
        mCheckkBox.toggle();


    }

    public void setText(String text) {
        // Only the text passed in stays shown, since it is set right after.
        mTitile.setText(mText);

        mTitile.setText(text);
    }


    public String getKey() {
        return key;
    }

    public void setOnCheck(MyActionListener onCheck) {
        this.onCheck = onCheck;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String isCheckedString() {
        return isChecked() ? "1" : "0";
    }
}
