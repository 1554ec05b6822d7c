/*
 * Runs one interactive temple screen. After setContentView, a new thread posts one runnable to the
 * UI thread, and that runnable inflates the temple layout, looks up its views, builds the image
 * pager and wires every click handler. The handlers start separate animation chains for the doors,
 * flame, bell, conch, flower basket and arti plate, and most sounds use a short-lived MediaPlayer
 * that is released on completion. Opening the doors clears shouldExit, so the next back press
 * closes them and pauses the song instead of leaving. An interstitial ad is created in loadads and
 * created again during UI setup, and several taps attach a listener that shows it once it loads.
 */
package com.cynolin.SriRam.Temple;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DoorsActivity extends SuperActivity implements AppEventListener
{
	private ImageView playPauseViewImg;
	private View frameViewImg;

	private InterstitialAd interstitialAds=null;
	/**
	 * Holds the index of the page the pager last selected, written by its page-change listener and
	 * starting at 0.
	 */
	private int currentPosition = 0 ;
	private View photoLayout,leftDoorViewImg,rightDoorViewImg,flowersBasketlayout,basketViewImg,shunkViewImg,flameViewImg;
	/**
	 * Static, so it keeps its value across instances of the activity. onCreate lists the assets
	 * only while it is null and then replaces it with the filtered names, and ItemsAdapter reads
	 * it on every call.
	 */
	public static String[] imgArr;
	private MediaPlayer ramaPlayer;
	private TextView songNameViewTxt;
	private View appIconViewImg;
	private ViewPager itemsPager;
	/**
	 * Created on the first bell tap and then reused, so repeated taps can lengthen the same swing
	 * by raising its repeat count.
	 */
	private RotateAnimation rotateBellFrameAnimation,rotateBellPointerAnimation;
	private View bellFrameViewImg,bellPoingViewImg;
	private MediaPlayer bellSoundMusicPlayer,shankhSoundMusicPlayer;
	private View artiLayout,artiStand;
	/**
	 * Whether this thread is alive decides if a tap on the arti ends the orbit or starts a new
	 * one.
	 */
	private Thread artiRotationAnimationThread;
	private Animation artiStartAnimation,artiEndAnimation;
	/**
	 * Resting position of the arti in its parent, captured on its first tap. It is the start of
	 * the outward move and the target of the return.
	 */
	private int artiLayoutX,artiLayoutY;
	/**
	 * Filled with eleven flower views during UI setup. startFlowersAnimation gives each index its
	 * own path and start delay.
	 */
	private View[] flowers = new View[11];
	/**
	 * True while the doors are closed. Only then does the back key fall through to the default
	 * handling.
	 */
	private boolean shouldExit = true;
	/**
	 * Together with count, limits the right door's ad listener to one time: the listener is
	 * attached only while count is 0, and count is then set to 1.
	 */
	private boolean first = true;
	Button rateButton,moreAppsButton;
	private Animation spareAnimation;
	private View lightView;
	private int count = 0;
	AdView adview1;
	private AdRequest adRequest;
	private String adUnitId;
	public InterstitialAd interstitialAd;
	public PublisherAdView adView;
	/**
	 * Assigned in loadads and again in the UI setup runnable. displayInterstitial uses whichever
	 * object is current.
	 */
	private InterstitialAd interstitial;

	/**
	 * Returns the arti from its orbit to its resting spot. After a 50 ms pause off the UI thread,
	 * it reads the current margins (the last orbit point), zeroes them and animates from that
	 * point to artiLayoutX/Y, so the absolute animation values act as positions in the parent.
	 */
	private void endArtiAnimation()
	{

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The orbit thread was interrupted just before this method is called. The
					// pause lets any margin update it had already posted run before the margins
					// are read.
					Thread.sleep(50);
					runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) artiLayout.getLayoutParams(); 

							int fromXDelta = layoutParams.leftMargin;
							int fromYDelta = layoutParams.topMargin;
							final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							layoutParams2.setMargins(0, 0, 0, 0);
							artiLayout.setLayoutParams(layoutParams2);
							TranslateAnimation translateAnimation = new TranslateAnimation
									(
											Animation.ABSOLUTE,fromXDelta,
											Animation.ABSOLUTE,artiLayoutX,
											Animation.ABSOLUTE,fromYDelta,
											Animation.ABSOLUTE,artiLayoutY
											);
							// The duration is 1000 ms plus twice the vertical distance in pixels.
							// With a rest Y of 400 and an orbit point at 300 it gives 1000+2*100 =
							// 1200 ms, and with a point at 700 it gives 1000-600 = 400 ms.
							translateAnimation.setDuration(1000+2*(artiLayoutY-fromYDelta));
							translateAnimation.setFillAfter(true);
							translateAnimation.setFillEnabled(true);
							artiLayout.startAnimation(translateAnimation);
							translateAnimation.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) 
								{
									// Sets the rest position as real margins before clearing the
									// fill-after animation, so the plate stays at rest instead of
									// snapping back to the zero margins.
									layoutParams2.setMargins(artiLayoutX, artiLayoutY, 0, 0);
									artiLayout.setLayoutParams(layoutParams2);
									artiLayout.clearAnimation();
									artiLayout.setClickable(true);

								}
							});
						}
					});
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Moves the arti from rest to a random point on an ellipse around the photo, then hands off to
	 * the orbit thread. The plate cannot be tapped during the move, so a tap cannot start a second
	 * move or a return halfway.
	 */
	private void startArtiAnimation()
	{
		artiLayout.setClickable(false);
		// Zero margins make the parent's origin the animation's frame, which is why the move
		// starts at artiLayoutX/Y and not at 0.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		artiLayout.setLayoutParams(layoutParams);
		// The centre of the photo, shifted right by a quarter of the arti's width. With the photo
		// at left 100 and width 400 and the arti 80 wide, tox = 100+200-40+20 = 280.
		final int tox = photoLayout.getLeft()+photoLayout.getWidth()/2-artiLayout.getWidth()/2+artiLayout.getWidth()/4;
		final int toy = photoLayout.getTop()+photoLayout.getHeight()/2-artiLayout.getHeight()/2;
		// The radius is half the parent's width minus the arti's width: a 720 px parent and an 80
		// px arti give 280.
		final int radius = ((View)photoLayout.getParent()).getWidth()/2-artiLayout.getWidth();
		// The angle is a whole number of degrees from 0 to 359.
		final int angle = (int) (360*Math.random());
		final int offSetX = (int)(radius*Math.cos(Math.toRadians(angle)));
		// The vertical offset is scaled by 1.5, so the path is an ellipse taller than it is wide.
		// At radius 200 and angle 90, offSetX is 0 and offSetY is 300.
		final int offSetY = (int)(1.5*(radius*Math.sin(Math.toRadians(angle))));
		
		TranslateAnimation translateAnimation = new TranslateAnimation
				(
						Animation.ABSOLUTE,artiLayoutX,
						Animation.ABSOLUTE,tox+offSetX,
						Animation.ABSOLUTE,artiLayoutY,
						Animation.ABSOLUTE,toy+offSetY
						);
		translateAnimation.setFillAfter(true);
		translateAnimation.setFillEnabled(true);
		// The duration is 1000 ms plus twice the difference between the rest Y and the vertical
		// offset. A rest Y of 800 and offSetY 300 give 2000 ms.
		translateAnimation.setDuration(1000+2*(artiLayoutY-offSetY));
		artiLayout.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				artiLayout.setClickable(true);
				// Passes the same angle, centre and radius, so the orbit begins exactly where this
				// move stopped.
				startArtiRotationAnimation(angle,tox,toy,radius);
			}
		});
	}
	/**
	 * The loop writes each new point into the one layoutParams object built here and posts a
	 * runnable to apply it. It ends only when an exception escapes, which happens when interrupt()
	 * makes the sleep throw. At 20 ms per degree, one full turn takes about 7.2 s plus scheduling
	 * delays.
	 */
	private void startArtiRotationAnimation(final int startAngle,final int tox,final int toy,final int radius)
	{
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Moves the arti along an ellipse around the photo, one degree per step, until interrupted
		artiRotationAnimationThread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					int angle =startAngle;
					while(true)
					{
						final int offSetX = (int)(radius*Math.cos(Math.toRadians(angle)));
						// The post-increment means both offsets use the same angle, and the next
						// pass moves on by one degree. The angle grows without limit, and cos and
						// sin wrap it every 360.
						final int offSetY = (int)(1.5*(radius*Math.sin(Math.toRadians(angle++))));
						layoutParams.setMargins(tox+offSetX, toy+offSetY, 0, 0);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								artiLayout.setLayoutParams(layoutParams);
								// Clearing the animation removes the fill-after offset left by the
								// outward move. Without this, that offset would be added on top of
								// the new margins.
								artiLayout.clearAnimation();
							}
						});
						Thread.sleep(20);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		artiRotationAnimationThread.start();
	}
	/**
	 * -1 swings the doors closed, 1 swings them open. Any other value only makes both doors
	 * visible. Only the right door's animation listener sets clickability. Inside each listener
	 * the test on direction always takes its first branch, because the listener is created only
	 * for that same value.
	 */
	private void operateDoors(final int direction)
	{
		float width = rightDoorViewImg.getWidth();
		leftDoorViewImg.setVisibility(View.VISIBLE);
		rightDoorViewImg.setVisibility(View.VISIBLE);
		if(direction==-1)
		{
			// Closed doors block the song button. The back handler pauses the song before it calls
			// this method.
			playPauseViewImg.setClickable(false);
			Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(-90, 0, width, 0, 0, true);
			Rotate3dAnimation rotate3dAnimation2 = new Rotate3dAnimation(90, 0, 0, 0, 0, true);
			rotate3dAnimation.setDuration(3000);
			rotate3dAnimation.setFillAfter(true);
			rotate3dAnimation.setFillEnabled(true);
			rotate3dAnimation2.setDuration(3000);
			rotate3dAnimation2.setFillAfter(true);
			rotate3dAnimation2.setFillEnabled(true);
			rightDoorViewImg.startAnimation(rotate3dAnimation);
			leftDoorViewImg.startAnimation(rotate3dAnimation2);
			rotate3dAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if(direction==-1)
					{
						// Once closed, the doors accept taps again, and a tap on either one opens
						// them.
						leftDoorViewImg.setClickable(true);
						rightDoorViewImg.setClickable(true);
					}
					else
					{
						leftDoorViewImg.setVisibility(View.GONE);
						rightDoorViewImg.setVisibility(View.GONE);
					}
				}
			});
		}
		if(direction==1)
		{
			playPauseViewImg.setClickable(true);
			Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(0, -90, width, 0, 2, true);
			Rotate3dAnimation rotate3dAnimation2 = new Rotate3dAnimation(0, 90, 0, 0, 0, true);
			rotate3dAnimation.setDuration(3000);
			rotate3dAnimation.setFillAfter(true);
			rotate3dAnimation.setFillEnabled(true);
			rotate3dAnimation2.setDuration(3000);
			rotate3dAnimation2.setFillAfter(true);
			rotate3dAnimation2.setFillEnabled(true);
			rightDoorViewImg.startAnimation(rotate3dAnimation);
			leftDoorViewImg.startAnimation(rotate3dAnimation2);
			rotate3dAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if(direction==1)
					{
						// After opening, the doors stay untappable until the back key closes them.
						leftDoorViewImg.setClickable(false);
						rightDoorViewImg.setClickable(false);
					}
					else
					{
						leftDoorViewImg.setVisibility(View.GONE);
						rightDoorViewImg.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	/**
	 * Each tap creates a new bell player, vibrates for 50 ms and swings the bell frame (20 to -20
	 * degrees) and the pointer (10 to -10 degrees), both pivoting on the frame's centre. While the
	 * sound plays the bell cannot be tapped, and the completion listener releases the player and
	 * enables taps again.
	 */
	private void startBellAnimation()
	{
		try
		{
			bellSoundMusicPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bell_sound);
			bellSoundMusicPlayer.start();
			if(bellSoundMusicPlayer.isPlaying())
				bellFrameViewImg.setClickable(false);
			else
				bellFrameViewImg.setClickable(true);
			bellSoundMusicPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					bellSoundMusicPlayer.release();
					bellFrameViewImg.setClickable(true);
				}
			});
			Vibrator v = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
			v.vibrate(50);
			RotateAnimation rotateAnimation = new RotateAnimation(20, -20, bellFrameViewImg.getWidth()/2, bellFrameViewImg.getHeight()/2);
			rotateAnimation.setDuration(2 * 1000);
			RotateAnimation rotateAnimation2 = new RotateAnimation(10, -10, bellFrameViewImg.getWidth()/2, bellFrameViewImg.getHeight()/2);
			rotateAnimation2.setDuration(2 * 1000);
			if(rotateBellFrameAnimation==null)
			{
				rotateBellFrameAnimation = new RotateAnimation(20, -20, bellFrameViewImg.getWidth()/2, bellFrameViewImg.getHeight()/2);
				rotateBellFrameAnimation.setDuration(2 * 1000);
				// REVERSE with repeat count 3 makes four 2 s passes (20→-20, back, again, back), 8
				// s in all.
				rotateBellFrameAnimation.setRepeatMode(Animation.REVERSE);
				rotateBellFrameAnimation.setRepeatCount(3);
				rotateBellFrameAnimation.setZAdjustment(Animation.ZORDER_TOP);
			}
			if(rotateBellPointerAnimation==null)
			{
				rotateBellPointerAnimation = new RotateAnimation(10, -10, bellFrameViewImg.getWidth()/2, bellFrameViewImg.getHeight()/2);
				rotateBellPointerAnimation.setDuration(2 * 1000);
				rotateBellPointerAnimation.setRepeatMode(Animation.REVERSE);
				rotateBellPointerAnimation.setRepeatCount(3);
				rotateBellPointerAnimation.setZAdjustment(Animation.ZORDER_TOP);
			}
			// A new swing starts only when the stored animation is not running. Otherwise the
			// running one is lengthened.
			if(rotateBellFrameAnimation.hasEnded() || !rotateBellFrameAnimation.hasStarted())
			{
				// When the stored swing ends, the frame eases from 20 to 0 degrees and the pointer
				// from 10 to 0 degrees over 2 s.
				rotateBellFrameAnimation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						RotateAnimation rotateAnimation = new RotateAnimation(20, 0, bellFrameViewImg.getWidth()/2, bellFrameViewImg.getHeight()/2);
						rotateAnimation.setDuration(2 * 1000);
						bellFrameViewImg.startAnimation(rotateAnimation);

						RotateAnimation rotateAnimation2 = new RotateAnimation(10, 0, bellFrameViewImg.getWidth()/2, bellFrameViewImg.getHeight()/2);
						rotateAnimation2.setDuration(2 * 1000);

						bellPoingViewImg.startAnimation(rotateAnimation2);
					}
				});
				bellFrameViewImg.startAnimation(rotateAnimation);
				bellPoingViewImg.startAnimation(rotateAnimation2);
			}
			else if(rotateBellFrameAnimation.getRepeatCount()<16)
			{
				// Each tap during a swing adds two passes. Starting from 3 the count goes 5, 7, …,
				// 15, then 17, where the <16 test stops further growth.
				rotateBellFrameAnimation.setRepeatCount(rotateBellFrameAnimation.getRepeatCount()+2);
				rotateBellPointerAnimation.setRepeatCount(rotateBellFrameAnimation.getRepeatCount());
			}
		}
		catch (Exception e)
		{
			// If anything in the try block throws, for example MediaPlayer.create returning null,
			// this path runs instead. These two starting moves have no duration set, so they
			// finish at once and start the stored repeating swings.
			RotateAnimation rotateAnimation = new RotateAnimation(20, 0, bellFrameViewImg.getWidth()/2, bellFrameViewImg.getHeight()/2);
			RotateAnimation rotateAnimation2 = new RotateAnimation(0, 20, bellFrameViewImg.getWidth()/2, bellFrameViewImg.getHeight()/2);
			e.printStackTrace();
			// Replaces the stored swing's end listener with one that eases back over 1 s instead
			// of 2 s.
			rotateBellFrameAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					RotateAnimation rotateAnimation = new RotateAnimation(20, 0, bellFrameViewImg.getWidth()/2, bellFrameViewImg.getHeight()/2);
					rotateAnimation.setDuration(1 * 1000);
					bellFrameViewImg.startAnimation(rotateAnimation);

					RotateAnimation rotateAnimation2 = new RotateAnimation(10, 0, bellFrameViewImg.getWidth()/2, bellFrameViewImg.getHeight()/2);
					rotateAnimation2.setDuration(1 * 1000);

					bellPoingViewImg.startAnimation(rotateAnimation2);
				}
			});

			rotateAnimation.setAnimationListener(new AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					bellFrameViewImg.startAnimation(rotateBellFrameAnimation);
					bellPoingViewImg.startAnimation(rotateBellPointerAnimation);
				}
			});
			rotateAnimation2.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {


				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bellFrameViewImg.startAnimation(rotateBellFrameAnimation);
					bellPoingViewImg.startAnimation(rotateBellPointerAnimation);
				}
			});

			bellFrameViewImg.startAnimation(rotateAnimation);
			bellPoingViewImg.startAnimation(rotateAnimation2);
		}
	}
	/**
	 * Makes the flame flicker without end. Two 100 ms scales start each other from their end
	 * listeners, stretching the height 1→1.4→1, and the loop runs until the view's animation is
	 * replaced or cleared.
	 */
	private void startFlameAnimation()
	{
		((View)flameViewImg.getParent()).setMinimumHeight(((View)flameViewImg.getParent()).getHeight()+20);
		// The pivots come from the view's position in its parent, moved up by 10 and 20 px.
		final ScaleAnimation firstAnimation = new ScaleAnimation(1, 1, 1, 1.4f, flameViewImg.getLeft(), flameViewImg.getTop()-10);
		firstAnimation.setDuration(100);
		firstAnimation.setInterpolator(new BounceInterpolator());
		final ScaleAnimation secondAnimation = new ScaleAnimation(1, 1, 1.4f, 1, flameViewImg.getLeft(), flameViewImg.getTop()-20);
		secondAnimation.setDuration(100);
		secondAnimation.setInterpolator(new BounceInterpolator());

		firstAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				flameViewImg.startAnimation(secondAnimation);
			}
		});
		secondAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				flameViewImg.startAnimation(firstAnimation);
			}
		});
		flameViewImg.startAnimation(firstAnimation);
	}
	/**
	 * Throws the flowers from the basket, then slides the basket and the flower layout and resets
	 * them. The basket stays untappable until the last step of the chain finishes.
	 */
	private void startFlowersAnimation()
	{
		basketViewImg.setClickable(false);
		final int h = ((View)flowers[0].getParent()).getHeight();
		int w1 = ((View)flowers[0].getParent()).getWidth();
		for(int i=0;i<flowers.length;i++)
		{
			final int j = i;
			// With a parent 500 px wide, a flower at left 100 and 40 wide: w = 440, and x = -100 -
			// i*r + 220, where r is from 0 to 14. For i = 3 and r = 10, x = 90.
			int w = w1-flowers[j].getLeft()+flowers[j].getWidth();
			int x = -w1/5-i*(int)(15*Math.random())+(w)/2;
			// Clamps x so it does not fall below -w1/2 + w/2. In the example above that floor is
			// -250+220 = -30.
			if(x<-w1/2+w/2)x=-w1/2+w/2;
			final int finalx=x;
			// A 180 degree turn about (finalx, 10) carries the view's origin to about (2*finalx,
			// 20). The drop below starts from that horizontal spot, less the flower's width. Each
			// flower starts 100 ms after the one before it, so the eleventh starts 1 s after the
			// first.
			RotateAnimation animation = new RotateAnimation(0, -180, Animation.ABSOLUTE, finalx, Animation.ABSOLUTE, 10);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(1500);
			animation.setFillAfter(true);
			animation.setStartOffset(j*100);
			flowers[j].startAnimation(animation);
			Log.d("log", ""+flowers[j].getLeft());
			animation.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The drop falls half the parent's height over 2 s, with a fade that begins at
					// 1.5 s and runs for 2 s.
					TranslateAnimation translateAnimation = new TranslateAnimation(
							Animation.ABSOLUTE,2*finalx-flowers[j].getWidth(),
							Animation.ABSOLUTE,2*finalx-flowers[j].getWidth(),
							Animation.ABSOLUTE,0,
							Animation.ABSOLUTE,h/2
							);
					translateAnimation.setDuration(2000);
					translateAnimation.setFillAfter(true);
					translateAnimation.setFillEnabled(true);
					translateAnimation.setInterpolator(new DecelerateInterpolator());

					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
					alphaAnimation.setFillAfter(true);
					alphaAnimation.setStartOffset(1500);
					alphaAnimation.setDuration(2000);

					AnimationSet animationSet = new AnimationSet(false);
					animationSet.addAnimation(translateAnimation);
					animationSet.addAnimation(alphaAnimation);
					animationSet.setFillAfter(true);
					flowers[j].startAnimation(animationSet);
					// Only the last flower's end starts the basket chain, so it waits for every
					// flower to be thrown.
					if(j==flowers.length-1)
					{
						// After a 2 s delay the basket slides right by twice its width over 2 s.
						TranslateAnimation translateAnimation2 = new TranslateAnimation(
								Animation.ABSOLUTE,0,
								Animation.ABSOLUTE,basketViewImg.getWidth()*2,
								Animation.ABSOLUTE,0,
								Animation.ABSOLUTE,0
								);
						translateAnimation2.setDuration(2000);
						translateAnimation2.setStartOffset(2000);
						translateAnimation2.setFillAfter(true);
						translateAnimation2.setFillEnabled(true);
						basketViewImg.startAnimation(translateAnimation2);
						translateAnimation2.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								Log.println(Log.ASSERT, "Log", "test");
								// Then the whole flower layout moves right by twice its width in
								// 100 ms, and slides back from one width to 0 over 1.5 s.
								TranslateAnimation translateAnimation = new TranslateAnimation(
										Animation.ABSOLUTE,0,
										Animation.ABSOLUTE,flowersBasketlayout.getWidth()*2,
										Animation.ABSOLUTE,0,
										Animation.ABSOLUTE,0
										);
								translateAnimation.setFillAfter(true);
								translateAnimation.setFillEnabled(true);
								translateAnimation.setDuration(100);
								flowersBasketlayout.startAnimation(translateAnimation);
								translateAnimation.setAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									@Override
									public void onAnimationEnd(Animation animation) 
									{
										TranslateAnimation translateAnimation2 = new TranslateAnimation(
												Animation.ABSOLUTE,flowersBasketlayout.getWidth(),
												Animation.ABSOLUTE,0,
												Animation.ABSOLUTE,0,
												Animation.ABSOLUTE,0
												);
										translateAnimation2.setFillAfter(true);
										translateAnimation2.setFillEnabled(true);
										translateAnimation2.setDuration(1500);
										translateAnimation2.setAnimationListener(new AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation)
											{
												// At the start of the slide back, every flower and
												// the basket drop their fill-after states and return
												// to their laid-out places.
												for(int i=0;i<flowers.length;i++)
												{
													flowers[i].clearAnimation();
												}
												basketViewImg.clearAnimation();
											}
											@Override
											public void onAnimationRepeat(Animation animation) {
											}
											@Override
											public void onAnimationEnd(Animation animation) {
												basketViewImg.setClickable(true);

											}
										});
										flowersBasketlayout.startAnimation(translateAnimation2);
									}
								});
							}
						});

					}
				}
			});
		}
	}
	/**
	 * Disables the conch, plays its sound on a new player and raises the conch 50 px while scaling
	 * it to 1.2x over the sound's length in milliseconds. Then it returns over 1 s and enables
	 * taps at the end. The player is released when the sound completes.
	 */
	private void startShankhAnimation()
	{
		try
		{
			shunkViewImg.setClickable(false);
			shankhSoundMusicPlayer = MediaPlayer.create(DoorsActivity.this,R.raw.shankh_sound);
			try
			{
				shankhSoundMusicPlayer.start();
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, -50);
				translateAnimation.setDuration(shankhSoundMusicPlayer.getDuration());

				ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f);
				scaleAnimation.setDuration(shankhSoundMusicPlayer.getDuration());		
				AnimationSet animation = new AnimationSet(false);
				animation.addAnimation(translateAnimation);
				animation.addAnimation(scaleAnimation);
				shunkViewImg.startAnimation(animation);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						TranslateAnimation translateAnimation = new TranslateAnimation(
								Animation.ABSOLUTE, 0,
								Animation.ABSOLUTE, 0,
								Animation.ABSOLUTE, -50,
								Animation.ABSOLUTE, 0);
						translateAnimation.setDuration(1000);
						ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1);
						scaleAnimation.setDuration(1000);
						AnimationSet animationSet = new AnimationSet(false);
						animationSet.addAnimation(translateAnimation);
						animationSet.addAnimation(scaleAnimation);
						shunkViewImg.startAnimation(animationSet);
						animationSet.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								shunkViewImg.setClickable(true);
							}
						});
					}
				});
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(50);
				shankhSoundMusicPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						shankhSoundMusicPlayer.release();
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// loadads runs before the view setup, so an interstitial exists and is loading from the
		// start.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door);
		loadads();
		try
		{
			// The thread only posts a runnable, so all view lookups and listeners run on the UI
			// thread after onCreate has returned. Every view field stays null until then.
			new Thread(new Runnable() {
				@Override
				public void run() 
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							// The temple layout is inserted at index 0 of the main layout, so the
							// views that are already there draw on top of it.
							View templeViewImg = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.temple, null);
							((RelativeLayout)findViewById(R.id.mainLayout)).addView(templeViewImg,0);
							lightView =findViewById(R.id.lightViewImg);
							playPauseViewImg = templeViewImg.findViewById(R.id.playPauseViewImg);
							playPauseViewImg.setBackgroundResource(R.drawable.play_img_img);
							songNameViewTxt = templeViewImg.findViewById(R.id.songTitleViewTxt);
							appIconViewImg = templeViewImg.findViewById(R.id.appIconViewImg);

							// The scale and alpha have no duration, so with fill-after they hold
							// their end values (twice the width, 0.3 alpha) while the rotation
							// turns once every 7 s forever.
							AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 0.3f);
							alphaAnimation.setFillAfter(true);

							ScaleAnimation scaleAnimation = new ScaleAnimation(2, 2, 1, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
							scaleAnimation.setFillAfter(true);

							RotateAnimation rotateAnimation = new RotateAnimation(0, 360, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
							rotateAnimation.setRepeatCount(Animation.INFINITE);
							rotateAnimation.setInterpolator(new LinearInterpolator());
							rotateAnimation.setDuration(7000);

							AnimationSet animationSet = new AnimationSet(false);
							animationSet.addAnimation(scaleAnimation);
							animationSet.addAnimation(rotateAnimation);
							animationSet.addAnimation(alphaAnimation);
							lightView.startAnimation(animationSet);

							leftDoorViewImg = findViewById(R.id.leftDoorViewImg);
							rightDoorViewImg = findViewById(R.id.rightDoorViewImg);
							photoLayout = findViewById(R.id.photoLayout);
							flowers[0] = findViewById(R.id.f1ViewImg);
							flowers[1] = findViewById(R.id.f2ViewImg);
							flowers[2] = findViewById(R.id.f3ViewImg);
							flowers[3] = findViewById(R.id.f4ViewImg);
							flowers[4] = findViewById(R.id.f5ViewImg);
							flowers[5] = findViewById(R.id.f6ViewImg);
							flowers[6] = findViewById(R.id.f7ViewImg);
							flowers[7] = findViewById(R.id.f8ViewImg);
							flowers[8] = findViewById(R.id.f9ViewImg);
							flowers[9] = findViewById(R.id.f10ViewImg);
							flowers[10] = findViewById(R.id.f11ViewImg);
							artiLayout = findViewById(R.id.artiLayout);
							artiStand = findViewById(R.id.artiStand);
							// Created once here and released in onDestroy. The play button pauses
							// and resumes this same player.
							ramaPlayer = MediaPlayer.create(DoorsActivity.this, R.raw.rama);
							rateButton=findViewById(R.id.rateus);
							moreAppsButton = findViewById(R.id.moreapps);

							rateButton.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v) 
								{
									// Opens the app's store page, built from the package name. The
									// activity starts only if some installed app can handle the
									// intent; otherwise the tap does nothing.
									Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName()+"&hl=en");
									Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
									if (getPackageManager().queryIntentActivities(goMarket, 0).size() > 0) {
										startActivity(goMarket);
									}

								}
							});       
							moreAppsButton.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v) 
								{
									Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Studio&hl=en");
									Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
									if (getPackageManager().queryIntentActivities(goMarket, 0).size() > 0) {
										startActivity(goMarket);
									}

								}
							});       
							artiLayout.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// A zero X means the rest position has not been captured yet.
									// It is read from the layout on the first tap, before any
									// margins are changed.
									if(artiLayoutX==0)
									{
										artiLayoutX = artiLayout.getLeft();
										artiLayoutY = artiLayout.getTop();
									}
									// A live orbit thread means the plate is orbiting, so the tap
									// stops it and sends the plate home. Otherwise the plate
									// leaves its rest position.
									if(artiRotationAnimationThread!=null && artiRotationAnimationThread.isAlive())
									{
										artiRotationAnimationThread.interrupt();
										endArtiAnimation();
									}
									else
									{
										startArtiAnimation();
									}
								}
							});
							// The choice of listener is made once, here. A player fresh from
							// MediaPlayer.create has not started, so the toggling listener in the
							// else branch is the one installed.
							if(ramaPlayer.isPlaying())
							{
								playPauseViewImg.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) 
									{
										playPauseViewImg.setBackgroundResource(R.drawable.play_selector);
										try
										{
											ramaPlayer.pause();
											playPauseViewImg.setClickable(true);
										}
										catch (IllegalStateException e)
										{
											e.printStackTrace();
										}
									}

								});
							}
							else 
							{
								playPauseViewImg.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v)
									{
										// Starting the song shows the pause icon, reloads the
										// interstitial with a listener that shows it once loaded,
										// and sets a completion listener that puts the play icon
										// back.
										if(ramaPlayer.isPlaying()==false)
										{
											playPauseViewImg.setBackgroundResource(R.drawable.pause_selector);
											try
											{
												interstitial.loadAd(adRequest);

										        interstitial.setAdListener(new AdListener() {

										            @Override
											            public void onAdLoaded() {
											                displayInterstitial();
											            }
										        });

												ramaPlayer.start();
											}
											catch (IllegalStateException e)
											{
												e.printStackTrace();
											}
											ramaPlayer.setOnCompletionListener(new OnCompletionListener() {
												@Override
												public void onCompletion(MediaPlayer mp) 
												{
													playPauseViewImg.setBackgroundResource(R.drawable.play_selector);
													playPauseViewImg.setClickable(true);
												}
											});
										}
										else
										{

											playPauseViewImg.setBackgroundResource(R.drawable.play_selector);
											try
											{
												ramaPlayer.pause();
												playPauseViewImg.setClickable(true);
											}
											catch (IllegalStateException e)
											{
												e.printStackTrace();
											}
										}
									}
								});
							}
							flowersBasketlayout = findViewById(R.id.flowersBasketlayout);
							basketViewImg = findViewById(R.id.basketViewImg);
							basketViewImg.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) 
								{
									startFlowersAnimation();
								}
							});
							rightDoorViewImg.setOnClickListener(new OnClickListener() 
							{
								@Override
								public void onClick(View v)
								{
									// Opening the doors marks the screen as open, so the next back
									// press closes them instead of leaving.
									shouldExit = false;
									operateDoors(1);
									startFlameAnimation();
									if(first&&count==0)
									{
										interstitial.setAdListener(new AdListener() {

								            @Override
									            public void onAdLoaded() {
									                displayInterstitial();
									            }
								        });
										count=1;
									}
									// Disables the doors at once, so taps during the 3 s swing do
									// not start the opening again.
									leftDoorViewImg.setClickable(false);
									rightDoorViewImg.setClickable(false);
								}
							});
							leftDoorViewImg.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The left door forwards its tap to the right door, so both
									// run the same opening code.
									rightDoorViewImg.performClick();
								}
							});
							// Sets the request field that later taps reuse, and replaces the
							// interstitial made in loadads with a new one that starts loading.
							adRequest = new AdRequest.Builder().build();
							adUnitId = adid();
					        interstitial = new InterstitialAd(DoorsActivity.this);
					        interstitial.setAdUnitId(adUnitId);
							interstitial.loadAd(adRequest);
							flameViewImg = findViewById(R.id.flameViewImg);
							bellFrameViewImg = findViewById(R.id.bellFrameViewImg);
							bellPoingViewImg = findViewById(R.id.bellPoingViewImg);

							bellFrameViewImg.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) 
								{
									startBellAnimation();
								}
							});
							shunkViewImg = findViewById(R.id.shunkViewImg);
							shunkViewImg.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) 
								{
									startShankhAnimation();
								}
							});
							try
							{
								java.util.List<String> arr = new java.util.ArrayList<String>();

								// Names are listed only while the static array is null, then
								// filtered to those that begin with "sri". For example,
								// ["sri1.jpg","fonts","sri2.png"] becomes ["sri1.jpg","sri2.png"].
								if(imgArr==null)
								{
									imgArr =getResources().getAssets().list("");
								}
								for(int i=0;i<imgArr.length;i++)
								{
									if(imgArr[i].startsWith("sri"))
										arr.add(imgArr[i]);
								}
								imgArr = arr.toArray(new String[arr.size()]);
								// The adapter is built after filtering, because its count and
								// pages read imgArr directly.
								final ItemsAdapter adapter = new ItemsAdapter(getApplicationContext());
								itemsPager = findViewById(R.id.pager);
								itemsPager.setAdapter(adapter);
								frameViewImg = findViewById(R.id.frameViewImg);
								frameViewImg.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										interstitial.setAdListener(new AdListener() {

								            @Override
									            public void onAdLoaded() {
									                displayInterstitial();
									            }
								        });

										int i = itemsPager.getCurrentItem();
										// Each tap on the frame moves forward one page and wraps
										// around: with 5 images, page 4 goes to page 0. The tap
										// also attaches the show-on-load listener, but it does not
										// request a new ad.
										itemsPager.setCurrentItem(i<adapter.getCount()-1 ? i+1 : 0 , true);
									}
								});
								itemsPager.setOnPageChangeListener(new OnPageChangeListener() {

									@Override
									public void onPageSelected(int position) {
										currentPosition = position;
									}

									@Override
									public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
									}

									@Override
									public void onPageScrollStateChanged(int state) {
									}
								});
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}).start();

		}
		catch (Exception e)
		{

			e.printStackTrace();

		}

	}
	/**
	 * Creates the first interstitial with the ad unit read from the raw resource and starts
	 * loading it. The request here is local, so the adRequest field stays null until the UI setup
	 * assigns it.
	 */
	private void loadads() {
		adUnitId = adid();
		
        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(adUnitId);

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
		
        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
	}

    public void displayInterstitial() {
        // Shows the ad only if it has finished loading. A call made before that does nothing, and
        // the listener's onAdLoaded call shows it later.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

	/**
	 * Serves one ImageView per asset name in imgArr. The view itself is the page key, which is why
	 * isViewFromObject compares the view with the object.
	 */
	class ItemsAdapter extends PagerAdapter
	{
		Context context;
		public ItemsAdapter(Context context) 
		{
			this.context= context;
		}
		@Override
		public int getCount() {
			return imgArr.length;
		}
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager)view).removeView((View) object);
		}
		@Override
		public Object instantiateItem(View view, int position) 
		{
			// Each page gets a new view that is added at index 0 of the pager. If the asset fails
			// to open, an empty view is returned and is not added.
			ImageView imageView  = new ImageView(DoorsActivity.this);

			try
			{
				InputStream is = getResources().getAssets().open(imgArr[position]);
				Drawable d = Drawable.createFromStream(new BufferedInputStream(is), null);
				// The drawable is fully decoded before the stream is closed.
				is.close();

				imageView.setImageDrawable(d);
				((ViewPager)view).addView(imageView,0);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return imageView;

		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
	/**
	 * Reads the raw resource byte by byte and returns the bytes as a string, using the platform's
	 * default charset. If reading fails, it returns whatever was read before the error.
	 */
	private String adid(){
		InputStream is = getResources().openRawResource(R.raw.ad_id);   
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); 
		try {
			int i = is.read();   
			while (i != -1)   
			{     
				byteArrayOutputStream.write(i);     
				i = is.read();   
			}   
			is.close();

		} catch (IOException e) 
		{   
			e.printStackTrace();  
		} 
		return byteArrayOutputStream.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back while the doors are open pauses the song, shows the play icon, closes the doors,
		// shows a toast and consumes the key. The next back press then takes the default path.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(shouldExit)
			{
				return super.onKeyDown(keyCode, event);
			}
			else
			{
				try
				{
					ramaPlayer.pause();
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				playPauseViewImg.setBackgroundResource(R.drawable.play_selector);
				operateDoors(-1);
				shouldExit = true;
				Toast.makeText(getApplicationContext(), "Press back again to exit.", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaving the screen releases the song's player, so the song stops with it.
	 */
	@Override
	protected void onDestroy()
	{
		if(ramaPlayer!=null)
			ramaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Present because AppEventListener requires it. App events are ignored.
	 */
	@Override
	public void onAppEvent(String name, String info) {

	}
}
