/*
 * Parses JSON shaped like a web API reply into a Map with Gson, passes it to a record's fromMap,
 * stores the record in the local tables and reads it back through the static finders. Gson's
 * lenient parsing accepts the unquoted keys and single-quoted strings used here, and numbers
 * arrive as Double. Some fields, such as reports and answer names, hold JSON inside a string that
 * the records parse a second time.
 */
package com.priritia.ccg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.database.QuestionResultWrapper;
import com.priritia.ccg.database.courseDatabase;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.wrapper.CourseWrapper;
import com.priritia.ccg.wrapper.ExerciseWrapper;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server replies, shaped as the web API sends them, through fromMap into the tables and back out. */
@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads into a raw Map, so nested objects come back as maps, arrays as lists and numbers as
     * Double.
     */
    private static Map map(String json) {
        return new Gson().fromJson(json, Map.class);
    }

    @Test
    public void settingsAreStoredAndUnsetOnesReadEmpty() {
        // An unset key reads as an empty string, not null.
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
        // 3 of 8 exercises finished is 37.5 percent, which reads back as 37 because the fraction
        // is dropped, not rounded.
        assertEquals(37, stored.getBookProgressPercentage());
        // An empty book_code means the book needs no code.
        assertFalse(stored.needCode());
        assertEquals(1, book.getReportsList().size());
        // getExerType finds the stored type by book id and gives empty text for an id with no row.
        assertEquals("yesorno", PowerApp.getExerType("7"));
        assertEquals("", PowerApp.getExerType("8"));
    }

    @Test
    public void downloadedExerciseKeepsItsChoicesAndAnswers() {
        BookExercisesWrapper exercise = new BookExercisesWrapper();
        // is_details and choices are parallel comma lists: three titles with flags 0,1,0, so only
        // the second choice comes back checked.
        exercise.fromMap(map("{id:31,book_id:7,type:'3',name:'اختر',is_details:'أ,ب,ج',choices:'0,1,0',limit:2,status:'',exer_id:31,"
                + "answers:[{id:1,answer_id:'a1',exer_book_id:31,is_group:0,name:'{\"isTF\":\"1\",\"count\":\"2\"}',order:1,total:4}]}"));
        ArrayList<BookExercisesWrapper> list = new ArrayList<>();
        list.add(exercise);
        BookExercisesWrapper.insert(list, "7");

        BookExercisesWrapper stored = BookExercisesWrapper.getQuestionForExercise("7").get(0);
        assertEquals(3, stored.getChoices().size());
        assertTrue(stored.getChoices().get(1).isChecked);
        assertEquals(2, stored.getLimit());
        // The single answer is stored under exer_id 31 and found by that id.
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
        // Saving answers sets the status to "1". clearExerciseScore sets it back to "0" but keeps
        // the answers, stored as a brace list of quoted values.
        BookExercisesWrapper.saveYesNoAnswers(answers, exercise);
        assertEquals("1", BookExercisesWrapper.getExerWithId("32").getStatus());

        PowerApp.clearExerciseScore("32");
        assertEquals("0", BookExercisesWrapper.getExerWithId("32").getStatus());
        assertEquals("{\"1\",\"0\"}", BookExercisesWrapper.getExerWithId("32").getResult());
    }

    @Test
    public void aBookWhoseIdDiffersFromItsNumReadsItsOwnRowAndItsReportsOnce() {
        exercisesDatabase book = new exercisesDatabase();
        book.fromMap(map("{id:70,num:107,app_name:'كتاب',book_code:'',reports:'{\"reports\":[]}'}"));
        exercisesDatabase.insert(book);
        // A newly inserted book reads as not downloaded until setDownloaded marks it.
        assertFalse(book.isDownloaded());
        book.setDownloaded(context);
        assertTrue(book.isDownloaded());

        String reports = "'{\"reports\":[{\"time\":\"1\",\"date\":\"2026-01-01\",\"exer_result\":\"4\"}]}'";
        CourseWrapper courseBook = new CourseWrapper();
        courseBook.fromMap(map("{id:11,num:11,pdf:'',reports:" + reports + "}"));
        // getReportsList is called twice on each record. A count of 1 shows that a second read
        // does not append the reports again.
        courseBook.getReportsList();
        assertEquals(1, courseBook.getReportsList().size());
        courseDatabase course = new courseDatabase();
        course.fromMap(map("{id:1,num:101,reports:" + reports + "}"));
        course.getReportsList();
        assertEquals(1, course.getReportsList().size());
    }

    @Test
    public void downloadedExerciseKeepsItsStatusKeyAndGroupsAcrossDownloads() {
        BookExercisesWrapper tf = new BookExercisesWrapper();
        tf.fromMap(map("{id:33,book_id:7,type:'5',question:'س1,س2',user_selections:'1#-1',status:'0',best_result:'{\"1\",\"0\"}',exer_id:33}"));
        BookExercisesWrapper.insert(tf, "7");
        BookExercisesWrapper stored = BookExercisesWrapper.getExerWithId("33");
        // The stored status and best_result survive the insert, and getBRTF reads true for both
        // questions.
        assertEquals("0", stored.getStatus());
        assertTrue(stored.getBRTF(0));
        assertTrue(stored.getBRTF(1));

        // Builds an answer name holding check11 and option1 to option11.
        StringBuilder choices = new StringBuilder("{\"check11\":\"2\"");
        for (int i = 1; i <= 11; i++)
            choices.append(",\"option").append(i).append("\":\"").append(i).append("\"");
        String mix = "{id:34,book_id:7,type:'8',exer_id:34,answers:[{id:9,answer_id:'g1',exer_book_id:34,is_group:1,group_no:1,name:'{}',order:1,total:5},"
                + "{id:10,answer_id:'q1',exer_book_id:34,is_group:0,group_no:1,name:'" + choices + "}',order:2,total:2}]}";
        // The same reply is read twice, yet one group row remains, so a repeated download does not
        // duplicate groups. The question's total result comes back as 2.
        new BookExercisesWrapper().fromMap(map(mix));
        new BookExercisesWrapper().fromMap(map(mix));
        assertEquals(1, ExerWrapper.getGroupsForExercise("34").size());
        assertEquals(2, ExerWrapper.getQuestionForExercise("34").get(0).getTotalResult(), 0);
    }

    @Test
    public void resultBandsGiveTheHighestAndLowestMarkAsNumbers() {
        // Bands are saved under "601" with their marks as text, yet max and min compare them as
        // numbers, giving 20 and 5. Compared as text, "9" would be highest and "10" lowest.
        ExerciseWrapper.saveExercise(null, null, new Gson().fromJson("[{id:1,mark1:'5',mark2:'9'},{id:2,mark1:'10',mark2:'20'}]", ArrayList.class), "601");
        assertEquals(20, QuestionResultWrapper.getMaxMark("601"), 0);
        assertEquals(5, QuestionResultWrapper.getMinMark("601"), 0);
    }
}
