/*
 * Shows an exercise result as a list whose header holds the avatar, the name, the score out of
 * max, a progress donut, an evaluation and advice, and whose footer offers details and sharing.
 * setExerID must supply the exercise ID and score before onCreateView. onCreateView builds the
 * list adapter from that exercise's questions, then calls checkReport to fill the header and pick
 * the score band. Unless setNeedSync(false) was called, checkReport also saves the score through
 * PowerApp. Footer taps and the details button report DISMIS or SHOW_DET to the listener given to
 * setOnActionListener.
 */
package com.priritia.ccg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.ReAdaperLinear;
import com.priritia.ccg.database.QuestionResultWrapper;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.interfaces.MyActionListener;

import java.util.ArrayList;

public class ResultFragmentNew extends Fragment {
    private View rootView, mainView;
    private ReAdaperLinear adapter;
    private String advice, evaluation;
    private String exerID;
    private int max;
    /**
     * Score set by setExerID; it must be non-null before onCreateView, since checkReport unboxes
     * it for display and band matching.
     */
    private Double myScore;
    private MyActionListener onActionListener;
    /**
     * Action strings sent to the MyActionListener; listeners should compare with these constants.
     */
    public static final String DISMIS = "DISMIS",
            SHOW_DET = "SHOW_DEt";

    /**
     * Set by removeDetButton so checkReport hides the details button even when the call came
     * before the view existed.
     */
    private boolean disabledDetails = false;

