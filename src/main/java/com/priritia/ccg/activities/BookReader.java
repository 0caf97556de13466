/*
 * Shows a course book as a PDF in a MuPDF-based reader fragment, with a drawer of the book's
 * exercises, a page-thumbnail strip, a go-to-page dialog, and highlight, underline and drawing
 * edits. onCreate loads the course record for the intent's book id and then either opens the
 * stored local copy or downloads it first; a successful download also ends in openPdfWithFragment,
 * which adds the reader under the tag "ss" and builds the thumbnail strip from the reader's core.
 * Page reports from the reader go to updateSideBarForPage, which keeps prePage; onPause saves it
 * per book, and openPdfWithFragment and onResume read it back. Edit buttons switch the reader's
 * mode and record the chosen effects in editEffectModes, which the save and undo buttons then
 * consume. A logout broadcast closes the activity.
 */
package com.priritia.ccg.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.Annotation;
import com.artifex.mupdfdemo.AsyncTask;
import com.artifex.mupdfdemo.ButtonsListener;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.MuPDFView;
import com.artifex.mupdfdemo.OnPageChangedListener;
import com.github.clans.fab.FloatingActionMenu;
import com.joanzapata.pdfview.util.FileUtils;
import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.DownloadTask;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.BookExerListAdapter;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.dialog.CardInstructions;
import com.priritia.ccg.dialog.EmptyDialogSmall;
import com.priritia.ccg.dialog.InputDialog;
import com.priritia.ccg.dialog.ProgressDialog2;
import com.priritia.ccg.dialog.UndeterminedProgressDialog;
import com.priritia.ccg.fragments.PdfFragment;
import com.priritia.ccg.sync_service.SyncService;
import com.priritia.ccg.wrapper.CourseWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Receives its own edit, undo and save taps through onClick and exercise-list taps through
 * onItemClick. The fragment field stays null until openPdfWithFragment or onResume sets it, so
 * onClick, the go-to-page dialog and onBackPressed check it first.
 */
