/*
 * Loads native library getac at class init and declares the native jnimain.
 */
package com.alvonor.FusRoDahButton;

import android.app.Activity;

public class mainndk {
	static{
	    System.loadLibrary("getac");
	}
	public native void jnimain(Activity context,int viewid);
}
