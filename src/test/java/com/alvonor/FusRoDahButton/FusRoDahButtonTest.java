/*
 * Robolectric tests for FusRoDahButton, the full-screen button screen that plays a bundled clip.
 * Before each test the clip is registered with ShadowMediaPlayer as 1 s long so the player can
 * prepare it, and fromHost starts the screen with the host's intent. The private fields mp,
 * normalBitmap and pressedBitmap are read by reflection, so renaming them breaks these tests.
 */
package com.alvonor.FusRoDahButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FusRoDahButtonTest {
	private DataSource clip;

	/** Tells Robolectric's MediaPlayer that the bundled clip, known by its offset in the package file, is a 1 s clip. */
	@Before
	public void knowTheClip() throws Exception {
		// ShadowMediaPlayer looks media info up by data source; this transform keys a descriptor
		// by its offset only, so the activity's descriptor for FusRoDah.mp3 matches this one.
		DataSource.setFileDescriptorTransform((fd, offset) -> "package file at " + offset);
		AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd("FusRoDah.mp3");
		clip = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
		// The clip lasts 1000 ms, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(clip, new MediaInfo(1000, 0));
	}

	/** FusRoDahButton started with the intent that the host screen starts it with. */
	private static ActivityController<FusRoDahButton> fromHost() {
		FusRoDahActivity host = Robolectric.buildActivity(FusRoDahActivity.class).setup().get();
		// The host's intent carries call=false; without it the screen finishes at once, as
		// finishesAtOnceUnlessCallIsFalse shows.
		return Robolectric.buildActivity(FusRoDahButton.class, shadowOf(host).getNextStartedActivityForResult().intent).setup();
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void nativeLibrarySetsTheLayoutWithTheButtonImage() {
		FusRoDahButton activity = fromHost().get();
		assertFalse(activity.isFinishing());
		assertNotNull(activity.findViewById(R.id.imageView1));
	}

	@Test
	public void buttonScreenPreparesClipAndShowsSquareButton() {
		FusRoDahButton activity = fromHost().get();
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// The flags are masked, so other visibility flags do not affect the check.
		assertEquals(immersive, flags & immersive);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		MediaPlayer mp = ReflectionHelpers.getField(activity, "mp");
		assertEquals(clip, shadowOf(mp).getDataSource());
		assertEquals(State.PREPARED, shadowOf(mp).getState());
		ImageView image = activity.findViewById(R.id.imageView1);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The bitmap and the view height are both the shorter screen side in pixels, so the button
		// is square.
		int side = Math.min(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
		assertEquals(side, shown(image).getWidth());
		assertEquals(side, shown(image).getHeight());
		assertEquals(side, image.getLayoutParams().height);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void touchShowsPressedImageAndPlaysClipOnDown() {
		FusRoDahButton activity = fromHost().get();
		ImageView image = activity.findViewById(R.id.imageView1);
		MediaPlayer mp = ReflectionHelpers.getField(activity, "mp");
		Bitmap normal = ReflectionHelpers.getField(activity, "normalBitmap"), pressed = ReflectionHelpers.getField(activity, "pressedBitmap");
		assertSame(normal, shown(image));
		// A move already shows the pressed image but starts nothing; only a down plays the clip.
		touch(image, MotionEvent.ACTION_MOVE);
		assertSame(pressed, shown(image));
		assertFalse(mp.isPlaying());
		touch(image, MotionEvent.ACTION_DOWN);
		assertTrue(mp.isPlaying());
		// 300 ms of looper time moves the clip to 300 ms. A second down restarts it from 0, and
		// since idle() advances no time, it stays at 0 and playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(300, mp.getCurrentPosition());
		touch(image, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mp.isPlaying());
		assertEquals(0, mp.getCurrentPosition());
		touch(image, MotionEvent.ACTION_UP);
		// After an up the pressed image stays for 500 ms: it is still shown at 499 and replaced by
		// the normal one at 500.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertSame(pressed, shown(image));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertSame(normal, shown(image));
	}

	@Test
	public void stopPausesClipAndReleasesWakeLockAndDestroyReleasesPlayer() {
		ActivityController<FusRoDahButton> controller = fromHost();
		ImageView image = controller.get().findViewById(R.id.imageView1);
		touch(image, MotionEvent.ACTION_DOWN);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		controller.pause().stop();
		MediaPlayer mp = ReflectionHelpers.getField(controller.get(), "mp");
		// Stop pauses the player rather than stopping it; only destroy releases it (END).
		assertEquals(State.PAUSED, shadowOf(mp).getState());
		assertFalse(lock.isHeld());
		controller.destroy();
		assertEquals(State.END, shadowOf(mp).getState());
	}

	@Test
	public void withoutPlayableClipButtonStaysHiddenAndScreenFinishes() {
		// This clears the clip info set in @Before, so the player cannot prepare it; the screen
		// then hides the button, ignores touches and finishes.
		ShadowMediaPlayer.resetStaticState();
		FusRoDahButton activity = fromHost().get();
		ImageView image = activity.findViewById(R.id.imageView1);
		assertEquals(View.GONE, image.getVisibility());
		touch(image, MotionEvent.ACTION_DOWN);
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(activity, "mp")).isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void finishesAtOnceUnlessCallIsFalse() {
		Context context = RuntimeEnvironment.getApplication();
		// No extra, call=true and an unrelated extra all make the screen finish in onCreate with
		// no player made, so mp stays null.
		Intent[] intents = {
				new Intent(context, FusRoDahButton.class),
				new Intent(context, FusRoDahButton.class).putExtra("call", true),
				new Intent(context, FusRoDahButton.class).putExtra("other", false),
		};
		for (Intent intent : intents) {
			FusRoDahButton activity = Robolectric.buildActivity(FusRoDahButton.class, intent).create().get();
			assertTrue(intent.toString(), activity.isFinishing());
			assertEquals(null, ReflectionHelpers.getField(activity, "mp"));
		}
	}

	@Test
	public void zoomBitmapStretchesOrKeepsAspectRatio() {
		Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.RGB_565);
		// The source is 200x100. Without aspect ratio the result is exactly w x h. With aspect
		// ratio and crop, the source is scaled by the smaller of w/200 and h/100: 100x100 gives
		// 0.5 and so 100x50, and 160x50 also gives 0.5. With aspect ratio and no crop, the result
		// is the requested 100x100.
		int[][] cases = {
				// w, h, AspectRatio, crop, expected width and height
				{50, 80, 0, 0, 50, 80},
				{100, 100, 1, 1, 100, 50},
				{100, 100, 1, 0, 100, 100},
				{160, 50, 1, 1, 100, 50},
		};
		for (int[] c : cases) {
			Bitmap zoomed = FusRoDahButton.zoomBitmap(wide, c[0], c[1], c[2] == 1, c[3] == 1);
			assertEquals(c[4] + "x" + c[5], zoomed.getWidth() + "x" + zoomed.getHeight());
		}
		// The result is ARGB_8888 even from an RGB_565 source.
		assertEquals(Bitmap.Config.ARGB_8888, FusRoDahButton.zoomBitmap(wide, 100, 100, true, false).getConfig());
	}
}
