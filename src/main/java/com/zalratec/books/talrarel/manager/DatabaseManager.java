/*
 * Reads and writes the app's library data through a content provider, covering books, reading
 * marks, library categories, book websites and a queue of online books awaiting update. Query
 * methods run a ContentResolver query, turn each cursor row into a model object with a format
 * method and close the cursor. Write methods build ContentValues with the matching format method,
 * then insert, update or delete. One instance is shared through getInstance, and every provider
 * call goes through the Context it was first given. Category membership is kept as a
 * '^'-terminated string of book names, which insertBook, addBookToCategory,
 * queryBooksByCategoryName and the removeBookFromCategory overloads read and rewrite.
 */
package com.zalratec.books.talrarel.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.text.TextUtils;

import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.database.DatabaseProvider;
import com.zalratec.books.talrarel.model.AuthorInfo;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.LibCategoryInfo;
import com.zalratec.books.talrarel.model.MarkInfo;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.model.WebsiteInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.geometerplus.fbreader.library.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;

/**
 * Holds no cached rows: each call queries the provider afresh.
 */
public class DatabaseManager {

	/**
	 * Integer flag values for int columns. queryBookIsMarkByBookName counts a book as marked only
	 * when is_book_marked equals TRUE_VALUE, so any value other than 1 reads as unmarked.
	 */
	public static final int TRUE_VALUE = 1;
	public static final int FALSE_VALUE = 0;
	/**
	 * Source of the ContentResolver for every query, insert, update and delete. It stays null when
	 * the public no-argument constructor is used, so such an instance can only run the methods
	 * that read a passed Cursor, such as formatBookInfo, formatWebsiteInfo and formatMarkInfo.
	 */
	private Context mContext;
	/**
	 * Shared instance, created lazily by getInstance. That method is synchronized, so two threads
	 * cannot each create one.
	 */
	private static DatabaseManager mInstance;

	// single instance
	public static synchronized DatabaseManager getInstance(Context context) {
		// Only the Context from the first call is kept; contexts passed on later calls are
		// ignored.
		if (mInstance == null) {
			mInstance = new DatabaseManager(context);
		}
		return mInstance;
	}

	private DatabaseManager(Context context) {
		mContext = context;
	}

	/**
	 * Leaves mContext null; see that field for which methods still work.
	 */
	public DatabaseManager() {
	}

	// read book info from database
	public BookInfo formatBookInfo(Cursor cursor) {
		// The cursor must already sit on a row and include every column read here; callers pass
		// cursors from BOOK_PROJECTION after moveToNext or moveToFirst. Columns are looked up by
		// name, so their order in the projection does not matter.
		BookInfo bookInfo = new BookInfo();
		bookInfo.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
		bookInfo.setBook_type(cursor.getInt(cursor.getColumnIndex("book_type")));
		bookInfo.setBookDirPath(cursor.getString(cursor.getColumnIndex("book_directory_sdcard_path")));
		bookInfo.setBookCoverFullPath(cursor.getString(cursor.getColumnIndex("book_cover_path")));
		bookInfo.setIs_book_marked(cursor.getInt(cursor.getColumnIndex("is_book_marked")));
		bookInfo.setLastReadChap(cursor.getInt(cursor.getColumnIndex("last_read_chap")));
		bookInfo.setLastReadPage(cursor.getInt(cursor.getColumnIndex("last_read_page")));
		bookInfo.setLastReadLine(cursor.getInt(cursor.getColumnIndex("last_read_line")));
		bookInfo.setIs_book_on_shelf(cursor.getInt(cursor.getColumnIndex("is_book_on_shelf")));
		bookInfo.setBook_love_level(cursor.getInt(cursor.getColumnIndex("book_love_level")));
		bookInfo.setBook_love_reason(cursor.getString(cursor.getColumnIndex("book_love_reason")));
		// If reading book_order throws IllegalStateException, the stack trace is printed and the
		// order becomes -1. The rest of the row is still returned instead of the whole read
		// failing.
		try {
			bookInfo.setBook_order(cursor.getInt(cursor.getColumnIndex("book_order")));
		} catch (IllegalStateException e) {
			e.printStackTrace();
			bookInfo.setBook_order(-1);
		}
		bookInfo.setLast_read_time(cursor.getString(cursor.getColumnIndex("last_read_time")));
		bookInfo.setBookAuthor(cursor.getString(cursor.getColumnIndex("book_author")));
		// online
		bookInfo.setBookSource(cursor.getString(cursor.getColumnIndex("book_source")));
		bookInfo.setBookDownLoadURL(cursor.getString(cursor.getColumnIndex("book_download_url")));
		return bookInfo;
	}

	// read website info from database
	public WebsiteInfo formatWebsiteInfo(Cursor cursor) {
		WebsiteInfo websiteInfo = new WebsiteInfo();
		// updateWebsite and deleteEpubWebsiteByID later select on this _ID. Those methods
		// therefore need a WebsiteInfo that came from this reader or otherwise carries the row id.
		websiteInfo.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
		websiteInfo.setUri(cursor.getString(cursor.getColumnIndex("web_uri")));
		websiteInfo.setWebName(cursor.getString(cursor.getColumnIndex("website_name")));
		websiteInfo.setWebSummary(cursor.getString(cursor.getColumnIndex("web_summary")));
		websiteInfo.setWebImagePath(cursor.getString(cursor
				.getColumnIndex("website_image_path")));
		websiteInfo.setIswebImageDowned(cursor.getInt(cursor
				.getColumnIndex("is_image_downloaded")));
		websiteInfo.setIsUserdefine(cursor.getInt(cursor
				.getColumnIndex("is_user_define")));
		return websiteInfo;
	}

