package com.privilin.cube4s.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载器: AppApplication 里配置好的 Universal Image Loader 单例。
 */
public class ImageLoaderUtil {

	public static ImageLoader getImageLoader(Context context) {
		return ImageLoader.getInstance();
	}
}