public class BookReader extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Intent extra with the book id; onCreate and onResume both pass it to the exercise adapter,
     * and onCreate uses it to load the course record.
     */
    public static final String BOOK_ID = "book_id";
    /**
     * Bundle argument key under which the reader fragment receives the path of the local PDF copy.
     */
    public static final String FILE_PATH = "filepath";
    /**
     * Effect codes kept in editEffectModes. They are boxed Integers, so
     * editEffectModes.remove(HIGHLIGHT) calls remove(Object) and removes the matching element;
     * with a plain int it would call remove(int) and treat the value as a list index.
     */
    private static final Integer HIGHLIGHT = new Integer(0);
    private static final Integer UNDERLIN = new Integer(1);
    private static final Integer DRAW = new Integer(2);
    /**
     * Exercise list in the side drawer; onResume replaces its adapter each time.
     */
    public ListView bookExerListView;
    public BookExerListAdapter bookExerListAdapter;
    /**
     * Course record for the book; its id names the local file and the saved-page key, and getPdf
     * gives the download source.
     */
    public CourseWrapper exer;
    /**
     * Assigned inside the registerReceiver call in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver receiver;
    private PdfFragment fragment;
    /**
     * Overwritten with the local file path each time a reader fragment is built.
     */
    private String filename = "download/power.pdf";
    /**
     * Horizontal thumbnail strip, set up by intIndex.
     */
    private RecyclerView indexRecyc;
    /**
     * Zero-based page last reported by the reader, or -1 before any. onPause persists it and
     * openPdfWithFragment opens the reader at the persisted page.
     */
    private int prePage = -1;
    /**
     * Mode most recently sent to the reader by an edit button; stopEditing switches the reader
     * itself back to Viewing without changing this field.
     */
    private MuPDFReaderView.Mode editMode = MuPDFReaderView.Mode.Viewing;
    private int editEffectMode = HIGHLIGHT;
    /**
     * Effects chosen since the last successful save or undo, each stored at most once. Saving
     * removes each effect that succeeds, so a failed one stays for the next save.
     */
    private ArrayList<Integer> editEffectModes = new ArrayList<>();
    // Shows and hides the reader's controls on the reader's taps; set on every reader fragment.
    private final ButtonsListener controlsListener = new ButtonsListener() {
        @Override
        public void show() {
            Log.d("CONTROLS", "show");
            showControls();
        }

        @Override
        public void hide() {
            Log.d("CONTROLS", "hide");
            hideControls();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the window secure, so the system leaves its content out of screenshots and off
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Loaded first; the progress views, the title, the file paths and the export button all
        // read this record.
        exer = CourseWrapper.getExerciseWithId(getIntent().getStringExtra(BOOK_ID));
        try {
            // The receiver is assigned before registerReceiver runs, so onDestroy has it to
            // unregister even if registration throws; any exception here is ignored.
            registerReceiver(receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A logout broadcast closes the reader.
                    finish();
                }
            }, new IntentFilter(PowerApp.LOGOUT));
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_book_reader);

        // Initials
        int progressInt = exer.getBookProgressPercentage();
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        // The record gives a percentage; for example 40 fills 40 of the bar's default maximum of
        // 100.
        progress.setProgress(progressInt);
        TextView progressTxt = (TextView) findViewById(R.id.progress_txt);
        progressTxt.setText(exer.getBookProgress());
        ((ImageView) findViewById(R.id.locker)).setImageBitmap(PowerApp.getAvatar(this));
        ((TextView) findViewById(R.id.user_name)).setText(PowerApp.get(this, "fullName"));

        // Setting the status bar colour needs Lollipop APIs; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.header_floor));
        }

        findViewById(R.id.sidemenu_icon).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Raises the drawer layout above its siblings before toggling the
                        // right-hand drawer open or closed.
                        findViewById(R.id.drawer_layout).bringToFront();
                        if (((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT))
                            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.RIGHT, true);
                        else ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, true);
                    }
                });

        // Every edit action has two buttons, and each pair goes to the same branch of onClick.
        findViewById(R.id.highlight_fab).setOnClickListener(this);
        findViewById(R.id.highlight_fab_1).setOnClickListener(this);
        findViewById(R.id.underline_fab).setOnClickListener(this);
        findViewById(R.id.underline_fab_2).setOnClickListener(this);
        findViewById(R.id.draw_fab).setOnClickListener(this);
        findViewById(R.id.draw_fab_3).setOnClickListener(this);
        findViewById(R.id.undo_edit).setOnClickListener(this);


        bookExerListView = (ListView) findViewById(R.id.book_exer_listview);

        bookExerListAdapter = new BookExerListAdapter(this,
                                               getIntent().getStringExtra(BOOK_ID));
                bookExerListView.setAdapter(bookExerListAdapter);
                // Exercise taps open the hint screen through onItemClick.
                bookExerListView.setOnItemClickListener(this);
        // Local copy lives at the files dir plus "/trkde" plus the record id; downloadPdfAndLoad,
        // openPdfWithFragment and the export button build the same path, so all four must stay in
        // step.
        String fileLocation = getFilesDir() + "/trkde" + exer.getId();
        File f = new File(fileLocation);
        final boolean isOnDevice = f.exists();
        // An existing local copy opens at once; otherwise the book is downloaded and then opened.
        if (isOnDevice) {
            openPdfWithFragment();
        } else {
            downloadPdfAndLoad();
        }

        ((TextView) findViewById(R.id.title_tv)).setText(exer.toString());

        // The dialog takes a one-based page number; entering 12 calls gotoPage(11).
        findViewById(R.id.goto_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputDialog dialog;
                (dialog = new InputDialog()).setTitle(getString(R.string.enter_page_number));
                dialog.setOnButtonClicked(new OnActionListener() {
                    @Override
                    public void onAction(Object object) {
                        // A "back" result or a missing reader skips navigation; the dialog closes
                        // in every case.
                        if (object != "back" && fragment != null)
                            fragment.gotoPage(NullableDouble.getDouble(object.toString()).intValue() - 1);
                        dialog.dismiss();
                    }
                });
                // A time-based tag gives each dialog instance its own tag.
                dialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());
            }
        });

        findViewById(R.id.save_edit).setOnClickListener(this);

        findViewById(R.id.info_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTips();
            }
        });

        // Secure books get no export button; other books can copy the local PDF to the public
        // Downloads folder.
        if (exer.isSecure())
            findViewById(R.id.download_book).setVisibility(View.GONE);
        else findViewById(R.id.download_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without write permission a tap only requests it and copies nothing; the user has
                // to tap again after granting.
                boolean permissionWrite = ContextCompat.checkSelfPermission(BookReader.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if (!permissionWrite) {
                    ActivityCompat.requestPermissions(BookReader.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else

                {
                    String path = getFilesDir() + "/trkde" + exer.getId();
                    File file = new File(path);
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(file);

                        // Create the storage directory if it does not exist
                        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name);
                        // Target is Downloads/<app name>/<book title>.pdf, with the title taken
                        // from the record's toString.
                        String fullpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + exer.toString() + ".pdf";
                        final File newFile = new File(fullpath);
                        File storageDir = new File(folder);
                        // Creates the app folder and any missing parents before the copy.
                        storageDir.mkdirs();

                        FileUtils.copy(inputStream, newFile);
                        // Shown only after the copy returns; its accept button offers to open the
                        // copied file.
                        EmptyDialogSmall dialog = new EmptyDialogSmall();
                        dialog.setTitle(getString(R.string.done_loading));
                        dialog.setAcceptButtonText(getString(R.string.open));
                        dialog.setOnButtonClicked(new OnActionListener() {
                            @Override
                            public void onAction(Object action) {
                                // Only the "finish" action opens the file; any other action just
                                // leaves the dialog.
                                if (action.equals("finish")) {
                                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                    String mimeType = myMime.getMimeTypeFromExtension("pdf");
                                    // Asks any app that handles the PDF MIME type to show the
                                    // copy; if none can, the exception is caught and a toast is
                                    // shown.
                                    newIntent.setDataAndType(Uri.fromFile(newFile), mimeType);
                                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        startActivity(newIntent);
                                    } catch (Exception e) {
                                        Toast.makeText(BookReader.this, R.string.no_open_handler, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        // Replaces the earlier title, so the dialog shows where the file was
                        // saved.
                        dialog.setTitle(getString(R.string.you_find_under_path) + "\nDownloads/" + getString(R.string.app_name) + "/" + exer.toString());
                        dialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());

                    } catch (Exception e) {
                        // Any failure while opening or copying is only printed; no dialog appears.
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    /**
     * Shows a progress dialog, downloads the record's PDF with DownloadTask, and then checks for
     * the local file again instead of reading the callback's result. If the file is there the
     * reader opens; otherwise a toast reports the error.
     */
    private void downloadPdfAndLoad() {
        final ProgressDialog2 mProgressDialog = new ProgressDialog2();
        // Not cancelable, so the dialog stays until the download callback dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());

        DownloadTask downloadTask = new DownloadTask(this, new AfterLoadListener() {
            @Override
            public void afterCall(Object object) {
                mProgressDialog.dismiss();
                // The file's existence counts as success; the object passed to afterCall is
                // ignored.
                String fileLocation = getFilesDir() + "/trkde" + exer.getId();
                File f = new File(fileLocation);
                final boolean isOnDevice = f.exists();
                if (isOnDevice)
                    openPdfWithFragment();
                else Toast.makeText(BookReader.this, R.string.error_loading_pdf, Toast.LENGTH_SHORT).show();
            }
        }, exer.getId());
        downloadTask.setonTick(new AfterLoadListener() {
            @Override
            public void afterCall(Object obj) {
                // Only Integer ticks are treated as progress; any other tick object is ignored.
                if (obj instanceof Integer) {
                    mProgressDialog.setProgress(((Integer) obj));

                }
            }
        });
        downloadTask.execute(exer.getPdf());
    }


    /**
     * Shows an indeterminate progress dialog, reads the saved page, and then builds the reader
     * inside the task's onPostExecute. The reader gets the local file path, the controls listener
     * and a page listener that feeds updateSideBarForPage, and is added to reader_holder under the
     * tag "ss". The thumbnail strip is built after that. Any exception while starting the task is
     * only printed.
     */
    public void openPdfWithFragment() {
        final UndeterminedProgressDialog progressDialog = new UndeterminedProgressDialog();
        progressDialog.

                show(getSupportFragmentManager(), "" + SystemClock.currentThreadTimeMillis());
        // Reads the saved page before the fragment is built so setInitialPage receives it. prePage
        // is left to the reader's first report, so that report still sets the page counter.
        final int savedPage = NullableDouble.getDouble(PowerApp.get(BookReader.this, "PAGE_BOOK" + exer.getId())
        ).intValue();
        try {
            // The background step does no work; everything happens in onPostExecute, after the
            // progress dialog is up.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    progressDialog.dismiss();
                    // When a reader tagged "ss" already exists, no second one is added and only
                    // the thumbnail strip is rebuilt.
                    if (BookReader.this.getFragmentManager().findFragmentByTag("ss") != null) {
                        intIndex();
                        return;
                    }
                    fragment = new PdfFragment();
                    Bundle bundle = new Bundle();
                    filename = getFilesDir() + "/trkde" + exer.getId();
                    bundle.putString(FILE_PATH, filename);
                    fragment.
                            setArguments(bundle);
                    // Both listeners are set before the transaction, so the reader's first page
                    // report already reaches the page counter.
                    fragment.setButtonsListener(controlsListener);
                    fragment.setOnPageChanged(new OnPageChangedListener() {
                        @Override
                        public void pageChagedTo(int currentPage) {
                            updateSideBarForPage(currentPage);
                        }
                    });

                    // The tag "ss" is what this method and onResume use to find the existing
                    // reader.
                    BookReader.this.getFragmentManager().beginTransaction().replace(R.id.reader_holder, fragment, "ss").

                            commit();
                    // commit only schedules the transaction, so this call still reaches the
                    // fragment before it is attached.
                    fragment.

                            setInitialPage(savedPage);
                    // Until the reader's core exists, the strip's getItemCount reports zero.
                    intIndex();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    return null;
                }
            }.

                    execute();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressDialog.dismiss();
                            fragment = new PdfFragment();
                            Bundle bundle = new Bundle();
                            filename = getFilesDir() + "/trkde" + exer.getId();
                            bundle.putString(FILE_PATH, filename);
                            fragment.
                                    setArguments(bundle);
                            fragment.setButtonsListener(controlsListener);
                            fragment.setOnPageChanged(new OnPageChangedListener() {
                                @Override
                                public void pageChagedTo(int currentPage) {
                                    updateSideBarForPage(currentPage);
                                }
                            });

                            BookReader.this.getFragmentManager().beginTransaction().replace(R.id.reader_holder, fragment).

                                    commit();

                        }
                    });

                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the horizontal thumbnail strip with one item per page of the reader's core. Each page
     * is rendered into a new bitmap when it is bound, and tapping an item sends the reader to that
     * page.
     */
    private void intIndex() {
        indexRecyc = (RecyclerView) findViewById(R.id.thumbnailRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(BookReader.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        indexRecyc.setLayoutManager(layoutManager);
        indexRecyc.setAdapter(new RecyclerView.Adapter() {
            public MuPDFCore.Cookie cook;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = View.inflate(BookReader.this, R.layout.index_list_item, null);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // One cookie is made from the core on the first bind and reused for every later
                // page.
                if (cook == null)
                    cook = fragment.getCore().new Cookie();
                // Every thumbnail has the same size, taken from the page_width and thumbnailRV
                // dimensions.
                Bitmap bmp = Bitmap.createBitmap((int) getResources().getDimension(R.dimen.page_width), (int) getResources().getDimension(R.dimen.thumbnailRV), Bitmap.Config.ARGB_8888);

                // Passes the bitmap size as both the page size and the patch size at 0,0, so the
                // patch covers the whole rendered page.
                fragment.getCore().drawPage(bmp, position, bmp.getWidth(), bmp.getHeight(), 0, 0, bmp.getWidth(), bmp.getHeight(), cook);
                ((MyViewHolder) holder).iv.setImageBitmap(bmp);
                // The zero-based position is kept on the view so the click handler can read it
                // back.
                holder.itemView.setTag(position);
            }

            @Override
            public int getItemCount() {
                // Zero items until both the reader and its core exist.
                if (fragment == null || fragment.getCore() == null) return 0;
                return fragment.getCore().countPages();
            }

            // Item holding Details
            class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                ImageView iv;
                public MyViewHolder(View itemView) {
                    super(itemView);
                    itemView.setOnClickListener(this);
                    iv = (ImageView) itemView.findViewById(R.id.index_iv);
                }

                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    // Thumbnail positions are zero-based, the same as gotoPage, so position 0
                    // opens the first page.
                    fragment.gotoPage(position);
                }
            }
        });
    }

    /**
     * Hides the floating menu, slides the header up and the thumbnail strip down by their own
     * heights, and fades out the page counter; showControls reverses each step.
     */
    private void hideControls() {
        ((FloatingActionMenu) findViewById(R.id.menu_blue)).hideMenuButton(true);
        findViewById(R.id.header).animate().translationY(-findViewById(R.id.header).getHeight());
        findViewById(R.id.page_count).animate().alpha(0.0f);
        findViewById(R.id.thumbnailRV).animate().translationY(findViewById(R.id.thumbnailRV).getHeight());
    }

    private void showControls() {
        ((FloatingActionMenu) findViewById(R.id.menu_blue)).showMenuButton(true);
        findViewById(R.id.header).animate().translationY(0);
        findViewById(R.id.page_count).animate().alpha(1.0f);
        findViewById(R.id.thumbnailRV).animate().translationY(0);
        // Hides the controls again after 5000 ms, but only if the page counter is still fully
        // opaque at that moment. Each call posts its own timer, so after shows at 0 s and 3 s the
        // first timer hides the controls at 5 s.
        new Handler().
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (findViewById(R.id.page_count).getAlpha() == 1)
                            hideControls();
                    }
                }, 5000);
    }

    /**
     * Records the reader's zero-based page and shows it one-based in the counter; page 0 shows
     * "1".
     */
    private void updateSideBarForPage(int currentPage) {
        // Repeated reports of the same page change nothing.
        if (prePage == currentPage) return;
        prePage = currentPage;
        ((TextView) findViewById(R.id.page_count)).setText("" + (currentPage + 1));
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Opens the hint screen for the tapped exercise, passing its exercise id as "xrid".
        BookExercisesWrapper exerItem = bookExerListAdapter.getItem(i);
        Intent hint = new Intent(this, BookExerciseHintActivity.class);
        hint.putExtra("xrid", exerItem.getExerId());
        startActivity(hint);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is ignored.
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }



    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onResume() {
        // Each resume rebuilds the exercise adapter from the book id, starts a sync on a new
        // thread, and rebinds the reader if there is one.
        super.onResume();

        bookExerListAdapter = new BookExerListAdapter(this,
                getIntent().getStringExtra(BOOK_ID));
        bookExerListView.setAdapter(bookExerListAdapter);

        new Thread() {
            @Override
            public void run() {
                super.run();
                SyncService.doSync(getApplicationContext(), null);
            }
        }.

                start();
        // After recreation the field is null but the fragment may still exist under "ss". It is
        // re-found and its page and controls listeners are rebound.
        if (fragment == null)
            fragment = (PdfFragment) getFragmentManager().findFragmentByTag("ss");
        if (fragment != null) {
            fragment.setOnPageChanged(new OnPageChangedListener() {
                @Override
                public void pageChagedTo(int currentPage) {
                    updateSideBarForPage(currentPage);
                }
            });
            fragment.setButtonsListener(controlsListener);
            // Jumps to the page stored by onPause; the stored value is zero-based, the same as
            // gotoPage, so a stored "7" opens the eighth page.
            fragment.gotoPage(NullableDouble.getDouble(PowerApp.get(this, "PAGE_BOOK" + exer.getId())).intValue());

        }
    }

    @Override
    protected void onPause() {
        super.onPause();


        // Stores prePage as text under "PAGE_BOOK" plus the record id; it is "-1" if the reader
        // has not reported a page yet.
        PowerApp.save(BookReader.this, "PAGE_BOOK" + exer.getId(), "" + prePage);

    }


    @Override
    public void onClick(View view) {
        // With no reader, every edit, undo and save tap is ignored.
        if (fragment == null) return;
        // Highlight and underline put the reader in Selecting mode and drawing puts it in Drawing
        // mode; each records its effect once and swaps the main menu for the edit menu.
        if (view.getId() == R.id.highlight_fab || view.getId() == R.id.highlight_fab_1) {
            editMode = MuPDFReaderView.Mode.Selecting;
            if (!this.editEffectModes.contains(HIGHLIGHT))
                this.editEffectModes.add(HIGHLIGHT);
            fragment.getmDocView().setMode(editMode);
            showSaveButton();
            return;
        }
        if (view.getId() == R.id.underline_fab || view.getId() == R.id.underline_fab_2) {
            editMode = MuPDFReaderView.Mode.Selecting;
            if (!this.editEffectModes.contains(UNDERLIN))
                this.editEffectModes.add(UNDERLIN);
            fragment.getmDocView().setMode(editMode);
            showSaveButton();
            return;
        }
        if (view.getId() == R.id.draw_fab || view.getId() == R.id.draw_fab_3) {
            editMode = MuPDFReaderView.Mode.Drawing;
            if (!this.editEffectModes.contains(DRAW))
                this.editEffectModes.add(DRAW);
            fragment.getmDocView().setMode(editMode);
            showSaveButton();
            return;
        }
        // Each cleanup call on the displayed page has its own try, so a step that throws does not
        // stop the later ones.
        if (view.getId() == R.id.undo_edit) {
            try {
                ((MuPDFView) fragment.getmDocView().getDisplayedView()).cancelDraw();
            } catch (Exception e) {
            }
            try {
                ((MuPDFView) fragment.getmDocView().getDisplayedView()).deselectText();
            } catch (Exception e) {
            }
            try {
                ((MuPDFView) fragment.getmDocView().getDisplayedView()).deselectAnnotation();
            } catch (Exception e) {
            }
            try {
                ((MuPDFView) fragment.getmDocView().getDisplayedView()).deleteSelectedAnnotation();
            } catch (Exception e) {
            }
            // The effects chosen so far are dropped with the edits.
            editEffectModes.clear();

            // Returns the reader to viewing and restores the main menu.
            stopEditing();

            return;
        }


        // Applies the chosen effects in the order highlight, underline, draw, and removes each one
        // that succeeds. Editing ends only if all succeed. For example, if highlight succeeds and
        // draw fails, editEffectModes is left as [DRAW], the not-saved toast appears, and the edit
        // menu stays open.
        if (view.getId() == R.id.save_edit) {
            boolean result = true;
            if (editEffectModes.contains(HIGHLIGHT)) {
                if (!((MuPDFView) fragment.getmDocView().getDisplayedView()).markupSelection(Annotation.Type.HIGHLIGHT)) result= false;
                else editEffectModes.remove(HIGHLIGHT);
            }
            if (editEffectModes.contains(UNDERLIN)) {
                if (!((MuPDFView) fragment.getmDocView().getDisplayedView()).markupSelection(Annotation.Type.UNDERLINE)) result= false;
                else editEffectModes.remove(UNDERLIN);
            }
            if (editEffectModes.contains(DRAW)) {
                if (!((MuPDFView) fragment.getmDocView().getDisplayedView()).saveDraw()) result= false;
                else editEffectModes.remove(DRAW);
            }
            if (result){
                Toast.makeText(this, R.string.saved_edits, Toast.LENGTH_SHORT).show();
                stopEditing();
            }else Toast.makeText(this, R.string.not_saved_edits, Toast.LENGTH_SHORT).show();

        }


    }


    /**
     * Resets the reader to Viewing, puts the main menu back and hides the controls.
     */
    private void stopEditing() {
        fragment.getmDocView().setMode(MuPDFReaderView.Mode.Viewing);
        hideSaveButton();
        hideControls();
    }

    /**
     * Only one of the two menus is visible at a time; this one shows the edit menu in place of the
     * main menu.
     */
    private void showSaveButton() {
        findViewById(R.id.menu_edit_settings).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_blue).setVisibility(View.GONE);
    }

    private void hideSaveButton() {
        findViewById(R.id.menu_blue).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_edit_settings).setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // With no reader fragment, for example after a failed download, there is nothing to save.
        if (fragment == null) {
            super.onBackPressed();
            return;
        }
        // When the core reports unsaved changes, a dialog asks whether to save. The positive
        // button saves first, and both buttons then close the activity.
        if (fragment.getCore() != null && fragment.getCore().hasChanges()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        fragment.getCore().save();
                    }

                    finish();
                }
            };
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(R.string.alert);
            alert.setMessage(getString(R.string.save_doc));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ajal), listener);
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.la), listener);
            alert.show();
        } else {
            // With no unsaved changes, back behaves as usual.
            super.onBackPressed();
        }
    }

    private void showTips() {
        CardInstructions dialog = new CardInstructions();
        // The dialog is given the tip image by its file name.
        dialog.setInstructionsFileName("tip_boox.png");
        dialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());

    }

}
