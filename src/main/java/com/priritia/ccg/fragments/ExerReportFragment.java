/*
 * Builds an end-of-exercise report: one score row per group of the exercise, an overall total, a
 * progress donut and buttons that open answer views. setExerWrapper must be called first; it
 * stores the user's answers, looks up the exercise record and its name, and loads the exercise's
 * groups. onCreateView then reads all of these to sum results per group and to decide which
 * buttons to show. Clicks on the three buttons go through the fragment's own onClick, which either
 * finishes the activity or starts the PDF reader or the answers activity.
 */
package com.priritia.ccg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.activities.BookReader2;
import com.priritia.ccg.activities.ReposCCGActivity;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;

public class ExerReportFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    ArrayList<ExerWrapper> exerWrapper;
    private String exerName = "";
    private String exerId;
    private String myResult;
    private String totalRES;
    private BookExercisesWrapper exerWithId;
    private Fragment detailedResultFragment;
    private ArrayList<ExerWrapper> groups = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exer_report, container, false);
        // Guards against onCreateView running without answers, so the loops and size checks below
        // work on an empty list.
        if (exerWrapper == null)
            exerWrapper = new ArrayList<>();

        ImageView meAvatar = (ImageView) rootView.findViewById(R.id.me_avatar);
        meAvatar.setImageBitmap(PowerApp.getAvatar(getActivity()));

        rootView.findViewById(R.id.show_answers_btn).setOnClickListener(this);
        rootView.findViewById(R.id.show_answers_correct).setOnClickListener(this);
        rootView.findViewById(R.id.footer).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.letmamek)).setText("لإتمامك حل " + exerName);
        String fname = PowerApp.get(getActivity(), "fullName");
        String uname = PowerApp.get(getActivity(), "username");
        // Falls back to the username when the stored full name is empty.
        if (fname.isEmpty())
            fname = uname;
        ((TextView) rootView.findViewById(R.id.thx_tv)).setText(Html.fromHtml("شكراً : " + "<font color=\"#5083d1\">" + fname + getString(R.string.pale_color_close_tag)));


        float chapterTot = 0f;
        float allTot = 0f, alltotal = 0f;
        float chapterMax = 0f, groudTotal = 0f;
        int j;

        // For each group, the results of every answer with the same group number are summed; for
        // example, answers scoring 3 and 4 in group "2" give chapterTot 7, shown against that
        // group's getTotal of, say, 10. The sums also add into allTot and alltotal for the overall
        // line.
        for (ExerWrapper exer : groups) {

            chapterTot = 0f;

            for (j = 0; j < exerWrapper.size(); j++)
                if (exer.getGroup_no().equals(exerWrapper.get(j).getGroup_no()))
                    chapterTot += exerWrapper.get(j).getUserResult();

            // After the loop, groudTotal and chapterMax keep the last group's values, which the
            // donut below uses.
            groudTotal = chapterTot;

            chapterMax = exer.getTotal();

            allTot += chapterTot;
            alltotal += chapterMax;

            View sortingItem = View.inflate(getActivity(), R.layout.shity_report_item, null);

            TextView groupTitle = (TextView) sortingItem.findViewById(R.id.item_group_title);
            groupTitle.setText(exer.getName());


            TextView myScoreTv = ((TextView) sortingItem.findViewById(R.id.myscore_tv));
            // Scores are cast to int, so a result of 7.5 is shown as 7.
            myScoreTv.setText(Html.fromHtml("<big>" + "<font color=\"#EB854C\">" + (int) groudTotal + "</big>" + getString(R.string.pale_color_close_tag) + "<small> " + "من " + "</small>"
                    + "<big>" + "<font color=\"#EB854C\">" + (int) chapterMax + "</big>" + getString(R.string.pale_color_close_tag)));

            // Each row is appended to rep_list, so rows appear in the order getGroupsForExercise
            // returned the groups.
            LinearLayout repList = (LinearLayout) rootView.findViewById(R.id.rep_list);
            repList.addView(sortingItem);

        }


        // count unanswered questions
        int unanswered = 0;
        // An answer counts as unanswered when its user answer is QuestionAnswers.none.
        for (j = 0; j < exerWrapper.size(); j++)
            if (exerWrapper.get(j).getUserAnswer() == QuestionAnswers.none)
                unanswered++;
        ((TextView) rootView.findViewById(R.id.total_tv)).setText(Html.fromHtml("المجموع العام الذي حصلت عليه" + "<br/>" + "<big>" + "<font color=\"#EB854C\">" + ((int) allTot) + "</big>" + getString(R.string.pale_color_close_tag) + "<small> من </small>" + "<big>" + "<font color=\"#EB854C\">" + ((int) alltotal) + "</big>" + getString(R.string.pale_color_close_tag)));

        DonutProgress progress = (DonutProgress) rootView.findViewById(R.id.donut_progress);
        // With the last group at 7 of 10 this sets 70; the float result is truncated to an int.
        progress.setProgress((int) (groudTotal * 100f / chapterMax));

        // The correct-answers button appears only when the exercise record was found and reports
        // that it has correct answers.
        if (exerWithId!=null&&exerWithId.hasCorrectAnswers())
            rootView.findViewById(R.id.show_answers_correct).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.show_answers_correct).setVisibility(View.GONE);

        // The show-answers button is hidden when there are no answers or when none of them was
        // answered; otherwise it keeps its layout visibility.
        if (exerWrapper != null && exerWrapper.size() == 0)
            rootView.findViewById(R.id.show_answers_btn).setVisibility(View.GONE);
        else if (unanswered == exerWrapper.size())
            rootView.findViewById(R.id.show_answers_btn).setVisibility(View.GONE);


        return rootView;
    }

    public void setExerWrapper(ArrayList<ExerWrapper> exerWrapper, String exerId) {
        this.exerWrapper = exerWrapper;
        // If the lookup or toString throws, the exception is swallowed and exerName keeps its
        // earlier value, which starts as an empty string.
        try {
            exerWithId = BookExercisesWrapper.getExerWithId(exerId);
            exerName = exerWithId.toString();
        } catch (Exception e) {

        }
        this.exerId = exerId;
        groups = ExerWrapper.getGroupsForExercise(exerId);
    }

    @Override
    public void onClick(View v) {
        // The footer closes the hosting activity; the correct-answers button opens the exercise's
        // correct-answer PDF in BookReader2 with a path built from the exercise id; any other
        // click, here the show-answers button, opens ReposCCGActivity for this exercise id.
        if (v.getId() == R.id.footer) {
            getActivity().finish();

        } else if (v.getId() == R.id.show_answers_correct){

            Intent intent = new Intent(getContext(), BookReader2.class);
            intent.putExtra("book_url", exerWithId.getCorrectAnsPdf());
            intent.putExtra("book_title", exerWithId.toString());
            intent.putExtra("book_path", "/trkde_rep_" + exerWithId.getExerId());
            getContext().startActivity(intent);

        } else {
            Intent intent = new Intent(getContext(), ReposCCGActivity.class);
            intent.putExtra("xrid", exerId);
            getContext().startActivity(intent);
        }
    }

    /**
     * Returns true when no detailed result fragment is held; otherwise it simulates a footer tap,
     * which finishes the activity, and returns false.
     */
    public boolean willRemoveWithBack() {
        if (detailedResultFragment == null) {
            return true;
        } else {
            rootView.findViewById(R.id.footer).performClick();
            return false;
        }
    }

    public void setMyResult(String myResult) {
        this.myResult = myResult;
    }

    public void setTotal(String totalRES) {
        this.totalRES = totalRES;
    }
}
