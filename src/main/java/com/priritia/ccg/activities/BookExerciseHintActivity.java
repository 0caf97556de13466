/*
 * Shows an exercise's HTML hint in a WebView and starts the screen that matches the exercise's
 * kind. onCreate looks up the exercise by the shared EXER_ID extra. It wraps the exercise's HTML
 * in a page that declares two Arabic font faces from the app's assets, then loads it with the html
 * asset folder as base URL. The start button checks the exercise's kind flags in order and passes
 * the id to the chosen activity. It then finishes this screen.
 */
package com.priritia.ccg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;

public class BookExerciseHintActivity extends FragmentActivity {
    private WebView webview;
    private BookExercisesWrapper item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots of the hint.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_book_exer_hint);
        item = BookExercisesWrapper.getExerWithId(getIntent().getStringExtra(BookExerPlayActivity.EXER_ID));
        webview = findViewById(R.id.contents_wv);
        WebSettings settings = webview.getSettings();
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Returning true consumes every long press, and long clicks are also disabled, so the
        // WebView's default long-press handling does not run.
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setLongClickable(false);
        // item.getHtml() is placed directly after </head>, so the page body comes entirely from
        // the exercise's HTML.
        String customHtml = "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "\t\t@font-face {\n" +
                "\t\t    font-family: \"Noto Kufi Arabic Bold\";\n" +
                "\t\t    src:   url(\"file:///android_asset/html/NotoKufiArabic-Bold.ttf\");\n" +
                "\t\t}\n" +
                "\n" +
                "\t\t@font-face {\n" +
                "\t\t    font-family: \"Noto Naskh Arabic Bold\";\n" +
                "\t\t    src:     url(\"file:///android_asset/html/NotoNaskhArabic-Bold.ttf\");\n" +
                "\t\t}\n" +
                "\n" +
                "\n" +
                "\t</style>\n" +
                "</head>\n" + item.getHtml() +
                "</html>\n";
        try {
            // The base URL lets relative references in the exercise HTML resolve inside the html
            // asset folder. Any exception from loading is caught and ignored.
            webview.loadDataWithBaseURL("file:///android_asset/html/", customHtml, "text/html", "utf-8", null);
        } catch (Exception e) {
        }
        findViewById(R.id.start_exer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // The first matching flag wins: multiple choice, true/false, mix, text, and
                // otherwise the table screen BookExerPlayActivity.
                if (item.isMultibleChoice())
                     intent = new Intent(BookExerciseHintActivity.this, BookMultibleChoiceActivity.class);
                else if(item.isTrueFalse())
                    intent = new Intent(BookExerciseHintActivity.this, BookYesNoCardsActivity.class);
                else if(item.isMix()) {
                    // For mix exercises the title is handed over through a static field on the
                    // adapter-package BookYesNoCardsActivity, because the intent carries only the
                    // id.
                    com.priritia.ccg.adapter.BookYesNoCardsActivity.title = item.toString();
                    intent = new Intent(BookExerciseHintActivity.this, com.priritia.ccg.adapter.BookYesNoCardsActivity.class);
                }
                else if(item.isText())
                    intent = new Intent(BookExerciseHintActivity.this, WowTextActivity.class);
                else
                    intent = new Intent(BookExerciseHintActivity.this,BookExerPlayActivity.class);
                // Every branch above assigns intent, so the id extra is always attached.
                intent.putExtra(BookExerPlayActivity.EXER_ID, item.getExerId());
                startActivity(intent);
                // Finishing the hint means going back from the exercise does not return here.
                finish();
            }
        });
    }
}
