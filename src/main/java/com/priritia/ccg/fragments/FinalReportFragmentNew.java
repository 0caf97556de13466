/*
 * Shows the final course report. onCreateView builds a ListView with a header (avatar, spinner,
 * donut and score texts) and a footer, starts the spinner and calls checkReport. checkReport posts
 * the saved token, and its callback fills the header from the first "result_exer_all" entry and
 * lists every "result_exer" entry through ReportAdaperLinear. The score itself is summed from the
 * local exercisesDatabase entries, not taken from the response. The callback then swaps the
 * spinner for the donut and wires the share button, whose handler later reads the myScore field
 * set in that same callback.
 */
package com.priritia.ccg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.ReportAdaperLinear;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.interfaces.MyActionListener;
import com.priritia.ccg.wrapper.ReportWrapper;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class FinalReportFragmentNew extends Fragment {

    private View mainView;
    private MyActionListener onActionListener;
    private ListView resultsGv;
    private View rootView;
    private View footerView;
    /**
     * Sum of the local exercise results, written in the report callback before the share button is
     * wired; the share handler reads it when tapped.
     */
    private int myScore;
    public static final String DISMIS = "DISMIS";

    public FinalReportFragmentNew() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_final_report_new, null);
        rootView = inflater.inflate(R.layout.final_rep_head, null);
        footerView = inflater.inflate(R.layout.final_rep_footer, null);
        // Header and footer are added here, before the adapter is set in the callback; on older
        // Android releases ListView accepted header views only before setAdapter.
        resultsGv = (ListView) mainView.findViewById(R.id.results_gv);
        resultsGv.addHeaderView(rootView);
        resultsGv.addFooterView(footerView);
        ((ImageView) rootView.findViewById(R.id.me_avatar)).setImageBitmap(PowerApp.getAvatar(getActivity()));
        // A tap forwards a null action, and does nothing if no listener has been set yet.
        mainView.findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onAction(null);
                }
            }
        });
        ((RotateLoading) rootView.findViewById(R.id.rotateloading)).start();
        checkReport();
        return mainView;
    }

    /**
     * The listener is read at click time, so it can be set before or after the view is created.
     */
    public void setOnActionListener(MyActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    private void checkReport() {

        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("token", PowerApp.get(getActivity(), "token")));
        nameValuePairs.add(new BasicNameValuePair("AppNum", "-1"));
        // Along with the callback, the loader gets ReportWrapper.class and the "result_exer" key;
        // afterCall receives the result, which the code below expects to be a Map from key to a
        // list of maps.
        PowerApp.loadJsonListFromServerOrBackup(
                getActivity(),
                "https://app.example/api/GetAppReport.php",
                nameValuePairs,
                "temp", ReportWrapper.class,
                new AfterLoadListener() {
                    @Override
                    public void afterCall(Object result) {
                        // On a null or non-Map result, the spinner keeps running and the list
                        // stays empty. Once the user has left the screen nothing is shown.
                        if (result == null || !(result instanceof Map) || getActivity() == null) {
                            return;
                        }
                        Map<String, ArrayList<Map>> allResultsMap = (Map<String, ArrayList<Map>>) result;
                        // Only the first entry of result_exer_all is used; it supplies the overall
                        // evaluation and advice shown in the header and share text.
                        Map totalEntry = allResultsMap.get("result_exer_all").get(0);
                        final ReportWrapper totalScore = new ReportWrapper();
                        totalScore.fromMap(totalEntry);

                        ArrayList<ReportWrapper> scoreList = new ArrayList<>();
                        // Each entry becomes one ReportWrapper, kept in response order, and these
                        // form the list rows.
                        for (Map map : allResultsMap.get("result_exer")) {
                            ReportWrapper reportWrapper = new ReportWrapper();
                            reportWrapper.fromMap(map);
                            scoreList.add(reportWrapper);
                        }
                        // Index 0 holds progress_5 and index 4 holds progress_1, so array order
                        // runs opposite to the resource numbering.
                        int[] greatPalCol = new int[5];
                        greatPalCol[4] = getActivity().getResources().getColor(R.color.progress_1);
                        greatPalCol[3] = getActivity().getResources().getColor(R.color.progress_2);
                        greatPalCol[2] = getActivity().getResources().getColor(R.color.progress_3);
                        greatPalCol[1] = getActivity().getResources().getColor(R.color.progress_4);
                        greatPalCol[0] = getActivity().getResources().getColor(R.color.progress_5);
                        myScore = 0;
                        int max = 0;
                        // Totals come from the local exercises: for example, results 7 and 5 with
                        // maxima 10 and 10 give myScore 12 and max 20.
                        for (exercisesDatabase ex : exercisesDatabase.getExercises()) {
                            myScore += ex.getResult();
                            max += ex.getMax();
                        }
                        // max is copied to a final local so the share listener can capture it. The
                        // percentage uses integer division: 12 * 100 / 20 = 60 and 1 * 100 / 3 =
                        // 33. Each stroke is 15 density-scaled pixels, so 30 px at density 2. The
                        // donut color index is (score / 20) % 3, so 60 gives 3 % 3 = 0 and 45
                        // gives 2.
                        final int finalMax = max;
                        // score as a percentage of the maximum reachable total
                        int score = myScore * 100 / max;
                        ((DonutProgress) rootView.findViewById(R.id.donut_progress)).setFinishedStrokeWidth(getResources().getDisplayMetrics().density * 15f);
                        ((DonutProgress) rootView.findViewById(R.id.donut_progress)).setUnfinishedStrokeWidth(getResources().getDisplayMetrics().density * 15f);
                        ((DonutProgress) rootView.findViewById(R.id.donut_progress)).setFinishedStrokeColor(greatPalCol[(score / 20) % 3]);
                        ((DonutProgress) rootView.findViewById(R.id.donut_progress)).setProgress(score);
                        // The name falls back to the username when fullName is empty, and it is
                        // HTML-escaped before Html.fromHtml so any markup in it shows as text. In
                        // the totals line, Integer.toHexString of an opaque color such as
                        // 0xFF336699 gives ff336699, and substring(2, 8) drops the alpha, leaving
                        // 336699. The score text color index is score * 5 / 101, which maps 0-100
                        // onto 0-4: 60 gives 300 / 101 = 2 and 100 gives 4.
                        String name = PowerApp.get(getActivity(), "fullName");
                        String username = PowerApp.get(getActivity(), "username");
                        ((TextView) rootView.findViewById(R.id.thx_tv)).setText(Html.fromHtml("شكراً : <font color=\"#5083d1\">" + TextUtils.htmlEncode(name.isEmpty() ? username : name) + getString(R.string.pale_color_close_tag)));
                        ((TextView) rootView.findViewById(R.id.total_tv)).setText(Html.fromHtml("<big><font color=\"#" + Integer.toHexString(greatPalCol[score / 20 % 3]).substring(2, 8) + "\">" + myScore + "</big>" + getString(R.string.pale_color_close_tag) + "<small> من </small><big><font color=\"#" + Integer.toHexString(greatPalCol[score / 20 % 3]).substring(2, 8) + "\">" + finalMax + "</big>" + getString(R.string.pale_color_close_tag)));
                        ((TextView) rootView.findViewById(R.id.total_eval)).setText(totalScore.getEvaluation());
                        ((TextView) rootView.findViewById(R.id.score_tv)).setTextColor(greatPalCol[score * 5 / 101]);
                        ((TextView) rootView.findViewById(R.id.advice_tv)).setText(totalScore.getAdvice());

                        // The adapter fills the list between the header and footer added earlier.
                        resultsGv.setAdapter(new ReportAdaperLinear(getActivity(), scoreList));

                        ((RotateLoading) rootView.findViewById(R.id.rotateloading)).stop();
                        // The spinner is stopped, faded out over one second, and only set to GONE
                        // in onAnimationEnd, so it leaves the header layout after the fade; the
                        // donut fades to full opacity over the same second.
                        ViewPropertyAnimator.animate(rootView.findViewById(R.id.rotateloading)).alpha(0).setDuration(1000).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                rootView.findViewById(R.id.rotateloading).setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                        ViewPropertyAnimator.animate(rootView.findViewById(R.id.donut_progress)).alpha(1f).setDuration(1000).start();

                        // The share button is wired only once a usable report has arrived.
                        mainView.findViewById(R.id.share_butt).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // fullName is read again at tap time, with the same username
                                // fallback; the text carries the evaluation, the name and myScore
                                // out of finalMax, and goes out as plain text through the system
                                // chooser.
                                String name = PowerApp.get(getActivity(), "fullName");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "(" + totalScore.getEvaluation() + ")\nهذه نتيجتي في دورات الإبداع الخليجي لـ د. سامر الكريم:\nحصل (" + (name.isEmpty() ? PowerApp.get(getActivity(), "username") : name) + ") على علامة (" + myScore + " من " + finalMax + ") وبتقييم (" + totalScore.getEvaluation() + ") \n======\nحمل مجاناً تطبيق دورات الإبداع الخليجي لـ د. سامر الكريم، وعزز خبراتك ومهاراتك في هذا العلم الهام.\nhttp://download.example/app");
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, "Share"));
                            }
                        });
                    }
                }, false, "result_exer", null
        );
    }
}
