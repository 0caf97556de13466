/*
 * Shows one book exercise as a grid of cells the user fills in, and stores the user's entries when
 * the screen pauses. onCreate loads the exercise from the EXER_ID extra and sizes the table from
 * its column titles. It then builds one adapter, chosen by the exercise's type string or checkbox
 * flag. Cell taps either open an InputDialog whose reply is written back into that adapter, or
 * toggle a checkbox cell. In report mode (IS_REP) cells are read-only and the button at the bottom
 * opens the correct answers instead of closing. Types "0" and "1" and checkbox exercises get row
 * headers drawn over the grid, and onPause reads inputs and selections back out of the adapter
 * that was built.
 */
package com.priritia.ccg.activities;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.OnCellClick;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.ExerCheckTableAdapterStylish;
import com.priritia.ccg.adapter.ExerTableAdapter;
import com.priritia.ccg.adapter.ExerTableAdapter1;
import com.priritia.ccg.adapter.ExerTableAdapter2;
import com.priritia.ccg.adapter.ExerTableAdapter3;
import com.priritia.ccg.adapter.HeaderAdapter;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.dialog.InputDialog;

import java.util.ArrayList;

public class BookExerPlayActivity extends FragmentActivity {

    /**
     * Intent extra key for the exercise id passed to BookExercisesWrapper.getExerWithId; the hint
     * and multiple-choice activities read the same key.
     */
    public static final String EXER_ID = "xrid";
    /**
     * Boolean intent extra read with a default of false. When true, every adapter is made
     * non-editable and the save button switches to the correct-answers action.
     */
    public static final String IS_REP = "ISPREP";
    public RecyclerView exerTable;
    /**
     * Holds the single adapter built in onCreate. The tap callbacks, the header decoration and
     * onPause all cast it back to a concrete class, so those casts must agree with the class
     * chosen in onCreate.
     */
    public RecyclerView.Adapter adapter;
    private BookExercisesWrapper exer;
    public ArrayList<BookExercisesWrapper> exersArray;
    /**
     * Column count of the grid from exer.getSpansCount(). The span lookup uses it, and the
     * decoration divides the table width by it to size each header.
     */
    private int spans;
    private ImageView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and screen capture of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Every later step reads exer, so it is loaded before the layout is filled.
        exer = BookExercisesWrapper.getExerWithId(getIntent().getStringExtra(EXER_ID));
        setContentView(R.layout.activity_book_exer_play);

        ((TextView) findViewById(R.id.title_tv)).setText(exer.toString());
        exerTable = (RecyclerView) findViewById(R.id.exer_table);
        // Runs after exerTable is found, because calculateWidth replaces its layout params.
        calculateWidth();
        // Total item count handed to the adapter, counting header cells and the corner cell.
        int spancnt = exer.getCellsCountIncludingHeadersAndCorner();
        spans = exer.getSpansCount();
        boolean hasHeaders = exer.hasRowHeaders();
        boolean hasTitles = exer.hasColHeaders();

