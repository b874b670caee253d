/*
 * Declares an activity with fields for a done button, selected book info and two radio buttons;
 * its onCreate body is empty and sets none of them.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;

import com.zalratec.books.talrarel.model.BookInfo;

public class DownLoadBookDialogActivity extends Activity {
	
	private Button mDoneBotton;
	private BookInfo mSelectBookInfo;
	private RadioButton mDownRadioButton;
	private RadioButton mNotDownLoadRadioButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	}
}
