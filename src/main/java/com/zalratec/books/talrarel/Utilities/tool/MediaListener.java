/*
 * Watches external-storage mount broadcasts and checks whether that storage is writable. register
 * builds a filter for the media actions and installs a single receiver held in a static field,
 * which unregister later removes. onReceive opens the storage-removed dialog activity on unmount.
 * On remount it signals that dialog through the handler given to setHandler, but only while the
 * flag set by setIsDialogShow is true. The writability result is cached in static fields shared by
 * detectSDCardAvailability and isSDCardAvailable.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class MediaListener extends BroadcastReceiver
{

	public static MediaListener mediaListener;
	private static boolean isDialogShow = false;
	private static Handler mHandler;

	private static boolean sdcardAvailable = false;
	private static boolean sdcardAvailabilityDetected = false;

	/**
	 * Checks writability by creating and then deleting a file named from the current time in
	 * milliseconds plus ".test". An IOException leaves the result false. The finally block stores
	 * the outcome in the cache either way.
	 */
	public static synchronized boolean detectSDCardAvailability()
	{
		boolean isSuccessCreateTestFile = false;

		try
		{
			Date current_date = new Date();
			long time = current_date.getTime();

			String testFilePath = StorageHelper.getExternalStorageDirectory().getPath() +
					"/" + time + ".test";

			File testFile = new File(testFilePath);
			isSuccessCreateTestFile = testFile.createNewFile();

			// delete the testFile
			testFile.delete();
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			sdcardAvailabilityDetected = true;
			sdcardAvailable = isSuccessCreateTestFile;
		}

		return isSuccessCreateTestFile;
	}

	/**
	 * Runs the file check only on the first call. After that it returns the cached value until
	 * detectSDCardAvailability is called again directly.
	 */
	public static boolean isSDCardAvailable()
	{
		if(!sdcardAvailabilityDetected)
		{
			sdcardAvailable = detectSDCardAvailability();
			sdcardAvailabilityDetected = true;
		}

		return sdcardAvailable;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		sdcardAvailable = isSDCardAvailable();

		String receiveAction = intent.getAction();

		if (receiveAction.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED))
		{
			if(!isDialogShow)
			{
				Intent iDialog = new Intent(context,SDCardRemovedDialog.class);
				iDialog.setAction("android.intent.action.VIEW");
				// Starting an activity from a context that is not an activity, such as a
				// receiver's, requires FLAG_ACTIVITY_NEW_TASK.
				iDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(iDialog);
			}
		}
		else if (receiveAction.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED))
		{
			if(isDialogShow)
			{
				if(mHandler != null)
				{
					mHandler.sendEmptyMessage(SDCardRemovedDialog.MSG_SDCARD_REMOUNT);
				}
			}
		}
	}

	public static void setIsDialogShow(boolean show)
	{
		isDialogShow = show;
	}

	public static void setHandler(Handler handler)
	{
		mHandler = handler;
	}

	public static void showNoSdcardWarning(Context context)
	{
		Intent iDialog = new Intent(context, SDCardRemovedDialog.class);
		iDialog.setAction("android.intent.action.VIEW");
		iDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(iDialog);
	}

	public static void register(Context context)
	{
		mediaListener = new MediaListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry a file: URI of the mount point, and a filter without a data
		// scheme does not match intents that carry data. Without this line none of these actions
		// would arrive.
		intentFilter.addDataScheme("file");
		context.registerReceiver(mediaListener, intentFilter);
	}

	public static void unregister(Context context)
	{
		if (mediaListener != null)
		{
			context.unregisterReceiver(mediaListener);
		}
	}
}
