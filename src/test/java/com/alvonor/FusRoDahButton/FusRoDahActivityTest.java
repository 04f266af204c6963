/*
 * Robolectric tests for the host screen FusRoDahActivity: its layout, the start of FusRoDahButton,
 * the share chooser, the banner ad's size and request, lifecycle calls on the ad, and the rules of
 * isBetterLocation_ad. The static helpers reach views by child index, so they depend on the
 * layout's child order. The ad checks read what the AdView stub recorded.
 */
package com.alvonor.FusRoDahButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FusRoDahActivityTest {
	private static final long MINUTE = 60 * 1000;

	/** The host screen's tree: mainll_ad holds ll (the button box and the text) and the ad container. */
	private static ViewGroup root(FusRoDahActivity activity) {
		// Child 0 of the content frame is the layout root; reordering the layout's children breaks
		// every helper below.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static ViewGroup buttonBox(FusRoDahActivity activity) {
		// Root child 0 holds the button row and, at index 1, the text; in the row the button is
		// child 0 and the share icon child 1.
		return (ViewGroup) ((ViewGroup) root(activity).getChildAt(0)).getChildAt(0);
	}

	private static AdView ad(FusRoDahActivity activity) {
		// Root child 1 is the ad container; the AdView is its first child.
		return (AdView) ((ViewGroup) root(activity).getChildAt(1)).getChildAt(0);
	}

	private static Location fix(String provider, long time, float accuracy) {
		Location location = new Location(provider);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void startShowsHostScreenAndOpensButtonScreen() {
		FusRoDahActivity activity = Robolectric.buildActivity(FusRoDahActivity.class).setup().get();
		ImageView button = (ImageView) buttonBox(activity).getChildAt(0);
		assertEquals(R.drawable.redbutton, shadowOf(button.getDrawable()).getCreatedFromResId());
		ImageView share = (ImageView) buttonBox(activity).getChildAt(1);
		assertEquals(android.R.drawable.ic_menu_share, shadowOf(share.getDrawable()).getCreatedFromResId());
		TextView text = (TextView) ((ViewGroup) root(activity).getChildAt(0)).getChildAt(1);
		assertEquals(activity.getString(R.string.app_name) + "\n" + activity.getString(R.string.goodbye), text.getText().toString());
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(11, started.requestCode);
		assertEquals(FusRoDahButton.class.getName(), started.intent.getComponent().getClassName());
		// With a default of true, this passes only when the extra is present and false.
		assertFalse(started.intent.getBooleanExtra("call", true));
	}

	@Test
	public void buttonImageAndShareIconOpenShareChooser() {
		FusRoDahActivity activity = Robolectric.buildActivity(FusRoDahActivity.class).setup().get();
		// Takes the button screen's start, made during setup, off the queue first.
		shadowOf(activity).getNextStartedActivityForResult();
		for (int child = 0; child < 2; child++) {
			buttonBox(activity).getChildAt(child).performClick();
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("text/plain", send.getType());
			assertEquals("http://market.android.com/details?id=com.alvonor.FusRoDahButton", send.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}

	@Test
	public void adSizeAndContainerHeightFollowTheScreen() {
		// Rows are qualifiers, expected AdSize and expected container height in pixels. At mdpi
		// the height equals the size's dp height; at xhdpi a density of 2 turns the medium
		// rectangle's 250 dp into 500 px.
		Object[][] cases = {
				{"w320dp-h480dp-mdpi", AdSize.BANNER, 50},
				{"w468dp-h480dp-mdpi", AdSize.FULL_BANNER, 60},
				{"w728dp-h480dp-mdpi", AdSize.LEADERBOARD, 90},
				{"w299dp-h800dp-mdpi", AdSize.BANNER, 50},
				{"w360dp-h640dp-xhdpi", AdSize.MEDIUM_RECTANGLE, 500},
		};
		for (Object[] c : cases) {
			RuntimeEnvironment.setQualifiers((String) c[0]);
			FusRoDahActivity activity = Robolectric.buildActivity(FusRoDahActivity.class).setup().get();
			assertSame((String) c[0], c[1], ad(activity).getAdSize());
			assertEquals((String) c[0], c[2], ((ViewGroup) ad(activity).getParent()).getLayoutParams().height);
		}
	}

	@Test
	public void adRequestCarriesTestDeviceKeywordsAndBestLocation() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		long now = System.currentTimeMillis();
		Location gps = fix(LocationManager.GPS_PROVIDER, now, 10), older = fix(LocationManager.GPS_PROVIDER, now - 4 * MINUTE, 5);
		Location net = fix(LocationManager.NETWORK_PROVIDER, now - MINUTE, 50);
		// Rows are GPS fix, network fix and expected request location. The newest GPS fix, at 10
		// m, beats the minute-old network fix. The older GPS fix trails the network one by 3
		// minutes, past the 2-minute window, so the network fix wins despite the GPS fix's 5 m
		// accuracy.
		Location[][] cases = {{null, null, null}, {gps, null, gps}, {null, net, net}, {gps, net, gps}, {older, net, net}};
		for (Location[] c : cases) {
			shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, c[0]);
			shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, c[1]);
			AdView ad = ad(Robolectric.buildActivity(FusRoDahActivity.class).setup().get());
			assertEquals("ca-app-pub-0000000000000000/0000000000", ad.getAdUnitId());
			AdRequest request = ad.getAdRequest();
			assertEquals(Collections.singleton(AdRequest.DEVICE_ID_EMULATOR), request.getTestDevices());
			assertEquals(Collections.singleton("Coupon,Gift,movie,music,book,shopping"), request.getKeywords());
			// The fix set on the shadow must reach the request as the same object.
			assertSame(c[2], request.getLocation());
		}
	}

	@Test
	public void lifecycleIsPassedOnToTheAd() {
		ActivityController<FusRoDahActivity> controller = Robolectric.buildActivity(FusRoDahActivity.class).setup();
		AdView ad = ad(controller.get());
		controller.pause();
		assertEquals("paused", ad.getState());
		controller.resume();
		assertEquals("resumed", ad.getState());
		controller.pause().stop().destroy();
		assertEquals("destroyed", ad.getState());
	}

	@Test
	public void isBetterLocationRules() throws Exception {
		// No setup is run, so the method is called on an activity that has not been through
		// onCreate.
		FusRoDahActivity activity = Robolectric.buildActivity(FusRoDahActivity.class).get();
		long now = 10 * MINUTE;
		Location best = fix("gps", now, 100);
		assertTrue(activity.isBetterLocation_ad(best, null));
		// A fix over 2 minutes newer wins even at 1000 m; one over 2 minutes older loses even at 1
		// m.
		assertTrue(activity.isBetterLocation_ad(fix("network", now + 2 * MINUTE + 1, 1000), best));
		assertFalse(activity.isBetterLocation_ad(fix("gps", now - 2 * MINUTE - 1, 1), best));
		// Within 2 minutes, the more accurate fix wins even when older, and the newer one wins at
		// equal accuracy.
		assertTrue(activity.isBetterLocation_ad(fix("network", now - MINUTE, 99), best));
		assertTrue(activity.isBetterLocation_ad(fix("network", now + 1, 100), best));
		// A newer but less accurate fix wins only from the same provider and at most 200 m worse:
		// 300 passes, 301 fails, and network at 101 fails.
		assertTrue(activity.isBetterLocation_ad(fix("gps", now + 1, 300), best));
		assertFalse(activity.isBetterLocation_ad(fix("gps", now + 1, 301), best));
		assertFalse(activity.isBetterLocation_ad(fix("network", now + 1, 101), best));
		assertFalse(activity.isBetterLocation_ad(fix("gps", now, 101), best));
		// Two null providers count as the same, so a fix 50 m worse and newer wins; null against
		// gps does not.
		assertTrue(activity.isBetterLocation_ad(fix(null, now + 1, 150), fix(null, now, 100)));
		assertFalse(activity.isBetterLocation_ad(fix(null, now + 1, 150), best));
	}
}
