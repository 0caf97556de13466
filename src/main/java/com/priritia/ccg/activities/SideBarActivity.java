/*
 * Base activity that attaches a right-hand sliding side menu to every screen built on it. The menu
 * shows the user's name, avatar and overall exercise progress, and sends menu taps to navigation,
 * web pages, dialogs, the course survey, bulk download and logout. Subclasses adjust it through
 * getTouchMargin, selectedIndex and hideDownloadAll, which must be set before onPostCreate builds
 * the menu. Bulk download handles not-yet-downloaded courses one at a time: loadForIndex fetches
 * and stores a course's questions, starts a DownloadTask for its book, and moves to the next index
 * from that task's completion callback. All steps share one ProgressDialog2, and item, loadThread
 * and downloadTask record the current step so cancel can stop it.
 */
package com.priritia.ccg.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.DownloadTask;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.SideMenuAdapter;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.dialog.EmptyDialog;
import com.priritia.ccg.dialog.MeasurmentsIdeaDialog;
import com.priritia.ccg.dialog.ProgressDialog;
import com.priritia.ccg.dialog.ProgressDialog2;
import com.priritia.ccg.dialog.TipsDialog;
import com.priritia.ccg.dialog.VideoDialog;
import com.priritia.ccg.wrapper.CourseWrapper;
import com.priritia.ccg.wrapper.ExerciseWrapper;
import com.priritia.ccg.wrapper.ResWrapper;
import com.priritia.ccg.wrapper.SideMenuWrapper;
import com.priritia.ccg.wrapper.SurveyStatusWrapper;
import com.priritia.ccg.wrapper.UserWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class SideBarActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

	/**
	 * Created in onPostCreate; enableSlideToOpen, updateInformation and onResume all dereference
	 * it, so they may only run after onPostCreate.
	 */
	private SlidingMenu menu;
	private SideMenuAdapter adapter;
	private ListView sideMenuListView;
	private BroadcastReceiver receiver;
	/**
	 * Thread returned by PowerApp.loadJsonListFromServerOrBackup for the course currently being
	 * fetched in bulk download; the cancel handler interrupts it.
	 */
	Thread loadThread;
	/**
	 * When true, the "download all" and "survey" rows are left out of the menu and onItemClick
	 * shifts visible positions to match; subclasses must set it before onPostCreate runs.
	 */
	protected boolean hideDownloadAll = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver finishes this activity whenever the logout action is broadcast, so every
		// open screen of this type closes at once.
		try {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};
			registerReceiver(receiver, new IntentFilter("com.example.power.POWER.LOGOUT"));
		} catch (Exception e) {
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * Widens the edge strip that opens the menu by swipe from the getTouchMargin value to 150
	 * pixels.
	 */
	public void enableSlideToOpen() {
		menu.setTouchmodeMarginThreshold(150);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// On API 21 and later, the status bar stops being translucent and is painted in the
		// header_floor colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();

			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.header_floor));
		}
		// The menu slides in from the right, and TOUCHMODE_MARGIN lets only touches inside the
		// getTouchMargin edge strip drag it open.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setTouchmodeMarginThreshold(getTouchMargin());
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		// A third of the screen width of content stays visible when the menu is open: on a
		// 1080-pixel-wide screen, 360 pixels show and the menu covers 720.
		menu.setBehindOffset(getResources().getDisplayMetrics().widthPixels / 3);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu);
		menu.setSlidingEnabled(true);
		// Must follow setMenu, because user_name is looked up inside the menu layout.
		updateInformation();
		sideMenuListView = (ListView) menu.findViewById(R.id.sidemenu_list);

		// The adapter receives the subclass's selectedIndex, so it can mark the current screen's
		// row; -1 marks none.
		adapter = new SideMenuAdapter(this, selectedIndex());

		sideMenuListView.setOnItemClickListener(this);
		sideMenuListView.setAdapter(adapter);

		loadSideMenuItems();

		// The header icons exist only in some layouts, so each listener is set only when its view
		// is found.
		if (findViewById(R.id.sidemenu_icon) != null) {
			findViewById(R.id.sidemenu_icon).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					menu.toggle(true);
				}
			});
		}
		if (findViewById(R.id.info_iv) != null) {
			findViewById(R.id.info_iv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTips();
				}
			});
		}
		// One percentage drives both the donut and the linear bar, so the two always agree.
		int p = exercisesDatabase.getMyTotalProgressPercentage();
		((DonutProgress)menu.findViewById(R.id.exercise_progress)).setProgress(p);
		((ProgressBar)menu.findViewById(R.id.progress)).setProgress(p);
		((TextView)menu.findViewById(R.id.progress_txt)).setText(exercisesDatabase.getMyTotalProgress());
		
		// Here the avatar is set only when one exists; otherwise the layout's default image stays.
		Bitmap avatar = PowerApp.getAvatar(this);
		if (avatar!=null)
			((ImageView)menu.findViewById(R.id.locker)).setImageBitmap(avatar);
		
		
	}
	/**
	 * Reloads the avatar each time the screen returns to the foreground, using whatever
	 * PowerApp.getAvatar returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((ImageView)menu.findViewById(R.id.locker)).setImageBitmap(PowerApp.getAvatar(this));
	}
	/**
	 * Static, so it is shared by every instance; the survey methods read it to build their request
	 * values and the stored survey key.
	 */
	protected static String courseId = "";

	private void showTips() {
		TipsDialog dialog = new TipsDialog();
		// A tag taken from the current time gives each dialog a distinct fragment tag.
		dialog.show(this.getSupportFragmentManager(), System.currentTimeMillis() + "");
	}

	/**
	 * The order of these additions defines the full index 0 to 10 used in onItemClick; the two
	 * conditional rows are the ones the remapping there skips.
	 */
	private void loadSideMenuItems() {

		adapter.add(new SideMenuWrapper(getString(R.string.main), R.drawable.main_menu));
		if (!hideDownloadAll)
			adapter.add(new SideMenuWrapper(getString(R.string.download_all), R.drawable.down_arrow));
		adapter.add(new SideMenuWrapper(getString(R.string.settings), R.drawable.settings));
		adapter.add(new SideMenuWrapper(getString(R.string.watch_video), R.drawable.video));
		if (!hideDownloadAll)
			adapter.add(new SideMenuWrapper(getString(R.string.survey), R.drawable.info_icon));
		adapter.add(new SideMenuWrapper(getString(R.string.intro_file), R.drawable.cond));
		adapter.add(new SideMenuWrapper(getString(R.string.usage_policy), R.drawable.cond));
		adapter.add(new SideMenuWrapper(getString(R.string.faq), R.drawable.faq));
		adapter.add(new SideMenuWrapper(getString(R.string.contact_us), R.drawable.icon16));
		adapter.add(new SideMenuWrapper(getString(R.string.about_us), R.drawable.about_us));

		adapter.add(new SideMenuWrapper(getString(R.string.logout), R.drawable.logout));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Falls back to the hint text when no full name is stored or it is empty; public so it can be
	 * called again after the name changes.
	 */
	public void updateInformation() {
		String fn = PowerApp.get(this, "fullName");
		if (fn != null && !fn.isEmpty()) {
			((TextView) menu.findViewById(R.id.user_name)).setText(fn);
		} else {
			((TextView) menu.findViewById(R.id.user_name)).setText(getString(R.string.user_name_hint));
		}
	}

	/**
	 * Has no null checks, so it may only be called on layouts that contain both header icons.
	 */
	protected void hideHeaderIcons() {
		findViewById(R.id.info_iv).setVisibility(View.GONE);
		findViewById(R.id.sidemenu_icon).setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on the current screen's own row does nothing; the check uses the visible position,
		// not the remapped index.
		if (position == selectedIndex()) {
			return;
		}
		// map the visible position to the full menu index when the download and survey items are hidden
		int index = position;
		if (position > 0 && hideDownloadAll)
			index = position + 1;
		// Example with both rows hidden: visible 1 becomes 2 (settings); visible 3 becomes 4 and
		// then 5 (intro); visible 8 becomes 9 and then 10 (logout).
		if (index > 3 && hideDownloadAll)
			index = index + 1;
		switch (index) {
		case 0:
			startActivity(new Intent(this, CoursesActivity.class));
			this.finish();
			break;
		case 1:
			downloadAll();
			break;
		case 2:
			openSettings();
			break;
		case 3:
			openVideoDialog();
			break;
		case 4:
			openSurvey();
			break;
		case 5:
			openIntroBook();
			break;
		case 6:
			showPolicy();
			break;
		case 7:
			showFaq();
			break;
			
		case 8:
			openContactUs();

			break;
		case 9:
			showAboutActivity();
			break;
		case 10:
			showConfirmLogout();
			break;
		case 11:
			showConfirmLogout();
			break;
		default:
			showEmptyDialog();
			break;

		}

	}

	/**
	 * Three outcomes: no stored questions starts a download whose dialog dismissal calls this
	 * method again; a saved completion value shows the already-done toast; otherwise the server is
	 * asked whether the survey is open.
	 */
	private void openSurvey() {

		// The survey is stored as an exercise keyed by the fixed prefix joined to courseId, the
		// same key used when saving and launching it.
		ArrayList<QuestionWrapper> mQuestion = QuestionWrapper.getQuestionForExercise("1288431_" + courseId);
		if (mQuestion == null || mQuestion.size() == 0) {
			loadSurvey();
		} else {
			// A non-empty value saved under the survey key counts as finished, and no server call
			// is made.
			if (!PowerApp.get(this, "1288431_" + courseId).isEmpty()) {
				Toast.makeText(this, R.string.done_survey_already, Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
			values.add(new BasicNameValuePair("course_id", courseId));
			values.add(new BasicNameValuePair("token", PowerApp.get(this, "token")));
			values.add(new BasicNameValuePair("user_id", PowerApp.get(this, "ID")));

			// The reply is cached under "temp-srvy" plus the course id; any result other than an
			// unlocked SurveyStatusWrapper shows the already-done toast instead of opening the
			// player.
			PowerApp.loadJsonSingleItemFromServerOrBackup(this, "https://backend.example/projects/app/api/CheckSurvey.php", values, "temp-srvy" + courseId, SurveyStatusWrapper.class, new AfterLoadListener() {

				@Override
				public void afterCall(Object obj) {
					if (obj instanceof SurveyStatusWrapper && !((SurveyStatusWrapper) obj).isLocked()) {
						Intent intent = new Intent(SideBarActivity.this, HorizontalTestPlayActivityNEW.class);
						intent.putExtra("exerID", "1288431_" + courseId);
						startActivity(intent);
					} else {
						Toast.makeText(SideBarActivity.this, R.string.done_survey_already, Toast.LENGTH_SHORT).show();
					}

				}
			}, false, "survey", null);

		}

	}

	/**
	 * Same fetch and save as loadSurvey but with no dialog; courseId is copied to a local first,
	 * so a later change to the static field cannot alter the key the callback saves under.
	 */
	public void loadSurveyBG() {
		final String courseIdSaved = courseId;

		ArrayList<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("course_id", courseIdSaved));
		values.add(new BasicNameValuePair("token", PowerApp.get(this, "token")));

		PowerApp.loadJsonListFromServerOrBackup(this, "https://backend.example/projects/app/api/GetSurvey.php", values, "temp", UserWrapper.class, new AfterLoadListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void afterCall(Object obj) {

				if (obj != null) {

					try {
						// The reply is a map of lists: "settings", "survey" and "result_exer" are
						// saved together as one exercise, and a reply of any other shape is logged
						// and dropped.
						Map<String, ArrayList> map = (Map<String, ArrayList>) obj;
						ArrayList<Map<String, Object>> settings = map.get("settings");
						ArrayList<Map<String, Object>> surveyQuestion = map.get("survey");
						ArrayList<Map<String, Object>> result = map.get("result_exer");
						ExerciseWrapper.saveExercise(settings, surveyQuestion, result, "1288431_" + courseIdSaved);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		}, false, "survey", new OnActionListener() {

			@Override
			public void onAction(Object obj) {

			}
		});

	}

	/**
	 * The request starts only when the ProgressDialog's click listener fires; the load callback
	 * sets 100 and dismisses it, and the dismiss listener re-enters openSurvey to continue with
	 * the saved questions.
	 */
	public void loadSurvey() {
		final String courseIdSaved = courseId;
		final ProgressDialog pd = new ProgressDialog();

		pd.setOnDismis(new OnActionListener() {

			@Override
			public void onAction(Object obj) {
				openSurvey();
			}
		});

		pd.setOnClickListener(new OnActionListener() {

			@Override
			public void onAction(Object obj) {
				ArrayList<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
				values.add(new BasicNameValuePair("course_id", courseIdSaved));
				values.add(new BasicNameValuePair("token", PowerApp.get(SideBarActivity.this, "token")));

				PowerApp.loadJsonListFromServerOrBackup(SideBarActivity.this, "https://backend.example/projects/app/api/GetSurvey.php", values, "temp", UserWrapper.class, new AfterLoadListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void afterCall(Object obj) {
						pd.setProgress(100);
						pd.dismiss();
						if (obj != null) {

							try {
								Map<String, ArrayList> map = (Map<String, ArrayList>) obj;
								ArrayList<Map<String, Object>> settings = map.get("settings");
								ArrayList<Map<String, Object>> surveyQuestion = map.get("survey");
								ArrayList<Map<String, Object>> result = map.get("result_exer");

								ExerciseWrapper.saveExercise(settings, surveyQuestion, result, "1288431_" + courseIdSaved);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				}, false, "survey", new OnActionListener() {

					@Override
					public void onAction(final Object obj) {
						// Progress arrives as an object whose text parses as a double, for example
						// "42.7" becomes 42; it is applied on the UI thread, and values that fail
						// to parse are ignored.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									pd.setProgress(new Double(obj.toString()).intValue());
								} catch (Exception e) {

								}

							}
						});

					}
				});

			}

		});
		pd.show(getSupportFragmentManager(), System.currentTimeMillis() + "");

	}

	/**
	 * Pages opened this way are shown inside WebActivity, which receives the address in the "URL"
	 * extra.
	 */
	private void showFaq() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("URL","http://www.company.example/ar/%D8%A7%D9%84%D8%AA%D8%AF%D8%B1%D9%8A%D8%A8-%D8%A7%D9%84%D8%A5%D9%84%D9%83%D8%AA%D8%B1%D9%88%D9%86%D9%8A/%D8%A7%D9%84%D8%AA%D8%B7%D8%A8%D9%8A%D9%82%D8%A7%D8%AA-%D8%A7%D9%84%D8%B0%D9%83%D9%8A%D8%A9");
		startActivity(intent);
	}
	private void showPolicy() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("URL","https://elearning.example/terms.php");
		startActivity(intent);


	}
	private void openOffers() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("URL","http://backend.example/projects/app/02.php");
		startActivity(intent);
	}
	/**
	 * Uses ACTION_VIEW, so an external app on the device opens the page instead of WebActivity.
	 */
	private void openIntroBook() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/ar/%D8%A7%D9%84%D8%A5%D8%A8%D8%AF%D8%A7%D8%B9-%D8%A7%D9%84%D8%AE%D9%84%D9%8A%D8%AC%D9%8A/"));
		startActivity(browserIntent);
		
	}

	private void idea() {
		MeasurmentsIdeaDialog dialog = new MeasurmentsIdeaDialog();
		dialog.show(this.getSupportFragmentManager(), "DIALOOOOG");
	}
	private void showProducts() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("URL", "http://backend.example/projects/app/01.php");
		startActivity(intent);
	}

	private void showAboutActivity() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	private void openVideoDialog() {
		startActivity(new Intent(this, VideoDialog.class));
	}
	 /**
	  * Only courses whose isDownloaded returns false are queued; if none remain,
	  * downloadExercieses shows the no_course toast.
	  */
	 private void downloadAll(){
		 ArrayList<CourseWrapper>  exercises = CourseWrapper.getExercises();
		 ArrayList<CourseWrapper>  result = new ArrayList<>();
		 for (int i = 0; i < exercises.size(); i++) {
		 if(!exercises.get(i).isDownloaded(this))
			 result.add(exercises.get(i));
		 }
		 
		 downloadExercieses(this, result);
	 }
	 public void downloadExercieses(final FragmentActivity activity , final ArrayList<CourseWrapper>  exercises ) {
		 // An empty or null list returns before any dialog is shown.
		 if(exercises==null||exercises.isEmpty()){
			 Toast.makeText(activity, R.string.no_course, Toast.LENGTH_SHORT).show();
			 return;
		 }

		    final ProgressDialog2 dialog = new ProgressDialog2();
		    
	        dialog.show(activity.getSupportFragmentManager(), System.currentTimeMillis()+"");
	        dialog.setOnCancel(new OnActionListener() {
	    		
	    		@Override
	    		public void onAction(Object obj) {
					// Cancel interrupts the fetch thread, cancels the book task, then deletes the
					// stored questions and the "trkde" file for the course in item and saves "0"
					// under "down" plus its id.
					if (loadThread!=null) {
						try {
							loadThread.interrupt();
							if(downloadTask!=null)
								try {
									downloadTask.cancel(true);
								} catch (Exception e) {
								}
							String id = item.getId();
		    				BookExercisesWrapper.deletWithExerNum(id);
		    				new File(activity.getFilesDir() + "/trkde" + id).delete();
		    				PowerApp.save(activity, "down" + id, "0");
						} catch (Exception e) {
						}
						
					}
	    		}
	    	});
	        loadForIndex(activity,exercises, 0,dialog);
		}
	 private CourseWrapper item;
	/**
	 * Requires currentIndex to be within items; each call handles one course and, when finished,
	 * calls itself for the next until the last one dismisses the dialog.
	 */
	private void loadForIndex(final FragmentActivity activity,final ArrayList<CourseWrapper> items, final int currentIndex, final ProgressDialog2 pd) {
		 ArrayList<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
		 // The item field is updated so the cancel handler always acts on the course currently in
		 // progress.
		 final CourseWrapper current = item = items.get(currentIndex);
		 values.add(new BasicNameValuePair("user_id", PowerApp.get(activity, "ID")));
			values.add(new BasicNameValuePair("num", item.getId()));
			values.add(new BasicNameValuePair("token", PowerApp.get(activity, "token")));
			values.add(new BasicNameValuePair("AppNum", "-1"));
			values.add(new BasicNameValuePair("ExerID", item.getId()));
			values.add(new BasicNameValuePair("BookID", item.getId()));
      // Shows the position in the queue: the third of five courses reads "3/5".
      pd.setHint((currentIndex+1)+"/"+items.size());
	 AfterLoadListener afterLoad = new AfterLoadListener() {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void afterCall(Object obj) {
				if (obj != null)
					try {
						Map<String, Object> res = (Map<String, Object>) obj;
						ArrayList<Map<String, Object>> questions = (ArrayList<Map<String, Object>>) res.get("question");
						ArrayList<Map<String, Object>> exerRes = (ArrayList<Map<String, Object>>) res.get("result_exer");
						
						ArrayList<BookExercisesWrapper> qstns = new ArrayList<>();
						ArrayList<ResWrapper> resultArrys = new ArrayList<>();
						
						// Results are collected first, and each question then takes the result of
						// the first entry with the same exercise id; questions without a match
						// keep no result.
						for (Map<String, Object> map : exerRes) {
							ResWrapper result = new ResWrapper();
							result.fromMap(map);
							resultArrys.add(result);
						}
						//get master exer then find it's result if exists by id number
						for (Map<String, Object> map : questions) {
							BookExercisesWrapper exer = new BookExercisesWrapper();
							exer.fromMap(map);
							for (ResWrapper r : resultArrys) {
								if (r.getExerId().equals(exer.getExerId())) {
									exer.setResult(r.getResult());
									break;
								}
							}
							qstns.add(exer);
						}
						pd.setHintNoTitle(activity.getString(R.string.downloading_book));
						// The course is marked downloaded before its book file finishes;
						// downloadBook marks it again when the task starts and when it completes.
						current.setDownloaded(activity);
						// The next course starts only from this completion callback, so book
						// downloads run strictly one after another.
						downloadTask = downloadBook(activity,new AfterLoadListener() {
							
							@Override
							public void afterCall(Object obj) {
								if(currentIndex+1<items.size()){
									loadForIndex(activity, items, currentIndex+1, pd);
								}else{
									pd.dismiss();
								}
							}
						}, current ,new AfterLoadListener() {
							
							@Override
							public void afterCall(Object obj) {
								pd.setProgress((Integer) obj);
							}
						});
						// Questions are stored while the book task runs; the return skips the
						// fallback advance below, which would otherwise start the next course
						// twice.
						BookExercisesWrapper.insert(qstns, current.getId());
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				// No readable reply for this book: the others still follow, and the dialog ends after the last.
				if(currentIndex+1<items.size()){
					loadForIndex(activity, items, currentIndex+1, pd);
				}else{
					pd.dismiss();
				}
			}
		};

		// The returned thread is kept so cancel can interrupt it; progress for this request comes
		// through the last listener.
		loadThread = PowerApp.loadJsonListFromServerOrBackup(activity, "https://backend.example/projects/app/api/downloadBooks.php", values, "temp", UserWrapper.class, afterLoad, false, "result_exer", new OnActionListener() {
			
			@Override
			public void onAction(final Object obj) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.setProgress(new Double(obj.toString()).intValue());
					}
				});
			}
		});

		
	}
	DownloadTask downloadTask;

	/**
	 * Static, so any screen can start a single book download: the DownloadTask runs for the course
	 * id on exer.getPdf(), marks the course downloaded again when done, and calls afterDownload
	 * with null; onTick may be null and receives only Integer progress values.
	 */
	public static DownloadTask downloadBook(final Context context ,final AfterLoadListener afterDownload, final CourseWrapper exer, final AfterLoadListener onTick) {
		
		exer.setDownloaded(context);
		
		DownloadTask t = new DownloadTask(context, new AfterLoadListener() {

			@Override
			public void afterCall(Object obj) {
				exer.setDownloaded(context);
				afterDownload.afterCall(null);
				File f = new File(context.getFilesDir() + "/trkde" + exer.getId());
			}
		}, exer.getId());
		t.setonTick(new AfterLoadListener() {
			
			@Override
			public void afterCall(Object obj) {
				if(obj instanceof Integer)
					if(onTick!=null)
						onTick.afterCall(obj);
			}
		});
		t.execute(exer.getPdf());
		return t;
	}

	protected void openSettings() {
		startActivity(new Intent(this, PersonalSettingsActivity.class));
	}

	protected void openContactUs() {
		startActivity(new Intent(this, ContactUsActivity.class));
	}

	/**
	 * EmptyDialog reports "finish" when the user confirms; only then is the user logged out and
	 * LoginActivity started.
	 */
	private void showConfirmLogout() {
		EmptyDialog dialog = new EmptyDialog();
		dialog.setOnButtonClicked(new OnActionListener() {

			@Override
			public void onAction(Object obj) {
				if (obj.equals("finish")) {
					PowerApp.doLogout(SideBarActivity.this);
					startActivity(new Intent(SideBarActivity.this, LoginActivity.class));
				}

			}
		});
		dialog.setTitle(getString(R.string.confirm_logout));
		dialog.setDisc("");
		dialog.show(this.getSupportFragmentManager(), System.currentTimeMillis() + "");
	}

	private void showEmptyDialog() {
		EmptyDialog dialog = new EmptyDialog();
		dialog.show(this.getSupportFragmentManager(), System.currentTimeMillis() + "");
	}
	
	/**
	 * Hook for the edge width used in onPostCreate; the default 0 leaves no edge strip for
	 * swipe-opening unless a subclass overrides it or calls enableSlideToOpen.
	 */
	protected int getTouchMargin() {
		return 0;
	}

	/**
	 * Hook returning the visible row of the current screen; the default -1 matches no row, so
	 * every tap is acted on.
	 */
	protected int selectedIndex() {
		return -1;
	}

}
