/*
 * Shows a PDF book from the app's files directory in a reader whose window is kept out of
 * screenshots, with page jumping, a thumbnail strip and markup editing. onCreate reads the book
 * path, URL and title from the intent, then either opens the local copy or downloads it first and
 * opens it afterwards. openPdfWithFragment attaches a PdfFragment under the tag "ss" and fills the
 * thumbnail strip. The fragment reports page changes to updateSideBarForPage, which keeps
 * currentPage; onPause stores that page, and onResume and the next open go back to it. The edit
 * buttons switch the reader into selecting or drawing mode and collect pending effects in
 * editEffectModes until save or undo ends the edit.
 */
package com.priritia.ccg.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.dialog.CardInstructions;
import com.priritia.ccg.dialog.InputDialog;
import com.priritia.ccg.dialog.ProgressDialog2;
import com.priritia.ccg.dialog.UndeterminedProgressDialog;
import com.priritia.ccg.fragments.PdfFragment;
import com.priritia.ccg.sync_service.SyncService;
import com.priritia.ccg.wrapper.DownloadTask2;

import java.io.File;
import java.util.ArrayList;

public class BookReader2 extends FragmentActivity implements View.OnClickListener {

    /**
     * Overwritten with getFilesDir() plus bookPath before it goes into the fragment's arguments,
     * so this starting value is never passed on.
     */
    private String fileName = "download/" + "power.pdf";
    /**
     * Bundle key under which the fragment receives the absolute PDF path.
     */
    public static final String FILE_PATH = "filepath";
    /**
     * Intent extra keys read in onCreate for the local path, the download URL and the header
     * title.
     */
    public static final String BOOK_PATH = "book_path";
    public static final String BOOK_URL = "book_url";
    public static final String BOOK_TITLE = "book_title";
    /**
     * Starts at -1 so the first page report, even for page 0, differs from it and updates the
     * label. onPause saves this value as it stands, so a pause before any report stores -1.
     */
    private int currentPage = -1;

    /**
     * Boxed Integer constants, so editEffectModes.remove(HIGHLIGHT) resolves to remove(Object) and
     * drops that value; an int argument would resolve to remove(int) and drop the item at that
     * index instead.
     */
    private static final Integer HIGHLIGHT = new Integer(0);
    private static final Integer UNDERLIN = new Integer(1);
    private static final Integer DRAW = new Integer(2);
    private MuPDFReaderView.Mode editMode = MuPDFReaderView.Mode.Viewing;
    private int editEffectMode = HIGHLIGHT;
    /**
     * Effects picked since the last save or undo, each held at most once because onClick checks
     * contains before adding; save applies them and removes each one that succeeds.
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

    private String title;
    private RecyclerView indexRecyc;

    /**
     * Finishes this reader when a PowerApp.LOGOUT broadcast arrives.
     */
    public BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // The path is later appended straight to getFilesDir() with no separator added, so it has
        // to begin with one to name a file inside that directory.
        bookPath = getIntent().getStringExtra(BOOK_PATH);
        bookurl = getIntent().getStringExtra(BOOK_URL);
        title = getIntent().getStringExtra(BOOK_TITLE);

