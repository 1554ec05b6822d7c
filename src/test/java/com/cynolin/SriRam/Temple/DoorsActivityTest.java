/*
 * Drives the temple screen as a user would, with Robolectric as host: each test taps views,
 * presses back or swipes, then moves the main looper on with Start.run in 15 ms frames, so
 * animations, sound ends and ad loads fire at their real times. Start.launch runs before each
 * test, giving it a new activity and an emptied list of media players. Results are read from
 * clickability, running animations, ShadowMediaPlayer states, the vibration length, toasts, log
 * lines tagged "Ads" and the next started intent. The photo test also sets the static
 * DoorsActivity.imgArr and puts it back to null in a finally.
 */
package com.cynolin.SriRam.Temple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

/** Each thing the temple screen does, started as the app starts and run at its real pace. */
@RunWith(RobolectricTestRunner.class)
public class DoorsActivityTest
{
	/**
	 * The activity under test; the photo test replaces it with a second launch.
	 */
	private Activity activity;

	@Before
	public void launch() throws Exception
	{
		activity = Start.launch();
	}

	/**
	 * Generic so the caller gets the view already typed, as in ViewPager pager = view(R.id.pager);
	 * a wrong type fails with ClassCastException at that assignment.
	 */
	private <T extends View> T view(int id)
	{
		return activity.findViewById(id);
	}

	/**
	 * Each InterstitialAd.show writes one info line under the "Ads" tag, so this counts the
	 * interstitials shown so far.
	 */
	private int adsShown()
	{
		return ShadowLog.getLogsForTag("Ads").size();
	}

