/*
 * Shows the splash screen, colours the status bar on Lollipop and later, spins a loading icon and,
 * two seconds after the view is set up, fades out the splash image over two more seconds. The
 * fade's end calls carryOn(), as does a granted permission request with code 11. carryOn() reads
 * PowerApp.get(this, "skpintro") and either hands off to PowerApp.checkLogin or opens
 * IntroductionActivity and finishes.
 */
package com.priritia.ccg.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;

import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;

public class Splash extends Activity implements Animation.AnimationListener{

	private static final int PERMISSION_REQ_CODE = 11;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status-bar calls exist only from API 21, so older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.setStatusBarColor(getResources().getColor(R.color.header_floor));
	    }
		setContentView(R.layout.activity_splash);
		final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(2000);
		// Fill-after keeps splash1 at zero alpha once the fade ends, instead of snapping back to
		// fully visible.
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setAnimationListener(this);
		// Posting through the view delays the fade by 2000 ms, so the image is shown for two
		// seconds and then fades for two, and carryOn() runs about four seconds in.
		findViewById(R.id.splash1).postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.splash1).startAnimation(alphaAnimation);
			}
		}, 2000);
		// The pivot is given in pixels from the icon's layout width, half of it on both axes, so a
		// square icon turns about its centre.
		Animation rotate = new RotateAnimation(0f, 360f, findViewById(R.id.loading_iv).getLayoutParams().width/2, findViewById(R.id.loading_iv).getLayoutParams().width/2);
		rotate.setDuration(1000);
		// Ten repeats after the first run gives eleven one-second turns. No listener is set here,
		// so the end of the rotation never triggers carryOn().
		rotate.setRepeatCount(10);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setFillAfter(true);
		findViewById(R.id.loading_iv).setAnimation(rotate);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_splash, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setAnimationListener(this);
		findViewById(R.id.splash1).postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.splash1).startAnimation(alphaAnimation);
			}
		}, 2000);
		Animation rotate = new RotateAnimation(0f, 360f, findViewById(R.id.loading_iv).getLayoutParams().width/2, findViewById(R.id.loading_iv).getLayoutParams().width/2);
		rotate.setDuration(1000);
		rotate.setRepeatCount(10);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setFillAfter(true);
		findViewById(R.id.loading_iv).setAnimation(rotate);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQ_CODE:
				// continue only when every requested permission was granted
				int mergedGrantResult = 1;
				// ANDing one bit per result leaves 1 only if every entry is PERMISSION_GRANTED:
				// for [GRANTED, DENIED] it goes 1, then 0. An empty result array leaves it at 1
				// and still continues.
				for(int grant:grantResults){
					mergedGrantResult &= grant == PackageManager.PERMISSION_GRANTED? 1 : 0;
				}
				if(mergedGrantResult == 1){
					carryOn();
				}
		}
	}

	/**
	 * Only the fade animations have this activity as listener, so this fires when a fade ends.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		carryOn();
	}
	
	
	private void carryOn(){
		// Each resume schedules a fade of its own; only the first one to end goes on.
		if (isFinishing())
			return;
		String skipIntro = PowerApp.get(Splash.this, "skpintro");
		// Only the exact string "1" skips the introduction. In that branch this activity does not
		// finish itself.
		if(skipIntro.equals("1"))
			PowerApp.checkLogin(this);
		else{
			startActivity(new Intent(this, IntroductionActivity.class));
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {}

}
