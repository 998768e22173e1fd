/*
 * Two-level bitmap memory cache keyed by URL that feeds ImageViews through Glide. A strong
 * LruCache holds bitmaps up to a byte budget, every bitmap it drops moves into a soft-reference
 * map the collector may clear, and get checks the LRU first, then the soft map. The display
 * methods try memory, then a file decoded from the image directory, caching what they decode, then
 * a fallback image. Both caches are static, so all instances share them.
 */
package app.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.zentaria.dallas_core.R;

import app.common2.BitmapUtils;
import app.util.file.FileUtils2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class ImageMemoryCache {

	public Context context;

	/**
	 * One eighth of the maximum heap in bytes, matching sizeOf; a 256 MB heap gives 32 MB, room
	 * for eight 1024x1024 ARGB_8888 bitmaps at 4 MB each.
	 */
	public static final int maxSize = (int) ((Runtime.getRuntime().maxMemory()) / 8);

	public static ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	public static LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(maxSize) {

		@Override
		public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			if (oldValue != null) {
				// 硬引用缓存区满，将一个最不经常使用的oldValue推入到软引用缓存区
				// 软引用缓存中的元素们会在一系列情况下被GC回收。
				getSoftCache().put(key, new SoftReference<Bitmap>(oldValue));
			}
		}

		@Override
		public int sizeOf(String key, Bitmap bitmap) {
			if (bitmap != null) {
				return bitmap.getByteCount();
			}
			return 0;
		}
	};

	/**
	 * 用于对外部提供访问软应用缓存的接口
	 */
	public static ConcurrentHashMap getSoftCache(){
		return softCache;
	}


	public static ImageMemoryCache instance;

	public static ImageMemoryCache getInstance(Context context) {
		// The first context passed wins; later calls ignore their argument.
		if (instance == null) {
			instance = new ImageMemoryCache(context);
		}
		return instance;
	}

	public ImageMemoryCache(Context context) {
		this.context = context;
		new HashSet<String>();
	}


	public  void put(String url, Bitmap bitmap) {

		lruCache.put(url, bitmap);

	}

	public  Bitmap get(String url) {
		try {
			if (lruCache.get(url) == null && softCache.get(url) != null) {
					// Returns null when the collector has already cleared the bitmap.
					return softCache.get(url).get();
			} else {
				return lruCache.get(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return lruCache.get(url);
		}
	}

	public void display(String url, ImageView imageView, RequestOptions options, String iportalUrl) {
		if (url == null || url.trim().equals("")) {
			imageView.setImageResource(R.mipmap.ic_launcher);
		} else {
			Bitmap bitmap = get(url);
			if (bitmap != null) {
				Glide.with(context).load(bitmap).apply(options).into(imageView);
			} else {
				// Decoded from iportalUrl's file name but cached under url, so the next display
				// with the same url hits memory; a null iportalUrl gives a path ending in null,
				// which decodes to nothing.
				bitmap = BitmapFactory.decodeFile(FileUtils2.getImageDir() + "/" + iportalUrl);
				if (bitmap != null) {
					Glide.with(context).load(bitmap).apply(options).into(imageView);
					put(url, bitmap);
				} else {
					Glide.with(context).load(R.drawable.friends_group_list).apply(options).into(imageView);
				}
			}
		}
	}

	/**
	 * 把路径小写再拼接上，其他的和display一样
	 */
	public void displayWithLowercasePath(String url, ImageView imageView, RequestOptions options, String iportalUrl) {
		if (url == null || url.trim().equals("")) {
			imageView.setImageResource(R.mipmap.ic_launcher);
		} else {
			Bitmap bitmap = get(url);
			if (bitmap != null) {
				Glide.with(context).load(bitmap).apply(options).into(imageView);
			} else {
				bitmap = BitmapFactory.decodeFile(FileUtils2.getImageDir() + "/" + iportalUrl.toLowerCase());
				if (bitmap != null) {
					Glide.with(context).load(bitmap).apply(options).into(imageView);
					put(url, bitmap);
				} else {
					// Unlike display, the fallback hands the original-case iportalUrl to
					// BitmapUtils instead of showing a fixed drawable; iportalUrl must be non-null
					// here because toLowerCase runs on it.
					BitmapUtils.loadImage(iportalUrl,imageView,options,context);
				}
			}
		}
	}

	/**
	 * This and the next two methods delegate to display unchanged.
	 */
	public void displayImage(String url, ImageView imageView, RequestOptions options, String iportalUrl) {
		display(url, imageView, options, iportalUrl);
	}

	public void displayAvatar(String url, ImageView imageView, RequestOptions options, String iportalUrl) {
		display(url, imageView, options, iportalUrl);
	}

	public void loadImage(String url, ImageView imageView, RequestOptions options, String iportalUrl) {
		display(url, imageView, options, iportalUrl);
	}
}