        // set up the RecyclerView
        GridLayoutManager lm = new GridLayoutManager(this, spans);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Both branches return 1, so each item takes one column and every row holds
                // exactly spans items.
                if ((position + 1) % (spans) == 0) {
                    return 1;
                } else
                    return 1;
            }
        });
        // Read once and captured by the click handlers below; the adapter's editable flag is its
        // inverse.
        final boolean ispreport = getIntent().getBooleanExtra(IS_REP, false);
        exerTable.setLayoutManager(lm);
        // Checks run in a fixed order: type "0", "1", "2", then the checkbox flag, and otherwise
        // the plain ExerTableAdapter. A type-"0" exercise that is also a checkbox therefore gets
        // ExerTableAdapter1.
        if (exer.getType().equals("0")) {
            adapter = new ExerTableAdapter1(this, spancnt, spans,
                    hasHeaders, hasTitles, exer);
            ((ExerTableAdapter1) adapter).setEditable(!ispreport);
            ((ExerTableAdapter1) adapter).setOnItemClick(new OnCellClick() {
                @Override
                public void cellClicked(final int position, View view) {
                    // Each tap makes a new dialog prefilled with the tapped cell's current cell_tv
                    // text.
                    final InputDialog dialog = new InputDialog();
                    dialog.initWithString(((TextView) view.findViewById(R.id.cell_tv)).getText().toString());
                    dialog.setOnButtonClicked(new OnActionListener() {
                        @Override
                        public void onAction(Object data) {
                            // Unless the dialog replies with "back", the reply is stored at the
                            // tapped position. The cell is refreshed and the dialog dismissed in
                            // both cases.
                            if (data != "back")
                                ((ExerTableAdapter1) adapter).setTextForPosition(data.toString(), position);
                            adapter.notifyItemChanged(position);
                            dialog.dismiss();
                        }
                    });
                    // The current time in milliseconds gives each dialog its own fragment tag.
                    dialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());
                }
            });
        } else if (exer.getType().equals("1")) {
            exer.getColumnTitles().size();
            adapter = new ExerTableAdapter2(this, spancnt, spans,
                    hasHeaders, hasTitles, exer);
            ((ExerTableAdapter2) adapter).setEditable(!ispreport);
            ((ExerTableAdapter2) adapter).setOnItemClick(new OnCellClick() {
                @Override
                public void cellClicked(final int position, View view) {
                    final InputDialog dialog = new InputDialog();
                    dialog.initWithString(((TextView) view.findViewById(R.id.cell_tv)).getText().toString());
                    dialog.setOnButtonClicked(new OnActionListener() {
                        @Override
                        public void onAction(Object data) {
                            if (data != "back")
                                ((ExerTableAdapter2) adapter).setTextForPosition(data.toString(), position);
                            adapter.notifyItemChanged(position);
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());
                }
            });
        } else if (exer.getType().equals("2")) {
            adapter = new ExerTableAdapter3(this, spancnt, spans,
                    hasHeaders, hasTitles, exer);
            ((ExerTableAdapter3) adapter).setEditable(!ispreport);

            ((ExerTableAdapter3) adapter).setOnItemClick(new OnCellClick() {
                @Override
                public void cellClicked(final int position, View view) {
                    final InputDialog dialog = new InputDialog();
                    dialog.initWithString(((TextView) view.findViewById(R.id.cell_tv)).getText().toString());
                    dialog.setOnButtonClicked(new OnActionListener() {
                        @Override
                        public void onAction(Object data) {
                            if (data != "back")
                                ((ExerTableAdapter3) adapter).setTextForPosition(data.toString(), position);
                            adapter.notifyItemChanged(position);
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());
                }
            });
        } else if (exer.isCheckBox()) {
            // Checkbox cells open no dialog; a tap toggles that position inside the adapter.
            adapter = new ExerCheckTableAdapterStylish(this, spancnt, spans, hasHeaders, hasTitles, exer);
            ((ExerCheckTableAdapterStylish) adapter).setEditable(!ispreport);
            ((ExerCheckTableAdapterStylish) adapter).setOnItemClick(new OnCellClick() {
                @Override
                public void cellClicked(int position, View view) {
                    ((ExerCheckTableAdapterStylish) adapter).toggle(position);
                }
            });
        } else {
            // Fallback for any type other than "0", "1" or "2" that is not a checkbox exercise.
            adapter = new ExerTableAdapter(this,
                    spancnt, spans,
                    hasHeaders, hasTitles, exer);
            ((ExerTableAdapter) adapter).setEditable(!ispreport);
            ((ExerTableAdapter) adapter).setOnItemClick(new OnCellClick() {
                @Override
                public void cellClicked(final int position, View view) {
                    final InputDialog dialog = new InputDialog();
                    dialog.initWithString(((TextView) view.findViewById(R.id.cell_tv)).getText().toString());
                    dialog.setOnButtonClicked(new OnActionListener() {
                        @Override
                        public void onAction(Object data) {
                            if (data != "back")
                                ((ExerTableAdapter) adapter).setTextForPosition(data.toString(), position);
                            adapter.notifyItemChanged(position);
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "" + System.currentTimeMillis());
                }
            });
        }
        saveButton = findViewById(R.id.save_button);
        // In report mode the button either shows the answer key or is hidden; in normal mode it
        // only closes the screen.
        if (ispreport) {
            // Swaps the icon and opens BookReader2 with the answers PDF URL, the exercise title
            // and a path of "/trkde_rep_" plus the id. For example, id "126" gives
            // "/trkde_rep_126".
            if (exer.hasCorrectAnswers()) {
                saveButton.setImageResource(R.drawable.faq);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(BookExerPlayActivity.this, BookReader2.class);
                        intent.putExtra("book_url", exer.getCorrectAnsPdf());
                        intent.putExtra("book_title", exer.toString());
                        intent.putExtra("book_path", "/trkde_rep_" + exer.getExerId());
                        startActivity(intent);
                    }
                });
            } else
                saveButton.setVisibility(View.GONE);
        } else {
            // Closing is the whole action; the entries are stored by onPause, which runs as the
            // activity finishes.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // The decoration is added before the adapter is attached, and the decoration reads adapter
        // when it draws.
        setupDecoration();

        exerTable.setAdapter(adapter);
    }

    /**
     * Adds a header overlay only for type "0", checkbox and type-"1" exercises; other types get no
     * decoration. The two branches have identical bodies. For these types the adapter must
     * implement HeaderAdapter, because it is cast to that interface on every draw.
     */
    private void setupDecoration() {
        if (exer.getType().equals("0") || exer.isCheckBox()) {
            exerTable.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                }

                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDraw(c, parent, state);

                }

                @Override
                public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                    super.onDrawOver(canvas, parent, state);
                    // Iterates every adapter position but looks up children by the same index
                    // among the laid-out child views. Positions without a child at that index are
                    // skipped by the null check.
                    final int count = adapter.getItemCount();
                    for (int i = 0; i < count; i++) {
                        final View child = parent.getLayoutManager().getChildAt(i);
                        boolean isRow = child != null && i != RecyclerView.NO_POSITION && ((HeaderAdapter) adapter).isRowHeader(i);
                        if (isRow) {
                            final View header = ((HeaderAdapter) adapter).getHeaderView(parent, i);
                            canvas.save();
                            // The header is measured to exactly one column's width, with
                            // unconstrained height. For example, a 1200 px table with 4 spans
                            // gives 300 px.
                            header.measure(
                                    View.MeasureSpec.makeMeasureSpec(exerTable.getWidth() /
                                            spans, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
                            // Shifts only horizontally, to the matching child's left edge, so each
                            // header is drawn at the top of the table above its column.
                            canvas.translate(child.getLeft(), 0);
                            // The view is rotated about Y, given a white background and cached.
                            // Its cache bitmap goes through PowerApp.flipImageHori before being
                            // drawn at the header's own left and top.
                            header.setRotationY(180f);
                            header.setBackgroundColor(Color.WHITE);
                            header.buildDrawingCache();
                            canvas.drawBitmap(PowerApp.flipImageHori(header.getDrawingCache()), header.getLeft(), header.getTop(), null);
                            // Restores the canvas so the next header's translate starts from the
                            // original origin.
                            canvas.restore();
                        }
                    }
                }
            });
        } else if (exer.getType().equals("1")) {
            // Same header overlay as the branch above, applied to type-"1" exercises.
            exerTable.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                }

                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDraw(c, parent, state);
                }

                @Override
                public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                    super.onDrawOver(canvas, parent, state);
                    final int count = adapter.getItemCount();
                    for (int i = 0; i < count; i++) {
                        final View child = parent.getLayoutManager().getChildAt(i);
                        boolean isRow = child != null && i != RecyclerView.NO_POSITION && ((HeaderAdapter) adapter).isRowHeader(i);
                        if (isRow) {
                            final View header = ((HeaderAdapter) adapter).getHeaderView(parent, i);
                            canvas.save();
                            header.measure(
                                    View.MeasureSpec.makeMeasureSpec(exerTable.getWidth() /
                                            spans, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
                            canvas.translate(child.getLeft(), 0);
                            header.setRotationY(180f);
                            header.setBackgroundColor(Color.WHITE);
                            header.buildDrawingCache();
                            canvas.drawBitmap(PowerApp.flipImageHori(header.getDrawingCache()), header.getLeft(), header.getTop(), null);
                            canvas.restore();
                        }
                    }
                }
            });
        }


    }

    /**
     * Sets the table width from the measured width of the column titles, and never narrower than
     * the screen. The width is the text bounds times 1.2, then multiplied for a few fixed exercise
     * ids, then increased by 30 dp for each title after the first. For example, bounds of 500 give
     * 600, and id "184" makes that 1500 because the compound assignment casts back to int. With 4
     * titles at density 2, 3 × 60 = 180 more px is added, for 1680.
     */
    void calculateWidth() {
        ArrayList<String> titles = exer.getColumnTitlesWithNoneEmptyFirst();
        Paint paint = new Paint();
        Rect bounds = new Rect();
        // Measures with the naskh.ttf asset font at the text_16 dimension, so the estimate tracks
        // that font rather than the default typeface.
        Typeface tf = Typeface.createFromAsset(getAssets(), "naskh.ttf");
        paint.setTypeface(tf);
        paint.setTextSize(getResources().getDimension(R.dimen.text_16));
        // ArrayList.toString() yields "[a, b, c]", so the brackets and ", " separators are counted
        // in the measured width.
        String text = titles.toString();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = (int) (bounds.width() * 1.2);
        if (exer.getExerId().equals("151"))
            width *= 2;
        if (exer.getExerId().equals("184"))
            width *= 2.5F;
        if (exer.getExerId().equals("126"))
            width *= 2.6F;
        if (exer.getExerId().equals("129"))
            width *= 3.0F;
        if (exer.getExerId().equals("132"))
            width *= 3.0F;
        // Adds one 30 dp gap per title beyond the first. An empty list gives a factor of -1 and
        // subtracts 30 dp.
        float widthExtra = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()) * (titles.size() - 1);
        width = (int) (width + widthExtra);
        // Clamps to the screen width in pixels, so a table with short titles still fills the
        // screen.
        if (width < getResources().getDisplayMetrics().widthPixels) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // The RecyclerView and its table_cont container get the same fixed width, and
        // requestLayout applies the new size.
        exerTable.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
        findViewById(R.id.table_cont).setLayoutParams(new FrameLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
        findViewById(R.id.table_cont).requestLayout();
    }

    /**
     * Runs on every pause, including after the button's finish(). It stores typed inputs and
     * selections against exer from whichever adapter class matches.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Focus is cleared before the adapter's inputs are read.
        exerTable.clearFocus();
        if (adapter instanceof ExerTableAdapter) {
            ArrayList<String> inputs = ((ExerTableAdapter) adapter).getInputs();
            BookExercisesWrapper.saveInputs(inputs, exer);
            ArrayList<String> positions = ((ExerTableAdapter) adapter).getSelections();
            BookExercisesWrapper.saveSelections(positions, exer);
        }
        if (adapter instanceof ExerTableAdapter1) {
            ArrayList<String> inputs = ((ExerTableAdapter1) adapter).getInputs();
            BookExercisesWrapper.saveInputs(inputs, exer);
            ArrayList<String> positions = ((ExerTableAdapter1) adapter).getSelections();
            BookExercisesWrapper.saveSelections(positions, exer);
        }
        if (adapter instanceof ExerTableAdapter2) {
            ArrayList<String> inputs = ((ExerTableAdapter2) adapter).getInputs();
            BookExercisesWrapper.saveInputs(inputs, exer);
            ArrayList<String> positions = ((ExerTableAdapter2) adapter).getSelections();
            BookExercisesWrapper.saveSelections(positions, exer);
        }
        if (adapter instanceof ExerTableAdapter3) {
            ArrayList<String> inputs = ((ExerTableAdapter3) adapter).getInputs();
            BookExercisesWrapper.saveInputs(inputs, exer);
            ArrayList<String> positions = ((ExerTableAdapter3) adapter).getSelections();
            BookExercisesWrapper.saveSelections(positions, exer);
        }
        if (adapter instanceof ExerCheckTableAdapterStylish) {
            ArrayList<String> inputs = ((ExerCheckTableAdapterStylish) adapter).getInputs();
            BookExercisesWrapper.saveInputs(inputs, exer);
            ArrayList<String> positions = ((ExerCheckTableAdapterStylish) adapter).getSelections();
            BookExercisesWrapper.saveSelections(positions, exer);
        }
    }
}