	/**
	 * The shadow vibrator reports the length in ms of the vibration asked for; the bell and conch
	 * tests expect 50.
	 */
	private int vibrated()
	{
		return (int) shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/**
	 * Drawables loaded from the same resource share one ConstantState, so this tells which
	 * selector the background came from without comparing pixels.
	 */
	private boolean shows(int drawable, View view)
	{
		return view.getBackground().getConstantState()==activity.getDrawable(drawable).getConstantState();
	}

	/**
	 * Activity's own back handling acts on the key up, so both events are sent; the down's result
	 * says whether the screen took the key itself.
	 */
	private boolean back()
	{
		boolean consumed = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return consumed;
	}

	@Test
	public void aTapOnADoorSwingsBothOpen()
	{
		View leftDoor = view(R.id.leftDoorViewImg), rightDoor = view(R.id.rightDoorViewImg);
		leftDoor.performClick();
		assertFalse(leftDoor.isClickable() || rightDoor.isClickable());
		// 3100 ms lets the swing finish; the ad that loads within that time is then shown once.
		Start.run(3100);
		assertTrue(rightDoor.getAnimation().hasEnded());
		// The right door is drawn edge-on: its free edge stands on its hinge.
		Transformation turned = new Transformation();
		rightDoor.getAnimation().getTransformation(SystemClock.uptimeMillis(), turned);
		// The door's left, free edge at mid-height; through the final matrix it must land within 1
		// px of x = width, the right-hand side, so the door has turned edge-on about that side.
		float[] freeEdge = {0, rightDoor.getHeight()/2};
		turned.getMatrix().mapPoints(freeEdge);
		assertEquals(rightDoor.getWidth(), freeEdge[0], 1);
		assertFalse(leftDoor.isClickable() || rightDoor.isClickable());
		assertTrue(view(R.id.playPauseViewImg).isClickable());
		assertNotNull(view(R.id.flameViewImg).getAnimation());
		// The ad that finished loading after the doors were opened is shown.
		assertEquals(1, adsShown());
	}

	@Test
	public void backClosesOpenDoorsAndLeavesWhenTheyAreClosed()
	{
		View leftDoor = view(R.id.leftDoorViewImg), rightDoor = view(R.id.rightDoorViewImg), play = view(R.id.playPauseViewImg);
		rightDoor.performClick();
		Start.run(3100);
		play.performClick();
		// With the doors open, back is consumed: it pauses the song, shows the play icon, toasts
		// and starts closing the doors.
		assertTrue(back());
		assertEquals(State.PAUSED, Start.player(R.raw.rama).getState());
		assertTrue(shows(R.drawable.play_selector, play));
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(leftDoor.isClickable());
		Start.run(3100);
		assertTrue(leftDoor.isClickable() && rightDoor.isClickable());
		assertFalse(activity.isFinishing());

		// With the doors shut, the second back finishes the activity.
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playStartsTheSongAndAnAdAndTheNextTapPausesIt()
	{
		View play = view(R.id.playPauseViewImg);
		// The ads loaded at the start have finished loading, with no listener.
		Start.run(InterstitialAd.LOAD_MILLIS);
		play.performClick();
		ShadowMediaPlayer song = Start.player(R.raw.rama);
		assertEquals(State.STARTED, song.getState());
		assertTrue(shows(R.drawable.pause_selector, play));
		assertEquals(0, adsShown());
		// The ad asked for on the play tap is shown when it loads 1000 ms later, not at the tap.
		Start.run(InterstitialAd.LOAD_MILLIS);
		assertEquals(1, adsShown());

		play.performClick();
		assertEquals(State.PAUSED, song.getState());
		assertTrue(shows(R.drawable.play_selector, play));

		play.performClick();
		// After the song's full length the completion turns the button back to play.
		Start.run(song.getDurationRaw());
		assertEquals(State.PLAYBACK_COMPLETED, song.getState());
		assertTrue(shows(R.drawable.play_selector, play));

		// Leaving the app while the song plays releases its player.
		play.performClick();
		// Taking the activity through pause, stop and destroy must release the playing song's
		// player, leaving it in END.
		Start.controller.pause().stop().destroy();
		assertEquals(State.END, song.getState());
	}

	@Test
	public void theBellRingsAndSwingsAndWaitsForItsSound()
	{
		View bell = view(R.id.bellFrameViewImg);
		bell.performClick();
		ShadowMediaPlayer sound = Start.player(R.raw.bell_sound);
		assertEquals(State.STARTED, sound.getState());
		assertEquals(50, vibrated());
		assertTrue(bell.getAnimation() instanceof RotateAnimation);
		assertTrue(view(R.id.bellPoingViewImg).getAnimation() instanceof RotateAnimation);
		assertFalse(bell.isClickable());
		// One extra 15 ms frame past the sound's length lets its completion run; the player is
		// then released and the bell can be tapped again.
		Start.run(sound.getDurationRaw()+15);
		assertEquals(State.END, sound.getState());
		assertTrue(bell.isClickable());
	}

	@Test
	public void theConchSoundsAndRisesThenSettles()
	{
		View conch = view(R.id.shunkViewImg);
		conch.performClick();
		ShadowMediaPlayer sound = Start.player(R.raw.shankh_sound);
		assertEquals(State.STARTED, sound.getState());
		assertEquals(50, vibrated());
		// The rise lasts exactly as long as the sound; once both are over, a 1000 ms settle runs
		// before the conch is clickable.
		assertEquals(sound.getDurationRaw(), conch.getAnimation().getDuration());
		assertFalse(conch.isClickable());
		Start.run(sound.getDurationRaw()+60);
		assertEquals(1000, conch.getAnimation().getDuration());
		assertFalse(conch.isClickable());
		Start.run(1000);
		assertTrue(conch.isClickable());

		// A sound that can't be played is only reported.
		ShadowMediaPlayer.addException(Start.source(R.raw.shankh_sound), new IOException());
		conch.performClick();
	}

	@Test
	public void theBasketShowersItsFlowersThenComesBack()
	{
		View basket = view(R.id.basketViewImg);
		int[] flowers = {R.id.f1ViewImg, R.id.f2ViewImg, R.id.f3ViewImg, R.id.f4ViewImg, R.id.f5ViewImg, R.id.f6ViewImg,
				R.id.f7ViewImg, R.id.f8ViewImg, R.id.f9ViewImg, R.id.f10ViewImg, R.id.f11ViewImg};
		basket.performClick();
		// Flower i starts 100·i ms late: 0, 100, up to 1000 ms for the eleventh.
		for(int i=0;i<flowers.length;i++)
			assertEquals(100*i, view(flowers[i]).getAnimation().getStartOffset());
		Start.run(6000);
		assertFalse(basket.isClickable());
		assertNotNull(basket.getAnimation());
		// At 6000 ms the basket is still animating; by 8500 ms every animation is cleared and it
		// can be tapped again.
		Start.run(2500);
		assertTrue(basket.isClickable());
		assertNull(basket.getAnimation());
		for(int flower : flowers)
			assertNull(view(flower).getAnimation());
	}

	@Test
	public void theArtiCirclesThePhotoUntilTappedAgain() throws Exception
	{
		View arti = view(R.id.artiLayout), photo = view(R.id.photoLayout);
		int restX = arti.getLeft(), restY = arti.getTop();
		arti.performClick();
		assertFalse(arti.isClickable());
		Start.run(2100);
		assertTrue(arti.isClickable());
		// The orbit moves the arti from its own thread, every 20 ms.
		Thread.sleep(100);
		Start.run(15);
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) arti.getLayoutParams();
		// The orbit's centre: the photo's middle, shifted by a quarter of the arti's width and
		// half its height.
		int x = photo.getLeft()+photo.getWidth()/2-arti.getWidth()/4, y = photo.getTop()+photo.getHeight()/2-arti.getHeight()/2;
		int radius = ((View) photo.getParent()).getWidth()/2-arti.getWidth();
		int left = at.leftMargin, top = at.topMargin;
		// Offsets scaled by the semi-axes, radius across and 1.5·radius down; on the ellipse their
		// squares sum to 1, e.g. radius 100, left−x = 60, top−y = 120 gives 0.36 + 0.64.
		double dx = (left-x)/(double) radius, dy = (top-y)/(1.5*radius);
		assertEquals(1, dx*dx+dy*dy, 0.05);
		Thread.sleep(100);
		Start.run(15);
		at = (RelativeLayout.LayoutParams) arti.getLayoutParams();
		// Two samples 100 ms apart must differ, so the arti keeps moving.
		assertFalse(left==at.leftMargin && top==at.topMargin);

		arti.performClick();
		// The second tap is handled through the orbit thread, so the return animation may appear
		// late; this waits up to 100 rounds of 10 ms for it.
		for(int wait=0;wait<100 && arti.getAnimation()==null;wait++)
		{
			Thread.sleep(10);
			Start.run(15);
		}
		Start.run(2000);
		assertEquals(restX, arti.getLeft());
		assertEquals(restY, arti.getTop());
		assertTrue(arti.isClickable());
	}

	@Test
	public void theFrameAndASwipeTurnThePhotos() throws Exception
	{
		ViewPager pager = view(R.id.pager);
		view(R.id.rightDoorViewImg).performClick();
		Start.run(3100);
		View frame = view(R.id.frameViewImg);
		frame.performClick();
		// 600 ms lets the page scroll settle; with two photos the second tap wraps back to page 0.
		Start.run(600);
		assertEquals(1, pager.getCurrentItem());
		frame.performClick();
		Start.run(600);
		assertEquals(0, pager.getCurrentItem());

		int[] at = new int[2];
		pager.getLocationInWindow(at);
		// A leftward drag from 90% to 10% of the width at mid-height, in ten 15 ms moves, which
		// turns to the next page.
		float y = at[1]+pager.getHeight()/2, from = at[0]+pager.getWidth()*0.9f, to = at[0]+pager.getWidth()*0.1f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for(int step=1;step<=10;step++)
		{
			Start.run(15);
			activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from+(to-from)*step/10, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
		Start.run(600);
		assertEquals(1, pager.getCurrentItem());

		// A photo that can't be opened leaves its page empty, and the photos still turn.
		DoorsActivity.imgArr = new String[]{"sri1.png", "sri0.png"};
		try
		{
			activity = Start.launch();
			pager = view(R.id.pager);
			view(R.id.frameViewImg).performClick();
			Start.run(600);
			assertEquals(1, pager.getCurrentItem());
		}
		finally
		{
			// The field is static and outlives this test, so it is reset even when an assertion
			// fails.
			DoorsActivity.imgArr = null;
		}
	}

	/** Lets an app that opens https addresses answer, as a browser or the store would. */
	private void installBrowser() throws Exception
	{
		// Only the https VIEW filter matters for resolving the store intent; these names are
		// arbitrary.
		ComponentName browser = new ComponentName("web.browser", "web.browser.Browser");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("https");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
	}

	private Uri opened()
	{
		// The next started intent must be a VIEW of a play.google.com address.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("play.google.com", started.getData().getHost());
		return started.getData();
	}

	@Test
	public void rateOpensTheAppsStorePageWhenAnAppCanOpenIt() throws Exception
	{
		view(R.id.rateus).performClick();
		// With no app able to open https, the tap starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		installBrowser();
		view(R.id.rateus).performClick();
		Uri page = opened();
		assertEquals("/store/apps/details", page.getPath());
		assertEquals(activity.getPackageName(), page.getQueryParameter("id"));
	}

	@Test
	public void moreAppsOpensTheDevelopersStorePage() throws Exception
	{
		installBrowser();
		view(R.id.moreapps).performClick();
		Uri page = opened();
		assertEquals("/store/apps/developer", page.getPath());
		assertEquals("Sample Studio", page.getQueryParameter("id"));
	}
}
