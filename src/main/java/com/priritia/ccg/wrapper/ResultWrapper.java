/*
 * Plain holder for one question's outcome, filled by the three-argument constructor or by direct
 * field writes.
 */
package com.priritia.ccg.wrapper;

public class ResultWrapper {
    public String question_text;
    public String right_desctibtion;
    public boolean isCorrect;
    public boolean correct_ico;
    /**
     * Because of these two defaults, isYourAnswerStyle and counting are not null unless callers
     * assign null.
     */
    public QuestionAnswers isYourAnswerStyle=QuestionAnswers.yes;
    public String counting="";
    public boolean isAnswerCorrect;

    public ResultWrapper(String question_text, String right_desctibtion, boolean isCorrect) {
        this.question_text = question_text;
        this.right_desctibtion = right_desctibtion;
        this.isCorrect = isCorrect;
    }
    public ResultWrapper() {
    }

    @Override
    public String toString() {
        // Null when the object was built with the no-argument constructor and the field was never
        // assigned.
        return right_desctibtion;
    }
}
