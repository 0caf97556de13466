/*
 * Holds one exercise question built from a string map or from JSON. fromMap copies the isTF,
 * answers, order and count values and the twelve option, check and not_check values into fields,
 * then packs the twelve per-option values into parallel arrays indexed 0 to 11. Callers record
 * which options the user ticked in checkList. For each index n, the scoring methods compare the
 * check score with the not_check score to pick a result, judge the tick, or say whether the option
 * should be ticked. The arrays exist only after fromMap, so every index-based method needs fromMap
 * to run first.
 */
package com.priritia.ccg.wrapper;

import com.google.gson.Gson;
import com.priritia.ccg.Mappable;
import com.priritia.ccg.NullableDouble;

import java.io.Serializable;
import java.util.Map;

public class ExerDetails extends Mappable implements Serializable {
    /**
     * Ticked state per option, written by callers; index n lines up with choices, checks and
     * notChecks, and any index above 11 throws ArrayIndexOutOfBoundsException.
     */
    public boolean[] checkList = new boolean[12];
    public String isTF;
    public String order;
    public String count;

    public String option1;
    public String option2;
    public String option3;
    public String option4;
    public String option5;
    public String option6;
    public String option7;
    public String option8;
    public String option9;
    public String option10;
    public String option11;
    public String option12;

    public String check1;
    public String check2;
    public String check3;
    public String check4;
    public String check5;
    public String check6;
    public String check7;
    public String check8;
    public String check9;
    public String check10;
    public String check11;
    public String check12;
    public String answers;

    public String[] choices;
    /**
     * Scores used when option n is ticked (checks) or left unticked (notChecks); both arrays are
     * null until fromMap runs, so indexing them earlier throws NullPointerException.
     */
    private String[] checks;
    private String[] notChecks;

    public String not_check_1;
    public String not_check_2;
    public String not_check_3;
    public String not_check_4;
    public String not_check_5;
    public String not_check_6;
    public String not_check_7;
    public String not_check_8;
    public String not_check_9;
    public String not_check_10;
    public String not_check_11;
    public String not_check_12;

    /**
     * Starts as an empty string rather than null; only setStatus changes it.
     */
    private String status = "";
    public QuestionAnswers userAnswer = QuestionAnswers.none;

    /**
     * Parses the JSON into a map with Gson and hands it to fromMap; any exception is printed and
     * not rethrown, so a failure partway through fromMap can leave only some fields updated.
     */
    public void fromJson(String json) {
        try {
            Gson gson = new Gson();
            Map<String, String> map = gson.fromJson(json, Map.class);
            fromMap(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Mappable fromMap(Map m) {
        isTF = getStringValue(m, "isTF");
        answers = getStringValue(m, "answers");
        option1 = getStringValue(m, "option1");
        check1 = getStringValue(m, "check1");
        not_check_1 = getStringValue(m, "not_check_1");
        option2 = getStringValue(m, "option2");
        check2 = getStringValue(m, "check2");
        not_check_2 = getStringValue(m, "not_check_2");
        option3 = getStringValue(m, "option3");
        check3 = getStringValue(m, "check3");
        not_check_3 = getStringValue(m, "not_check_3");
        option4 = getStringValue(m, "option4");
        check4 = getStringValue(m, "check4");
        not_check_4 = getStringValue(m, "not_check_4");
        option5 = getStringValue(m, "option5");
        check5 = getStringValue(m, "check5");
        not_check_5 = getStringValue(m, "not_check_5");
        option6 = getStringValue(m, "option6");
        check6 = getStringValue(m, "check6");
        not_check_6 = getStringValue(m, "not_check_6");
        option7 = getStringValue(m, "option7");
        check7 = getStringValue(m, "check7");
        not_check_7 = getStringValue(m, "not_check_7");
        option8 = getStringValue(m, "option8");
        check8 = getStringValue(m, "check8");
        not_check_8 = getStringValue(m, "not_check_8");
        option9 = getStringValue(m, "option9");
        check9 = getStringValue(m, "check9");
        not_check_9 = getStringValue(m, "not_check_9");
        option10 = getStringValue(m, "option10");
        check10 = getStringValue(m, "check10");
        not_check_10 = getStringValue(m, "not_check_10");
        option11 = getStringValue(m, "option11");
        check11 = getStringValue(m, "check11");
        not_check_11 = getStringValue(m, "not_check_11");
        option12 = getStringValue(m, "option12");
        check12 = getStringValue(m, "check12");
        not_check_12 = getStringValue(m, "not_check_12");
        order = getStringValue(m, "order");
        count = getStringValue(m, "count");
        // Rebuilt on each call, so index 0 holds option1, check1 and not_check_1 and index 11
        // holds the twelfth values; the arrays keep the strings present at this moment, so later
        // assignments to option1 and the like do not reach them.
        choices = new String[]{option1, option2, option3, option4, option5, option6, option7, option8, option9, option10, option11, option12};
        checks = new String[]{check1, check2, check3, check4, check5, check6, check7, check8, check9, check10, check11, check12};
        notChecks = new String[]{not_check_1, not_check_2, not_check_3, not_check_4, not_check_5, not_check_6, not_check_7, not_check_8, not_check_9, not_check_10, not_check_11, not_check_12};
        return this;
    }

    public boolean isTF() {
        // intValue truncates, so a value read as 1.9 also counts as true-false, while 2 or 0 gives
        // false.
        return NullableDouble.getDouble(isTF).intValue() == 1;
    }

    /**
     * Picks the score by tick state: with checks[n] reading 3 and notChecks[n] reading 0, a ticked
     * option gives 3 and an unticked one gives 0.
     */
    public double getResultForChoice(int n) {
        if (isCheched(n)) {
            return NullableDouble.getDouble(checks[n]);
        } else
            return NullableDouble.getDouble(notChecks[n]);
    }

    public boolean isCheched(int n) {
        return checkList[n];
    }

    /**
     * Only a true-false question is decided here: the answer is yes when check1 scores strictly
     * above not_check_1, so a tie gives no; every other question reports mutlible_choice.
     */
    public QuestionAnswers getCorrectAnswer() {
        if (isTF()) {
            if (NullableDouble.getDouble(check1) > NullableDouble.getDouble(not_check_1))
                return QuestionAnswers.yes;
            else
                return QuestionAnswers.no;
        } else
            return QuestionAnswers.mutlible_choice;
    }

    /**
     * Ignores checkList and returns the larger of the two scores whatever was ticked; scores of 2
     * and 5 give 5.
     */
    public double getBestResultForChoice(int n) {

        Double check = NullableDouble.getDouble(checks[n]);
        Double notCheck = NullableDouble.getDouble(notChecks[n]);
        return Math.max(check, notCheck);
    }

    /**
     * Ties count as correct both ways: with both scores at 1, ticked and unticked both return
     * true; with check 2 and not_check 1, only the ticked state is correct.
     */
    public boolean isCheckCorrect(int n) {
        Double check = NullableDouble.getDouble(checks[n]);
        Double notCheck = NullableDouble.getDouble(notChecks[n]);
        if (isCheched(n)) {
            return check >= notCheck;
        } else
            return check <= notCheck;
    }

    public boolean needCheck(int n) {
        Double check = NullableDouble.getDouble(checks[n]);
        Double notCheck = NullableDouble.getDouble(notChecks[n]);
        // Strictly greater, so equal scores mean the option need not be ticked.
        return check > notCheck;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
