/*
 * Start screen for one exercise. Its button opens HorizontalTestPlayActivity with the exercise ID
 * and the type looked up by PowerApp.getExerType, then finishes the host activity. setExerId must
 * run before the button is tapped, because the ID is read at tap time.
 */
package com.priritia.ccg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.activities.HorizontalTestPlayActivity;

public class StartExerciseFragment extends Fragment {

    private View rootView;
    private String exerId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_start_exercise, null);

        rootView.findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent testIntent = new Intent(getActivity(), HorizontalTestPlayActivity.class);
                testIntent.putExtra("exerID", exerId);
                testIntent.putExtra("exrtyp", PowerApp.getExerType(exerId));
                startActivity(testIntent);
                // Because the host is finished, Back from the test does not return to this start
                // screen.
                getActivity().finish();
            }
        });

        ViewGroup.LayoutParams params = rootView.findViewById(R.id.tarek_iv).getLayoutParams();
        // Makes the image a square 40% of the screen width: a 1080 px wide screen gives 432 px for
        // both sides.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels / 2.5);
        params.height = (int) (getResources().getDisplayMetrics().widthPixels / 2.5);
        rootView.findViewById(R.id.tarek_iv).setLayoutParams(params);
        return rootView;
    }

    public void setExerId(String id) {
        exerId = id;
    }
}
