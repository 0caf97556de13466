/*
 * Shows a title-less dialog on a transparent window whose SuccessTickView plays its tick animation
 * as soon as the view exists.
 */
package com.priritia.ccg.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.priritia.ccg.R;
import com.priritia.ccg.views.SuccessTickView;

public class SuccessDialog extends DialogFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_success, container);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return rootView;
    }

    /**
     * Runs after onCreateView returns; the view passed in is rootView, so the tick view at R.id.sm
     * is found in it and started once per view creation.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SuccessTickView)rootView.findViewById(R.id.sm)).startTickAnim();
    }
}
