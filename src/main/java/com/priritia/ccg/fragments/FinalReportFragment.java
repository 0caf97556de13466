/*
 * Shows the user's overall report. A spinner runs while checkReport asks PowerApp to load report
 * rows from the server or from a backup, and the callback then fills a donut, score and evaluation
 * texts, a grid of per-exercise rows and a share button. The evaluation and advice come from the
 * loaded data, while the score and maximum are summed from the local exercise records. The footer
 * notifies an optional listener with a null argument.
 */
package com.priritia.ccg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.ReportAdaper;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.interfaces.MyActionListener;
import com.priritia.ccg.views.draggable_listview.CoolDragAndDropGridView;
import com.priritia.ccg.wrapper.ReportWrapper;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class FinalReportFragment extends Fragment {


    private View rootView;
    private CoolDragAndDropGridView resultsGv;
    private MyActionListener onActionListener;
    private int myScore;
    public static final String DISMIS = "DISMIS";

    public FinalReportFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_final_report, null);
        resultsGv = (CoolDragAndDropGridView) rootView.findViewById(R.id.results_gv);
        rootView.findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the footer tap is ignored.
                if (onActionListener != null) {
                    onActionListener.onAction(null);
                }
            }
        });

        ((RotateLoading) rootView.findViewById(R.id.rotateloading)).start();

        checkReport();
        return rootView;
    }


    public void setOnActionListener(MyActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }


    private void checkReport() {
        // The request carries the stored token and an AppNum of "-1".
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", PowerApp.get(getActivity(), "token")));
        params.add(new BasicNameValuePair("AppNum", "-1"));
        PowerApp.loadJsonListFromServerOrBackup(getActivity(), "https://server.example/projects/app/api/GetAppReport.php", params, "temp", ReportWrapper.class, new AfterLoadListener() {
            @Override
            public void afterCall(Object results) {

                // Expects "result_exer_all", whose first entry holds the overall evaluation and
                // advice, and "result_exer" with one row per exercise.
                // Nothing is shown once the user has left the screen (no activity).
                if (results != null && results instanceof Map && getActivity() != null) {

                    // read result and get object
                    Map<String, Object> resMaps = (Map<String, Object>) results;
                    ArrayList<Map<String, Object>> resultMaps = (ArrayList<Map<String, Object>>) resMaps.get("result_exer_all");
                    Map<String, Object> entry = resultMaps.get(0);
                    final ReportWrapper totalScore = new ReportWrapper();
                    totalScore.fromMap(entry);
                    ArrayList<Map<String, Object>> res = (ArrayList<Map<String, Object>>) resMaps.get("result_exer");
                    ArrayList<ReportWrapper> reports = new ArrayList<>();
                    // Each row becomes a ReportWrapper in list order, and the grid adapter shows
                    // them in that order.
                    for (Map<String, Object> m : res) {
                        ReportWrapper report = new ReportWrapper();
                        report.fromMap(m);
                        reports.add(report);
                    }


                    // The colors run from progress_5 at index 0 to progress_1 at index 4, and the
                    // indexes below choose a band from the percentage.
                    int[] colors = new int[5];
                    colors[0] = (getActivity().getResources().getColor(R.color.progress_5));
                    colors[1] = (getActivity().getResources().getColor(R.color.progress_4));
                    colors[2] = (getActivity().getResources().getColor(R.color.progress_3));
                    colors[3] = (getActivity().getResources().getColor(R.color.progress_2));
                    colors[4] = (getActivity().getResources().getColor(R.color.progress_1));
                    int max = 0;
                    myScore = 0;
                    // The running maximum is truncated to an int after each exercise's maximum is
                    // added.
                    for (exercisesDatabase exer : exercisesDatabase.getExercises()) {
                        myScore += exer.getResult();
                        max = (int) (max + exer.getMax());
                    }
                    // finalMax is a final copy because the share listener captures it; myScore is
                    // a field, so its value is read when share is tapped.
                    final int finalMax = max;

                    // Integer math: a score of 37 out of 50 gives 3700 / 50 = 74.
                    int percentage= (myScore*100/max);
                    DonutProgress progress = (((DonutProgress) rootView.findViewById(R.id.donut_progress)));
                    // The donut color takes one band per 20 points, so 74 / 20 = 3 gives
                    // colors[3], progress_2. The score text uses percentage*5/101, so 74 also
                    // gives 370 / 101 = 3, and it shows the maximum, a backslash and then the
                    // score, as in 50\37.
                    progress.setFinishedStrokeColor(colors[(percentage/20)%5]);
                    progress.setProgress(percentage);
                    ((TextView) rootView.findViewById(R.id.score_tv)).setText(finalMax + "\\" + myScore);
                    ((TextView) rootView.findViewById(R.id.total_eval)).setText(totalScore.getEvaluation());
                    ((TextView) rootView.findViewById(R.id.score_tv)).setTextColor(colors[percentage*5/101]);
                    ((TextView) rootView.findViewById(R.id.advice_tv)).setText(totalScore.getAdvice());

                    // The grid shows one cell per loaded report row.
                    resultsGv.setAdapter(new ReportAdaper(getActivity(), reports));

                    ((RotateLoading) rootView.findViewById(R.id.rotateloading)).stop();

                    // The spinner is stopped and faded out over one second while the donut fades
                    // in over the same time.
                    ViewPropertyAnimator.animate(rootView.findViewById(R.id.rotateloading)).alpha(0).setDuration(1000).start();
                    ViewPropertyAnimator.animate(rootView.findViewById(R.id.donut_progress)).alpha(1).setDuration(1000).start();
                    // The share listener is attached only once data has loaded; it sends
                    // score/max, the evaluation and the advice as plain text through the system
                    // chooser.
                    rootView.findViewById(R.id.share_butt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_string) + "\n" + getString(R.string.my_res_is) + myScore + "/" + finalMax + "\n" + totalScore.getEvaluation() + "\n" + totalScore.getAdvice());
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Share"));

                        }
                    });
                }

            }
        }, false, "result_exer", null);
    }


}
