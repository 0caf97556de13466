/*
 * Shows a spinning indeterminate loading indicator in a title-less dialog until the host dismisses
 * it.
 */
package com.priritia.ccg.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.priritia.ccg.R;
import com.victor.loading.rotate.RotateLoading;

public class UndeterminedProgressDialog extends DialogFragment {



    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_progress_undetermined, null);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans)));

        RotateLoading rotateLoading = rootView.findViewById(R.id.rotateloading);
        // Started at creation and never stopped here, so it spins for as long as the view exists.
        rotateLoading.start();

        return rootView;
    }

    @Override
    public void dismiss() {
        try{
           super.dismiss();
        }catch (Exception d){

        }
    }
}
