/*
 * Binds course entries to swipeable list rows, each showing a counter, page and exercise counts,
 * and buttons for exercises, books and reports that are hidden when the matching count is zero.
 * When a row is swiped open and its course is not yet downloaded, a download button appears.
 * Downloading requests question data from a server, stores it, then fetches the book file while a
 * progress dialog shows progress; cancelling reaches both steps through shared static fields.
 * Buttons first ask for an unlock code when the course needs one, then open an exercise popup or
 * the book reader. Long-pressing a downloaded row deletes its stored data.
 */
package com.priritia.ccg.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.DownloadTask;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.activities.BookExerPlayActivity;
import com.priritia.ccg.activities.BookExerciseHintActivity;
import com.priritia.ccg.activities.BookReader;
import com.priritia.ccg.activities.MixReportActivity;
import com.priritia.ccg.activities.ReposCCGActivity;
import com.priritia.ccg.activities.WowTextActivity;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.dialog.BookCodeInputDialog;
import com.priritia.ccg.dialog.EmptyDialogSmall;
import com.priritia.ccg.dialog.ProgressDialog;
import com.priritia.ccg.wrapper.CourseWrapper;
import com.priritia.ccg.wrapper.ResWrapper;
import com.priritia.ccg.wrapper.UserWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * The adapter itself is the touch, swipe, click and long-click listener for every row, so each
 * callback finds its item through the position stored in the view's tag.
 */
