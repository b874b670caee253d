/*
 * About screen that shows four source links as HTML-formatted text plus social and upgrade
 * buttons. Every clickable view registers this activity as its listener. onClick then branches on
 * the view id: it opens the matching web address, or a store page for any other id.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalratec.books.talrarel.client.epub.UncaughtExceptionHandler;
import com.zalratec.books.talrarel.ui.R;

public class ActivityAbout extends Activity implements View.OnClickListener{

	private final String mTwitterUrl = "http://microblog.example/bookapp";
	private final String mFaceBookUrl = "http://social.example/pages/bookapp-page";
	TextView mBlazerTextView;
	TextView mFeedBookTextView;
	TextView mGutenbergBookTextView;
	TextView mManyBookTextView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installs the project's handler as the default for every thread in the process, before
		// any layout work can throw.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);

		Button btnTwitter=(Button)findViewById(R.id.ButtonTwitter);
		Button btnFaceBook=(Button)findViewById(R.id.ButtonFaceBook);
		Button btnDownLoad=(Button)findViewById(R.id.about_down_pro);
		
		mBlazerTextView = (TextView) findViewById(R.id.blazerlinkTextView);
		mFeedBookTextView = (TextView) findViewById(R.id.feedbooklinkTextView);
		mManyBookTextView = (TextView) findViewById(R.id.manybooklinkTextView);
		mGutenbergBookTextView = (TextView) findViewById(R.id.gutenberglinkTextView);
		
		// fromHtml renders the text as an anchor; opening the page is handled by the click
		// listener registered below, which uses the same address.
		mBlazerTextView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<a href=\"" 
				+ "http://www.blazerbook.com/" + "\";>Blazer</a>"));
		
		mFeedBookTextView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<a href =\"" 
				+ "http://www.feedbooks.com/books/recent" + "\";>FeedBook</a>"));
		
		mManyBookTextView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<a href =\"" 
				+ "http://manybooks.net//" + "\">Manybooks</a>"));
		
		mGutenbergBookTextView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<a href = \"" 
				+ "http://www.gutenberg.org/wiki/Main_Page" + "\";>Gutenberg Project</a>"));
		
		btnTwitter.setOnClickListener(this);
		btnFaceBook.setOnClickListener(this);
		btnDownLoad.setOnClickListener(this);
		
		mBlazerTextView.setOnClickListener(this);
		mFeedBookTextView.setOnClickListener(this);
		mManyBookTextView.setOnClickListener(this);
		mGutenbergBookTextView.setOnClickListener(this);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Swallows the search key by reporting it handled; every other key gets default handling.
		return KeyEvent.KEYCODE_SEARCH == keyCode ? true : super.onKeyDown(keyCode, event);
    }
	@Override
	public void onClick(View v) {
		// The web addresses here repeat those used in the link text, so changing one place means
		// changing both.
		if(v.getId()==R.id.ButtonTwitter)
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mTwitterUrl));
			startActivity(i);
		}
		else if(v.getId()==R.id.ButtonFaceBook)
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mFaceBookUrl));
			startActivity(i);
		}
		else if ( v.getId() == R.id.feedbooklinkTextView){
			 
			 String url = "http://www.feedbooks.com/books/recent";
			 Uri uri = Uri.parse(url);  
			 Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			 startActivity(intent); 
		}
		
		else if ( v.getId() == R.id.blazerlinkTextView){
			
			 String url = "http://www.blazerbook.com/";
			 Uri uri = Uri.parse(url);  
			 Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			 startActivity(intent); 
		}
		
		else if ( v.getId() == R.id.manybooklinkTextView){
			
			 String url = "http://manybooks.net//";
			 Uri uri = Uri.parse(url);  
			 Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			 startActivity(intent); 
		}
		
		else if ( v.getId() == R.id.gutenberglinkTextView){
			
			 String url = "http://www.gutenberg.org/wiki/Main_Page";
			 Uri uri = Uri.parse(url);  
			 Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			 startActivity(intent); 
		}
		
		else{
			
			// The only other view that registers this listener is the about_down_pro button, so it
			// ends up here.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalratec.talrarel"));
			startActivity(goToMarket);
		}
	}
}