    /**
     * When true, each checkReport run, that is each view creation, saves the score through
     * PowerApp.saveExerciseScore.
     */
    private boolean needSync = true;
    private ListView resultsGv;
    private View footerView;
    private exercisesDatabase theExer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_result_new, null);
        rootView = inflater.inflate(R.layout.result_head, null);
        footerView = inflater.inflate(R.layout.result_footer, null);
        resultsGv = mainView.findViewById(R.id.results_gv);
        // Header and footer are added before checkReport calls setAdapter, which ListView requires
        // on older platform releases.
        resultsGv.addHeaderView(rootView);
        resultsGv.addFooterView(footerView);
        // The adapter gets the score plus the questions and the minimum and maximum marks for
        // exerID, so exerID must already be set.
        adapter = new ReAdaperLinear(getActivity(), myScore,
                QuestionResultWrapper.getQuestionForExercise(exerID),
                QuestionResultWrapper.getMinMark(exerID),
                QuestionResultWrapper.getMaxMark(exerID));

        ((ImageView) rootView.findViewById(R.id.me_avatar)).setImageBitmap(PowerApp.getAvatar(getActivity()));

        mainView.findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    if (onActionListener != null) {
                        // The footer area requests details while the details button is visible and
                        // dismisses once it is hidden.
                        if (footerView.findViewById(R.id.show_res_details_btn).getVisibility() == View.VISIBLE) {
                            onActionListener.onAction(SHOW_DET);
                        } else {
                            onActionListener.onAction(DISMIS);
                        }
                    }
                }
            }
        });
        checkReport();
        return mainView;
    }


    /**
     * Fills the header from the exercise whose ID equals exerID; theExer is used without a check,
     * so exerID must match one returned by exercisesDatabase.getExercises.
     */
    private void checkReport() {
        double progerss = 0;
        ArrayList<exercisesDatabase> allExer = exercisesDatabase.getExercises();
        for (exercisesDatabase exer : allExer) {
            if (exer.getId().equals(exerID)) {
                theExer = exer;
                // The int cast truncates progress for the donut, so 66.9 shows as 66.
                progerss = exer.getProgress();
                break;
            }
        }

        String titleText = "";
        // The title is a fixed prefix followed by the exercise's toString.
        titleText += "لإتمامك حل ";
        titleText += theExer.toString();
        ((TextView) rootView.findViewById(R.id.letmamek)).setText(titleText);
        ((TextView) rootView.findViewById(R.id.exer_name)).setText(theExer.toString());
        ((DonutProgress) rootView.findViewById(R.id.donut_progress)).setProgress((int) progerss);

        footerView.findViewById(R.id.show_res_details_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onAction(SHOW_DET);
                }
            }
        });
        // The thank-you line uses fullName and falls back to username when fullName is empty. The
        // total line below shows myScore truncated by intValue, so 7.8 against a max of 10 reads 7
        // and 10.
        String fullName = PowerApp.get(getActivity(), "fullName");
        String username = PowerApp.get(getActivity(), "username");

        ((TextView) rootView.findViewById(R.id.thx_tv)).setText(Html.fromHtml("شكراً : <font color=\"#5083d1\">" + (fullName.isEmpty() ? username : fullName) + getString(R.string.pale_color_close_tag)));

        ((TextView) rootView.findViewById(R.id.total_tv))
                .setText(Html.fromHtml("<big><font color=\"#EB854C\">" + myScore.intValue() + "</big>" + getString(R.string.pale_color_close_tag) + "<small> من </small>" + "<big><font color=\"#EB854C\">" + max + "</big>" + getString(R.string.pale_color_close_tag)));

        // The donut's finished colour comes from the adapter's colour for the exercise's stored
        // result; both stroke widths are 15 dp in pixels, e.g. 30 at density 2.0.
        resultsGv.setAdapter(adapter);

        ((DonutProgress) rootView.findViewById(R.id.donut_progress))
                .setFinishedStrokeColor(adapter.getColorForRes(theExer.getResult()));

        ((DonutProgress) rootView.findViewById(R.id.donut_progress))
                .setFinishedStrokeWidth(getResources().getDisplayMetrics().density * 15);

        ((DonutProgress) rootView.findViewById(R.id.donut_progress))
                .setUnfinishedStrokeWidth(getResources().getDisplayMetrics().density * 15);

        resultsGv.setAdapter(adapter);

        // Takes the first wrapper whose inclusive range mark1 to mark2 contains the score. With
        // bands 0–4 and 5–10 and a score of 7, the second band's advice and toString fill the
        // header; evaluation also feeds the share text.
        ArrayList<QuestionResultWrapper> wrappers = QuestionResultWrapper.getQuestionForExercise(exerID);
        for (int i = 0; i < wrappers.size(); i++) {
            if (myScore >= NullableDouble.getDouble(wrappers.get(i).getMark1())) {
                if (myScore <= NullableDouble.getDouble(wrappers.get(i).getMark2())) {
                    advice = wrappers.get(i).getAdvice();
                    evaluation = wrappers.get(i).toString();
                    ((TextView) rootView.findViewById(R.id.total_eval)).setText(evaluation);
                    ((TextView) rootView.findViewById(R.id.advice_tv)).setText(advice);


                    break;
                }
            }
        }

        if (needSync) {
            PowerApp.saveExerciseScore(exerID, myScore);
        }

        // Both share buttons send the same plain-text message through a system chooser.
        rootView.findViewById(R.id.share_butt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getShareString());
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

        footerView.findViewById(R.id.share_det).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getShareString());
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });
        // Applies a removeDetButton call made before the view existed.
        if (disabledDetails) {
            footerView.findViewById(R.id.show_res_details_btn).setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    public void setOnActionListener(MyActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Must be called before the view is created; onCreateView, checkReport and getShareString read
     * these values.
     */
    public void setExerID(String exerID, Double myResult, int max) {
        this.exerID = exerID;
        this.myScore = myResult;
        this.max = max;
    }

    /**
     * Hides the button now if the view exists, and records the choice so later view builds hide it
     * too.
     */
    public void removeDetButton() {
        if (rootView != null) {
            footerView.findViewById(R.id.show_res_details_btn).setVisibility(View.GONE);
        }
        disabledDetails = true;
    }

    /**
     * Reads theExer and evaluation set by checkReport, so it needs the view to have been built.
     * The name falls back to username as in the header, the score is truncated with intValue, and
     * fixed app text follows.
     */
    private String getShareString() {
        String moduleName = theExer.toString();
        String fullName = PowerApp.get(getActivity(), "fullName");
        String res = "" + myScore.intValue();

        String message =
                "(" + evaluation + ")" + "\n" +
                        "هذه نتيجتي في (" + moduleName + ")" + " من دورات الإبداع الخليجي لـ د. سامي النجار:\n" +
                        "حصل (" + (fullName.isEmpty() ? PowerApp.get(getActivity(), "username") : fullName) + ") على علامة (" + res + " من " + max + ")" + " وبتقييم (" + evaluation + ") \n" +
                        "في (" + moduleName + ")" + "\n======\n" +
                        "حمل مجاناً تطبيق دورات الإبداع الخليجي لـ د. سامي النجار، وعزز خبراتك ومهاراتك في هذا العلم الهام.\n" +
                        "http://link.example/app";
        return message;
    }

    /**
     * Call before the view is created to stop checkReport from saving the score.
     */
    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }
}
