/*
 * Holds one report row read from a map and resolves its exercise bounds by finding the exercise
 * whose id equals exer_num among those exercisesDatabase returns.
 */
package com.priritia.ccg.wrapper;

import com.priritia.ccg.Mappable;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.database.exercisesDatabase;

import java.util.List;
import java.util.Map;

public class ReportWrapper extends Mappable {

    private String id;
    private String exer_num;

    public String mark1;
    public String mark2;
    private String mark_text;

    private String evaluation;
    private String advice;
    private String user_result;

    @Override
    public Mappable fromMap(Map m) {
        id= getStringValue(m,"id");
        mark1= getStringValue(m,"mark1");
        mark2= getStringValue(m,"mark2");
        mark_text= getStringValue(m,"mark_text");
        evaluation= getStringValue(m,"evaluation");
        advice= getStringValue(m,"advice");
        exer_num= getStringValue(m,"exer_num");
        user_result= getStringValue(m,"user_result");
        return this;
    }

    /**
     * Scans the exercises in order for the first id equal to exer_num; that exercise's min goes
     * through NullableDouble and is truncated to int, and no match gives 0.
     */
    public int getMark1() {
        List<exercisesDatabase> exercises= exercisesDatabase.getExercises();
        for (exercisesDatabase exercise:exercises){
            if (exercise.getId().equals(exer_num))
                return NullableDouble.getDouble(exercise.getMin()).intValue();
        }
        return 0;
    }

    /**
     * Uses the same scan as getMax; the exercise's max is cast to int, dropping any fraction, and
     * no match gives 0.
     */
    public int getMark2() {
        List<exercisesDatabase> exercises= exercisesDatabase.getExercises();
        for (exercisesDatabase exercise:exercises){
            if (exercise.getId().equals(exer_num))
                return (int) exercise.getMax();
        }
        return 0;
    }

    @Override
    public String toString() {
        // Shows the text of the exercise found by exer_num.
        return exercisesDatabase.getExerciseWithId(exer_num).toString();
    }

    public String getAdvice() {
        return advice;
    }

    public String getMark_text() {
        return mark_text;
    }

    public String getUser_result() {
        return user_result;
    }

    public String getEvaluation() {
        return evaluation;
    }

    /**
     * Returns the same value as getMark2, using the same scan.
     */
    public int getMax() {
        List<exercisesDatabase> exercises= exercisesDatabase.getExercises();
        for (exercisesDatabase exercise:exercises){
            if (exercise.getId().equals(exer_num))
                return (int) exercise.getMax();
        }
        return 0;
    }
}
