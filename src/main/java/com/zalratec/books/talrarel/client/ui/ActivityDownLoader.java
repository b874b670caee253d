/*
 * Receives a view intent with a data URI and acts on its scheme, then finishes at once, showing
 * only placeholder text meanwhile. A file URI becomes an on-shelf EPUB record in the database,
 * filled with the path, an optional cover, and the first author read from the book's metadata;
 * then Main is opened with the URI. An http or https URI starts the download service when
 * Main.Instance exists; otherwise the URI is handed to Main.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.service.NetBookDownLoadService;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.fbreader.library.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;

public class ActivityDownLoader extends Activity implements View.OnClickListener{
	
	public static final String TAG = "ActivityDownLoader";  
	/**
	 * Kept so gotoMain and onClick can pass the same data URI on to Main.
	 */
	private Uri uri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView textView = new TextView(this);  
		textView.setText("This should be a pop window to show download progress," +
				" Need to deal with it in comming days!");  
		setContentView(textView);  
		
        uri = getIntent().getData();
		String url = uri.toString();
		// Decoding turns "%20" and "+" into spaces before the name and path are extracted.
		url = URLDecoder.decode(url);
			
		// Any other scheme does nothing except finish.
		if (url.startsWith("file"))
		{
			DatabaseManager dbManager = DatabaseManager.getInstance(this);
			String bookName = getBookNameFromUrl(url);
			BookInfo bookInfo=new BookInfo();
			bookInfo.setBookName(bookName);
			bookInfo.setBook_type(BookInfo.BOOK_TYPE_EPUB);
			bookInfo.setIs_book_on_shelf(1);
			// One less than the current minimum gives the new book the smallest order value.
			bookInfo.setBook_order(dbManager.getMinBookOrder()-1);
			// strip the file scheme to get a local path
			String full_path="";
			if(url.trim().startsWith("file:///"))
			{
				full_path=url.trim().replace("file://", "");
			}
			else if(url.trim().startsWith("file://"))
			{
				full_path=url.trim().replace("file:/", "");
			}
					
			bookInfo.setBookDirPath(full_path);
					
			// Looks for the pic.png cover that copyFile writes into the book's folder; an empty
			// string means no cover.
			String bookCoverPath = SDcardIO.getTalrarelRootPath() + File.separator
						+ bookName + File.separator + "pic.png";
			File bookCoverFile = new File(bookCoverPath);
			if(bookCoverFile.exists())
			{		
					bookInfo.setBookCoverFullPath(bookCoverPath);
			}
					
			else
			{
				bookInfo.setBookCoverFullPath("");
			}
			
			// Falls back to "Unknown" when the metadata lists no author or the first one's display
			// name is empty.
			Book book_new = new Book(new ZLPhysicalFile(new File(bookInfo.getBookDirPath())));
			book_new.readMetaInfo();
			if (book_new.authors().size() > 0){
				String author = book_new.authors().get(0).DisplayName;
				if (!TextUtils.isEmpty(author)){
					bookInfo.setBookAuthor(author);
				}
				else{
					bookInfo.setBookAuthor("Unknown");
				}
			}
			else{
				bookInfo.setBookAuthor("Unknown");
			}
			
					
			// Reopening the same file does not insert a duplicate record.
			if (!dbManager.isBookExist(bookInfo)){
				dbManager.insertBook(bookInfo);
			}
			
			gotoMain();
		}
		else if (url.startsWith("http"))
		{
			
			if (Main.Instance == null){
				
				gotoMain();
			}
			else{
				downloadBook();
			}
		} 
		
		// Reached on every path, so this activity never stays on screen.
		finish();
    }    
	
	private void copyFile(String fullpathString)
	{
		// Expects a file URL; the folder and file names come from the part before ".epub".
		fullpathString = fullpathString.trim().replace("%20", " ");
		String bookFileNameString= getBookNameFromUrl(fullpathString);
		String rawDirectoryString=(fullpathString.replace("file://", ""));
		String newDirectoryString= SDcardIO.getTalrarelRootPath() + File.separator + bookFileNameString;
		String newFullPathString=SDcardIO.getTalrarelRootPath() + File.separator + bookFileNameString
				 + File.separator + bookFileNameString + ".epub";
		// Paths that already contain "TalrarelBooks" are left alone.
		if(!fullpathString.contains("TalrarelBooks"))
		{
			File newDirectory = new File(newDirectoryString);
			
			if (!newDirectory.exists() || !newDirectory.isDirectory())
			{
				// mkdir creates only the last folder level, so the root path must already exist.
				newDirectory.mkdir();
			}
			
			getAssets();
			
			try {	
			// An empty ".nomedia" file tells Android's media scanner to skip this folder.
			File nomedia = new File(newDirectoryString+File.separator+".nomedia");
			
			nomedia.createNewFile();
			// The default cover is written as pic.png, the file onCreate checks for.
			InputStream is=ActivityDownLoader.this.getResources().openRawResource(R.drawable.default_book_cover);
			FileOutputStream fos= new FileOutputStream(newDirectoryString+File.separator+"pic.png");
			byte[] buffer = new byte[4096];
			int count = 0;
			while((count=is.read(buffer))>=0)
			{
				fos.write(buffer, 0, count);
												
			}
			fos.flush();
			is.close();
			fos.close();
			// Copies the EPUB to root/name/name.epub in 4 KB chunks.
			FileInputStream oldfis = new FileInputStream(rawDirectoryString);

			FileOutputStream newfos = new FileOutputStream(newFullPathString);
			byte[] bf = new byte[4096];  
			int c = 0;
			while((c=oldfis.read(bf))>=0){
				newfos.write(bf, 0, c);
			}
			newfos.flush();
					          
			oldfis.close();  
			newfos.close();
					
			 } catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Requires the URL to contain a name followed by ".epub". The name may not contain '.', '/' or
	 * '^', so "/sdcard/books/Moby%20Dick.epub" yields "Moby%20Dick" and then "Moby Dick".
	 */
	private String getBookNameFromUrl(String url)
	{
		String bookName=null;
		
			// the last "<name>.epub" segment in the url wins
			Pattern p = Pattern.compile("([^\\.^/]*?)\\.epub");
			Matcher m = p.matcher(url);
			
			while(m.find())
			{							
				bookName = m.group(1);
			}
		
		return bookName.trim().replace("%20", " ");
	}
	
	private void gotoMain()
	{
		// Passes the original, undecoded URI on and closes this activity.
		Intent intent = new Intent(this, Main.class);
		intent.setData(uri);
		startActivity(intent);
		finish();
	}
	
	private void downloadBook()
	{
		NetBookInfo bookForDownload = new NetBookInfo();
		
		// A single link keyed by the EPUB MIME type points at the raw URI, so the service
		// downloads exactly that address.
		HashMap<String, String> links = new HashMap<String, String>();
		
		links.put("application/epub+zip", uri.toString());
		
		bookForDownload.setLinks(links);
		
		Intent intent = new Intent(this,
				NetBookDownLoadService.class);
		
		// Asks the service to download straight from the URL and to add the result to the shelf.
		intent.putExtra("service_type", "downloadfromurl");
		intent.putExtra("bookForDownload", bookForDownload);
		intent.putExtra("downloadtoshelf", true);
		startService(intent);	
	
	}

	@Override
	public void onClick(View v) {
		// Opens Main with the same URI but, unlike gotoMain, does not finish this activity.
		Intent intent = new Intent(this, Main.class);
		intent.setData(uri);
		startActivity(intent);
	}
}
