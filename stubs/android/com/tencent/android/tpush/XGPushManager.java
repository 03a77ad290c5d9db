package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the Tencent XG push SDK: no push server is reachable, so registering fails.
 */
public class XGPushManager {
	public static void registerPush(Context context, XGIOperateCallback callback) {
		callback.onFail(context, -1, "push server unreachable");
	}
}
