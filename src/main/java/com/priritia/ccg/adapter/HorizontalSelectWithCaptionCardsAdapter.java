/*
 * Shows one card per question group of an exercise, each card holding a two-page ViewPager.
 * loadForId fills items from QuestionWrapper.getQuestionForExercise, and getCount turns the last
 * item's group id into the card count. Card position n maps to group n + 1: its first page shows
 * that group's title and text, and its second lists the group's questions through
 * HoriselectListAdapterUnderLine. Both pages walk items in order and stop at the first higher
 * group, so items must be sorted by group id.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;

public class HorizontalSelectWithCaptionCardsAdapter extends BaseCardAdapter<QuestionWrapper> {
    private final FragmentActivity context;
    private final int mFragmentHolderID;

    public HorizontalSelectWithCaptionCardsAdapter(FragmentActivity con, int fragmentHolder) {
        super(con, R.layout.hori_select_with_capt_card, R.id.test_text);
        this.context = con;
        mFragmentHolderID = fragmentHolder;
    }

    @Override
    public void loadForId(String id) {
        // This replaces items but appends to allItems, so loading another exercise keeps earlier
        // questions in allItems.
        items = QuestionWrapper.getQuestionForExercise(id);
        allItems.addAll(items);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, final QuestionWrapper item) {
        // A new card and pager adapter are built on every call; convertView is not reused.
        View view = View.inflate(getContext(), R.layout.exer4_pager_card, null);
        if (context instanceof FragmentActivity) {
            ((ViewPager) view.findViewById(R.id.exer_4_pager)).setAdapter(new Exer4PagerAdapter(context, getItem(position), position));
        }
        ((CardView) view).setCardBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public int getCount() {

        int c = super.getCount();
        if (c == 0)
            return c;

        // With questions whose last group id is 4 this returns 4 cards, so group ids need to run
        // from 1 upward with the last item in the highest group.
        return items.get(items.size() - 1).getGroupId();
    }

    private class Exer4PagerAdapter extends PagerAdapter {
        private final Context context;
        private final QuestionWrapper theItem;
        /**
         * This is the card position, counted from 0; the pages read group thePosition + 1.
         */
        private int thePosition;

        public Exer4PagerAdapter(Context con, QuestionWrapper it, int position) {
            super();
            context = con;
            theItem = it;
            thePosition = position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            if (position == 0) {
                view = inflater.inflate(R.layout.hori_select_with_img_card, null);

                String title = theItem.getTitle();
                String test = "";

                // The title comes from the first group member with a non-empty title. The text
                // comes from the first non-empty second title seen up to that point. For card 2
                // the loop reads group 3 and stops when group 4 begins. If the group has no
                // questions, the title stays theItem's title.
                for (QuestionWrapper item : items) {
                    if (item.getGroupId() == thePosition + 1) {
                        title = item.getTitle();
                        if (test.isEmpty())
                            test = item.getTitle2();


                        if (!title.isEmpty()) {
                            break;
                        }

                    } else if (item.getGroupId() > thePosition + 1) {
                        break;


                    }

                }

                // The text falls back to theItem's second title whenever no member of the group
                // supplied one.
                if (test.isEmpty())
                    test = theItem.getTitle2();

                ((TextView) view.findViewById(R.id.title_tv)).setText(title);
                ((TextView) view.findViewById(R.id.test_text)).setText(test);
                container.addView(view);
                return view;
            } else {
                view = inflater.inflate(R.layout.hori_select_with_capt_card, null);
                ((TextView) view.findViewById(R.id.test_text)).setMovementMethod(new ScrollingMovementMethod());

                HoriselectListAdapterUnderLine hoAdapter = new HoriselectListAdapterUnderLine(getContext());
                // Lower groups are skipped and the loop stops at the first higher one, so only
                // group thePosition + 1's questions are added, in list order.
                for (QuestionWrapper item : items) {
                    if (item.getGroupId() == thePosition + 1) {
                        hoAdapter.add(item);

                    } else if (item.getGroupId() <= thePosition + 1) {
                        continue;
                    } else
                        break;
                }
                hoAdapter.setonCheckListener(new OnActionListener() {

                    @Override
                    public void onAction(Object pos) {
                        theItem.setUserAnswer(QuestionAnswers.hori_select);
                    }
                });
                ((ListView) view.findViewById(R.id.hori_select_lv)).setAdapter(hoAdapter);
                container.addView(view);
                return view;
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself, which is why it can be removed
            // directly and why isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Every card has exactly two pages: the title page at 0 and the question list page at
            // 1.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
