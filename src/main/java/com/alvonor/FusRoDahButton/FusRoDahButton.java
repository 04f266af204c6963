/*
 * Shows one full-width button image that plays a bundled MP3 on each press and swaps to a pressed
 * image while touched. onCreate enables immersive mode, calls the native jnimain with the button
 * layout, and finishes unless it was launched with the extra call=false. Otherwise it loads the
 * MP3 from assets, scales both button bitmaps, wires the touch handler, prepares the player and
 * sets music volume to maximum. The button stays hidden and touches stay silent until onPrepared
 * sets prepared. A screen-bright wake lock is held from onStart to onStop.
 */
package com.alvonor.FusRoDahButton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;

public class FusRoDahButton extends Activity implements OnPreparedListener {
	private ImageView imageView;
	private AudioManager audio;
	private Bitmap normalBitmap,pressedBitmap;
	private boolean prepared=false;
	private MediaPlayer mp;
	private PowerManager.WakeLock m_wake_lock;
	private FusRoDahButton context;
	/**
	 * Returns a copy of src scaled to w by h. With AspectRatio it scales uniformly, by the width
	 * ratio when w<=h and otherwise by the height ratio. Unless crop is set, the result is drawn
	 * on a transparent w by h canvas, centred on the other axis, with negative offsets clamped to
	 * 0. E.g. 200x100 into 400x400 scales by 2 to 400x200 and is drawn at y=100. Without
	 * AspectRatio each axis is stretched on its own.
	 */
	public static Bitmap zoomBitmap(Bitmap src, int w, int h,boolean AspectRatio,boolean crop) {  
	        Bitmap bitmap = src.copy(src.getConfig(), true); 
	        int width = bitmap.getWidth();  
	        int height = bitmap.getHeight();  
	        Matrix matrix = new Matrix();  
	        float scaleWidth = ((float)w / width);  
	        float scaleHeight = ((float)h / height);  
	        if (AspectRatio)
	        {
	        	float offsetx=0,offsety=0;
	        	if (w<=h){
	            	matrix.postScale(scaleWidth, scaleWidth);
	        	}
	        	else{
	            	matrix.postScale(scaleHeight, scaleHeight);
	        	}
	          	bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	          	if (!crop){
	          		Bitmap bmp = Bitmap.createBitmap(w,h, Config.ARGB_8888);	  
	          		Canvas canvas=new Canvas(bmp);
	            	if (w<=h){
	            		offsety=(h-bitmap.getHeight())/2;
	            	}
	            	else{
	            		offsetx=(w-bitmap.getWidth())/2;
	            	}
	            	if (offsetx<0) { offsetx=0;  }
	            	if (offsety<0) { offsety=0;  }
	            	canvas.drawBitmap(bitmap, offsetx, offsety, new Paint());
	                return bmp;
	          	}
	        }
	        else{
	            matrix.postScale(scaleWidth, scaleHeight);  
	            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true); 
	        }
	        return bitmap;  
	}
	/**
	 * Parses Build.VERSION.SDK; if parsing fails, it falls back to 10.
	 */
	public static int sdkint(){
		int i=10;
		try {
			i=Integer.valueOf(Build.VERSION.SDK);
		} catch (Exception e) {
		}
        return i;
	}
	@SuppressLint("NewApi")
	public void setImmersiveModeEnabled(boolean flag) {
		if (sdkint()>=19){
		int uiOptions =context.getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		if (sdkint()>=14){
		if (flag) {
		    newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		} else {
		    newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		}
		if (sdkint()>=16){
		if (flag) {
		    newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		} else {
		    newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		}

		if (sdkint()>=19){
		if (flag) {
		    newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
		    newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		}

		context.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_NoTitleBarAndShadow);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		context=this;
		setImmersiveModeEnabled(true);
		mainndk nativeFun = new mainndk();
		// Gets this activity and the button layout id before any view lookup below.
		nativeFun.jnimain(this,R.layout.button);
		if (getIntent().getExtras()==null){
			finish();
		}
		else{
		Bundle extras=getIntent().getExtras();
		// A missing extra defaults to true, so only an explicit call=false keeps the activity
		// open.
		if (extras.getBoolean("call",true)){
			finish();
		}
		else{
			audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			mp = new MediaPlayer();
	        try {
				// Plays the asset through its file descriptor range, so openFd needs the MP3
				// stored uncompressed in the package.
				AssetFileDescriptor descriptor = getAssets().openFd("FusRoDah.mp3");
				mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
	            mp.setOnPreparedListener(this);
			} catch (Exception e) {
				e.printStackTrace();
	            finish();
			}
		    imageView = findViewById(R.id.imageView1);
		    imageView.setVisibility(View.GONE);
		    int widthpx,heightpx;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Both bitmaps are stretched to a square whose side is the shorter screen edge.
			widthpx = Math.min(dm.widthPixels, dm.heightPixels);
			heightpx = widthpx;
		    BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.redbutton);
	        normalBitmap = zoomBitmap(bd.getBitmap(),widthpx, heightpx,false,false);
		    BitmapDrawable bd1 = (BitmapDrawable) getResources().getDrawable(R.drawable.redbutton2);
	        pressedBitmap = zoomBitmap(bd1.getBitmap(),widthpx, heightpx,false,false);
		    imageView.setImageBitmap(normalBitmap);
		    imageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, heightpx));
		    imageView.setScaleType(ScaleType.FIT_CENTER);
		    
		    // imageView 加入 OnTouchListener
		    imageView.setOnTouchListener(new ImageView.OnTouchListener() {

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
					// DOWN and MOVE show the pressed image. Only DOWN plays, restarting from 0 if
					// the clip is already playing, and only after prepared is set.
					if(event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE) {
		        		imageView.setImageBitmap(pressedBitmap);
						if (event.getAction()==MotionEvent.ACTION_DOWN && prepared) {
							if (mp.isPlaying()){
								mp.seekTo(0);
							}
							else{
								mp.start();
							}
						}
		        	}else {
		                // Any other action (up, cancel and so on) schedules the normal image to
		                // come back.
		                Handler handler = new Handler();
		 
		                Runnable run = new Runnable() {
		                    @Override
		                    public void run() {
		                        imageView.setImageBitmap(normalBitmap);
		                    }
		                };
		                // 回覆 imageView 顯示下圖 ( 預設圖 )，依程式碼為 500 毫秒後才執行 run 內的程式碼
		                handler.postDelayed(run, 500);
		            }
		 
		            // Returning true consumes DOWN, so the later MOVE and UP events reach this
		            // listener.
		            return true;
		        }
		    });
	        try {
				// Synchronous prepare; on failure prepared stays false, so the button stays hidden
				// and silent.
				mp.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			int max = audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
			// Raises the music stream to its maximum and plays the feedback sound.
			audio.setStreamVolume( AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_PLAY_SOUND);
		}
		}
		
	}
	@Override
    protected void onStop()
    {
		// mp is null when onCreate finished early, so errors here are ignored.
		try {
			mp.pause();
		} catch (Exception e) {
		}
        if (m_wake_lock.isHeld())
        	m_wake_lock.release();
        super.onStop();
    }

    @Override
    protected void onStart()
    {
		// A new lock is created on every start and keeps the screen on and bright while visible;
		// ON_AFTER_RELEASE extends the screen timeout after the release in onStop.
		m_wake_lock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "com.example.OhMyGahButton");
		m_wake_lock.acquire();
        super.onStart();
    }

    @Override
    protected void onDestroy()
    {
		try {
			mp.release();
		} catch (Exception e) {
		}
        super.onDestroy();
    }

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Enables playback in the touch handler and reveals the button.
		prepared=true;
	    imageView.setVisibility(View.VISIBLE);
	}
}
