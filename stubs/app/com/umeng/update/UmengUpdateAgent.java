package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK, which no registry serves: the update check always finds
 * no newer version, so nothing is shown or downloaded.
 */
public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Checks for a newer version: there is none. */
	public static void update(Context context) {
	}
}
