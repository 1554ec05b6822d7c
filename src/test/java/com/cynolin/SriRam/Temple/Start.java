package com.cynolin.SriRam.Temple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start, with Robolectric as its Android host: launches the activity from the manifest's
 * MAIN/LAUNCHER intent as a launcher does, waits for the temple screen and saves a picture of it.
 * The other tests start the app through {@link #launch()} and run it with {@link #run(long)}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/** Every media player the app has made since its launch, oldest first. */
	static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** The latest launch, to take the activity through the rest of its life. */
	static ActivityController<? extends Activity> controller;

	/**
	 * Runs once when the class loads, before any launch; the wrapper flushes on every println.
	 */
	static
	{
		// An app that prints one error over and over is stuck: the test fails rather than hangs.
		System.setErr(new PrintStream(System.err, true)
		{
			Object last;
			int times;

			@Override
			public void println(Object x)
			{
				if(x instanceof Throwable)
				{
					// Only Throwables count, by identity: the same object again adds one, another
					// restarts at 0, so its 12th print in a row throws.
					times = x==last ? times+1 : 0;
					last = x;
					if(times>10)
						throw new AssertionError("Stuck printing "+x);
				}
				super.println(x);
			}
		});
	}

	static Activity launch() throws Exception
	{
		// Frames then come only as the clock moves, so endless animations let the looper go idle.
		ShadowChoreographer.setPaused(true);
		// Each frame is drawn, and the views' animations run in those draws, as on a device.
		ShadowView.setUseRealViewAnimations(true);
		ShadowView.setUseRealDrawTraversals(true);
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric decodes no media: it is told each sound's length, read from its file.
		for(int sound : new int[]{R.raw.rama, R.raw.bell_sound, R.raw.shankh_sound})
		{
			AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(context.getResources().openRawResource(sound)));
			// Frames over frames per second: 88200 frames at 44100 Hz give 2000 ms. AudioSystem
			// throws on a format it cannot read.
			int millis = (int)(1000*in.getFrameLength()/in.getFormat().getFrameRate());
			ShadowMediaPlayer.addMediaInfo(source(sound), new ShadowMediaPlayer.MediaInfo(millis, 0));
		}
		// The list is static, so the last launch's players are dropped here.
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the launcher's activity through create, start and resume, and makes it
		// visible.
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		Activity activity = controller.get();
		// onCreate builds the temple screen from a background thread.
		while(activity.findViewById(R.id.pager)==null || activity.findViewById(R.id.pager).getWidth()==0)
			run(15);
		return activity;
	}

	/** Runs the app for the given time, one 15 ms frame at a time, so animations go at their real pace. */
	static void run(long millis)
	{
		// Time goes in whole frames, rounded up: run(100) runs 7 frames, 105 ms; run(0) runs none.
		for(long t=0;t<millis;t+=15)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
	}

	/** Where a player made for the given sound reads it from. */
	static DataSource source(int sound)
	{
		// Media info and exceptions are keyed by this source, so it must equal the player's source
		// exactly.
		return DataSource.toDataSource("android.resource://"+RuntimeEnvironment.getApplication().getPackageName()+"/"+sound);
	}

	/** The latest player made for the given sound. */
	static ShadowMediaPlayer player(int sound)
	{
		for(int i=players.size()-1;i>=0;i--)
			if(players.get(i).getSourceResId()==sound)
				return players.get(i);
		return null;
	}

	@Test
	public void showsTheTempleScreen() throws Exception
	{
		Activity activity = launch();
		ViewPager pager = activity.findViewById(R.id.pager);
		View photo = activity.findViewById(R.id.photoLayout);
		View leftDoor = activity.findViewById(R.id.leftDoorViewImg);
		View rightDoor = activity.findViewById(R.id.rightDoorViewImg);
		int photos = 0;
		for(String name : activity.getAssets().list(""))
			if(name.startsWith("sri"))
				photos++;
		assertEquals(2, photos);
		assertEquals(photos, pager.getAdapter().getCount());
		assertTrue(leftDoor.isShown() && rightDoor.isShown());
		// The doors meet edge to edge and together span the photo exactly.
		assertEquals(0, leftDoor.getLeft());
		assertEquals(photo.getWidth(), rightDoor.getRight());
		assertEquals(photo.getWidth(), leftDoor.getWidth()+rightDoor.getWidth());
		assertEquals(photo.getHeight(), leftDoor.getHeight());

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory; the target folder must already exist, or
		// FileOutputStream throws.
		File file = new File("target/temple.png");
		try(FileOutputStream out = new FileOutputStream(file))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The temple screen is saved in "+file.getAbsolutePath());
	}
}
