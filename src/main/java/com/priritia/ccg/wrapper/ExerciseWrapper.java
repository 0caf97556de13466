/*
 * Describes one exercise for display through its id, progress, date, name and needBuy values, and
 * carries the static step that stores an exercise's downloaded data. saveExercise turns raw lists
 * of maps into settings, question and result wrappers and inserts each list under the exercise id.
 * isDownloaded later checks for stored questions under that same id.
 */
package com.priritia.ccg.wrapper;

import com.priritia.ccg.database.QuestionResultWrapper;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.database.SettingsWrapper;

import java.util.ArrayList;
import java.util.Map;

public class ExerciseWrapper {
    /**
     * The constructor overwrites this default.
     */
    public String id = "1";
    private int progress;
    private String date;
    private String name;
    public boolean needBuy;



    public ExerciseWrapper(String id,int progress, String date, String name, boolean needBuy) {
        this.id = id;
        this.progress = progress;
        this.date = date;
        this.name = name;
        this.needBuy = needBuy;
    }



    public int getProgress() {
        return progress;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Each list element must be a Map, or the cast throws ClassCastException; a null list yields
     * an empty wrapper list, and insert is still called with it for that id.
     */
    public static void saveExercise(ArrayList listSettings, ArrayList listQuestions, ArrayList listResults, String id) {
        ArrayList<SettingsWrapper> listSettingsWrappers = new ArrayList<>();
        if (listSettings != null) {
            for (Object entry : listSettings.toArray()) {
                Map map = (Map) entry;
                SettingsWrapper settingsWrapper = new SettingsWrapper();
                settingsWrapper.fromMap(map);
                listSettingsWrappers.add(settingsWrapper);
            }
        }

        ArrayList<QuestionWrapper> listQuestionsWrappers = new ArrayList<>();
        if (listQuestions != null) {
            for (Object entry : listQuestions.toArray()) {
                Map map = (Map) entry;
                QuestionWrapper questionWrapper = new QuestionWrapper();
                questionWrapper.fromMap(map);
                listQuestionsWrappers.add(questionWrapper);
            }
        }

        ArrayList<QuestionResultWrapper> listQuestionResultWrappers = new ArrayList<>();
        if (listResults != null) {
            for (Object entry : listResults.toArray()) {
                Map map = (Map) entry;
                QuestionResultWrapper questionResultWrapper = new QuestionResultWrapper();
                questionResultWrapper.fromMap(map);
                listQuestionResultWrappers.add(questionResultWrapper);
            }
        }
        // Inserts run in the order settings, questions, results, all keyed by the same id.
        SettingsWrapper.insert(listSettingsWrappers, id);
        QuestionWrapper.insert(listQuestionsWrappers, id);
        QuestionResultWrapper.insert(listQuestionResultWrappers, id);
    }
    public boolean isDownloaded() {
        // True when QuestionWrapper counts at least one stored question for this id.
        return QuestionWrapper.getCount(id) > 0;
    }

    public String getProgressText() {

        return "1/2";
    }
}
