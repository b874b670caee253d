package com.zalratec.books.talrarel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.manager.DatabaseManager;

/**
 * Keeps the library in step with storage: drops the books whose epub is gone, adds the books
 * found in the app's books folder, then stops itself.
 */
public class CheckSdcardToDabaseService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				DatabaseManager databaseManager = DatabaseManager.getInstance(CheckSdcardToDabaseService.this);
				databaseManager.checkBooksExistDB();
				databaseManager.insertPatchBook(SDcardIO.searchFiles(SDcardIO.getTalrarelRootPath()));
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
