/*
 * Shows the bundled intro_comp.pdf asset in a vertically swiped PDFView with previous and next
 * arrows, and turns each arrow off while the first or last page is shown.
 */
package com.priritia.ccg.activities;

import android.os.Bundle;
import android.view.View;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.priritia.ccg.R;

public class BookViewActivity extends SideBarActivity {

    private PDFView bookView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_view);
        bookView = (PDFView) findViewById(R.id.book_view);
        bookView.setSwipeVertical(true);
        findViewById(R.id.leftArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current page is checked as zero-based (at least 1, below getPageCount() - 1)
                // while jumpTo takes a one-based number, so at index 3 jumpTo(3) goes back one
                // page and the right arrow's jumpTo(5) goes forward one.
                int cPage = bookView.getCurrentPage();
                if (cPage >= 1)
                    bookView.jumpTo(bookView.getCurrentPage());
            }
        });
        findViewById(R.id.rightArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cPage = bookView.getCurrentPage();
                if (cPage < bookView.getPageCount() - 1)
                    bookView.jumpTo(bookView.getCurrentPage() + 2);
            }
        });
        // Opens at page 0 without a minimap.
        bookView.fromAsset("intro_comp.pdf")
                .defaultPage(0)
                .swipeVertical(true)
                .showMinimap(false)
                .enableSwipe(true)
                .onDraw(null)
                .onLoad(null)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // The page reported here is one-based: 1 is the first page and pageCount
                        // the last.
                        if (page == 1) {
                            findViewById(R.id.leftArrow).setEnabled(false);
                        } else {
                            findViewById(R.id.leftArrow).setEnabled(true);
                        }
                        if (page == pageCount) {
                            findViewById(R.id.rightArrow).setEnabled(false);
                        } else {
                            findViewById(R.id.rightArrow).setEnabled(true);
                        }
                    }
                })
                .load();
    }
}
