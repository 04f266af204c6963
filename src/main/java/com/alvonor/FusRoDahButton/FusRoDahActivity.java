/*
 * Builds a black full-screen screen in code. It shows a red button image with a faint share icon
 * over it, the app name and a farewell string below, and an ad pinned to the bottom edge. Both
 * images open a plain-text share chooser. onCreate lays out the views, then advloadad adds the ad
 * container to the same root RelativeLayout, then FusRoDahButton is started with the extra
 * call=false, the only value for which that activity stays open. The ad view's pause, resume and
 * destroy follow this activity's lifecycle.
 */
package com.alvonor.FusRoDahButton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashSet;
import java.util.Map;

public class FusRoDahActivity extends Activity  {
	private static final String TAG = "FusRoDahActivity";
	private LocationManager mgr_ad;
	private Map<String, Object> extras_ad;
	private LinearLayout adll1;
	private RelativeLayout mainll_ad;
	private HashSet<String> testDevices_ad;
	private static final String keyword_ad="Coupon,Gift,movie,music,book,shopping";
	private static final int TWO_MINUTES_ad = 1000 * 60 * 2;
	/**
	 * Shared static params: adLP_FF fills the ad container, and adLP_FW gets weight 1 in
	 * advloadad.
	 */
	private static final LinearLayout.LayoutParams adLP_FF=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
	private static final LinearLayout.LayoutParams adLP_FW=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	private FusRoDahActivity context;
	private AdView adv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		int widthpx;
		// Theme and full-screen flag are set before super.onCreate and before any content view, so
		// the window starts without a title bar or status bar.
		setTheme(R.style.Theme_NoTitleBarAndShadow);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		context=this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Button side is two thirds of the shorter screen edge, so it fits in either orientation;
		// e.g. 1080x1920 gives 1080*0.66 = 712 px after truncation.
		widthpx = (int) (Math.min(dm.widthPixels, dm.heightPixels)*0.66f);
		mainll_ad=new RelativeLayout(context);
		mainll_ad.setBackgroundColor(Color.BLACK);
		LinearLayout ll=new LinearLayout(context);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.BLACK);
		ll.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mainll_ad.setGravity(Gravity.CENTER);
		ImageView iv=new ImageView(context);
		iv.setImageResource(R.drawable.redbutton);
		RelativeLayout.LayoutParams ivp=new RelativeLayout.LayoutParams(widthpx,widthpx);
		ivp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iv.setLayoutParams(ivp);
		iv.setScaleType(ScaleType.FIT_CENTER);
		iv.setBackgroundColor(Color.BLACK);
		// Tapping the red image shares a store link built from this package name, with the app
		// name as subject.
		iv.setOnClickListener(new OnClickListener(){public void onClick(View v){
			Intent i = new Intent(Intent.ACTION_SEND); 
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, "http://market.android.com/details?id="+getPackageName());
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			startActivity(Intent.createChooser(i, "Share via"));
		}});
		TextView tv=new TextView(context);
		tv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setText(getString(R.string.app_name)+"\n"+getString(R.string.goodbye));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,34);
		tv.setTextColor(Color.WHITE);
		
		ImageView btn=new ImageView(context);
		btn.setImageResource(android.R.drawable.ic_menu_share);
		btn.setOnClickListener(new OnClickListener(){public void onClick(View v){
			Intent i = new Intent(Intent.ACTION_SEND); 
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, "http://market.android.com/details?id="+getPackageName());
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			startActivity(Intent.createChooser(i, "Share via"));
		}});
		// Share icon box is 80% of the button width and as tall as the button, centred in rl; in
		// the 712 px example that is 569x712.
		RelativeLayout.LayoutParams btnp=new RelativeLayout.LayoutParams((int)(widthpx*0.8f), widthpx);
		btnp.addRule(RelativeLayout.CENTER_IN_PARENT);
		btn.setLayoutParams(btnp);
		btn.setScaleType(ScaleType.FIT_START);
		// setAlpha takes 0-255 here, so 100 leaves the icon about 40% opaque over the red button.
		btn.setAlpha(100);
		// btn is added after iv, so it draws on top of it.
		RelativeLayout rl=new RelativeLayout(context);
		rl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rl.addView(iv);
		rl.addView(btn);
		
		ll.addView(rl);
		ll.addView(tv);
		
		mainll_ad.addView(ll);
		setContentView(mainll_ad);
		// The ad container is added to mainll_ad after the content, so it draws above it along the
		// bottom edge.
		advloadad();
		// call=false is what keeps FusRoDahButton open; request code is 11.
		Intent intent=new Intent(context,FusRoDahButton.class);
		intent.putExtra("call",false);
		startActivityForResult(intent, 11);
		
	}
	@Override
    protected void onPause()
    {
      // adv is null until advloadad runs and after advunloadad, hence the checks.
      if (adv != null) {
        adv.pause();
      }
      super.onPause();
    }
	@Override
    protected void onResume()
    {
      if (adv != null)
        adv.resume();
      super.onResume();
    }
	@Override
	protected void onDestroy()
	{
      if (adv != null) {
        adv.destroy();
      }
      super.onDestroy();
	}
    protected void onStop(){
    	super.onStop();
    }
    protected void onStart(){
    	super.onStart();
    }
    /**
     * Reads the last known fixes from the GPS and network providers and returns null when neither
     * has one. When both exist, it picks one through isBetterLocation_ad with GPS as the
     * candidate. It may throw, e.g. without location permission; advloadad catches that.
     */
    public android.location.Location getLastLocation_ad() throws Exception{
		mgr_ad = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		android.location.Location location=null,gpslocation=null,netlocation=null;
		if (mgr_ad.getLastKnownLocation(LocationManager.GPS_PROVIDER)!=null){
			gpslocation= mgr_ad.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (mgr_ad.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)!=null){
			netlocation= mgr_ad.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if ((gpslocation !=null)&&(netlocation!=null)){
			if (isBetterLocation_ad(gpslocation,netlocation)){
				location=gpslocation;
			}
			else{
				location=netlocation;
			}
		}
		else if (gpslocation!=null){
			location=gpslocation;
		}
		else if (netlocation!=null){
			location=netlocation;
		}
    	return location;
    }
    /**
     * More than two minutes newer wins and more than two minutes older loses; otherwise accuracy
     * (radius, smaller is better) decides. Example: 30 s newer, 50 m against 40 m gives a delta of
     * 10, so it is less accurate, and it wins only if both come from the same provider, since 10
     * is not over 200.
     */
    protected boolean isBetterLocation_ad(android.location.Location location, android.location.Location currentBestLocation) throws Exception {
    	boolean better=true;
    	if (currentBestLocation == null) {
    		better=true;
    	}
    	else{
	    	// Check whether the new location fix is newer or older
	    	long timeDelta = location.getTime() - currentBestLocation.getTime();
	    	boolean isSignificantlyNewer = timeDelta > TWO_MINUTES_ad;
	    	boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES_ad;
	    	boolean isNewer = timeDelta > 0;
	    	// If it's been more than two minutes since the current location,
	    	// use the new location
	    	if (isSignificantlyNewer) {
	    		better=true;
	    	}
	    	// If the new location is more than two minutes older, it must be
	    	// worse
	    	else if (isSignificantlyOlder) {
	    		better=false;
	    	}
	    	else{
	    		// Check whether the new location fix is more or less accurate
		    	int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		    	boolean isLessAccurate = accuracyDelta > 0;
		    	boolean isMoreAccurate = accuracyDelta < 0;
		    	boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		    	// Check if the old and new location are from the same provider
		    	boolean isFromSameProvider = isSameProvider_ad(location.getProvider(),
		    			currentBestLocation.getProvider());
		    	// Determine location quality using a combination of timeliness and accuracy
		    	if (isMoreAccurate) {
		    		better=true;
		    	}
		    	else if (isNewer && !isLessAccurate) {
		    		better=true;
		    	}
		    	else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		    		better=true;
		    	}
		    	else{
		    		better=false;
		    	}
	    	}
    	}
    	return better;
    }
    /**
     * Null-safe provider comparison: two nulls count as the same provider.
     */
    private boolean isSameProvider_ad(String provider1, String provider2) throws Exception {
      if (provider1 == null) {
    	return provider2 == null;
      }
      return provider1.equals(provider2);
    }
    /**
     * Reverses advloadad: hides and detaches the ad and its container and clears adv, so a later
     * advloadad builds a new one.
     */
    private void advunloadad(){
    	if (adv != null) {
    	    adv.setVisibility(View.GONE);
    	    adll1.removeAllViews();
    	    mainll_ad.removeView(adll1);
    	    adv = null;
    	    mainll_ad.postInvalidate();
    	}
    }

    /**
     * Does nothing once adv exists. Picks the widest standard banner that the screen width in dp
     * fits, then prefers a medium rectangle when its pixel height is under three sevenths of the
     * screen height and its width fits.
     */
    private void advloadad() {
    	if (adv==null){
        	AdSize adsize;
        	DisplayMetrics dm=new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(dm);
        	// widthPixels*160/densityDpi converts to dp; e.g. 1080 px at 480 dpi is 360 dp, below
        	// 468, so BANNER.
        	if (dm.widthPixels*160/dm.densityDpi>=728){
        		adsize=AdSize.LEADERBOARD;
        	}
        	else if (dm.widthPixels*160/dm.densityDpi>=468){
        		adsize=AdSize.FULL_BANNER;
        	}
        	else{
        		adsize=AdSize.BANNER;
        	}
        	// Use a medium rectangle when the screen has room for it
    		AdSize madsize=AdSize.MEDIUM_RECTANGLE;
    		// Converts the rectangle's dp size to px: at 480 dpi, 300x250 dp becomes 900x750 px,
    		// and on 1080x1920 3*1920/7 = 822 > 750 and 1080 >= 900, so the rectangle is chosen.
    		int mhpx=madsize.getHeight()*dm.densityDpi/160;
    		int mwpx=madsize.getWidth()*dm.densityDpi/160;
    		if ((3*dm.heightPixels/7>mhpx)&&(dm.widthPixels>=mwpx)){
    			adsize=madsize;
    		}
    		adv = new AdView(this);
    		adv.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    	    adv.setAdSize(adsize);
    	    adv.setLayoutParams(adLP_FF);
    	    adll1 = new LinearLayout(this);
    	    adLP_FW.weight=1.0f;
    	    adll1.setLayoutParams(adLP_FW);
    		int hpx=adsize.getHeight()*dm.densityDpi/160;

    		// The height is exactly the ad's pixel height, and these params replace adLP_FW.
    		RelativeLayout.LayoutParams adparams =new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, hpx);
		    adparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	    adll1.setLayoutParams(adparams);
    	    adll1.setOrientation(LinearLayout.VERTICAL);
    	    adll1.setVisibility(View.VISIBLE);
    	    adll1.setBackgroundColor(Color.BLACK);
    	    adll1.setGravity(Gravity.BOTTOM);
    	    adll1.addView(adv);
    	    mainll_ad.addView(adll1);
    	    adv.setVisibility(View.VISIBLE);
    	    // The emulator is registered as a test device, and keyword_ad is sent as a single
    	    // keyword string.
    	    AdRequest.Builder adrequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addKeyword(keyword_ad);
            android.location.Location location=null;
            // Location is optional: any failure is printed and the request goes out without it.
            try {
				location = getLastLocation_ad();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            if (location!=null){
				adrequest.setLocation(location);
            }
            adv.loadAd(adrequest.build());
    	}
    }
}
