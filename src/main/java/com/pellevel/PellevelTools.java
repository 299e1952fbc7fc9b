/*
 * Shows a remote image in an ImageView through the shared Universal Image Loader instance, using
 * one placeholder resource while loading, for an empty URL and on failure.
 */
package com.pellevel;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PellevelTools {

	/** 把网址 url 的图片显示到 imageView, 加载中和失败时显示 defaultRes */
	public static void setImageView(String url, ImageView imageView, int defaultRes) {
		// The options are built anew on each call, and the image is kept in both the memory and
		// the disk cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
