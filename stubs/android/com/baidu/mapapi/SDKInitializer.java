package com.baidu.mapapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu map SDK's initializer (native code, not available here). The map key
 * check cannot pass, so initialize answers with the permission-check-error broadcast.
 */
public class SDKInitializer {
	public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
	public static final String SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR = "network error";

	public static void initialize(final Context context) {
		// Posted to the main looper so a receiver registered right after this call gets it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(new Intent(SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR));
			}
		});
	}
}
