/*
 * Answer values and question kinds; ExerDetails defaults userAnswer to none.
 */
package com.priritia.ccg.wrapper;

public enum QuestionAnswers {
    none,
    yes,
    no,
    mutlible_choice,
    sort,
    hori_select
}
