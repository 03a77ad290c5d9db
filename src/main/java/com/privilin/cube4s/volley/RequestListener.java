/*
 * The pair of callbacks IRequest calls once per request, with either the response body or the
 * Volley error.
 */
package com.privilin.cube4s.volley;

import com.android.volley.VolleyError;

/**
 * 网络请求的回调: 成功时得到返回的字符串, 失败时得到错误
 */
public interface RequestListener {
	void requestSuccess(String json);

	void requestError(VolleyError e);
}
