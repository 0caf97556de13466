package com.priritia.ccg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.database.exercisesDatabase;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server replies, shaped as the web API sends them, through fromMap into the tables and back out. */
@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Map map(String json) {
        return new Gson().fromJson(json, Map.class);
    }

    @Test
    public void settingsAreStoredAndUnsetOnesReadEmpty() {
        assertEquals("", PowerApp.get(context, "skpintro"));
        PowerApp.save(context, "skpintro", "1");
        assertEquals("1", PowerApp.get(context, "skpintro"));
    }

    @Test
    public void bookListReplyIsStoredWithItsTypeReportsAndDefaultResult() {
        exercisesDatabase book = new exercisesDatabase();
        book.fromMap(map("{id:7,app_name:'كتاب',price:'5',num:'7',min:0,max:10,type:'yesorno',exer_count:8,exer_count_finish:3,"
                + "book_code:'',reports:'{\"reports\":[{\"time\":\"1\",\"date\":\"2026-01-01\",\"exer_result\":\"4\"}]}'}"));
        exercisesDatabase.insert(book);

        exercisesDatabase stored = exercisesDatabase.getExerciseWithId("7");
        assertEquals("كتاب", stored.toString());
        assertEquals(0, stored.getResult());
        assertEquals(37, stored.getBookProgressPercentage());
        assertFalse(stored.needCode());
        assertEquals(1, book.getReportsList().size());
        assertEquals("yesorno", PowerApp.getExerType("7"));
        assertEquals("", PowerApp.getExerType("8"));
    }

    @Test
    public void downloadedExerciseKeepsItsChoicesAndAnswers() {
        BookExercisesWrapper exercise = new BookExercisesWrapper();
        exercise.fromMap(map("{id:31,book_id:7,type:'3',name:'اختر',is_details:'أ,ب,ج',choices:'0,1,0',limit:2,status:'',exer_id:31,"
                + "answers:[{id:1,answer_id:'a1',exer_book_id:31,is_group:0,name:'{\"isTF\":\"1\",\"count\":\"2\"}',order:1,total:4}]}"));
        ArrayList<BookExercisesWrapper> list = new ArrayList<>();
        list.add(exercise);
        BookExercisesWrapper.insert(list, "7");

        BookExercisesWrapper stored = BookExercisesWrapper.getQuestionForExercise("7").get(0);
        assertEquals(3, stored.getChoices().size());
        assertTrue(stored.getChoices().get(1).isChecked);
        assertEquals(2, stored.getLimit());
        assertEquals(1, ExerWrapper.getQuestionForExercise("31").size());
    }

    @Test
    public void aSentScoreIsNoLongerPending() {
        BookExercisesWrapper exercise = new BookExercisesWrapper();
        exercise.fromMap(map("{id:32,book_id:7,type:'5',question:'س1,س2',user_selections:'',status:'',exer_id:32}"));
        BookExercisesWrapper.insert(exercise, "7");
        ArrayList<String> answers = new ArrayList<>();
        answers.add("1");
        answers.add("0");
        BookExercisesWrapper.saveYesNoAnswers(answers, exercise);
        assertEquals("1", BookExercisesWrapper.getExerWithId("32").getStatus());

        PowerApp.clearExerciseScore("32");
        assertEquals("0", BookExercisesWrapper.getExerWithId("32").getStatus());
        assertEquals("{\"1\",\"0\"}", BookExercisesWrapper.getExerWithId("32").getResult());
    }
}