        try {

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intet) {
                    finish();
                }
            };
            // Any exception from registering is swallowed, which leaves the reader open but
            // without the logout receiver.
            registerReceiver(receiver, new IntentFilter(PowerApp.LOGOUT));
        } catch (Exception e) {

        }

        setContentView(R.layout.activity_book_reader2);
        ((ImageView) findViewById(R.id.locker)).setImageBitmap(PowerApp.getAvatar(this));
        ((TextView) findViewById(R.id.user_name)).setText(PowerApp.get(this, "fullName"));
        // setStatusBarColor exists only from Lollipop, and the color only shows when the window
        // draws system bar backgrounds and the status bar is not translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.header_floor));
        }

        findViewById(R.id.sidemenu_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brought to the front first so the opened drawer draws above its sibling views.
                findViewById(R.id.drawer_layout).bringToFront();
                if (((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT)) {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.RIGHT, true);
                } else {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, true);
                }

            }
        });
        // Each edit action has two buttons, both routed to the same branch of onClick.
        findViewById(R.id.highlight_fab).setOnClickListener(this);
        findViewById(R.id.highlight_fab_1).setOnClickListener(this);

        findViewById(R.id.underline_fab).setOnClickListener(this);
        findViewById(R.id.underline_fab_2).setOnClickListener(this);

        findViewById(R.id.draw_fab).setOnClickListener(this);
        findViewById(R.id.draw_fab_3).setOnClickListener(this);

        findViewById(R.id.undo_edit).setOnClickListener(this);

        // A book already on disk opens at once; otherwise it is fetched from bookurl and opened
        // when the download ends.
        if (new File(getFilesDir() + bookPath).exists()) {
            openPdfWithFragment();
        } else {
            downloadPdfAndLoad();
        }

        ((TextView) findViewById(R.id.title_tv)).setText(title);

        findViewById(R.id.goto_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputDialog inputDialog = new InputDialog();
                inputDialog.setTitle(getString(R.string.enter_page_number));
                inputDialog.setOnButtonClicked(new OnActionListener() {
                    @Override
                    public void onAction(Object actionData) {
                        // Any answer other than "back" is parsed as a one-based page number and
                        // shifted to the reader's zero-based index, so an input of "12" goes to
                        // page 11; nothing happens while there is no fragment.
                        if (actionData != "back" && fragment != null)
                            fragment.gotoPage(NullableDouble.getDouble(actionData.toString()).intValue() - 1);
                        inputDialog.dismiss();
                    }
                });
                // A time-based tag gives every shown dialog its own tag.
                inputDialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());
            }
        });
        findViewById(R.id.save_edit).setOnClickListener(this);

        findViewById(R.id.info_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTips();
            }
        });

        // The download button is hidden in this reader.
        findViewById(R.id.download_book).setVisibility(View.GONE);

    }

    private PdfFragment fragment;

    /**
     * Shows a non-cancelable progress dialog while DownloadTask2 fetches bookurl to bookPath; tick
     * values that are Integers move the progress bar. When the task ends, whether the file now
     * exists, not the callback value, decides between opening the reader and an error toast.
     */
    private void downloadPdfAndLoad() {
        final ProgressDialog2 mProgressDialog = new ProgressDialog2();
        mProgressDialog.setCancelable(false);
        mProgressDialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());
        DownloadTask2 downloadTask2 = new DownloadTask2(this, new AfterLoadListener() {
            @Override
            public void afterCall(Object o) {
                mProgressDialog.dismiss();
                if (new File(getFilesDir() + bookPath).exists()) {
                    openPdfWithFragment();
                } else {
                    Toast.makeText(BookReader2.this, R.string.error_loading_pdf, Toast.LENGTH_SHORT).show();
                }
            }
        }, bookPath);
        downloadTask2.setonTick(new AfterLoadListener() {
            @Override
            public void afterCall(Object o) {
                if (o instanceof Integer) {
                    mProgressDialog.setProgress((Integer) o);
                }
            }
        });
        downloadTask2.execute(bookurl);

    }

    /**
     * The AsyncTask does no background work, so onPostExecute simply runs on the UI thread after
     * the busy dialog is shown. If a fragment tagged "ss" is already attached it is kept and only
     * the thumbnail strip is rebuilt; onResume then finds it through that tag.
     */
    public void openPdfWithFragment() {
        final UndeterminedProgressDialog progressDialog = new UndeterminedProgressDialog();
        progressDialog.show(getSupportFragmentManager(), "" + SystemClock.currentThreadTimeMillis());
        // Reads the page saved by onPause under the same "PAGE_BOOK" + bookPath key. Both keys
        // must stay identical. currentPage is left to the reader's first report, which sets the label.
        final int savedPage = NullableDouble.getDouble(PowerApp.get(BookReader2.this, "PAGE_BOOK" + bookPath)).intValue();
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    progressDialog.dismiss();
                    if (getFragmentManager().findFragmentByTag("ss") != null) {
                        intIndex();
                        return;
                    }
                    // The fragment gets the file path, the controls listener and a page listener
                    // that feeds updateSideBarForPage, then is committed under "ss" so later
                    // lookups by tag find it.
                    fragment = new PdfFragment();
                    Bundle bundle = new Bundle();
                    fileName = getFilesDir() + bookPath;
                    bundle.putString(FILE_PATH, fileName);
                    fragment.setArguments(bundle);
                    fragment.setButtonsListener(controlsListener);
                    fragment.setOnPageChanged(new OnPageChangedListener() {
                        @Override
                        public void pageChagedTo(int page) {
                            updateSideBarForPage(page);

                        }
                    });
                    getFragmentManager().beginTransaction().replace(R.id.reader_holder, fragment, "ss").commit();
                    // The saved page is handed over right after commit, which only queues the
                    // transaction rather than running it at once.
                    fragment.setInitialPage(savedPage);
                    // Built after the fragment is set, because the adapter reads page counts and
                    // page images from this fragment's core.
                    intIndex();
                }
            }.execute();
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
                            fileName = getFilesDir() + bookPath;
                            bundle.putString(FILE_PATH, fileName);
                            fragment.setArguments(bundle);
                            fragment.setButtonsListener(controlsListener);
                            fragment.setOnPageChanged(new OnPageChangedListener() {
                                @Override
                                public void pageChagedTo(int page) {
                                    updateSideBarForPage(page);

                                }
                            });
                            getFragmentManager().beginTransaction().replace(R.id.reader_holder, fragment).commit();
                        }
                    });
                    return;
                }
            };
        } catch (Exception e) {
            // Setup failures are only logged; the busy dialog stays up if onPostExecute never
            // runs.
            e.printStackTrace();
        }
    }

    /**
     * Fills the horizontal thumbnail strip with one item per page of the fragment's core; tapping
     * an item jumps the reader to that page.
     */
    private void intIndex() {

        indexRecyc = (RecyclerView) findViewById(R.id.thumbnailRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        indexRecyc.setLayoutManager(layoutManager);
        indexRecyc.setAdapter(new RecyclerView.Adapter() {
            // Render cookie created on the first bind, once the core exists, and reused for every
            // later page draw.
            public MuPDFCore.Cookie cook;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View inflate = View.inflate(BookReader2.this, R.layout.index_list_item, null);
                return new MyViewHolder(inflate);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (cook == null) {
                    cook = fragment.getCore().new Cookie();
                }
                // Each bind draws into a fresh bitmap of page_width by thumbnailRV, rendering the
                // whole page at this position from origin 0,0 across the bitmap's full width and
                // height.
                Bitmap bitmap = Bitmap.createBitmap((int) getResources().getDimension(R.dimen.page_width),
                        (int) getResources().getDimension(R.dimen.thumbnailRV), Bitmap.Config.ARGB_8888);
                fragment.getCore().drawPage(bitmap, position, bitmap.getWidth(), bitmap.getHeight(), 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), cook);
                ((MyViewHolder) holder).iv.setImageBitmap(bitmap);
                // The tag carries the page index to the click handler, since a holder is rebound
                // to other positions as the strip scrolls.
                holder.itemView.setTag(position);
            }

            @Override
            public int getItemCount() {

                // Reports zero pages until both the fragment and its core exist, so no item is
                // bound before a core is available.
                if (fragment != null && fragment.getCore() != null)
                    return fragment.getCore().countPages();
                return 0;
            }

            class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                ImageView iv;

                public MyViewHolder(View itemView) {
                    super(itemView);
                    itemView.setOnClickListener(this);
                    iv = (ImageView) itemView.findViewById(R.id.index_iv);
                }

                @Override
                public void onClick(View v) {
                    // Reads back the zero-based index set in onBindViewHolder, the same numbering
                    // gotoPage expects.
                    int position = (int) v.getTag();
                    fragment.gotoPage(position);


                }
            }
        });


    }

    /**
     * Hides the floating menu button, slides the header up by its own height and the thumbnail
     * strip down by its own height, and fades out the page number, all animated.
     */
    private void hideControls() {
        ((FloatingActionMenu) findViewById(R.id.menu_blue)).hideMenuButton(true);
        findViewById(R.id.header).animate().translationY(-findViewById(R.id.header).getHeight());
        findViewById(R.id.page_count).animate().alpha(0);
        findViewById(R.id.thumbnailRV).animate().translationY(findViewById(R.id.thumbnailRV).getHeight());
    }

    /**
     * Moves the menu button, header, page number and strip back into place.
     */
    private void showControls() {

        ((FloatingActionMenu) findViewById(R.id.menu_blue)).showMenuButton(true);
        findViewById(R.id.header).animate().translationY(0);
        findViewById(R.id.page_count).animate().alpha(1);
        findViewById(R.id.thumbnailRV).animate().translationY(0);

        // Each call schedules its own auto-hide 5000 ms later, which acts only if the page number
        // is still fully opaque; a hide in between targets alpha 0. With shows at 0 s and 4 s, the
        // first timer hides the controls at 5 s and the second finds alpha 0 at 9 s and does
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (findViewById(R.id.page_count).getAlpha() == 1) {
                    hideControls();
                }
            }
        }, 5 * 1000);
    }

    /**
     * Repeat reports of the same page are ignored; the label is one-based, so page 0 reads "1".
     */
    private void updateSideBarForPage(int page) {
        if (currentPage == page) {
            return;
        }
        currentPage = page;
        ((TextView) findViewById(R.id.page_count)).setText("" + (page + 1));
    }

    private String bookPath;
    private String bookurl;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Every resume starts a background sync with SyncService on the application context.
        new Thread() {
            @Override
            public void run() {
                super.run();
                SyncService.doSync(getApplicationContext(), null);
            }
        }.start();
        // When the field is null, the fragment committed under the "ss" tag is looked up instead.
        if (fragment == null)
            fragment = ((PdfFragment) getFragmentManager().findFragmentByTag("ss"));
        if (fragment != null) {


            fragment.setOnPageChanged(new OnPageChangedListener() {
                @Override
                public void pageChagedTo(int page) {
                    updateSideBarForPage(page);
                }
            });
            // The controls listener is reattached too, so taps still show and hide the controls.
            fragment.setButtonsListener(controlsListener);
            // Goes to the page stored by onPause; that value is the zero-based index the reader
            // reported.
            fragment.gotoPage(NullableDouble.getDouble(PowerApp.get(BookReader2.this, "PAGE_BOOK" + bookPath)).intValue());

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the last reported page as text under the same key that onResume and
        // openPdfWithFragment read.
        PowerApp.save(this, "PAGE_BOOK" + bookPath, currentPage + "");
    }


    /**
     * Highlight and underline both put the reader in selecting mode and draw puts it in drawing
     * mode; each adds its effect to editEffectModes and swaps in the edit menu. Picking highlight
     * and then underline leaves [HIGHLIGHT, UNDERLIN], and save applies both to the current
     * selection. No button acts before the fragment exists.
     */
    @Override
    public void onClick(View v) {
        if (fragment == null) {
            return;
        }
        if (v.getId() == R.id.highlight_fab || v.getId() == R.id.highlight_fab_1) {
            editMode = MuPDFReaderView.Mode.Selecting;
            if (!editEffectModes.contains(HIGHLIGHT))
                editEffectModes.add(HIGHLIGHT);
            fragment.getmDocView().setMode(MuPDFReaderView.Mode.Selecting);
            showSaveButton();
        } else if (v.getId() == R.id.underline_fab || v.getId() == R.id.underline_fab_2) {
            editMode = MuPDFReaderView.Mode.Selecting;
            if (!editEffectModes.contains(UNDERLIN))
                editEffectModes.add(UNDERLIN);
            fragment.getmDocView().setMode(MuPDFReaderView.Mode.Selecting);
            showSaveButton();
        } else if (v.getId() == R.id.draw_fab || v.getId() == R.id.draw_fab_3) {
            editMode = MuPDFReaderView.Mode.Drawing;
            if (!editEffectModes.contains(DRAW))
                editEffectModes.add(DRAW);
            fragment.getmDocView().setMode(MuPDFReaderView.Mode.Drawing);
            showSaveButton();
        } else if (v.getId() == R.id.undo_edit) {
            // Each cleanup call has its own try, so an exception in one, such as a failed cast of
            // the displayed view, does not skip the others; exceptions are ignored.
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
            stopEditing();
        } else if (v.getId() == R.id.save_edit) {
            // Applies each pending effect to the displayed page and drops it when it succeeds. If
            // any fails, editing continues with only the failed effects left for the next save:
            // with [HIGHLIGHT, DRAW], a highlight that works and a drawing that fails leave [DRAW]
            // and show the not-saved toast.
            boolean doneSave = true;
            if (editEffectModes.contains(HIGHLIGHT)) {
                boolean highlighted = ((MuPDFView) fragment.getmDocView().getDisplayedView()).markupSelection(Annotation.Type.HIGHLIGHT);
                if (highlighted)
                    editEffectModes.remove(HIGHLIGHT);
                else
                    doneSave = false;
            }
            if (editEffectModes.contains(UNDERLIN)) {
                boolean underlined = ((MuPDFView) fragment.getmDocView().getDisplayedView()).markupSelection(Annotation.Type.UNDERLINE);
                if (underlined)
                    editEffectModes.remove(UNDERLIN);
                else
                    doneSave = false;
            }

            if (editEffectModes.contains(DRAW)) {
                boolean drawen = ((MuPDFView) fragment.getmDocView().getDisplayedView()).saveDraw();
                if (drawen)
                    editEffectModes.remove(DRAW);
                else
                    doneSave = false;
            }

            if (doneSave) {
                Toast.makeText(this, R.string.saved_edits, Toast.LENGTH_SHORT).show();
                stopEditing();

            } else {
                Toast.makeText(this, R.string.not_saved_edits, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the reader to viewing mode, brings back the main menu and hides the controls;
     * reached after undo and after a save in which every effect succeeded.
     */
    private void stopEditing() {
        fragment.getmDocView().setMode(MuPDFReaderView.Mode.Viewing);
        hideSaveButton();
        hideControls();
    }

    /**
     * Shows the edit menu in place of the main floating menu; hideSaveButton swaps them back.
     */
    private void showSaveButton() {
        findViewById(R.id.menu_edit_settings).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_blue).setVisibility(View.GONE);
    }

    private void hideSaveButton() {
        findViewById(R.id.menu_blue).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_edit_settings).setVisibility(View.GONE);
    }

    /**
     * Finishes at once when there is no fragment. When the core has unsaved changes, a dialog asks
     * whether to save; both buttons share one listener, which saves only for the positive button
     * and finishes either way. With no changes the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (fragment == null) {
            super.finish();
            return;
        }
        if (fragment.getCore() != null && fragment.getCore().hasChanges()) {

            DialogInterface.OnClickListener listener =
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (which == AlertDialog.BUTTON_POSITIVE)
                                fragment.getCore().save();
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
            super.onBackPressed();
        }
    }

    /**
     * Shows the instruction dialog with the named image file, under a time-based tag.
     */
    private void showTips() {
        CardInstructions cardInstructions = new CardInstructions();
        cardInstructions.setInstructionsFileName("tip_boox.png");
        cardInstructions.show(getSupportFragmentManager(), "" + System.currentTimeMillis());

    }

}
