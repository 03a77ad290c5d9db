/*
 * Sends each request as a Volley POST and hands the response body to a RequestListener as a
 * string. Parameters go as a form, or as a multipart body when RequestParams holds streams; in
 * both cases the AppApplication token goes in the body and in a header. One RequestQueue, tied to
 * the application context, serves every call, and an optional progress dialog is dismissed before
 * the listener runs.
 */
package com.privilin.cube4s.volley;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.privilin.cube4s.app.AppApplication;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求: POST到url, 每次都带上登录保存的token(表单字段和请求头)
 */
public class IRequest {
	private static RequestQueue queue;
	private static Context queueContext;

	private static RequestQueue getQueue(Context ctx) {
		// The application context keeps the static queue from holding on to an Activity.
		Context app = ctx.getApplicationContext();
		// When the application context differs from the one the queue was built with, the old
		// queue is stopped and a new one is built.
		if (queue == null || queueContext != app) {
			if (queue != null) {
				queue.stop();
			}
			queue = Volley.newRequestQueue(app);
			queueContext = app;
		}
		return queue;
	}

	public static void post(Context ctx, String url, RequestParams params, RequestListener l) {
		post(ctx, url, params, null, l);
	}

	/**
	 * loadingText不为空且ctx是Activity时, 请求期间显示进度框
	 */
	public static void post(Context ctx, String url, RequestParams params, String loadingText,
			final RequestListener l) {
		final ProgressDialog dialog = loadingText != null && ctx instanceof Activity
				? ProgressDialog.show(ctx, null, loadingText) : null;
		// The token is read once, when the request is built, and that value is used in the form,
		// the multipart body and the header.
		final String token = AppApplication.getToken();
		final Map<String, String> form = new HashMap<String, String>();
		HttpEntity multipart = null;
		if (params != null) {
			form.putAll(params.urlParams);
			if (!params.streams.isEmpty()) {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				ContentType text = ContentType.create("text/plain", "UTF-8");
				// Multipart order: each text parameter as a UTF-8 text part, then the token, then
				// one binary part per stream carrying its file name.
				for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
					builder.addTextBody(e.getKey(), e.getValue(), text);
				}
				builder.addTextBody("token", token, text);
				for (String key : params.streams.keySet()) {
					builder.addBinaryBody(key, params.streams.get(key), ContentType.DEFAULT_BINARY,
							params.fileNames.get(key));
				}
				multipart = builder.build();
			}
		}
		// Put after the copy, so a caller's own "token" parameter is replaced in the form.
		form.put("token", token);
		final HttpEntity entity = multipart;
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (dialog != null) {
					dialog.dismiss();
				}
				l.requestSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null) {
					dialog.dismiss();
				}
				l.requestError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley encodes this map only in the default getBody, so it is sent only when
				// there is no multipart entity.
				return form;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("token", token);
				return headers;
			}

			@Override
			public String getBodyContentType() {
				// The entity's content type carries the multipart boundary its body was written
				// with.
				return entity != null ? entity.getContentType().getValue() : super.getBodyContentType();
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				if (entity == null) {
					return super.getBody();
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					entity.writeTo(out);
				} catch (IOException e) {
					// getBody may throw only AuthFailureError, so the write error is wrapped in
					// one.
					throw new AuthFailureError("multipart", e);
				}
				return out.toByteArray();
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// The charset comes from the response headers, with UTF-8 when they name none.
					return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new VolleyError(e));
				}
			}
		};
		// Responses are not written to Volley's cache.
		request.setShouldCache(false);
		getQueue(ctx).add(request);
	}
}
