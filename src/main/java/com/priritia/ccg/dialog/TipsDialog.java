/*
 * Shows a single help image from the app's assets in a pannable, zoomable image view inside a
 * title-less transparent dialog, with a close button that dismisses it.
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

public class TipsDialog extends DialogFragment {


    private OnActionListener onButtonClicked;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      {

        // Inflating with a null parent means layout parameters on the layout's root element are
        // not applied.
        rootView = inflater.inflate(R.layout.dialog_tips, null);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SubsamplingScaleImageView imageView = rootView.findViewById(R.id.how_to_iv);
        imageView.setImage(ImageSource.asset("how_to.png"));

        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        // Scale 0 is below the minimum, so the view uses its smallest scale, which center crop
        // sets so the image covers the view, with the centre point at the image's top-left corner.
        imageView.setScaleAndCenter(0f, new PointF(0, 0));

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsDialog.this.dismiss();
            }
        });

        return rootView;
    }
    }

}
