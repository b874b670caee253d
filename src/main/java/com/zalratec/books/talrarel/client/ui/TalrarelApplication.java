package com.zalratec.books.talrarel.client.ui;

import android.app.Application;
import android.content.Intent;

import com.zalratec.books.talrarel.Utilities.tool.MediaListener;
import com.zalratec.books.talrarel.service.CheckSdcardToDabaseService;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public class TalrarelApplication extends ZLAndroidApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = new Intent(this, CheckSdcardToDabaseService.class);
		MediaListener.register(this);
	}
}