	/**
	 * @return The list of all websites from database
	 */
	public ArrayList<WebsiteInfo> queryAllWebsites() {
		ArrayList<WebsiteInfo> websitelist = new ArrayList<WebsiteInfo>();
		// Rows come back sorted by is_user_define ascending, so rows with the lower flag value are
		// listed first. A null cursor yields an empty list rather than null.
		Cursor cursor = mContext.getContentResolver().query(DatabaseProvider.WEBSITE_CONTENT_URI,
				DatabaseProvider.WEBSITE_PROJECTION, null, null,
				"is_user_define asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				WebsiteInfo website = formatWebsiteInfo(cursor);
				websitelist.add(website);
			}
			cursor.close();
			cursor = null;
		}
		return websitelist;
	}

	/**
	 * @return The list of all books from database
	 */
	public ArrayList<BookInfo> queryAllBooks() {
		ArrayList<BookInfo> booklist = new ArrayList<BookInfo>();
		// The list follows book_order ascending; a null cursor yields an empty list rather than
		// null.
		Cursor cursor = mContext.getContentResolver().query(DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION, null, null, "book_order asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookInfo book = formatBookInfo(cursor);
				booklist.add(book);
			}
			cursor.close();
			cursor = null;
		}
		return booklist;
	}

	/**
	 * @return a list of all books which are on shelf or not on shelf
	 * @param isOnShelf
	 *            True if we query all books which are on shelf, False if we
	 *            query all books which are not on shelf
	 */
	private ArrayList<BookInfo> queryAllBooksByIsOnShelf(boolean isOnShelf) {
		ArrayList<BookInfo> booklist = new ArrayList<BookInfo>();

		// Any positive is_book_on_shelf counts as on shelf, not only 1: a row holding 2 appears in
		// the on-shelf list, and only rows holding exactly 0 appear in the off-shelf list. Rows
		// whose value is NULL match neither comparison in SQL, so they are in neither list.
		String judge;
		if (isOnShelf) {
			judge = ">0";
		} else {
			judge = "=0";
		}

		Cursor cursor = mContext.getContentResolver().query(DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION, "is_book_on_shelf" + judge, null,
				"book_order asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookInfo book = formatBookInfo(cursor);
				booklist.add(book);
			}
			cursor.close();
			cursor = null;
		}
		return booklist;
	}

	/**
	 * @return the list of books which are not on shelf
	 */
	public ArrayList<BookInfo> queryAllBooksNotOnShelf() {
		return queryAllBooksByIsOnShelf(false);
	}

	/**
	 * @return the max value of book order
	 */
	public int getMaxBookOrder() {
		int maxOrder = 0;
		// Returns column 0 of the first row the provider gives for this query, which passes a
		// marker string in the sort-order slot. The result is 0 when the cursor is null or empty.
		Cursor cursor = mContext.getContentResolver().query(DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION, null, null, "get max book order");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				maxOrder = cursor.getInt(0);
			}
			cursor.close();
			cursor = null;
		}
		return maxOrder;
	}

	/**
	 * @return the min value of book order
	 */
	public int getMinBookOrder() {
		int minOrder = 0;
		// Mirrors getMaxBookOrder with its own marker string. 0 also comes back for a null or
		// empty cursor, so a caller cannot tell an empty table from a real minimum of 0.
		Cursor cursor = mContext.getContentResolver().query(DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION, null, null, "get min book order");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				minOrder = cursor.getInt(0);
			}
			cursor.close();
			cursor = null;
		}
		return minOrder;
	}

	/**
	 * @return The list of books which are on shelf
	 */
	public ArrayList<BookInfo> queryAllBooksOnShelf() {
		return queryAllBooksByIsOnShelf(true);
	}

	/**
	 * @return The list of marks of the given book from database
	 */
	public ArrayList<MarkInfo> queryAllMarksByBookName(String bookName) {
		ArrayList<MarkInfo> marks = new ArrayList<MarkInfo>();
		// The name is matched exactly through a bound argument. Marks are ordered by count
		// descending, so the highest count comes first.
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.MARK_CONTENT_URI,
				DatabaseProvider.MARK_PROJECTION,
				"book_name=?", new String[] { bookName },
				"count DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MarkInfo mark = formatMarkInfo(cursor);
				marks.add(mark);
			}
			cursor.close();
			cursor = null;
		}
		return marks;
	}

	/**
	 * @return The list of all categories from database
	 */
	public ArrayList<LibCategoryInfo> queryAllLibCategory() {
		ArrayList<LibCategoryInfo> categories = new ArrayList<LibCategoryInfo>();
		// No selection or sort order is given, so all categories come back in whatever order the
		// provider returns.
		Cursor cursor = mContext.getContentResolver().query(DatabaseProvider.CATEGORY_CONTENT_URI,
				DatabaseProvider.CATEGORY_PROJECTION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				LibCategoryInfo category = formatLibCategoryInfo(cursor);
				categories.add(category);
			}
			cursor.close();
			cursor = null;
		}
		return categories;
	}

	// read category info from database
	private LibCategoryInfo formatLibCategoryInfo(Cursor cursor) {
		// These column names, including the spelling catregory_summary, must match the ones
		// formatVauesFromLibCategoryInfo writes, since categories are read here, changed, and
		// written back there.
		LibCategoryInfo libCategoryInfo = new LibCategoryInfo();
		libCategoryInfo.setName(cursor.getString(cursor
				.getColumnIndex("category_name")));
		libCategoryInfo.setTime(cursor.getString(cursor
				.getColumnIndex("category_time")));
		libCategoryInfo.setSummary(cursor.getString(cursor
				.getColumnIndex("catregory_summary")));
		libCategoryInfo.setBookList(cursor.getString(cursor
				.getColumnIndex(DatabaseProvider.CATEGORY_BOOK_LIST)));
		return libCategoryInfo;
	}

	/**
	 * Delete all books from database
	 * 
	 * @return The number of line which we deleted from database
	 */
	private int deleteAllBook() {
		// Removes every book row and returns the row count. Marks and category book lists are left
		// as they are.
		int count = mContext.getContentResolver().delete(DatabaseProvider.BOOK_CONTENT_URI, null,
				null);
		return count;
	}

	/**
	 * Delete one book from database
	 * 
	 * @return The number of rows deleted
	 */
	public int deleteBookByBookName(String bookName) {
		// Removes only the book row. Marks stay until deleteMarksByBookName or
		// deleteMarkByMarkBookName runs, and category lists keep the name until a
		// removeBookFromCategory overload drops it. queryBooksByCategoryName skips names that no
		// longer have a row.
		int count = mContext.getContentResolver().delete(
				DatabaseProvider.BOOK_CONTENT_URI,
				"book_name=?", new String[] { bookName });
		return count;
	}

	// save book info in database
	private ContentValues formatVauesFromBookInfo(BookInfo book) {
		// Writes the same columns formatBookInfo reads, so a BookInfo that is read, changed and
		// written back through updateBookNameByOldName keeps its other fields. No row id is put,
		// so rows are always selected by book_name.
		ContentValues values = new ContentValues();
		values.put("book_name", book.getBookName());
		values.put("book_type", book.getBook_type());
		values.put("book_directory_sdcard_path", book.getBookDirPath());
		values.put("book_cover_path", book.getBookCoverFullPath());
		values.put("is_book_marked", book.getIs_book_marked());
		values.put("last_read_chap", book.getLastReadChap());
		values.put("last_read_page", book.getLastReadPage());
		values.put("last_read_line", book.getLastReadLine());
		values.put("is_book_on_shelf", book.getIs_book_on_shelf());
		values.put("is_book_on_shelf", book.getIs_book_on_shelf());
		values.put("book_love_level", book.getBook_love_level());
		values.put("book_love_reason", book.getBook_love_reason());
		values.put("book_order", book.getBook_order());
		values.put("last_read_time", book.getLast_read_time());
		values.put("book_author", book.getBookAuthor());
		values.put("book_source", book.getBookSource());
		values.put("book_download_url", book.getBookDownLoadURL());
		return values;
	}

	/**
	 * Check that the file of each book still exists. If it doesn't exist and the
	 * book doesn't wait for its download, we delete the book and its marks from
	 * database
	 */
	public void checkBooksExistDB() {
		// The scan runs only when the SD card is ready; otherwise no book is checked or removed.
		if (SDcardIO.isSDcardPrepare()) {
			ArrayList<BookInfo> books = queryAllBooks();
			String path;
			File tempFile;
			for (BookInfo bookInfo : books) {
				path = bookInfo.getBookDirPath();
				// Each stored book needs a non-null directory path here, because File rejects a
				// null path with NullPointerException.
				tempFile = new File(path);
				// A book that still waits for its download has no file yet and stays.
				if (!tempFile.exists() && TextUtils.isEmpty(bookInfo.getBookDownLoadURL())) {
					deleteBookByBookName(bookInfo.getBookName());
					// when we delete book(s), we should delete the mark(s) too
					deleteMarksByBookName(bookInfo.getBookName());
				}
			}
		}
	}

	public final boolean insertLibCategory(LibCategoryInfo libCategoryInfo) {
		// Returns true only when no category of that name existed and the insert threw no
		// CursorIndexOutOfBoundsException. A duplicate name returns false without writing. The
		// returned Uri is not checked, so true does not depend on it.
		boolean result = false;

		if (!isLibCategoryExist(libCategoryInfo)) {
			try {
				mContext.getContentResolver().insert(DatabaseProvider.CATEGORY_CONTENT_URI,
						formatVauesFromLibCategoryInfo(libCategoryInfo));
				result = true;
			} catch (CursorIndexOutOfBoundsException e) {
			}
		}

		return result;
	}

	private boolean isLibCategoryExist(LibCategoryInfo libCategoryInfo) {
		// Existence is tested by category_name only. A null argument returns false without a
		// query, which is what makes addBookToCategory do nothing for a null category.
		boolean isExist = false;
		if (libCategoryInfo != null) {
			Cursor cursor = mContext.getContentResolver().query(
					DatabaseProvider.CATEGORY_CONTENT_URI,
					null,
					"category_name=?", new String[] { libCategoryInfo.getName() },
					null);
			if (cursor != null) {
				isExist = cursor.moveToFirst();
				cursor.close();
				cursor = null;
			}
		}
		return isExist;
	}

	// insert the books which are not in database yet, with their author read from the file
	public final int insertPatchBook(ArrayList<BookInfo> books) {
		queryAllBooks();
		int count = 0;
		for (int i = 0; i < books.size(); i++) {
			BookInfo book_new = books.get(i);
			// The Book wrapper is built from the stored file path so that its metadata can be read
			// if the entry turns out to be new.
			Book book = new Book(new ZLPhysicalFile(new File(book_new.getBookDirPath())));
			// New means no row with the same book_name. A second file with an existing name is
			// skipped even if its path differs.
			if (!isBookExist(book_new.getBookName())) {
				// Newly found books are stored off the shelf, so they show up in
				// queryAllBooksNotOnShelf.
				book_new.setIs_book_on_shelf(0);
				book.readMetaInfo();
				// Only the first author is used. When there are no authors, or the first display
				// name is empty, the author is stored as "Unknown", so
				// queryBooksByAuthor("Unknown") finds all such books together.
				if (book.authors().size() > 0) {
					String authorStr = book.authors().get(0).DisplayName;
					if (TextUtils.isEmpty(authorStr)) {
						book_new.setBookAuthor("Unknown");
					} else {
						book_new.setBookAuthor(authorStr);
					}
				} else {
					book_new.setBookAuthor("Unknown");
				}
				// The count grows only for inserts that return a non-null Uri. With three new
				// books and one insert returning null, the method returns 2.
				Uri uri = insertBook(book_new);
				if (uri != null) {
					count++;
				}
			}
		}
		return count;
	}

	public final Uri insertBook(BookInfo bookInfo) {
		// A CursorIndexOutOfBoundsException from the insert returns null at once, before the
		// category step.
		Uri uri = null;
		try {
			uri = mContext.getContentResolver().insert(DatabaseProvider.BOOK_CONTENT_URI,
					formatVauesFromBookInfo(bookInfo));
		} catch (CursorIndexOutOfBoundsException e) {
			return uri;
		}
		// add book to library
		LibCategoryInfo category = getCategoryByName("All");
		// getCategoryByName returns null when no "All" category exists; addBookToCategory then
		// does nothing, because isLibCategoryExist is false for null. The category step also runs
		// when the insert returned a null Uri without throwing.
		addBookToCategory(bookInfo, category);
		return uri;
	}

	// save website info in database
	public final Uri insertWebsite(WebsiteInfo website) {
		// No duplicate check is made here; isWebsiteExist tests for a duplicate by web_uri. A
		// CursorIndexOutOfBoundsException leaves the result null.
		Uri uri = null;
		try {
			uri = mContext.getContentResolver().insert(DatabaseProvider.WEBSITE_CONTENT_URI,
					formatVauesFromWebsiteInfo(website));
		} catch (CursorIndexOutOfBoundsException e) {
		}
		return uri;
	}

	/**
	 * Delete all websites
	 * 
	 * @return The number of rows deleted
	 */
	public int deleteAllEpubWebsite() {
		// Deletes every website row, whether user-defined or not, and returns how many rows were
		// removed.
		int count = mContext.getContentResolver().delete(DatabaseProvider.WEBSITE_CONTENT_URI,
				null, null);
		return count;
	}

	/**
	 * Puts every column formatWebsiteInfo reads except _ID. Inserts therefore get a new id, and
	 * updateWebsite leaves the existing id in place.
	 */
	private ContentValues formatVauesFromWebsiteInfo(WebsiteInfo website) {
		ContentValues values = new ContentValues();
		values.put("web_uri", website.getUri());
		values.put("website_name", website.getWebName());
		values.put("web_summary", website.getWebSummary());
		values.put("website_image_path", website.getWebImagePath());
		values.put("is_image_downloaded", website.getIswebImageDowned());
		values.put("is_user_define", website.getIsUserdefine());
		return values;
	}

	// check the book is already exist in library
	public final boolean isBookExist(BookInfo book) {
		// Matches on book_name alone; the other fields of the given book play no part. A null book
		// returns false.
		boolean isExist = false;
		if (book != null) {
			Cursor cursor = mContext.getContentResolver().query(
					DatabaseProvider.BOOK_CONTENT_URI,
					null,
					"book_name=?",
					new String[] { book.getBookName() }, null);
			if (cursor != null) {
				isExist = cursor.moveToFirst();
				cursor.close();
				cursor = null;
			}
		}
		return isExist;
	}

	// check the book is already exist in library by book name
	public final boolean isBookExist(String bookName) {
		// Makes the same test as the BookInfo overload, keyed directly by the name. A null name
		// returns false.
		boolean isExist = false;
		if (bookName != null) {
			Cursor cursor = mContext
					.getContentResolver()
					.query(DatabaseProvider.BOOK_CONTENT_URI,
							null,
							"book_name=?",
							new String[] { bookName }, null);
			if (cursor != null) {
				isExist = cursor.moveToFirst();
				cursor.close();
				cursor = null;
			}
		}
		return isExist;
	}

	// check the website is already exist in library
	public final boolean isWebsiteExist(WebsiteInfo websiteInfo) {
		boolean isExist = false;
		// Websites are matched by web_uri here, while updateWebsite and deleteEpubWebsiteByID
		// select by _ID.
		if (websiteInfo != null) {
			Cursor cursor = mContext.getContentResolver().query(
					DatabaseProvider.WEBSITE_CONTENT_URI,
					null,
					"web_uri=?", new String[] { websiteInfo.getUri() }, null);
			if (cursor != null) {
				isExist = cursor.moveToFirst();
				cursor.close();
				cursor = null;
			}
		}
		return isExist;
	}

	/**
	 * Whether the book is marked or not
	 *
	 * @return True if the book is marked, False if the book is not marked
	 */
	public final boolean queryBookIsMarkByBookName(String selectBookName) {
		boolean flag = false;
		// Returns false both when the book is unmarked and when no row has that name.
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION,
				"book_name=?",
				new String[] { selectBookName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				BookInfo bookInfo = formatBookInfo(cursor);
				if (TRUE_VALUE == bookInfo.getIs_book_marked()) {
					flag = true;
				} else {
					flag = false;
				}
			}
			cursor.close();
			cursor = null;
		}
		return flag;
	}

	/**
	 * @return The specified book from database if it exists, null if it doesn't
	 *         exist
	 * @param bookDirPath
	 *            The path of book directory
	 */
	public final BookInfo queryBookByBookDirPath(String bookDirPath) {
		BookInfo book = null;
		// If several books share a path, only the first matching row is returned.
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION,
				"book_directory_sdcard_path=?",
				new String[] { bookDirPath }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				book = formatBookInfo(cursor);
			}
			cursor.close();
			cursor = null;
		}
		return book;
	}

	/**
	 * @return The specified book from database if it exists, null if it doesn't
	 *         exist
	 * @param selectBookName
	 *            The name of book
	 */
	public final BookInfo queryBookByBookName(String selectBookName) {
		BookInfo book = null;
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION,
				"book_name=?",
				new String[] { selectBookName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				book = formatBookInfo(cursor);
			}
			cursor.close();
			cursor = null;
		}
		return book;
	}

	/**
	 * @return The list of all book from database by search some keyword of book
	 *         name or book author
	 */
	public final ArrayList<BookInfo> queryBookByKeyWord(String Key) {
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		// The key is wrapped in % on both sides and bound twice, so it matches anywhere inside the
		// name or the author: "ring" finds a book named "Spring". A % or _ inside the key still
		// acts as a LIKE wildcard.
		Cursor cursor = mContext
				.getContentResolver()
				.query(DatabaseProvider.BOOK_CONTENT_URI,
						DatabaseProvider.BOOK_PROJECTION,
						"book_name LIKE ?" + " OR " + "book_author LIKE ?",
						new String[] { "%" + Key + "%", "%" + Key + "%" }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookInfo book = formatBookInfo(cursor);
				books.add(book);
			}
			cursor.close();
			cursor = null;
		}
		return books;
	}

	// update book info in database
	public final synchronized int updateBook(BookInfo book) {
		// The row is selected by the book's own name after trimming, so getBookName must not be
		// null. The method is synchronized on the shared instance, so two updateBook calls cannot
		// run at the same time.
		return updateBookNameByOldName(book, book.getBookName().trim());
	}

	/**
	 * The values carry book.getBookName() while the row is selected by oldName, which makes this
	 * the way to rename a book: the row named oldName takes every field of book, new name
	 * included. Marks and category lists still refer to oldName afterwards.
	 */
	public final int updateBookNameByOldName(BookInfo book, String oldName) {
		int rowsCount = -1;
		// Returns -1 when book is null or no row has the name oldName. Otherwise it returns the
		// number of rows updated under oldName.
		if (book != null && isBookExist(oldName)) {
			try {
				rowsCount = mContext.getContentResolver().update(
						DatabaseProvider.BOOK_CONTENT_URI,
						formatVauesFromBookInfo(book),
						"book_name=?",
						new String[] { oldName });
			} catch (CursorIndexOutOfBoundsException e) {
			}

		}
		return rowsCount;
	}

	// update category in database
	public final synchronized int updateLibCategory(LibCategoryInfo libCategoryInfo) {
		// Selects by the category's current name, so it cannot rename a category; renameCategory
		// does that by selecting on the old name. Returns -1 for a null or missing category, or
		// when the update throws CursorIndexOutOfBoundsException.
		int rowsCount = -1;
		if (libCategoryInfo != null && isLibCategoryExist(libCategoryInfo)) {
			try {
				rowsCount = mContext.getContentResolver().update(
						DatabaseProvider.CATEGORY_CONTENT_URI,
						formatVauesFromLibCategoryInfo(libCategoryInfo),
						"category_name=?", new String[] { libCategoryInfo.getName() });
			} catch (CursorIndexOutOfBoundsException e) {
			}
		}

		return rowsCount;
	}

	// save mark info in database
	private ContentValues formatVauesFromMarkInfo(MarkInfo markInfo) {
		// Writes the same columns formatMarkInfo reads. The pair book_name plus count is what
		// isMarkExist, queryMarkByMarkCount and deleteMarkByMarkBookNameAndCount use to find one
		// mark.
		ContentValues values = new ContentValues();
		values.put("book_name", markInfo.getBookName());
		values.put("count", markInfo.getCount());
		values.put("chapter_name", markInfo.getChapterName());
		values.put("chapter", markInfo.getChapter());
		values.put("page", markInfo.getPage());
		values.put("line", markInfo.getLine());
		values.put("mark_comment", markInfo.getComment());
		values.put("time", markInfo.getTime());
		return values;
	}

	// save category info in database
	private ContentValues formatVauesFromLibCategoryInfo(LibCategoryInfo libCategoryInfo) {
		ContentValues values = new ContentValues();
		values.put("category_name", libCategoryInfo.getName());
		values.put("catregory_summary", libCategoryInfo.getSummary());
		values.put("category_time", libCategoryInfo.getTime());
		values.put(DatabaseProvider.CATEGORY_BOOK_LIST, libCategoryInfo.getBookList());
		return values;
	}

	// delete all marks by book name (after we delete the book, mark corresponding to the book
	// should be also deleted)
	private int deleteMarksByBookName(String bookName) {
		// Called from checkBooksExistDB after the book row is gone. Returns the number of marks
		// removed, or 0 when the book had none.
		int count = mContext.getContentResolver().delete(
				DatabaseProvider.MARK_CONTENT_URI,
				"book_name=?", new String[] { bookName });
		return count;
	}

	// delete website by its uri
	private int deleteWebsiteByWebUri(String webUri) {
		// Matches the exact web_uri, the same key that isWebsiteExist uses.
		int count = mContext.getContentResolver().delete(
				DatabaseProvider.WEBSITE_CONTENT_URI,
				"web_uri=?", new String[] { webUri });
		return count;
	}

	// read mark info from database
	public MarkInfo formatMarkInfo(Cursor cursor) {
		// Reads the columns formatVauesFromMarkInfo writes. As with formatBookInfo, the cursor
		// must already be on a row.
		MarkInfo markInfo = new MarkInfo();
		markInfo.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
		markInfo.setCount(cursor.getInt(cursor.getColumnIndex("count")));
		markInfo.setChapter(cursor.getInt(cursor.getColumnIndex("chapter")));
		markInfo.setChapterName(cursor.getString(cursor
				.getColumnIndex("chapter_name")));
		markInfo.setPage(cursor.getInt(cursor.getColumnIndex("page")));
		markInfo.setLine(cursor.getInt(cursor.getColumnIndex("line")));
		markInfo.setComment(cursor.getString(cursor.getColumnIndex("mark_comment")));
		markInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
		return markInfo;
	}

	// save mark in database
	public final Uri insertMark(MarkInfo mark) {
		// No duplicate check is made here; isMarkExist can be called first. A
		// CursorIndexOutOfBoundsException leaves the result null.
		Uri uri = null;
		try {
			uri = mContext.getContentResolver().insert(DatabaseProvider.MARK_CONTENT_URI,
					formatVauesFromMarkInfo(mark));
		} catch (CursorIndexOutOfBoundsException e) {
		}
		return uri;
	}

	// check the mark is exist or not
	public final boolean isMarkExist(MarkInfo mark) {
		boolean isExist = false;
		if (mark != null) {
			// The book name is bound as an argument, while the count is written into the selection
			// text, for example book_name=? and count=3. A null mark returns false.
			Cursor cursor = mContext.getContentResolver().query(
					DatabaseProvider.MARK_CONTENT_URI,
					null,
					"book_name=? and "
							+ "count=" + mark.getCount(), new String[] { mark.getBookName() }, null);
			if (cursor != null) {
				isExist = cursor.moveToFirst();
				cursor.close();
				cursor = null;
			}
		}
		return isExist;
	}

	// query a mark info by book name and count from database
	public final MarkInfo queryMarkByMarkCount(String bookName, int count) {
		MarkInfo mark = null;
		// Here the count is quoted, as count='3', unlike in isMarkExist. The first matching row is
		// returned, or null when none matches.
		Cursor cursor = mContext
				.getContentResolver()
				.query(DatabaseProvider.MARK_CONTENT_URI, DatabaseProvider.MARK_PROJECTION,
						"book_name=? and count='" + count + "'", new String[] { bookName },
						null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mark = formatMarkInfo(cursor);
			}
			cursor.close();
			cursor = null;
		}

		return mark;
	}

	// query marks's count by book name from database
	public final int queryMarkCountByMarkBookName(String selectBookName) {
		// getCount is read only after moveToFirst succeeds, so the result is 0 for a null or empty
		// cursor and the number of matching marks otherwise.
		int count = 0;
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.MARK_CONTENT_URI,
				DatabaseProvider.MARK_PROJECTION,
				"book_name=?",
				new String[] { selectBookName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
			cursor.close();
			cursor = null;
		} else {
			count = 0;
		}
		return count;
	}

	// delete mark by book name and count from database
	public final int deleteMarkByMarkBookNameAndCount(MarkInfo mark) {
		// Returns -1 when the mark does not exist (a null mark included) or when the delete throws
		// CursorIndexOutOfBoundsException. Otherwise it returns the number of rows deleted, using
		// the same selection as isMarkExist.
		int count = -1;

		if (isMarkExist(mark)) {
			try {
				count = mContext.getContentResolver().delete(
						DatabaseProvider.MARK_CONTENT_URI,
						"book_name=? and "
								+ "count=" + mark.getCount(), new String[] { mark.getBookName() });
			} catch (CursorIndexOutOfBoundsException e) {
			}
		}

		return count;
	}

	// delete mark by book name from database
	public int deleteMarkByMarkBookName(String bookName) {
		// Unlike deleteMarkByMarkBookNameAndCount, no existence check runs first. A book without
		// marks gives 0, and -1 means only that the delete threw.
		int count = -1;
		try {
			count = mContext.getContentResolver().delete(
					DatabaseProvider.MARK_CONTENT_URI,
					"book_name=?", new String[] { bookName });
		} catch (CursorIndexOutOfBoundsException e) {
		}

		return count;
	}

	/**
	 * @return The list of all marks from database
	 */
	public ArrayList<MarkInfo> queryAllMarks() {
		ArrayList<MarkInfo> marks = new ArrayList<MarkInfo>();
		// Returns the marks of every book, ordered by count descending across the whole table
		// rather than grouped by book.
		Cursor cursor = mContext.getContentResolver().query(DatabaseProvider.MARK_CONTENT_URI,
				DatabaseProvider.MARK_PROJECTION, null, null, "count DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MarkInfo mark = formatMarkInfo(cursor);
				marks.add(mark);
			}
			cursor.close();
			cursor = null;
		}
		return marks;
	}

	/**
	 * @return The names of the books in the mark table
	 */
	public ArrayList<String> queryAllBookNameInBookMarkTable() {
		ArrayList<String> names = new ArrayList<String>();
		// Only book_name is projected, and the string distinct is passed in the sort-order slot.
		// Each returned row's name is added in the order the rows arrive.
		Cursor cursor = mContext.getContentResolver().query(DatabaseProvider.MARK_CONTENT_URI,
				new String[] { "book_name" }, null, null, "distinct");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("book_name"));
				names.add(name);
			}
			cursor.close();
			cursor = null;
		}
		return names;
	}

	/**
	 * @return Lastest Record Read time by book's name
	 * @param bookName
	 *            book's name
	 */
	public String queryLastestReadTimeByBookName(String bookName) {
		// Returns "00:00" when no book has the name. When the row exists but last_read_time is
		// NULL, whatever the cursor gives for that column is returned instead.
		String time = "00:00";
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION,
				"book_name=?",
				new String[] { bookName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				time = cursor.getString(cursor.getColumnIndex("last_read_time"));
			}
			cursor.close();
			cursor = null;
		}
		return time;
	}

	public void addBookToCategory(BookInfo bookInfo, LibCategoryInfo category) {

		// The name is trimmed before it is stored, so " A " and "A" add the same entry.
		// getBookName must not be null.
		String bookName = bookInfo.getBookName().trim();
		// get old book list string
		String bookList = "";
		// if Category exists?
		if (isLibCategoryExist(category)) {
			// Get old bookList
			Cursor cursor = mContext.getContentResolver().query(
					DatabaseProvider.CATEGORY_CONTENT_URI,
					DatabaseProvider.CATEGORY_PROJECTION,
					"category_name=?", new String[] { category.getName() }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					bookList = cursor.getString(cursor
							.getColumnIndex(DatabaseProvider.CATEGORY_BOOK_LIST));
				}
				cursor.close();
				cursor = null;
			}
			// format String
			if (bookList == null) {
				bookList = "";
			}
			// A name already present leaves the string unchanged. With "A^B^", adding "B" tests
			// "^A^B^" for "^B^", finds it and skips the append.
			if (!("^" + bookList).contains("^" + bookName + "^")) {
				// The category list is book names each followed by '^'. For example, adding "B" to
				// "A^" stores "A^B^". The contains test matches whole names only.
				bookList += bookName + "^";
			}
			// The category is written back even when nothing was appended, so the other fields of
			// the passed object also reach the row.
			category.setBookList(bookList);

			// update category to database
			updateLibCategory(category);
		}
	}

	public LibCategoryInfo getCategoryByName(String categoryName) {
		// Returns null when no category has the name. Callers such as insertBook and
		// renameCategory receive that null as it is.
		LibCategoryInfo libCategoryInfo = null;

		// Get category by name
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CATEGORY_CONTENT_URI,
				DatabaseProvider.CATEGORY_PROJECTION,
				"category_name =?", new String[] { categoryName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				libCategoryInfo = formatLibCategoryInfo(cursor);
			}
			cursor.close();
			cursor = null;
		}
		return libCategoryInfo;
	}

	/**
	 * Books of the category with the given name.
	 */
	public ArrayList<BookInfo> queryBooksByCategoryName(String categoryName) {
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		// Get category by name
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CATEGORY_CONTENT_URI,
				DatabaseProvider.CATEGORY_PROJECTION,
				"category_name =?", new String[] { categoryName }, null);
		String booksNameListString = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				booksNameListString = cursor.getString(cursor
						.getColumnIndex(DatabaseProvider.CATEGORY_BOOK_LIST));
			}
			cursor.close();
			cursor = null;
		}

		// A HashSet drops repeated names, so a name listed twice yields one book.
		Set<String> booksNameSet = new HashSet<String>();
		if (booksNameListString != null) {
			// Each '^' closes one name, which runs from just after the previous '^'. Tracing
			// "A^B^": at i=1, start=0 and end=1 give "A"; at i=3, start=2 and end=3 give "B". Text
			// after the last '^' is ignored, and an empty string, or one with no '^', gives no
			// names.
			int start = 0, end = -1;
			int length = booksNameListString.length();
			for (int i = 0; i < length; i++) {
				if (booksNameListString.charAt(i) == '^') {
					start = end + 1;
					end = i;
					booksNameSet.add(booksNameListString.substring(start, end).trim());
				}
			}
		}

		// Iteration follows HashSet order, so the books do not come back in list order. Names with
		// no book row are skipped, so the result can be shorter than the stored list.
		Iterator<String> it = booksNameSet.iterator();
		while (it.hasNext()) {
			cursor = mContext.getContentResolver().query(
					DatabaseProvider.BOOK_CONTENT_URI,
					DatabaseProvider.BOOK_PROJECTION,
					"book_name =?", new String[] { it.next() }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					BookInfo book = formatBookInfo(cursor);
					books.add(book);
				}
				cursor.close();
				cursor = null;
			}
		}
		return books;
	}

	public void removeBookFromCategory(BookInfo bookInfo, LibCategoryInfo category) {
		// Starts from an empty list. If the category is not found, the empty list is still set on
		// the passed object and sent to updateLibCategory, which then finds no row and returns -1.
		String bookNameListStr = "";
		// Get category by name
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CATEGORY_CONTENT_URI,
				DatabaseProvider.CATEGORY_PROJECTION,
				"category_name =?", new String[] { category.getName() }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bookNameListStr = cursor.getString(cursor
						.getColumnIndex(DatabaseProvider.CATEGORY_BOOK_LIST));
			}
			cursor.close();
			cursor = null;
		}
		Set<String> booksNameSet = new HashSet<String>();
		if (bookNameListStr != null) {
			// Splits the list the same way as queryBooksByCategoryName, but leaves out the name
			// being removed. Stored names are trimmed before the comparison, while bookInfo's name
			// is compared as given, so a name with outer spaces never matches.
			int start = 0, end = -1;
			int length = bookNameListStr.length();
			for (int i = 0; i < length; i++) {
				if (bookNameListStr.charAt(i) == '^') {
					start = end + 1;
					end = i;
					if (!bookNameListStr.substring(start, end).trim().equals(bookInfo.getBookName())) {
						booksNameSet.add(bookNameListStr.substring(start, end).trim());
					}
				}
			}
		}
		// The list is rebuilt from the HashSet, so the remaining names may come out in a different
		// order and any duplicates are gone: "A^B^C^" minus "B" becomes "A^C^" or "C^A^".
		bookNameListStr = "";
		Iterator<String> it = booksNameSet.iterator();
		while (it.hasNext()) {
			bookNameListStr += it.next().trim() + "^";
		}
		category.setBookList(bookNameListStr);
		// update category to database
		updateLibCategory(category);
	}

	/**
	 * Works like the BookInfo overload, keyed by a bare name; the empty and not-found cases behave
	 * the same way.
	 */
	public void removeBookFromCategory(String bookName, LibCategoryInfo category) {
		String bookNameListStr = "";
		// Get category by name
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CATEGORY_CONTENT_URI,
				DatabaseProvider.CATEGORY_PROJECTION,
				"category_name =?", new String[] { category.getName() }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bookNameListStr = cursor.getString(cursor
						.getColumnIndex(DatabaseProvider.CATEGORY_BOOK_LIST));
			}
			cursor.close();
			cursor = null;
		}
		Set<String> booksNameSet = new HashSet<String>();
		if (bookNameListStr != null) {
			int start = 0, end = -1;
			int length = bookNameListStr.length();
			for (int i = 0; i < length; i++) {
				if (bookNameListStr.charAt(i) == '^') {
					start = end + 1;
					end = i;
					if (!bookNameListStr.substring(start, end).trim().equals(bookName)) {
						booksNameSet.add(bookNameListStr.substring(start, end).trim());
					}
				}
			}
		}
		bookNameListStr = "";
		Iterator<String> it = booksNameSet.iterator();
		while (it.hasNext()) {
			bookNameListStr += it.next().trim() + "^";
		}
		category.setBookList(bookNameListStr);
		// update category to database
		updateLibCategory(category);
	}

	public int deleteCategoryByCategoryName(String selectCategoryName) {
		// Removes only the category row. The books it listed stay in the book table and in any
		// other category.
		int count = mContext.getContentResolver().delete(
				DatabaseProvider.CATEGORY_CONTENT_URI,
				"category_name=?", new String[] { selectCategoryName });
		return count;
	}

	public ArrayList<String> queryBookNameListByCategoryName(String selectCateName) {

		// Goes through queryBooksByCategoryName, so only names that still have a book row appear,
		// and they come in HashSet order.
		ArrayList<BookInfo> books = queryBooksByCategoryName(selectCateName);
		ArrayList<String> booksName = new ArrayList<String>();

		for (int i = 0; i < books.size(); i++) {
			booksName.add(books.get(i).getBookName());
		}
		return booksName;
	}

	public ArrayList<BookInfo> queryBooksByAuthor(String authorName) {
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		// Matches the author exactly. Books that insertPatchBook stored as "Unknown" are found
		// only by that string.
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION,
				"book_author=?",
				new String[] { authorName }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookInfo book = formatBookInfo(cursor);
				books.add(book);
			}
			cursor.close();
			cursor = null;
		}
		return books;
	}

	/**
	 * @Title: 获取所有作者
	 */
	public ArrayList<AuthorInfo> queryALLAuthor() {
		ArrayList<AuthorInfo> authorArrayList = new ArrayList<AuthorInfo>();
		// Every book row is read, and the sort-order argument is passed to the provider as it is.
		Cursor cursor = mContext.getContentResolver().query(DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION, null, null, "book_name ASC  distinct author");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				AuthorInfo authorInfo = new AuthorInfo();
				authorInfo.setAuthorName(cursor.getString(cursor
						.getColumnIndex("book_author")));
				// 如果这个作者还没存到库里，就放进authorArrayList
				if (!authorArrayList.contains(authorInfo)) {
					// contains compares AuthorInfo objects with their equals method. Duplicates
					// are dropped only as far as that method treats same-named authors as equal.
					authorArrayList.add(authorInfo);
				}
			}
			cursor.close();
			cursor = null;
		}
		return authorArrayList;
	}

	public int renameCategory(String oldNameString, String newNameString) {
		// get old category info
		LibCategoryInfo libCategoryInfo = getCategoryByName(oldNameString);
		// A category named oldNameString must exist. Its stored row, book list included, is read
		// and written back under the new name, so its membership carries over.
		libCategoryInfo.setName(newNameString);
		// update to db
		int rowsCount = -1;
		try {
			// The update selects on the old name. It returns the number of rows changed, or -1 if
			// the update throws CursorIndexOutOfBoundsException.
			rowsCount = mContext.getContentResolver().update(
					DatabaseProvider.CATEGORY_CONTENT_URI,
					formatVauesFromLibCategoryInfo(libCategoryInfo),
					"category_name=?", new String[] { oldNameString });
		} catch (CursorIndexOutOfBoundsException e) {
		}
		return rowsCount;
	}

	public ArrayList<BookInfo> queryBooksOrderByLatestTime() {
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		// Books with a NULL last_read_time are left out. The rest are ordered by that column,
		// descending.
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION,
				"last_read_time IS NOT NULL", null,
				"last_read_time DESC");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookInfo book = formatBookInfo(cursor);
				books.add(book);
			}
			cursor.close();
			cursor = null;
		}
		ArrayList<BookInfo> books_new = new ArrayList<BookInfo>();
		// At most ten books are returned. With 14 read books, the first ten of the sorted list
		// come back; with 7, all seven do.
		if (books.size() >= 10) {
			for (int i = 0; i < 10; i++) {
				books_new.add(books.get(i));
			}
			return books_new;
		} else {
			return books;
		}
	}

	public ArrayList<LibCategoryInfo> queryCategoryByBookName(String bookName) {
		ArrayList<LibCategoryInfo> categoryArrayList = new ArrayList<LibCategoryInfo>();
		// The match is a substring test on the '^'-separated book list, not a whole-name test. For
		// "A", a category holding "AB^" matches as well as one holding "A^".
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CATEGORY_CONTENT_URI,
				DatabaseProvider.CATEGORY_PROJECTION,
				DatabaseProvider.CATEGORY_BOOK_LIST + " LIKE ?",
				new String[] { "%" + bookName + "%" }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				LibCategoryInfo libCategoryInfo = formatLibCategoryInfo(cursor);
				categoryArrayList.add(libCategoryInfo);
			}
			cursor.close();
			cursor = null;
		}
		return categoryArrayList;
	}

	/**
	 * Makes the same test as isLibCategoryExist, but from a bare name. The boxed Boolean it
	 * returns is never null, and a null name gives false.
	 */
	public Boolean isCategoryexist(String categoryName) {
		boolean isExist = false;
		if (categoryName != null) {
			Cursor cursor = mContext.getContentResolver().query(
					DatabaseProvider.CATEGORY_CONTENT_URI,
					null,
					"category_name=?", new String[] { categoryName }, null);
			if (cursor != null) {
				isExist = cursor.moveToFirst();
				cursor.close();
				cursor = null;
			}
		}
		return isExist;
	}

	public boolean isBookNumOnShelfMoreThan(int num) {
		int size = 0;
		// Uses the same is_book_on_shelf>0 rule as queryAllBooksOnShelf and counts the rows by
		// stepping through the cursor.
		Cursor cursor = mContext.getContentResolver().query(DatabaseProvider.BOOK_CONTENT_URI,
				DatabaseProvider.BOOK_PROJECTION, "is_book_on_shelf>0", null,
				"book_order asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				size++;
			}
			cursor.close();
			cursor = null;
		}
		// The test is at-least: with 5 books on the shelf, num 5 gives true and num 6 gives false.
		return (size >= num);
	}

	/**
	 * 查询所有待更新的电子书
	 */
	public List<NetBookInfo> queryAllUpdateTask() {
		List<NetBookInfo> bookInfoList = new ArrayList<NetBookInfo>();
		// Reads every queued task in the order the provider returns them. A null cursor gives an
		// empty list.
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.UPDATE_QUEUE_CONTENT_URI,
				DatabaseProvider.UPDATE_QUEUE_PROJECTION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				NetBookInfo bookInfo = formatNetBookInfo(cursor);
				bookInfoList.add(bookInfo);
			}
			cursor.close();
		}
		return bookInfoList;
	}

	/**
	 * 清空所有更新任务
	 */
	public int deleteAllUpdateTask() {
		// Empties the update queue and returns how many tasks were removed.
		int row = mContext.getContentResolver().delete(DatabaseProvider.UPDATE_QUEUE_CONTENT_URI,
				null, null);
		return row;
	}

	/**
	 * 向更新Task表中添加一本书
	 */
	public Uri insertUpdateTask(NetBookInfo bookInfo) {
		// Returns the provider's Uri for the new row. Unlike insertBook, nothing is caught here,
		// so any exception from the insert reaches the caller.
		return mContext.getContentResolver().insert(DatabaseProvider.UPDATE_QUEUE_CONTENT_URI,
				getValuesOfTask(bookInfo));
	}

	private ContentValues getValuesOfTask(NetBookInfo bookInfo) {
		ContentValues values = new ContentValues();
		// The links map is looked up by MIME type: the image/jpeg entry becomes coverUrl and the
		// application/epub+zip entry becomes epubUrl, and a missing key stores null. getLinks must
		// not return null.
		values.put("bookId", bookInfo.getBookId());
		values.put("authorName", bookInfo.getAuthorName());
		values.put("authorUrl", bookInfo.getAuthorURL());
		values.put("coverUrl", bookInfo.getLinks().get("image/jpeg"));
		values.put("epubUrl", bookInfo.getLinks().get("application/epub+zip"));
		values.put("issued", bookInfo.getIssued());
		values.put("laugnage", bookInfo.getLanguage());
		values.put("right", bookInfo.getRight());
		values.put("source", bookInfo.getSource());
		values.put("summary", bookInfo.getSummary());
		values.put("title", bookInfo.getTitle());
		values.put("updateTime", bookInfo.getUpdate());
		// The value from getRetryTime is stored in "retry" and read back through setRetryTime.
		values.put("retry", bookInfo.getRetryTime());
		return values;
	}

	public int deleteUpdateTaskById(int taskId) {
		// The numeric id is written into the selection text, as id=7, rather than bound as an
		// argument.
		int row = mContext.getContentResolver().delete(
				DatabaseProvider.UPDATE_QUEUE_CONTENT_URI,
				"id=" + taskId, null);
		return row;
	}

	public int queryUpdateTaskCount() {
		int count = 0;
		// Counts the queued tasks by stepping through every row; a null cursor gives 0.
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.UPDATE_QUEUE_CONTENT_URI,
				DatabaseProvider.UPDATE_QUEUE_PROJECTION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				count++;
			}
			cursor.close();
			cursor = null;
		}
		return count;
	}

	public int deleteUpdatTaskByTitle(String title) {
		// Deletes every queued task with exactly this title, so two tasks that share a title are
		// both removed.
		int row = mContext.getContentResolver().delete(
				DatabaseProvider.UPDATE_QUEUE_CONTENT_URI,
				"title=?", new String[] { title });
		return row;
	}

	/**
	 * 将书本表中数据转化成书本对象
	 */
	private NetBookInfo formatNetBookInfo(Cursor cursor) {
		NetBookInfo bookInfo = new NetBookInfo();
		// Reads id, which updateUpdateTask and deleteUpdateTaskById later select on.
		// getValuesOfTask does not write id, so it never changes on update.
		bookInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
		bookInfo.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
		bookInfo.setAuthorName(cursor.getString(cursor.getColumnIndex("authorName")));
		bookInfo.setAuthorURL(cursor.getString(cursor.getColumnIndex("authorUrl")));
		bookInfo.setIssued(cursor.getString(cursor.getColumnIndex("issued")));
		bookInfo.setLanguage(cursor.getString(cursor.getColumnIndex("laugnage")));
		bookInfo.setRight(cursor.getString(cursor.getColumnIndex("right")));
		bookInfo.setSource(cursor.getString(cursor.getColumnIndex("source")));
		bookInfo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
		bookInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		bookInfo.setUpdate(cursor.getString(cursor.getColumnIndex("updateTime")));
		String epubLinks = cursor.getString(cursor.getColumnIndex("epubUrl"));
		String coverLinks = cursor.getString(cursor.getColumnIndex("coverUrl"));
		// Rebuilds the links map with the same two MIME-type keys getValuesOfTask reads, so a task
		// read here and written back keeps both URLs.
		HashMap<String, String> links = new HashMap<String, String>();
		links.put("application/epub+zip", epubLinks);
		links.put("image/jpeg", coverLinks);
		bookInfo.setLinks(links);
		bookInfo.setRetryTime(cursor.getInt(cursor.getColumnIndex("retry")));
		return bookInfo;
	}

	public boolean isUpdateTaskExist() {
		boolean isExist = false;
		// True when the queue holds at least one task.
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.UPDATE_QUEUE_CONTENT_URI, null, null, null, null);
		if (cursor.moveToFirst()) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	public int updateUpdateTask(NetBookInfo netBookInfo) {
		// Selects the row by the id read in formatNetBookInfo. Every other column, retry included,
		// is overwritten from the passed object.
		int rowsCount = mContext.getContentResolver()
				.update(DatabaseProvider.UPDATE_QUEUE_CONTENT_URI, getValuesOfTask(netBookInfo),
						"id=" + netBookInfo.getId(), null);
		return rowsCount;
	}

	/**
	 * 根据id删除一个电子书网址
	 * 
	 * @param id
	 *            the website id
	 * @return 1:delete success
	 */
	public int deleteEpubWebsiteByID(int id) {
		// Selects by the numeric row id, the value formatWebsiteInfo reads from _ID. Returns 1
		// when the row with that id was removed and 0 when none matched.
		int count = mContext.getContentResolver().delete(DatabaseProvider.WEBSITE_CONTENT_URI,
				"_ID=" + String.valueOf(id), null);
		return count;
	}

	/**
	 * 更新网址表
	 */
	public int updateWebsite(WebsiteInfo websiteInfo) {
		// Selects by _ID and overwrites every other column from the given object. -1 means the
		// update threw CursorIndexOutOfBoundsException; 0 means no row has that id.
		int rowsCount = -1;
		try {
			rowsCount = mContext.getContentResolver().update(
					DatabaseProvider.WEBSITE_CONTENT_URI,
					formatVauesFromWebsiteInfo(websiteInfo),
					"_ID=" + String.valueOf(websiteInfo.getId()), null);
		} catch (CursorIndexOutOfBoundsException e) {
		}
		return rowsCount;
	}

}
