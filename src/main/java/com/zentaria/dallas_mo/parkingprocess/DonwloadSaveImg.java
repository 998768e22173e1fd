/*
 * Downloads an image from a URL, decodes it to a Bitmap, writes it to local storage and records
 * the local path on a Photo. donwloadImg runs the download in a FutureTask on the shared thread
 * pool and blocks until that task returns a Photo or null. saveFileRunnable instead saves through
 * saveFile, which writes a JPEG under DCIM/Camera and broadcasts a media-scan intent. The bitmap,
 * URL, context and status text live in static fields, so every instance and call shares them.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_mo.bean.Photo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DonwloadSaveImg {
	private static Bitmap mBitmap;
	/**
	 * A cached pool reuses idle threads and creates new ones on demand, so concurrent downloads do
	 * not queue behind each other.
	 */
	public static Executor executor = Executors.newCachedThreadPool();
	/**
	 * Status text overwritten by whichever download last reached its success or failure branch;
	 * the handler only ever logs this value.
	 */
	private static String mSaveMessage="失败";
	private static final String TAG = "PictureActivity";
	private static String filePath;
	private static Context context;
	private String localUrl;
	Photo photo=new Photo();
	/**
	 * Ignores the message contents and just logs the current status text.
	 */
	private static Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, mSaveMessage);
		}
	};

	private Runnable saveFileRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// An empty URL skips decoding, so mBitmap keeps whatever an earlier call decoded
				// and that bitmap is saved.
				if (!TextUtils.isEmpty(filePath)) {
					URL imageurl = new URL(filePath);
					InputStream is = imageurl.openStream();
					try {
						mBitmap = BitmapFactory.decodeStream(is);
					} finally {
						// Closing in finally releases the stream even when decoding throws.
						is.close();
					}
				}
				saveFile(mBitmap);
				mSaveMessage = "图片保存成功！";
				// localUrl is assigned inside saveFile, so this must run after it.
				photo.setLocalPicUrl(localUrl);
			} catch (IOException e) {
				mSaveMessage = "图片保存失败！";
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posted after both success and failure so each outcome gets logged.
			messageHandler.sendMessage(messageHandler.obtainMessage());
		}
	};

	public Photo donwloadImg(Context contexts,String filePaths){
		// The application context outlives any Activity passed in, which suits a static field.
		context=contexts.getApplicationContext();
		filePath=filePaths;
		try{
			FutureTask<Photo> futureTask = new FutureTask<Photo>(new Callable<Photo>() {
				@Override
				public Photo call() throws Exception {
					try {
						if (!TextUtils.isEmpty(filePath)) {
							URL imageurl = new URL(filePath);
							InputStream is = imageurl.openStream();
							try {
								mBitmap = BitmapFactory.decodeStream(is);
							} finally {
								is.close();
							}
						}
						mSaveMessage = "图片保存成功！";
						// The stored path comes from the File returned by FileUtil.saveBitmap,
						// called with folder "Camera" and quality 80.
						photo.setLocalPicUrl(FileUtil.saveBitmap(mBitmap,"Camera",80).getPath());
						return photo;
					} catch (IOException e) {
						mSaveMessage = "图片保存失败！";
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached when any step throws; the status text changes only for IOException.
					return null;
				}
			});
			// Sent before the task is queued, so the log shows the status text from before this
			// download.
			messageHandler.sendMessage(messageHandler.obtainMessage());
			executor.execute(futureTask);
			// get() blocks the calling thread until call() finishes, making this method
			// synchronous.
			return futureTask.get();
		}catch (InterruptedException e){
			e.printStackTrace();
		}catch (ExecutionException e){
			e.printStackTrace();
		}

		// Reached when the wait is interrupted or the task itself throws.
		return null;
	}

	/**
	 * Writes bm as a JPEG with a random UUID file name under external storage DCIM/Camera and
	 * stores that full path in localUrl.
	 */
	public void saveFile(Bitmap bm) throws IOException {
		File dirFile = new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera");
		if (!dirFile.exists()) {
			// mkdirs also creates any missing parent directories.
			dirFile.mkdirs();
		}
        String fileName = UUID.randomUUID().toString();
       fileName = fileName + ".jpg";
		localUrl=Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/" + fileName;

		File myCaptureFile = new File(localUrl);
		BufferedOutputStream bos = null;

		try {
			bos = new BufferedOutputStream( new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			// The media-scan broadcast lets the gallery index the new file.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(myCaptureFile);
			intent.setData(uri);
			context.sendBroadcast(intent);
		} finally {
			// Closes the stream when compress or flush throws before the explicit close above.
			if (bos != null)
				safeClose(bos);
		}

	}

	/**
	 * Closes the stream, accepts null and swallows any IOException from close.
	 */
	public static void safeClose(BufferedOutputStream bos) {
		if (bos != null)
			try {
				bos.close();
			} catch (IOException localIOException) {
			}
	}

}