public class CourseActivityAdapter extends ArrayAdapter<CourseWrapper>
		implements View.OnTouchListener, SwipeLayout.SwipeListener, View.OnClickListener, View.OnLongClickListener
{

	/**
	 * onTouch stores the finger's X position on press in x1 and on release in x2.
	 */
	private float x1, x2;
	/**
	 * Horizontal travel in pixels that a touch must exceed to count as a swipe; a move of 150
	 * passes, a move of 80 does not.
	 */
	private float MIN_DISTANCE = 100;
	private Context mContext;
	/**
	 * Largest height measured so far across all rows and their slide-out parts. It only grows, so
	 * each open button is sized to the tallest height seen up to that point; for example, after
	 * rows of 120 and 150, later rows get 150.
	 */
	private int cacheHeight = 0;
	/**
	 * Static so the cancel handler in the static downloadExerciese can reach them. Each new
	 * download overwrites both, so cancel only affects the most recent server load and file
	 * download.
	 */
	static Thread serverLoad;
	static DownloadTask bookDownload;
	/**
	 * Used to show the delete confirmation dialog from onLongClick.
	 */
	private final FragmentManager fragManager;

	/**
	 * Needs a FragmentActivity because dialogs are shown through its support fragment manager and
	 * getContext() is later cast back to it; ArrayAdapter fills the exer_name TextView with each
	 * item's toString().
	 */
	public CourseActivityAdapter(FragmentActivity context)
	{
		super(context, R.layout.course_exer_list_item_new, R.id.exer_name);
		fragManager = context.getSupportFragmentManager();
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
        // ArrayAdapter inflates or reuses the row and sets the exer_name text before the rest of
        // this method customizes it.
        final View v = super.getView(position, convertView, parent);
        final SwipeLayout layout = (SwipeLayout) v.findViewById(R.id.swip_layout);
        layout.setBackgroundColor(getContext().getResources().getColor(R.color.swip_1));
        layout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Rows are recycled, so old drag edges are cleared before adding the left one, and the
        // listener is removed before being added so a reused row never holds it twice.
        layout.getDragEdgeMap().clear();
        layout.addDrag(SwipeLayout.DragEdge.Left, v.findViewById(R.id.over_slide));
        layout.removeSwipeListener(this);
        layout.addSwipeListener(this);
        // Swipe callbacks read this tag to find the item the row belongs to.
        layout.setTag(position);
        ((TextView) v.findViewById(R.id.counter_tv)).setText(position+1 + "");
        ((TextView) v.findViewById(R.id.pages_count)).setText(getItem(position).getPage_count());
        ((TextView) v.findViewById(R.id.exer_count)).setText(getItem(position).getExer_count());
        // Every button carries its position, because onClick serves all four buttons and all rows.
        v.findViewById(R.id.exers).setTag(position);
        v.findViewById(R.id.books).setTag(position);
        v.findViewById(R.id.repos).setTag(position);
        v.findViewById(R.id.open_button).setTag(position);
        v.findViewById(R.id.exers).setOnClickListener(this);
        v.findViewById(R.id.books).setOnClickListener(this);
        v.findViewById(R.id.repos).setOnClickListener(this);
        v.findViewById(R.id.open_button).setOnClickListener(this);

        // Size the open button to the tallest of the row and its slide-out part
        v.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        v.findViewById(R.id.over_slide).measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        // getHeight() reports the last laid-out height, which is 0 for a row not laid out yet; in
        // that case the cached maximum is what gets applied.
        cacheHeight = Math.max(v.getHeight(), cacheHeight);
        cacheHeight = Math.max(v.findViewById(R.id.over_slide).getHeight(), cacheHeight);
        v.findViewById(R.id.open_button).getLayoutParams().height = cacheHeight;
        v.findViewById(R.id.open_button).setRotationY(0);
        // Heights are only known after layout, so this listener applies the maximum again once
        // layout has happened and asks the open button and download button to re-lay out.
        v.findViewById(R.id.over_slide).getViewTreeObserver().addOnGlobalLayoutListener (
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @SuppressWarnings("deprecation")
                    @SuppressLint("NewApi") @Override
                    public void onGlobalLayout ()
                    {
                        // removeOnGlobalLayoutListener exists from API 16; older versions only
                        // have the deprecated name. Removing first makes each registration run
                        // once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            v.findViewById(R.id.over_slide).getViewTreeObserver ().removeOnGlobalLayoutListener (this);
                        else
                            v.findViewById(R.id.over_slide).getViewTreeObserver ().removeGlobalOnLayoutListener (this);
                        cacheHeight = Math.max(v.getHeight(), cacheHeight);
                        cacheHeight = Math.max(v.findViewById(R.id.over_slide).getHeight(), cacheHeight);
                        v.findViewById(R.id.open_button).getLayoutParams().height = cacheHeight;
                        v.findViewById(R.id.open_button).requestLayout();
                        v.findViewById(R.id.download_contents).requestLayout();
                    }
                });

		((ImageView) v.findViewById(R.id.exer_indicator))
				.setImageResource(getItem(position).isDownloaded(getContext()) ? R.drawable.approve : R.drawable.not_approv);
        // A count that converts to 0 removes the button with GONE, so it takes no space in the
        // row.
        v.findViewById(R.id.exers).setVisibility(NullableDouble.getDouble(getItem(position).getExer_count()) == 0 ? View.GONE
		        : View.VISIBLE);
        v.findViewById(R.id.books).setVisibility(NullableDouble.getDouble(getItem(position).getBook_count()) == 0 ? View.GONE
                : View.VISIBLE);
        v.findViewById(R.id.repos).setVisibility(NullableDouble.getDouble(getItem(position).getRepos_count()) == 0 ? View.GONE
                : View.VISIBLE);

        // The swipe layout's tag holds the position, which onLongClick reads.
        layout.setOnLongClickListener(this);
        return v;

	}

	/**
	 * Records X on press; on release, a move past MIN_DISTANCE scales layout_to_slide
	 * horizontally, back to full width for a rightward swipe and down to zero for a leftward one.
	 * Returning true consumes every event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Log.e("Swipe", "onTouch");
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			x1 = event.getX();
			break;

		case MotionEvent.ACTION_UP:
			// Get the X coordinate of the finger when it is lifted from the
			// screen
			x2 = event.getX();

			// Calculate the distance moved
			float deltaX = x2 - x1;

			// This will check if the movement was more than the Minimum
			// Distance
			if (Math.abs(deltaX) > MIN_DISTANCE)
			{

				// For example, pressing at 40 and lifting at 200 gives deltaX 160, which exceeds
				// 100, and since x2 is greater the view scales back to 1.
				if (x2 > x1)
				{
					// Left to Right swipe action
					v.findViewById(R.id.layout_to_slide).setPivotX(0);
					v.findViewById(R.id.layout_to_slide).animate().scaleX(1).start();
				} else
				{
					// Right to left swipe action
					v.findViewById(R.id.layout_to_slide).setPivotX(0);
					v.findViewById(R.id.layout_to_slide).animate().scaleX(0).start();
				}

			}
			break;
		}
		return true;
	}

	@Override
	public void onStartClose(SwipeLayout layout)
	{
	}

	/**
	 * Runs as a row starts opening. A course not yet downloaded shows the download button and has
	 * its three buttons disabled until the download finishes; a downloaded one hides the button
	 * and enables them.
	 */
	@Override
	public void onStartOpen(final SwipeLayout layout)
	{
		Log.e("Swipe", "onStartOpen");
		final int position = (int) layout.getTag();
		final CourseWrapper item = getItem(position);
		final View downloadButton = layout.findViewById(R.id.download_contents);
		if (!item.isDownloaded(getContext()))
		{
			downloadButton.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.exers).setEnabled(false);
			layout.findViewById(R.id.books).setEnabled(false);
			layout.findViewById(R.id.repos).setEnabled(false);
			// Only the exercises listener is detached here; the books and reports buttons are
			// blocked only by being disabled.
			layout.findViewById(R.id.exers).setOnClickListener(null);
			downloadButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				    // The cast holds because the constructor accepts only a FragmentActivity.
				    downloadExerciese((FragmentActivity) getContext(), item, new AfterLoadListener() {
                        @Override
                        public void afterCall(Object param) {
                            // Runs when the progress dialog's dismiss callback fires, restoring
                            // the listener and enabled state taken away above.
                            layout.findViewById(R.id.exers).setOnClickListener(CourseActivityAdapter.this);
                            layout.findViewById(R.id.exers).setEnabled(true);
                            layout.findViewById(R.id.books).setEnabled(true);
                            layout.findViewById(R.id.repos).setEnabled(true);
                            downloadButton.setVisibility(View.GONE);
                            // Rebinding the rows updates the downloaded indicator; the row is then
                            // opened again 200 ms later.
                            notifyDataSetChanged();
                            layout.postDelayed(new Runnable() {
                                @Override public void run() {
                                    layout.open();
                                }
                            }, 200);
                        }
                    });
				}
			});
		} else
		{
			downloadButton.setVisibility(View.GONE);
			layout.findViewById(R.id.exers).setEnabled(true);
			layout.findViewById(R.id.books).setEnabled(true);
			layout.findViewById(R.id.repos).setEnabled(true);
		}
	}

	@Override
	public void onOpen(SwipeLayout layout)
	{
		Log.e("Swipe", "onOpen");
	}
	/**
	 * Shows a progress dialog; the server request only starts when the dialog calls the listener
	 * passed to setOnClickListener. The response's questions and results are stored, linked
	 * answers are updated, then the book download starts and its completion dismisses the dialog,
	 * which in turn calls onDismis if given.
	 */
	public static void downloadExerciese(final FragmentActivity activity, final CourseWrapper item,
	                                     final AfterLoadListener onDismis)
	{
		final ProgressDialog pd = new ProgressDialog();
		// A time-based tag gives each dialog shown here its own fragment tag.
		pd.show(activity.getSupportFragmentManager(), System.currentTimeMillis() + "");
		pd.setOnCancel(new OnActionListener()
		{
			@Override
			public void onAction(Object param)
			{
				// Cancel only acts once a server load has been started. It stops both transfers,
				// then deletes the stored exercises and the course's file and resets its down flag
				// to "0", the same cleanup onLongClick performs. Any exception in these steps is
				// caught and ignored.
				if (serverLoad != null) try
				{
					serverLoad.interrupt();
					if (bookDownload != null) try
					{
						bookDownload.cancel(true);
					} catch (Exception e)
					{
					}
					String id = item.getId();
					BookExercisesWrapper.deletWithExerNum(id);
					new File(activity.getFilesDir() + "/trkde" + id).delete();
					PowerApp.save(activity, "down" + id, "0");
				} catch (Exception e)
				{
				}
			}
		});
		pd.setOnDismis(new OnActionListener()
		{
			@Override
			public void onAction(Object param)
			{
				if (onDismis != null) onDismis.afterCall(null);
			}
		});
		pd.setOnClickListener(new OnActionListener()
		{

			@Override
			public void onAction(Object param)
			{
                // The course id is sent three times, as num, ExerID and BookID; user id and token
                // come from values saved through PowerApp.
                ArrayList nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("user_id", PowerApp.get(activity, "ID")));
                nvps.add(new BasicNameValuePair("num", item.getId()));
                nvps.add(new BasicNameValuePair("token", PowerApp.get(activity, "token")));
                nvps.add(new BasicNameValuePair("AppNum", "-1"));
                nvps.add(new BasicNameValuePair("course_id", item.getCoure_id()));
                nvps.add(new BasicNameValuePair("ExerID", item.getId()));
                nvps.add(new BasicNameValuePair("BookID", item.getId()));
                // The returned thread is kept in serverLoad so cancel can interrupt it.
                serverLoad = PowerApp.loadJsonListFromServerOrBackup(activity, "https://backend.example/projects/"
                                + "app/api/downloadBooks.php", nvps, "temp", UserWrapper.class, new AfterLoadListener()
                {
                    @Override
                    public void afterCall(Object list)
                    {
                        // A null response skips everything below, including the book download; any
                        // exception while parsing is printed and stops the remaining steps.
                        if (list != null) try
                        {
                            ArrayList<Map> questions = (ArrayList<Map>) ((Map) list).get("question");
                            ArrayList<Map> results = (ArrayList<Map>) ((Map) list).get("result_exer");
                            ArrayList<Map> results_8 = (ArrayList<Map>) ((Map) list).get("result_exer_8");
                            ArrayList<BookExercisesWrapper> quests = new ArrayList<BookExercisesWrapper>();
                            ArrayList<ResWrapper> results_w = new ArrayList<ResWrapper>();
                            // Results are converted first so each question can search them by
                            // exercise id.
                            for (Map q : results)
                            {
                                ResWrapper rw = new ResWrapper();
                                rw.fromMap(q);
                                results_w.add(rw);
                            }
                            for (Map q : questions)
                            {
                                BookExercisesWrapper w = new BookExercisesWrapper();
                                w.fromMap(q);
                                // Linear search where the first result with an equal exercise id
                                // wins; questions with no match keep their default result. For
                                // example, with results for ids 5, 7 and 9, question 7 takes the
                                // second one's result.
                                for (ResWrapper rw : results_w)
                                    if (rw.getExerId().equals(w.getExerId()))
                                    {
                                        w.setResult(rw.getResult());
                                        break;
                                    }
                                quests.add(w);
                            }
                            // Each result_exer_8 entry holds An_results; every stored exercise
                            // matched by an entry's answer_id has its questions text replaced and
                            // saved, and an answer id with no match is skipped.
                            for (Map m_q : results_8)
                            {
                                    ArrayList<Map> an_res = (ArrayList<Map>) m_q.get("An_results");
                                    for (Map m : an_res)
                                    {
                                        String answer_id = m.get("answer_id").toString();
                                        m.get("course_id").toString();
                                        String answer = m.get("questions").toString();
                                        ArrayList<ExerWrapper> matched = ExerWrapper.getQuestionForAnswerId(answer_id);
                                        if(matched == null)
                                            continue;
                                        for(ExerWrapper w : matched)
                                        {
                                            w.setQuestions(answer);
                                            ExerWrapper.update(w);
                                        }
                                    }
                            }
                            pd.setHint(activity.getString(R.string.downloading_book));
                            // Kept in the static field so cancel can stop it; its finish listener
                            // dismisses the progress dialog, while its tick listener forwards
                            // percentages to the dialog.
                            bookDownload = downloadBook(activity, new AfterLoadListener() {
                                @Override
                                public void afterCall(Object param) {
                                    pd.dismiss();
                                }
                            }, item, new AfterLoadListener() {
                                @Override
                                public void afterCall(Object param) {
                                    pd.setProgress((Integer) param);
                                }
                            });
                            // The questions are stored under the course id only after the book
                            // download has been started.
                            BookExercisesWrapper.insert(quests, item.getId());
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, false, "result_exer", new OnActionListener() {
                    // Progress may arrive off the main thread, so it is posted to the UI thread;
                    // the value is parsed as a double and truncated, so "42.7" shows as 42, and
                    // text that is not a number is ignored.
                    public void onAction(final Object param) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                            try {
                                pd.setProgress(new Double(param.toString()).intValue());
                            } catch (Exception e) {
                        } } });
                    }
                });
					}
				});

	}
    /**
     * Starts a DownloadTask for the course's pdf and returns it so callers can cancel it.
     * setDownloaded is called both before starting and again on completion, which then calls
     * onFinished; onFinished must not be null because it is called without a check.
     */
    public static DownloadTask downloadBook(final Context context, final AfterLoadListener onFinished, final CourseWrapper exer,
            final AfterLoadListener tickListner) {
        exer.setDownloaded(context);
        DownloadTask task = new DownloadTask(context, new AfterLoadListener(){
            @Override public void afterCall(Object param) {
                exer.setDownloaded(context);
                onFinished.afterCall(null);
                File f = new File(context.getFilesDir() + "/trkde" + exer.getId());
            }
        }, exer.getId());
        task.setonTick(new AfterLoadListener() {
            @Override
            public void afterCall(Object progress) {
                // Only Integer progress values are forwarded, and only when a tick listener was
                // given.
                if (progress instanceof Integer && tickListner != null)
                    tickListner.afterCall(progress);
            }
        });
        task.execute(exer.getPdf());
        return task;
    }

	@Override
	public void onClose(SwipeLayout layout)
	{
		Log.e("Swipe", "onClose");
	}

	/**
	 * Blends the background linearly from swip_1 to swip_2 as the row is dragged; alpha is
	 * dropped, so the result is opaque. For example, red 0 to 200 over a drag distance of 300 at
	 * offset 150 gives red 100; integer division truncates.
	 */
	@Override
	public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset)
	{
		Log.e("Swipe", "onUpdate");
		int color1 = this.getContext().getResources().getColor(R.color.swip_1);
		int red1 = (color1 >> 16) & 0xff;
		int green1 = (color1 >> 8) & 0xff;
		int blue1 = (color1 >> 0) & 0xff;
		int color2 = this.getContext().getResources().getColor(R.color.swip_2);
		int red2 = (color2 >> 16) & 0xff;
		int green2 = (color2 >> 8) & 0xff;
		int blue2 = (color2 >> 0) & 0xff;
		layout.setBackgroundColor(Color.rgb(
				red1 + ((red2 - red1) * leftOffset / layout.getDragDistance()),
				green1 + ((green2 - green1) * leftOffset / layout.getDragDistance()),
				blue1 + ((blue2 - blue1) * leftOffset / layout.getDragDistance())));
	}

	@Override
	public void onHandRelease(SwipeLayout layout, float xvel, float yvel)
	{
		Log.e("Swipe", "onHandRelease");

	}

	/**
	 * The open button toggles the swipe layout two parents up. Exercises and reports open a popup
	 * list; books open the reader. Both paths first ask for a code when the course needs one.
	 */
	public void onClick(final View v)
	{
		final int position = (int) v.getTag();
		if (v.getId() == R.id.open_button)
		{
			ViewParent parent = v.getParent().getParent();
			if (parent instanceof SwipeLayout)
			{
				SwipeLayout layout = (SwipeLayout) parent;
				if (layout.getOpenStatus() == SwipeLayout.Status.Close) layout.open(true, SwipeLayout.DragEdge.Left);
				else
					layout.close(true);
			}
		}
		if (v.getId() == R.id.exers || v.getId() == R.id.repos)
		{
			// A correct code unlocks the course and performClick replays the original tap; "back"
			// skips the check, a wrong code shows a toast, and the dialog is dismissed in every
			// case.
			if (getItem(position).needCode(this.getContext()))
			{
				final BookCodeInputDialog d = new BookCodeInputDialog();
				d.setOnButtonClicked(new OnActionListener()
				{
					@Override
					public void onAction(Object param)
					{
						if (param != "back")
						{
							if (param.toString().equals(getItem(position).getCode()))
							{
								getItem(position).setunlocked(getContext());
								v.performClick();
							} else
							{
								Toast.makeText(getContext(), R.string.wrong_code, Toast.LENGTH_SHORT)
										.show();
							}
						}
						d.dismiss();
					}
				});
				d.show(((FragmentActivity) getContext()).getSupportFragmentManager(), System.currentTimeMillis() + "");
				return;
			}
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// The same popup serves exercises and reports; the tapped button decides the title and
			// the adapter's repos flag, which changes what a tapped item opens.
			View popupView = inflater.inflate(R.layout.exers_list_popup, null);
			final Dialog d = new Dialog(getContext());
			popupView.findViewById(R.id.close_button)
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							d.dismiss();
						}
					});
			((TextView) popupView.findViewById(R.id.title_tv))
					.setText(v.getId() == R.id.repos ? R.string.reports: R.string.exers);
			RecyclerView rv = (RecyclerView) popupView.findViewById(R.id.pop_rv);
			rv.setLayoutManager(new GridLayoutManager(v.getContext(), 1));
			ExersPopupAdapter adapter = new ExersPopupAdapter(v.getContext(), getItem(position));
			adapter.setRepos(v.getId() == R.id.repos);
			rv.setAdapter(adapter);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(popupView);
			d.show();
		} else if (v.getId() == R.id.books)
		{
			if (getItem(position).needCode(this.getContext()))
			{
				final BookCodeInputDialog d = new BookCodeInputDialog();
				d.setOnButtonClicked(new OnActionListener()
				{
					@Override
					public void onAction(Object param)
					{
						if (param != "back")
						{
							if (param.toString().equals(getItem(position).getCode()))
							{
								getItem(position).setunlocked(getContext());
								v.performClick();
							} else
							{
								Toast.makeText(getContext(), R.string.wrong_code, Toast.LENGTH_SHORT)
										.show();
							}
						}
						d.dismiss();
					}
				});
				d.show(((FragmentActivity) getContext()).getSupportFragmentManager(), System.currentTimeMillis() + "");
				return;
			}
			Intent i = new Intent(getContext(), BookReader.class);
			i.putExtra("book_id", getItem(position).getId());
			getContext().startActivity(i);
		}
	}

	/**
	 * Finds the popup's window root view, one level higher when a background is set and one more
	 * on Android M and later, then sets dim-behind at 0.5. Assigning flags replaces any flags the
	 * window already had.
	 */
	public static void dimBehind(PopupWindow popupWindow)
	{
		View container;
		if (popupWindow.getBackground() == null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				container = (View) popupWindow.getContentView().getParent();
			else container = popupWindow.getContentView();
		} else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				container = (View) popupWindow.getContentView().getParent().getParent();
			else container = (View) popupWindow.getContentView().getParent();
		}
		Context context = popupWindow.getContentView().getContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
		p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		p.dimAmount = 0.5f;
		wm.updateViewLayout(container, p);
	}

	/**
	 * Loads the stored exercises of one course when constructed, shows each as text with an icon
	 * for its type, and opens an activity on tap chosen by the repos flag and the exercise type.
	 */
	private class ExersPopupAdapter extends RecyclerView.Adapter<ExersPopupAdapter.TVViewHolder>
			implements View.OnClickListener
	{
		private final ArrayList<BookExercisesWrapper> mItems;
		private final Context mContext;
		private final LayoutInflater inflater;
		private boolean repos;

		public ExersPopupAdapter(Context context, CourseWrapper book)
		{
			super();
			this.mContext = context;
			inflater = LayoutInflater.from(context);
			mItems = BookExercisesWrapper.getQuestionForExercise(book.getId());
		}

		public class TVViewHolder extends RecyclerView.ViewHolder
		{
			private final TextView mTextView;
			private final ImageView mImageView;

			public TVViewHolder(View itemView)
			{
				super(itemView);
				mTextView = (TextView) itemView.findViewById(R.id.pop_text);
				mImageView = (ImageView) itemView.findViewById(R.id.pop_ico);
			}
		}

		@Override
		public TVViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View v = inflater.inflate(R.layout.popup_exer_listitem, parent, false);
			v.setOnClickListener(this);
			return new TVViewHolder(v);
		}

		@Override
		public void onBindViewHolder(TVViewHolder holder, int position)
		{
			holder.mTextView.setText(mItems.get(position).toString());
			// Checks run in order and the first true one picks the icon; an item matching none
			// gets the table icon.
			holder.mImageView
					.setImageResource(mItems.get(position).isCheckBox() ? R.drawable.table_check
							: mItems.get(position).isMultibleChoice() ? R.drawable.check
							: mItems.get(position).isTrueFalse() ? R.drawable.true_false
									: mItems.get(position).isRows() ? R.drawable.row
											: mItems.get(position).isColumns() ? R.drawable.column
													: R.drawable.table);
			// onClick reads this tag to find the tapped exercise.
			holder.itemView.setTag(position);
		}

		@Override
		public int getItemCount()
		{
			return mItems.size();
		}

		@Override
		public void onClick(View v)
		{
			int position = (int) v.getTag();
			BookExercisesWrapper w = mItems.get(position);
			// With repos false every item opens the hint screen. In reports mode multiple-choice
			// and true/false items open ReposCCGActivity, while the rest open the text, mix or
			// play activity with ISPREP set.
			if (w.isMultibleChoice() || w.isTrueFalse() || !repos)
			{
				Intent i = new Intent(getContext(),
						repos ? ReposCCGActivity.class: BookExerciseHintActivity.class);
				i.putExtra("xrid", w.getExerId());
				getContext().startActivity(i);
				return;
			}
			Intent i;
			if (w.isText()) i = new Intent(getContext(), WowTextActivity.class);
			else if (w.isMix()) i = new Intent(getContext(), MixReportActivity.class);
			else
				i = new Intent(getContext(), BookExerPlayActivity.class);
			i.putExtra("ISPREP", true);
			i.putExtra("xrid", w.getExerId());
			getContext().startActivity(i);

		}

		public void setRepos(boolean b)
		{
			this.repos = b;
		}

	}

	/**
	 * Returns false for a course not downloaded, so the long press is not consumed; otherwise asks
	 * for confirmation and, on "finish", removes the stored exercises and file, resets the down
	 * flag, and refreshes the rows.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		final int position = (int) v.getTag();
		if (!getItem(position).isDownloaded(getContext())) return false;
		final EmptyDialogSmall dd = new EmptyDialogSmall();
		dd.setDisc(getContext().getString(R.string.want_delete));
		dd.setAcceptButtonText(getContext().getString(R.string.ajal));
		dd.setCancelButtonText(getContext().getString(R.string.la));
		dd.setOnButtonClicked(new OnActionListener()
		{

			@Override
			public void onAction(Object param)
			{
				if (param == "finish")
				{
					String id = getItem(position).getId();
					BookExercisesWrapper.deletWithExerNum(id);
					new File(getContext().getFilesDir() + "/trkde" + id).delete();
					PowerApp.save(getContext(), "down" + id, "0");
					notifyDataSetChanged();
				}
				dd.dismiss();
			}
		});
		dd.show(fragManager, System.currentTimeMillis() + "");
		return true;
	}

}
