/*
 * Displays a zoomable image loaded from an asset file, in a dialog with no title and a close
 * button. The asset path must be set with setInstructionsFileName before the view is created,
 * because onCreateView reads it once to load the image.
 */
package com.priritia.ccg.dialog;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;

/**
 * Dialog that shows a zoomable instructions image from the assets.
 */
public class CardInstructions extends DialogFragment {
    private View rootView;
    private OnActionListener onButtonClicked;
    private String instructionsFileName = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_tips, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SubsamplingScaleImageView img = (SubsamplingScaleImageView) rootView.findViewById(R.id.how_to_iv);
        // ImageSource.asset resolves the name relative to the app's assets folder.
        img.setImage(ImageSource.asset(instructionsFileName));
        img.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        // A scale of 0 is below any allowed value, so the view clamps it up to the CENTER_CROP
        // minimum set just above. The image therefore starts filled at its smallest zoom.
        img.setScaleAndCenter(0f, new PointF(0, 0));

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               CardInstructions.this.dismiss();
            }
        });
        return rootView;
    }


    public void setInstructionsFileName(String instructionsFileName) {
        this.instructionsFileName = instructionsFileName;
    }

    public String getInstructionsFileName() {
        return this.instructionsFileName;
    }
}
