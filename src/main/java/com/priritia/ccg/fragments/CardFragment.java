/*
 * Shows a view supplied from outside rather than one it inflates. setRootView must be called
 * before the fragment creates its view, otherwise onCreateView returns null. Visibility changes
 * call retainImage when shown and recycleImage when hidden.
 */
package com.priritia.ccg.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.priritia.ccg.R;
import com.priritia.ccg.interfaces.BitmapHolder;

public class CardFragment extends Fragment implements BitmapHolder {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns whatever setRootView stored, possibly null.
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            retainImage();
        } else {
            recycleImage();
        }
    }

    @Override
    public void retainImage() {
    }

    @Override
    public void recycleImage() {
        if (rootView != null) {
            // test_image is cast to ImageView, so that id must belong to an ImageView; a missing
            // view or empty image ends the method early.
            View imageView = rootView.findViewById(R.id.test_image);
            if (imageView != null) {
                Drawable drawable = ((ImageView) imageView).getDrawable();
                if (drawable != null) {
                    if (drawable instanceof BitmapDrawable) {
                    }
                }
            }
        }
    }

}
