/*
 * Course screen that lists the course's books and offers its attachments for download. Intent
 * extras fill the header once in onCreate, while onResume reloads the books and attachments on
 * every return, calls loadSurveyBG when no survey questions are stored and starts a background
 * sync. attachList is shared: loadExers refills it, and the attachments button and dialog read it.
 * downloadAttach opens a file already on disk, or downloads it and then calls itself again when
 * the progress dialog closes so the new file gets opened. Storage permissions are requested in
 * onCreate and checked again before each download.
 */
package com.priritia.ccg.activities;

import android.Manifest.permission;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.DownloadAttachTask;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.CourseActivityAdapter;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.dialog.CardInstructions;
import com.priritia.ccg.dialog.ProgressDialog2;
import com.priritia.ccg.dialog.UndeterminedProgressDialog;
import com.priritia.ccg.sync_service.SyncService;
import com.priritia.ccg.wrapper.AttachWrapper;
import com.priritia.ccg.wrapper.CourseWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CourseActivitiesActivity extends SideBarActivity {
    /**
     * Intent extra keys; callers starting this screen must put their values under these same
     * constants.
     */
    public static final String COURSE_ID = "crsid";
    public static final String BOOK_COUNT = "bokcount";
    public static final String EXER_COUNT = "EXRcount";
    public static final String LAST_UPDATE = "lstupdt";
    public static final String TITLE = "title";
    public static final String PROGRESS = "prgrspcnt";
    public ListView exersListView;
    private CourseActivityAdapter exersAdapter;
    /**
     * Filled only by loadExers, so it stays empty until the first load returns and the button then
     * shows the no-attachment toast.
     */
    private ArrayList<AttachWrapper> attachList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_activities);
        exersListView = (ListView) findViewById(R.id.exers_list_view);
        exersAdapter = new CourseActivityAdapter(this);
        exersListView.setAdapter(exersAdapter);

        // courseId is inherited from the superclass; it must be set here because onResume, which
        // runs after onCreate, builds requests from it.
        courseId = getIntent().getStringExtra(COURSE_ID);
        String booksCount = getIntent().getStringExtra(BOOK_COUNT);
        String exerCount = getIntent().getStringExtra(EXER_COUNT);
        getIntent().getStringExtra(LAST_UPDATE);
        String title = getIntent().getStringExtra(TITLE);
        // Progress is shown with a percent sign appended, so an extra of "40" reads "40%".
        String progress = getIntent().getStringExtra(PROGRESS);

        ((TextView) findViewById(R.id.books_count)).setText(booksCount);
        ((TextView) findViewById(R.id.exers_cnt)).setText(exerCount);
        ((TextView) findViewById(R.id.progress_pcnt)).setText(progress + "%");
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        findViewById(R.id.attachs_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachList.size() == 0) {
                    Toast.makeText(v.getContext(), R.string.no_attach, Toast.LENGTH_SHORT).show();
                    return;
                }
                showAttachsDialog();
            }
        });

        // checkPermission returns true when something is missing, so true here means ask.
        if (checkPermission()) {
            callPermission();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reloading on every resume refreshes the list when the user comes back from a book.
        loadExers();

        String title = getIntent().getStringExtra(TITLE);

        // Survey questions are looked up under the fixed prefix joined to courseId; loadSurveyBG
        // is called when none are stored.
        ArrayList<QuestionWrapper> questions = QuestionWrapper.getQuestionForExercise("1288431_" + courseId);
        if (questions == null || questions.size() == 0) {
            loadSurveyBG();
        }
        findViewById(R.id.share_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The share text puts the stored username and the course title into the format
                // string.
                share.putExtra(Intent.EXTRA_TEXT, String.format("%s يحضر دورة %s من شركة المثال\nرابط تحميل التطبيق: %s\n", PowerApp.get(v.getContext(), "username"), title, "http://courses-app.example/download"));
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getString(R.string.select_app_share)));
            }
        });

        // The sync runs on its own thread so it stays off the main thread, and a new one starts on
        // each resume.
        new Thread() {
            @Override
            public void run() {
                super.run();
                SyncService.doSync(getApplicationContext(), null);
            }
        }.start();
    }

    private void showAttachsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.select_download);
        // Rows use R.layout.attach_list_item and show each AttachWrapper's toString in the
        // attach_name view.
        final ArrayAdapter<AttachWrapper> arrayAdapter = new ArrayAdapter<>(this, R.layout.attach_list_item, R.id.attach_name);
        arrayAdapter.addAll(attachList);
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ListView listView = new ListView(this);
        listView.setAdapter(arrayAdapter);
        builder.setView(listView);
        final AlertDialog alertDialog = builder.create();
        // The click listener is set after create() so it can close that same dialog once a
        // download starts.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AttachWrapper attachWrapper = arrayAdapter.getItem(i);
                downloadAttach(attachWrapper);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, permission.ACCESS_NETWORK_STATE);
        int result1 = ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE);
        // True when any one of the three permissions is not granted.
        return result != PackageManager.PERMISSION_GRANTED || result1 != PackageManager.PERMISSION_GRANTED || result2 != PackageManager.PERMISSION_GRANTED;
    }

    private void callPermission() {
        // A download tapped before permission is granted only triggers this request and starts
        // nothing, so the user has to tap again.
        ActivityCompat.requestPermissions(this, new String[]{permission.ACCESS_NETWORK_STATE, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    private void downloadAttach(final AttachWrapper wrapper) {
        if (checkPermission()) {
            callPermission();
        } else {
            // Files go to Downloads/<app name>/<course title>/<attach name>.<type>; for example
            // title "Math" and attachment "notes" of type "pdf" end in Math/notes.pdf.
            File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name));
            String dir = appDir.getAbsolutePath() + "/" + getIntent().getStringExtra(TITLE);
            String path = dir + "/" + wrapper.toString() + "." + wrapper.getType();
            File file = new File(path);
            // Comparing canonical paths rejects names that leave the app folder: a title of "../x"
            // resolves to Downloads/x, which does not start with the app folder path, so nothing
            // is written.
            if (!isInsideDir(appDir, new File(dir)) || !isInsideDir(appDir, file)) {
                return;
            }
            // The course folder is created before the existence check and before the task writes
            // into it.
            new File(dir).mkdirs();
            // A file already on disk is opened straight away instead of being downloaded again.
            if (file.exists()) {
                Uri selectedUri = Uri.fromFile(file);
                String mimeType
                        = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        wrapper.getType().toLowerCase());
                getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(selectedUri, mimeType);
                startActivity(Intent.createChooser(intent, getString(R.string.select_app)));
            } else {
                final ProgressDialog2 mProgressDialog = new ProgressDialog2();
                mProgressDialog.setCancelable(false);
                // once the download dialog closes, try again so the saved file gets opened
                mProgressDialog.setOnDismis(new OnActionListener() {
                    @Override
                    public void onAction(Object data) {
                        if (file.exists())
                            downloadAttach(wrapper);
                    }
                });
                mProgressDialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());
                final DownloadAttachTask task = new DownloadAttachTask(this, new AfterLoadListener() {
                    @Override
                    public void afterCall(Object result) {
                        // A failed download leaves no part of the file to be opened as the attachment.
                        if (!(Boolean) result)
                            file.delete();
                        // Dismissing fires the listener set above, which reopens the file through
                        // downloadAttach when it exists.
                        mProgressDialog.dismiss();
                        mProgressDialog.setHintNoTitle(getString(R.string.you_find_under_path) + "\nDownloads/" + getString(R.string.app_name) + "/" + getIntent().getStringExtra(TITLE));
                    }
                }, path);
                // Progress ticks that are not Integer are ignored.
                task.setonTick(new AfterLoadListener() {
                    @Override
                    public void afterCall(Object postResult) {
                        if (postResult instanceof Integer) {
                            mProgressDialog.setProgress((Integer) postResult);
                        }
                    }
                });
                // The source is wrapper.getFile(); the destination is the path given to the task's
                // constructor.
                task.execute(wrapper.getFile());
            }

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // setStatusBarColor exists from Lollipop on, and the colour only shows with system bar
        // drawing on and translucent status cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(0xff4e5a88);
        }

        findViewById(R.id.info_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardInstructions cardInstructions = new CardInstructions();
                // The instructions dialog is told to show the image file "tip_boox.png".
                cardInstructions.setInstructionsFileName("tip_boox.png");
                cardInstructions.show(getSupportFragmentManager(), "" + System.currentTimeMillis());
            }
        });
    }

    /**
     * Expects the result as a Map holding a "books" list and an "attach" list; each book becomes a
     * CourseWrapper that is shown and stored with insertOrUpdate, and each attachment becomes an
     * AttachWrapper in attachList.
     */
    private void loadExers() {
        final UndeterminedProgressDialog dialog = new UndeterminedProgressDialog();
        dialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());
        ArrayList<NameValuePair> valuePairs = new ArrayList<>();
        valuePairs.add(new BasicNameValuePair("token", PowerApp.get(this, "token")));
        valuePairs.add(new BasicNameValuePair("AppNum", "-1"));
        valuePairs.add(new BasicNameValuePair("course_id", courseId));
        PowerApp.loadJsonListFromServerOrBackup(CourseActivitiesActivity.this, "https://courses-api.example/api/GetCoursesBooks.php", valuePairs, "sbjct" + courseId, exercisesDatabase.class, new AfterLoadListener() {
            @Override
            public void afterCall(Object result) {
                try {
                    // The dialog is closed before parsing so it goes away even when parsing
                    // throws.
                    dialog.dismiss();
                    if (result != null) {
                        if (result instanceof Map) {
                            Log.i("CAA", "Loaded " + ((Map) result).size());

                            ArrayList<Map> books = (ArrayList<Map>) ((Map) result).get("books");
                            ArrayList<Map> attchs = (ArrayList<Map>) ((Map) result).get("attach");
                            // Both lists are cleared first so the reload on each resume does not
                            // add duplicates.
                            exersAdapter.clear();
                            attachList.clear();
                            for (Map book : books) {
                                CourseWrapper exercisesWrapper = new CourseWrapper();
                                exercisesWrapper.fromMap(book);
                                exersAdapter.add(exercisesWrapper);
                                CourseWrapper.insertOrUpdate(exercisesWrapper);
                            }

                            for (Map attach : attchs) {
                                AttachWrapper attachWrapper = new AttachWrapper();
                                attachWrapper.fromMap(attach);
                                attachList.add(attachWrapper);
                            }

                            // The attachments counter is set only when the layout contains that
                            // view.
                            if (findViewById(R.id.attachs) != null) {
                                ((TextView) findViewById(R.id.attachs)).setText("" + attachList.size());
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, false, "crses", null);
    }

    @Override
    protected int getTouchMargin() {
        // 100 is the touch margin this screen hands to SideBarActivity.
        return 100;
    }

    /**
     * The trailing separator stops a sibling folder with the same prefix from matching:
     * "/d/AppOther/x" does not start with "/d/App/"; if a path cannot be resolved the answer is
     * false and the download is skipped.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
