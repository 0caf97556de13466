/*
 * Shows a bundled asset image in a zoomable, pannable view, sets the header title to our products,
 * and closes the screen when the footer is tapped.
 */
package com.priritia.ccg.activities;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.priritia.ccg.R;

public class OurProductsSimple extends SideBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_prod);
        SubsamplingScaleImageView subsamplingScaleImageView = findViewById(R.id.how_to_iv);
        subsamplingScaleImageView.setImage(ImageSource.asset("our_prod_lst.png"));
        subsamplingScaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        // Asks for scale 0 centered on the image's top-left; with center-crop as the minimum scale
        // type, the image still fills the view at its furthest zoom-out.
        subsamplingScaleImageView.setScaleAndCenter(0f, new PointF(0, 0));
        findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // title_tv is looked up in onPostCreate, after onCreate has set the content view.
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText(R.string.our_products);
    }
}
