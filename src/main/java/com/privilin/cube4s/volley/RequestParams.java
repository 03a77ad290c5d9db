/*
 * Collects request parameters in three insertion-ordered maps that IRequest reads directly: text
 * values, streams, and the file name sent with each stream. A repeated key replaces the earlier
 * entry, and stream and file name share one key.
 */
package com.privilin.cube4s.volley;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: 文字参数按表单提交, 含有文件流时按multipart提交
 */
public class RequestParams {
	Map<String, String> urlParams = new LinkedHashMap<String, String>();
	Map<String, InputStream> streams = new LinkedHashMap<String, InputStream>();
	Map<String, String> fileNames = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, InputStream stream, String fileName) {
		streams.put(key, stream);
		fileNames.put(key, fileName);
	}
}
