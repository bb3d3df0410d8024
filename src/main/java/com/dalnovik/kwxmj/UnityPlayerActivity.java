/*
 * Hosts a Unity player inside an Android activity and relays lifecycle, configuration, memory and
 * input callbacks to both the player and the Utils singleton. onCreate registers the activity with
 * Utils before asking whether to start, so Utils can already reach the activity from its own
 * onCreate. The mUnityPlayer field is shared by every callback and is null whenever startup was
 * declined, so each Unity call is guarded by a null check while Utils is still notified. Input
 * events go to Unity when the player exists and otherwise fall back to the default Activity
 * handling.
 */
package com.dalnovik.kwxmj;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.dalnovik.utils.ScreenUtils;
import com.dalnovik.utils.Utils;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity
{
	/**
	 * Created only in onCreate after Utils agrees to start, and null otherwise, which every
	 * Unity-forwarding callback below checks.
	 */
	protected UnityPlayer mUnityPlayer;

	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		ScreenUtils.fitDisplay(this);

		// Window features must be requested before any content is added, so the title bar is
		// removed here, ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// RGBX_8888 gives the window a 32-bit surface format with no alpha channel.
		getWindow().setFormat(PixelFormat.RGBX_8888);

		// The activity is handed to Utils first so that the Utils onCreate call below already has
		// it.
		Utils.getInstance().setActivity(this);
		// When Utils declines startup, onCreate returns early and mUnityPlayer stays null; the
		// callbacks below then skip Unity.
		if(!Utils.getInstance().onCreate()) {
			return;
		}

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		// UI fitting runs only once the player view is in place; the early return above skips it.
		ScreenUtils.fitUi(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replace the launch intent so later getIntent() calls see the newest one.
		setIntent(intent);
		Utils.getInstance().onNewIntent(intent);
	}

	// Quit Unity
	@Override protected void onDestroy ()
	{
		// The player is quit before super.onDestroy, and Utils is notified last, even when no
		// player was created.
		if (mUnityPlayer != null) mUnityPlayer.quit();
		super.onDestroy();

		Utils.getInstance().onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		if (mUnityPlayer != null) mUnityPlayer.pause();

		Utils.getInstance().onPause();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		if (mUnityPlayer != null) mUnityPlayer.resume();

		Utils.getInstance().onResume();
	}

	// Forward configuration changes to Unity
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer != null) mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (mUnityPlayer != null) mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Utils.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.getInstance().onStart();
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		Utils.getInstance().onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.getInstance().onStop();
	}

	@Override
	public void onBackPressed() {
		// A true return means Utils consumed the back press, so the default behaviour, which
		// finishes the activity, is skipped.
		if(Utils.getInstance().onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Utils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override public void onLowMemory()
	{
		super.onLowMemory();
		if (mUnityPlayer != null) mUnityPlayer.lowMemory();
	}

	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the RUNNING_CRITICAL trim level is passed on as low memory; other levels reach just
		// the superclass.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null)
		{
			mUnityPlayer.lowMemory();
		}
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean dispatchKeyEvent(KeyEvent event) { if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null) {return mUnityPlayer.injectEvent(event);}; return super.dispatchKeyEvent(event); }
	/**
	 * When the player exists it receives every key, touch and generic motion event that reaches
	 * these handlers, and its return value decides whether the event counts as handled.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)       { return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : super.onKeyUp(keyCode, event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)     { return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : super.onKeyDown(keyCode, event); }
	@Override public boolean onTouchEvent(MotionEvent event)            { return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : super.onTouchEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event)    { return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : super.onGenericMotionEvent(event); }
}
