/*
 * Every gallery load goes through one Picasso built lazily with its own LruCache. The static
 * picasso and memoryCache fields are shared with the scroll listener through getPicasso. Because
 * of that, clearMemoryCache empties only this cache.
 */
package com.pelvaro.pda.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

/**
 * GalleryFinal的图片加载器，用Picasso加载本地图片。
 * 所有请求带同一个TAG，UILPauseOnScrollListener据此暂停/恢复加载。
 */
public class UILImageLoader implements ImageLoader {

	public static final String TAG = "GalleryFinal";

	private static Picasso picasso;
	private static LruCache memoryCache;

	/**
	 * 图库用的Picasso（自己的内存缓存，可以清空）
	 */
	public static synchronized Picasso getPicasso(Context context) {
		if (picasso == null) {
			// The application context is preferred so the static singleton does not keep the first
			// caller's activity alive.
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			memoryCache = new LruCache(app);
			picasso = new Picasso.Builder(app).memoryCache(memoryCache).build();
		}
		return picasso;
	}

	@Override
	public void displayImage(Activity activity, String path, GFImageView imageView,
			Drawable defaultDrawable, int width, int height) {
		RequestCreator request = getPicasso(activity).load(new File(path)).tag(TAG);
		if (defaultDrawable != null) {
			request.placeholder(defaultDrawable).error(defaultDrawable);
		}
		// Resizing happens only when both bounds are positive. With a zero or negative size, the
		// file loads at its own dimensions, and centerInside keeps the whole image inside
		// width×height.
		if (width > 0 && height > 0) {
			request.resize(width, height).centerInside();
		}
		request.into(imageView);
	}

	@Override
	public void clearMemoryCache() {
		// This stays null until getPicasso has run once, so clearing before any load does nothing.
		if (memoryCache != null) {
			memoryCache.clear();
		}
	}
}
