/*
 * Exposes an SQLite database of books, bookmarks, websites, categories and update tasks to the
 * rest of the app as an Android ContentProvider. Each table has a content URI built from AUTHORITY
 * and the table name, and URI_MATCHER turns those URIs into integer codes that delete, insert,
 * query and update switch on to pick a table. The nested DatabaseHelper creates the schema on a
 * new install and, on upgrade, moves an old schema forward one version threshold at a time to
 * DATABASE_VERSION. onCreate only builds the helper; the database file is opened by the first data
 * call. Writes notify the ContentResolver, and query registers the request URI on its cursor so
 * observers of a table learn of later writes.
 */
package com.zalratec.books.talrarel.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class DatabaseProvider extends ContentProvider {

	/**
	 * Content URIs reach this provider only when their authority matches the one it is registered
	 * under; every URI constant and every URI_MATCHER pattern below is built from this value.
	 */
	public static final String AUTHORITY = "com.zalratec.books.talrarel3";
	static final String DATABASE_NAME = "TALRAREL.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. onUpgrade's
	 * steps stop at 44, so a higher value with no matching new step would leave version below
	 * DATABASE_VERSION and trigger the drop-everything rebuild at the end of onUpgrade.
	 */
	static final int DATABASE_VERSION = 44;

	/**
	 * Each table name is used both as the SQL table name and as the path segment of its content
	 * URI, so renaming one changes both the schema and the URI clients must use.
	 */
	static final String TABLE_BOOK = "Talrarel_Book";
	static final String TABLE_MARK = "Talrarel_Book_Mark";
	static final String TABLE_WEBSITE = "Talrarel_Website";
	static final String TABLE_CATEGORY = "Talrarel_Category";
	static final String TABLE_UPDATE_TASK = "Talrarel_Update_Task";
	
	/**
	 * Table Book
	 */
	public static final String BOOK_ID = "id";
	/**
	 * The book table's real key column is "id"; BOOK_PROJECTION_MAP exposes it to clients as "_id"
	 * through "id AS _id", the column name Android cursor adapters look for.
	 */
	public static final String BOOK_ID_ = "_id";
	public static final String BOOK_NAME = "book_name";
	public static final String BOOK_TYPE = "book_type";
	public static final String BOOK_DIR_SDCARD_PATH = "book_directory_sdcard_path";
	public static final String BOOK_COVER_PATH = "book_cover_path";
	public static final String IS_BOOK_MARKED = "is_book_marked";
	public static final String LAST_READ_CHAP = "last_read_chap";
	public static final String LAST_READ_PAGE = "last_read_page";
	public static final String LAST_READ_LINE = "last_read_line";
	public static final String IS_BOOK_ON_SHELF = "is_book_on_shelf";
	public static final String BOOK_LOVE_LEVEL = "book_love_level";
	public static final String BOOK_LOVE_REASON = "book_love_reason";
	/**
	 * Read back through the "get max book order" and "get min book order" commands in query.
	 */
	public static final String BOOK_ORDER = "book_order";
	public static final String LAST_READ_TIME = "last_read_time";
	public static final String BOOK_AUTHOR = "book_author";
	public static final String BOOK_SOURCE = "book_source";
	public static final String BOOK_DOWNLOAD_URL = "book_download_url";
	
	/**
	 * table update task
	 */
	public static final String TASK_ID = "id";
	public static final String TASK_BOOK_ID = "bookId";
	public static final String TASK_AUTHOR_NAME = "authorName";
	public static final String TASK_AUTHOR_URL = "authorUrl";
	public static final String TASK_EPUB_URL = "epubUrl";
	public static final String TASK_COVER_URL = "coverUrl";
	public static final String TASK_ISSUED = "issued";
	/**
	 * The string value is the column name stored in existing databases, so changing it would need
	 * an upgrade step that renames the column.
	 */
	public static final String TASK_LANGUAGE = "laugnage";
	public static final String TASK_RIGHT = "right";
	public static final String TASK_SOURCE = "source";
	public static final String TASK_SUMMARY = "summary";
	public static final String TASK_TITLE = "title";
	public static final String TASK_UPDATE_TIME = "updateTime";
	public static final String TASK_RETRY = "retry";
	
	/**
	 * Table Marks
	 */
	public static final String MARK_ID = "_id";
	public static final String MARK_BOOK_NAME = "book_name";
	public static final String MARK_EACH_BOOK_COUNT = "count";
	public static final String MARK_CHAPTER_NAME = "chapter_name";
	public static final String MARK_CHAPTER = "chapter";
	public static final String MARK_PAGE = "page";
	public static final String MARK_LINE = "line";
	public static final String MARK_COMMENT = "mark_comment";
	public static final String MARK_TIME = "time";
	
	/**
	 * Table Websites
	 */
	public static final String WEBSITE_ID = "_ID";
	public static final String WEBSITE_NAME = "website_name";
	public static final String WEB_URI = "web_uri";
	public static final String WEB_SUMMARY = "web_summary";
	public static final String WEBSITE_IMAGEPATH = "website_image_path";
	public static final String IS_IMAGE_DOWNLOADED = "is_image_downloaded";
	public static final String IS_USER_DEFINE = "is_user_define";
	
	/**
	 * Table Categry
	 */
	public static final String CATEGORY_ID = "_id";
	public static final String CATEGORY_NAME = "category_name";
	public static final String CATEGORY_SUMMARY = "catregory_summary";
	public static final String CATEGORY_TIME = "category_time";

	/**
	 * Holds book names each followed by '^', for example "A^B^C^", as written by alterTableBook.
	 */
	public static String CATEGORY_BOOK_LIST = "category_book_list";
	/**
	 * Client-side column list for the category table, in the order the columns are declared in
	 * addTableCategoryAndData.
	 */
	public static final String[] CATEGORY_PROJECTION = new String[] { CATEGORY_ID, CATEGORY_NAME, CATEGORY_TIME,
			CATEGORY_SUMMARY, CATEGORY_BOOK_LIST };
	
	/**
	 * Book type codes counting up from 0, so TXT is 0, EPUB 1 and LOCAL 2. The value 0 is also
	 * what alterTableBook writes into book_type for rows from before version 37.
	 */
	public static final int TXT = 0;
	public static final int EPUB = TXT + 1;
	public static final int LOCAL = EPUB + 1;

	public static final Uri BOOK_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_BOOK);
	public static final Uri MARK_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_MARK);
	public static final Uri WEBSITE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_WEBSITE);
	public static final Uri CATEGORY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CATEGORY);
	public static final Uri UPDATE_QUEUE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_UPDATE_TASK);
	
	/**
	 * Codes returned by URI_MATCHER.match and branched on in delete, insert, query and update.
	 */
	public static final int BOOK_URI = 1;
	private static final int MARK_URI = 2;
	private static final int WEBSITE_URI = 3;
	private static final int CATEGORY_URI = 4;
	private static final int UPDATE_TASK_URI = 5;
	private static final int BOOK_ONSHELF_URI = 6;

	private static final UriMatcher URI_MATCHER;

	static {
		// NO_MATCH as the root code means a URI matching none of the patterns below gives -1,
		// which falls to the default branches.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, TABLE_BOOK, BOOK_URI);
		URI_MATCHER.addURI(AUTHORITY, TABLE_MARK, MARK_URI);
		URI_MATCHER.addURI(AUTHORITY, TABLE_WEBSITE, WEBSITE_URI);
		URI_MATCHER.addURI(AUTHORITY, TABLE_CATEGORY, CATEGORY_URI);
		URI_MATCHER.addURI(AUTHORITY, TABLE_UPDATE_TASK, UPDATE_TASK_URI);
	}

	private static final HashMap<String, String> BOOK_PROJECTION_MAP;

	static {
		// SQLiteQueryBuilder rewrites each requested column through this map. For example a
		// projection of {"_id", "book_name"} becomes "SELECT id AS _id, book_name FROM
		// Talrarel_Book"; a null projection selects every mapped expression, and a column missing
		// from the map makes the builder throw IllegalArgumentException.
		BOOK_PROJECTION_MAP = new HashMap<String, String>();
		BOOK_PROJECTION_MAP.put(BOOK_ID_, BOOK_ID + " AS " + BOOK_ID_);
		BOOK_PROJECTION_MAP.put(BOOK_NAME, BOOK_NAME);

		BOOK_PROJECTION_MAP.put(BOOK_TYPE, BOOK_TYPE);
		BOOK_PROJECTION_MAP.put(BOOK_DIR_SDCARD_PATH, BOOK_DIR_SDCARD_PATH);
		BOOK_PROJECTION_MAP.put(BOOK_COVER_PATH, BOOK_COVER_PATH);
		BOOK_PROJECTION_MAP.put(IS_BOOK_MARKED, IS_BOOK_MARKED);
		BOOK_PROJECTION_MAP.put(LAST_READ_CHAP, LAST_READ_CHAP);
		BOOK_PROJECTION_MAP.put(LAST_READ_PAGE, LAST_READ_PAGE);
		BOOK_PROJECTION_MAP.put(LAST_READ_LINE, LAST_READ_LINE);

		BOOK_PROJECTION_MAP.put(IS_BOOK_ON_SHELF, IS_BOOK_ON_SHELF);
		BOOK_PROJECTION_MAP.put(BOOK_LOVE_LEVEL, BOOK_LOVE_LEVEL);
		BOOK_PROJECTION_MAP.put(BOOK_LOVE_REASON, BOOK_LOVE_REASON);
		BOOK_PROJECTION_MAP.put(BOOK_ORDER, BOOK_ORDER);
		BOOK_PROJECTION_MAP.put(LAST_READ_TIME, LAST_READ_TIME);
		BOOK_PROJECTION_MAP.put(BOOK_AUTHOR, BOOK_AUTHOR);
		BOOK_PROJECTION_MAP.put(BOOK_SOURCE, BOOK_SOURCE);
		BOOK_PROJECTION_MAP.put(BOOK_DOWNLOAD_URL, BOOK_DOWNLOAD_URL);
	}

	/**
	 * Lists client-side names, so "_id" here relies on BOOK_PROJECTION_MAP to reach the "id"
	 * column when used with the query builder.
	 */
	public static final String[] BOOK_PROJECTION = new String[] { BOOK_ID_, BOOK_NAME, BOOK_TYPE, BOOK_DIR_SDCARD_PATH, BOOK_COVER_PATH,
			IS_BOOK_MARKED, LAST_READ_CHAP, LAST_READ_PAGE, LAST_READ_LINE, IS_BOOK_ON_SHELF, BOOK_LOVE_LEVEL, BOOK_LOVE_REASON, BOOK_ORDER, LAST_READ_TIME, BOOK_AUTHOR, BOOK_SOURCE, BOOK_DOWNLOAD_URL };
	
	public static final String[] UPDATE_QUEUE_PROJECTION = new String[] {
		TASK_ID, TASK_BOOK_ID, TASK_AUTHOR_NAME, TASK_AUTHOR_URL, TASK_EPUB_URL, TASK_COVER_URL,
		TASK_ISSUED, TASK_LANGUAGE, TASK_RIGHT, TASK_SOURCE, TASK_SUMMARY, TASK_TITLE, TASK_UPDATE_TIME, TASK_RETRY};

	public static final String[] MARK_PROJECTION = new String[] { MARK_ID, MARK_BOOK_NAME, MARK_EACH_BOOK_COUNT, 
		MARK_CHAPTER_NAME, MARK_CHAPTER, MARK_PAGE, MARK_LINE, MARK_COMMENT, MARK_TIME };

	public static final String[] WEBSITE_PROJECTION = new String[] { WEBSITE_ID, WEBSITE_NAME, WEB_URI, WEB_SUMMARY, WEBSITE_IMAGEPATH, IS_IMAGE_DOWNLOADED,
			IS_USER_DEFINE };

	/**
	 * Holds the same names as BOOK_PROJECTION in the same order, but as literals, so renaming a
	 * column constant does not change this array.
	 */
	public static final String[] BOOK_PROJECTION_ = new String[] { "_id", "book_name", "book_type", "book_directory_sdcard_path", "book_cover_path",
			"is_book_marked", "last_read_chap", "last_read_page", "last_read_line", "is_book_on_shelf", "book_love_level", "book_love_reason", "book_order", "last_read_time", "book_author", "book_source", "book_download_url"};

	/**
	 * Created in onCreate; every data method reaches the database through it.
	 */
	private DatabaseHelper mDatabaseHelper;

	/**
	 * Owns schema creation and migration; SQLiteOpenHelper decides on first open whether onCreate
	 * or onUpgrade runs.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// SQLiteOpenHelper compares this version with the one stored in the database file: an
			// empty file gets onCreate, an older one gets onUpgrade.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Builds the schema for a new install: the book table, the website table, the category
		 * table with its seeded rows, the update task table and the bookmark table.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// A pre-37 database upgraded through onUpgrade ends up with the same book columns but
			// in another order, since book_type and the later columns are appended there, so book
			// columns should be read by name rather than by position.
			StringBuilder bookSql = new StringBuilder();
			bookSql.append("CREATE TABLE ").append(TABLE_BOOK).append(" (");
			bookSql.append(BOOK_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			bookSql.append(BOOK_NAME).append(" TEXT,");
			bookSql.append(BOOK_TYPE).append(" INTEGER,");
			bookSql.append(BOOK_DIR_SDCARD_PATH).append(" TEXT,");
			bookSql.append(BOOK_COVER_PATH).append(" TEXT,");
			bookSql.append(IS_BOOK_MARKED).append(" INTEGER,");

			bookSql.append(LAST_READ_CHAP).append(" INTEGER,");
			bookSql.append(LAST_READ_PAGE).append(" INTEGER,");
			bookSql.append(LAST_READ_LINE).append(" INTEGER,");
			bookSql.append(IS_BOOK_ON_SHELF).append(" INTEGER,");
			bookSql.append(BOOK_LOVE_LEVEL).append(" INTEGER,");
			bookSql.append(BOOK_LOVE_REASON).append(" TEXT,");

			bookSql.append(BOOK_ORDER).append(" INTEGER,");
			bookSql.append(LAST_READ_TIME).append(" TEXT,");
			bookSql.append(BOOK_AUTHOR).append(" TEXT DEFAULT Unknown,");
			bookSql.append(BOOK_SOURCE).append(" TEXT,");
			bookSql.append(BOOK_DOWNLOAD_URL).append(" TEXT DEFAULT NULL");
			bookSql.append(");");
			db.execSQL(bookSql.toString());

			// These run after the book table exists. addTableWebsite and addTableCategoryAndData
			// each drop their table first, so they behave the same on a new or an existing
			// database.
			addTableWebsite(db);

			addTableCategoryAndData(db);
			
			addTableUpdateTask(db);

			addTableMark(db);
		}

		/**
		 * Keeps a bookmark table that already exists, with its marks.
		 */
		private void addTableMark(SQLiteDatabase db) {
			StringBuilder markSql = new StringBuilder();
			// onCreate and the version 44 upgrade step both call this method.
			markSql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_MARK).append(" (");
			markSql.append(MARK_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			markSql.append(MARK_BOOK_NAME).append(" TEXT,");
			markSql.append(MARK_EACH_BOOK_COUNT).append(" INTEGER,");
			markSql.append(MARK_CHAPTER_NAME).append(" TEXT,");
			markSql.append(MARK_CHAPTER).append(" INTEGER,");
			markSql.append(MARK_PAGE).append(" INTEGER,");
			markSql.append(MARK_LINE).append(" INTEGER,");
			markSql.append(MARK_COMMENT).append(" TEXT,");
			markSql.append(MARK_TIME).append(" TEXT);");
			db.execSQL(markSql.toString());
		}
		
		/**
		 * Uses a plain CREATE TABLE, so a caller on an existing database must drop the table
		 * first, as the version 40 upgrade step does; onCreate calls it on an empty database.
		 */
		private void addTableUpdateTask(SQLiteDatabase db) {
			StringBuilder updateTaskSql = new StringBuilder();
			updateTaskSql.append("CREATE TABLE ").append(TABLE_UPDATE_TASK).append(" (");
			updateTaskSql.append(TASK_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			// Stored as TEXT, unlike the INTEGER id column of the book table.
			updateTaskSql.append(TASK_BOOK_ID).append(" TEXT,");
			updateTaskSql.append(TASK_AUTHOR_NAME).append(" TEXT,");
			updateTaskSql.append(TASK_AUTHOR_URL).append(" TEXT,");
			updateTaskSql.append(TASK_EPUB_URL).append(" TEXT,");
			updateTaskSql.append(TASK_COVER_URL).append(" TEXT,");
			updateTaskSql.append(TASK_ISSUED).append(" TEXT,");

			updateTaskSql.append(TASK_LANGUAGE).append(" TEXT,");
			updateTaskSql.append(TASK_RIGHT).append(" TEXT,");
			updateTaskSql.append(TASK_SOURCE).append(" TEXT,");
			updateTaskSql.append(TASK_SUMMARY).append(" TEXT,");
			updateTaskSql.append(TASK_TITLE).append(" TEXT,");
			updateTaskSql.append(TASK_UPDATE_TIME).append(" TEXT,");
			updateTaskSql.append(TASK_RETRY).append(" INTEGER");
			updateTaskSql.append(");");
			db.execSQL(updateTaskSql.toString());
		}

		/**
		 * Each step runs when the running version is below its threshold and then raises version
		 * to that threshold, so steps chain. For example a database at 39 runs the 40, 41, 42, 43
		 * and 44 steps and ends at 44. SQLiteOpenHelper wraps this call in a transaction, so an
		 * exception in any step rolls the whole upgrade back and the stored version stays at
		 * oldVersion.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			int version = oldVersion;
			
			if(version < 37) {
				// Only the column names are read, to see what the first column of the existing
				// book table is called; the cursor is closed without reading rows.
				Cursor bookCursor = db.query(TABLE_BOOK, null, null, null, null, null, null);
				String[] bookColumnNames = bookCursor.getColumnNames();
				bookCursor.close();
				
				// Pre-37 databases keyed the book table on "_id". ALTER TABLE here can only add
				// columns, so the key is renamed to "id" by copying rows through
				// Talrarel_Book_backup. The backup must be created and filled before the original is
				// dropped, or the rows are gone.
				if (bookColumnNames[0].trim().equals(BOOK_ID_)) {
					String CREATE__BOOK_BACKUP_TABLE_SQL = "CREATE TABLE Talrarel_Book_backup (id INTEGER PRIMARY KEY AUTOINCREMENT,book_name TEXT,book_directory_sdcard_path TEXT,book_cover_path TEXT,is_book_marked INTEGER,last_read_chap INTEGER,last_read_page INTEGER,last_read_line INTEGER,is_book_on_shelf INTEGER,book_love_level INTEGER,book_love_reason TEXT,book_order INTEGER);";
					String INSERT_BOOK_SQL = "INSERT INTO Talrarel_Book_backup (id,book_name,book_directory_sdcard_path,book_cover_path,is_book_marked,last_read_chap,last_read_page,last_read_line,is_book_on_shelf,book_love_level,book_love_reason,book_order) SELECT _id,book_name,book_directory_sdcard_path,book_cover_path,is_book_marked,last_read_chap,last_read_page,last_read_line,is_book_on_shelf,book_love_level,book_love_reason,book_order FROM Talrarel_Book;";
					String DROP_BOOK_SQL = "DROP TABLE Talrarel_Book;";
					String CREATE_BOOK_SQL = "CREATE TABLE Talrarel_Book (id INTEGER PRIMARY KEY AUTOINCREMENT,book_name TEXT,book_directory_sdcard_path TEXT,book_cover_path TEXT,is_book_marked INTEGER,last_read_chap INTEGER,last_read_page INTEGER,last_read_line INTEGER,is_book_on_shelf INTEGER,book_love_level INTEGER,book_love_reason TEXT,book_order INTEGER);";
					String INSERT_BACK_SQL = "INSERT INTO Talrarel_Book SELECT id ,book_name,book_directory_sdcard_path,book_cover_path,is_book_marked,last_read_chap,last_read_page,last_read_line,is_book_on_shelf,book_love_level,book_love_reason,book_order FROM Talrarel_Book_backup;";
					String DROP_BACKUP_SQL = "DROP TABLE Talrarel_Book_backup;";
					
					db.execSQL(CREATE__BOOK_BACKUP_TABLE_SQL);
					db.execSQL(INSERT_BOOK_SQL);
					db.execSQL(DROP_BOOK_SQL);
					db.execSQL(CREATE_BOOK_SQL);
					db.execSQL(INSERT_BACK_SQL);
					db.execSQL(DROP_BACKUP_SQL);
				}
				Cursor check = db.query(TABLE_BOOK, null, null, null, null, null, null);
				check.getColumnNames();
				check.close();
				
				// addTableWebsite drops the old website table, so websites stored before version
				// 37 are discarded. addTableCategoryAndData must run before alterTableBook,
				// because alterTableBook writes the book list into the 'All' row that
				// addTableCategoryAndData inserts; in the other order that update would find no
				// row.
				addTableWebsite(db);
				addTableCategoryAndData(db);
				alterTableBook(db);
				
				version = 37;
			}

			if(version < 40) {
				// Drops before recreating because addTableUpdateTask does not use IF NOT EXISTS;
				// any queued tasks are lost.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPDATE_TASK);
				addTableUpdateTask(db);
				version = 40;
			}
			
			if (version < 41) {
				// A pre-37 database also reaches this step, and this is where its book table gets
				// book_download_url, since alterTableBook does not add it.
				db.execSQL(String.format("ALTER TABLE %s ADD %s TEXT DEFAULT NULL", TABLE_BOOK, BOOK_DOWNLOAD_URL));
				version = 41;
			}

			if (version < 42) {
				// Removes only rows whose name matches exactly; other website rows, user-defined
				// ones included, stay.
				String deleteQuery = "DELETE FROM " + TABLE_WEBSITE + " WHERE " + WEBSITE_NAME + " = 'Feedbooks'";
				db.execSQL(deleteQuery);
				version = 42;
			}
			
			// Removes four preset website rows by name.
			if(version < 43) {
				db.execSQL("delete from " + TABLE_WEBSITE + " where " + WEBSITE_NAME + " = " + "'ManyBooks'");
				db.execSQL("delete from " + TABLE_WEBSITE + " where " + WEBSITE_NAME + " = " + "'Top 100'");
				db.execSQL("delete from " + TABLE_WEBSITE + " where " + WEBSITE_NAME + " = " + "'Recent eBooks'");
				db.execSQL("delete from " + TABLE_WEBSITE + " where " + WEBSITE_NAME + " = " + "'Rss Feed of Recent eBooks'");
				version = 43;
			}

			if (version < 44) {
				// Databases that never had the bookmark table get it here; where it already
				// exists, IF NOT EXISTS leaves it and its marks untouched.
				addTableMark(db);
				version = 44;
			}

			// Only a version that no step above brings up to date is rebuilt from scratch.
			if (version != DATABASE_VERSION) {
				// onCreate then rebuilds all five tables from nothing, so every stored row is
				// lost.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARK);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEBSITE);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPDATE_TASK);
				onCreate(db);
			}
			// Runs after every upgrade, including one that fell through to the full rebuild; on a
			// rebuilt, empty book table it matches nothing.
			changeHollyBibleDownLoadUrl(db);
		}

		/**
		 * Adds the columns that pre-37 book tables lack, then stores every book name, each followed
		 * by '^', in the 'All' category. For example, books "A" and "B" give "A^B^", and no books give
		 * "". A name that itself contains '^' cannot be told apart once the list is split.
		 */
		private void alterTableBook(SQLiteDatabase db) {

			// SQLite rejects ADD COLUMN for a column that already exists, so this method relies on
			// the book table lacking all four columns, as the pre-37 table does. Existing rows
			// take the defaults, for example 0 for book_type.
			db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0", TABLE_BOOK, BOOK_TYPE));
			db.execSQL(String.format("ALTER TABLE %s ADD %s TEXT DEFAULT NULL", TABLE_BOOK, LAST_READ_TIME));
			db.execSQL(String.format("ALTER TABLE %s ADD %s TEXT DEFAULT Unknown", TABLE_BOOK, BOOK_AUTHOR));
			db.execSQL(String.format("ALTER TABLE %s ADD %s TEXT DEFAULT NULL", TABLE_BOOK, BOOK_SOURCE));

			Cursor cursor = db.rawQuery(String.format("SELECT %s from %s", BOOK_NAME, TABLE_BOOK), null);
			if (cursor != null) {
				StringBuilder temp = new StringBuilder();

				while (cursor != null && cursor.moveToNext()) {
					if (temp.length() > 0) {
						temp.append('^');
					}
					// A NULL book name comes back as null, and StringBuilder appends it as the
					// four characters "null".
					temp.append(cursor.getString(0));
				}
				if (temp.length() > 0) {
					temp.append('^');
				}
				cursor.close();
				ContentValues values = new ContentValues();
				values.put(CATEGORY_BOOK_LIST, temp.toString());
				// Matches the 'All' row by name; if that row is missing, the update changes
				// nothing and the book list is dropped.
				db.update(TABLE_CATEGORY, values, CATEGORY_NAME + "= 'All'", null);
			}

		}

		/**
		 * Drops and recreates the category table on every call, so user-added categories and
		 * stored book lists are discarded, then seeds four rows.
		 */
		private void addTableCategoryAndData(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);

			StringBuilder cateSql = new StringBuilder();
			cateSql.append("CREATE TABLE ").append(TABLE_CATEGORY).append(" (");
			cateSql.append(CATEGORY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			cateSql.append(CATEGORY_NAME).append(" TEXT,");
			cateSql.append(CATEGORY_TIME).append(" TEXT,");
			cateSql.append(CATEGORY_SUMMARY).append(" TEXT,");
			cateSql.append(CATEGORY_BOOK_LIST).append(" TEXT);");
			db.execSQL(cateSql.toString());

			StringBuilder all = new StringBuilder();
			all.append("INSERT INTO ").append(TABLE_CATEGORY).append(" (");
			all.append(CATEGORY_NAME).append(",").append(CATEGORY_TIME).append(",").append(CATEGORY_SUMMARY).append(",").append(CATEGORY_BOOK_LIST);
			all.append(") VALUES('All','2010-5-17','show all books in local library','')");
			db.execSQL(all.toString());

			// This insert and the next two leave category_book_list out, so those rows hold NULL,
			// while 'All' starts with an empty string.
			StringBuilder author = new StringBuilder();
			author.append("INSERT INTO ").append(TABLE_CATEGORY).append(" (");
			author.append(CATEGORY_NAME).append(",").append(CATEGORY_TIME).append(",").append(CATEGORY_SUMMARY);
			author.append(") VALUES('Author','2010-5-17','')");
			db.execSQL(author.toString());

			StringBuilder latest = new StringBuilder();
			latest.append("INSERT INTO ").append(TABLE_CATEGORY).append(" (");
			latest.append(CATEGORY_NAME).append(",").append(CATEGORY_TIME).append(",").append(CATEGORY_SUMMARY);
			latest.append(") VALUES('Latest Read','2010-5-17','')");
			db.execSQL(latest.toString());

			StringBuilder myfav = new StringBuilder();
			myfav.append("INSERT INTO ").append(TABLE_CATEGORY).append(" (");
			myfav.append(CATEGORY_NAME).append(",").append(CATEGORY_TIME).append(",").append(CATEGORY_SUMMARY);
			myfav.append(") VALUES('My Favorites','2010-5-17','')");
			db.execSQL(myfav.toString());

		}

		/**
		 * Drops any existing website table, user-defined sites included, and seeds no rows. The
		 * declared column order puts web_summary before web_uri, unlike WEBSITE_PROJECTION, so
		 * readers should go by column name.
		 */
		private void addTableWebsite(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEBSITE);
			StringBuilder webSql = new StringBuilder();
			webSql.append("CREATE TABLE ").append(TABLE_WEBSITE).append(" (");
			webSql.append(WEBSITE_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			webSql.append(WEBSITE_NAME).append(" TEXT,");
			webSql.append(WEB_SUMMARY).append(" TEXT,");
			webSql.append(WEB_URI).append(" TEXT,");
			webSql.append(WEBSITE_IMAGEPATH).append(" TEXT,");
			webSql.append(IS_IMAGE_DOWNLOADED).append(" INTEGER,");

			webSql.append(IS_USER_DEFINE).append(" INTEGER);");
			db.execSQL(webSql.toString());
		}

		/**
		 * Sets book_download_url on the book rows whose name is exactly 'Holy Bible'; when none
		 * exists the statement changes nothing.
		 */
		private void changeHollyBibleDownLoadUrl(SQLiteDatabase db) {
			db.execSQL(String.format("UPDATE %s SET %s = 'http://www.ebookstore.example/site/BookStorage/622.epub' WHERE %s = 'Holy Bible'", TABLE_BOOK, BOOK_DOWNLOAD_URL, BOOK_NAME));
		}
	}

	/**
	 * Maps the URI to a table and passes selection and selectionArgs straight to SQLite; a null
	 * selection deletes every row of that table. The change is notified even when no row was
	 * deleted.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		String tableName;
		switch (URI_MATCHER.match(uri)) {
		case BOOK_URI:
			tableName = TABLE_BOOK;
			break;
		case MARK_URI:
			tableName = TABLE_MARK;
			break;
		case WEBSITE_URI:
			tableName = TABLE_WEBSITE;
			break;
		case CATEGORY_URI:
			tableName = TABLE_CATEGORY;
			break;
		case UPDATE_TASK_URI:
			tableName = TABLE_UPDATE_TASK;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int delNumber = db.delete(tableName, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		
		return delNumber;
	}

	/**
	 * Returns null for every URI; the provider publishes no MIME types.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		long rowId;

		switch (URI_MATCHER.match(uri)) {
		case BOOK_URI:
			rowId = db.insert(TABLE_BOOK, null, values);
			break;
		case MARK_URI:
			rowId = db.insert(TABLE_MARK, null, values);
			break;
		case WEBSITE_URI:
			rowId = db.insert(TABLE_WEBSITE, null, values);
			break;
		case CATEGORY_URI:
			rowId = db.insert(TABLE_CATEGORY, null, values);
			break;
		case UPDATE_TASK_URI:
			rowId = db.insert(TABLE_UPDATE_TASK, null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// SQLiteDatabase.insert returns -1 on failure. On success the returned row URI (for
		// example .../Talrarel_Book/7) is notified and returned.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Only builds the helper; the database file is opened or created lazily by the first
	 * getWritableDatabase call in a data method.
	 */
	@Override
	public boolean onCreate() {
		mDatabaseHelper = new DatabaseHelper(getContext());
		return false;
	}

	/**
	 * Returns a cursor the caller must close; the chosen branch depends on the URI code and, for
	 * books and marks, on command words carried in sortOrder.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		Cursor c = null;

		switch (URI_MATCHER.match(uri)) {
		case BOOK_URI:
			// For books, sortOrder doubles as a command. A value containing "distinct author",
			// "get max book order" or "get min book order" runs a fixed raw query that ignores
			// projection and selection; these are checked in that order, so the first phrase found
			// wins. For example "get max book order" yields one row with one column holding the
			// largest book_order, or NULL when the table is empty.
			if (!TextUtils.isEmpty(sortOrder)) {
				if (sortOrder.trim().contains("distinct author")) {
					c = db.rawQuery("select distinct book_author from Talrarel_Book", null);
				} else if (sortOrder.trim().contains("get max book order")) {
					c = db.rawQuery("select Max(book_order)  from Talrarel_Book", null);
				} else if (sortOrder.trim().contains("get min book order")) {
					c = db.rawQuery("select Min(book_order)  from Talrarel_Book", null);
				} else {
					// Any other non-empty sortOrder is a real ORDER BY clause, and projection goes
					// through BOOK_PROJECTION_MAP so "_id" resolves to the id column.
					SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
					builder.setTables(TABLE_BOOK);
					builder.setProjectionMap(BOOK_PROJECTION_MAP);
					c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				}
			} else {
				// With no sortOrder the rows come back in no guaranteed order.
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables(TABLE_BOOK);
				builder.setProjectionMap(BOOK_PROJECTION_MAP);
				c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			}
			break;
		case MARK_URI:
			// By default marks are ordered by count, highest first.
			String sortOrderMark = MARK_EACH_BOOK_COUNT + " DESC";

			if (!TextUtils.isEmpty(sortOrder)) {
				sortOrderMark = sortOrder;
				String tempOrder = sortOrder.trim();
				// Unlike the book commands this needs an exact match: only a sortOrder that is
				// "distinct" after trimming returns the distinct book names in the mark table,
				// with projection and selection ignored.
				if (tempOrder.equals("distinct")) {
					String queryBookNameInMarkTable = "select distinct book_name from Talrarel_Book_Mark";
					c = db.rawQuery(queryBookNameInMarkTable, null);
				} else {
					c = db.query(TABLE_MARK, projection, selection, selectionArgs, null, null, sortOrderMark);
				}
			} else {
				c = db.query(TABLE_MARK, projection, selection, selectionArgs, null, null, sortOrderMark);
			}

			break;
		case WEBSITE_URI:
			// Ids come from AUTOINCREMENT and only grow, so by default the most recently inserted
			// website comes first.
			String sortOrderWeb = WEBSITE_ID + " DESC";

			if (!TextUtils.isEmpty(sortOrder)) {
				sortOrderWeb = sortOrder;
			}

			c = db.query(TABLE_WEBSITE, projection, selection, selectionArgs, null, null, sortOrderWeb);

			break;
		case CATEGORY_URI:
			// Ascending id returns a freshly seeded table in insertion order: All, Author, Latest
			// Read, My Favorites.
			String sortOrderCategory = CATEGORY_ID + "  ASC";

			if (!TextUtils.isEmpty(sortOrder)) {
				sortOrderCategory = sortOrder;
			}

			c = db.query(TABLE_CATEGORY, projection, selection, selectionArgs, null, null, sortOrderCategory);

			break;
		case UPDATE_TASK_URI:
			// An empty order string adds no ORDER BY clause, so task rows come back in no
			// guaranteed order.
			String sortOrderTask = "";

			if (!TextUtils.isEmpty(sortOrder)) {
				sortOrderTask = sortOrder;
			}
			
			c =  db.query(TABLE_UPDATE_TASK, projection, selection, selectionArgs, null, null, sortOrderTask);
			
			break;
		case BOOK_ONSHELF_URI:
			String sortOrderOnShelf = "";

			if (!TextUtils.isEmpty(sortOrder)) {
				sortOrderOnShelf = sortOrder;
			}

			c = db.query(TABLE_BOOK, BOOK_PROJECTION, selection, selectionArgs, null, null, sortOrderOnShelf);
			break;
		}
		// The cursor watches the request URI and URIs beneath it, so the row URI notified by
		// insert and the table URI notified by delete and update both mark its data as changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String tableName;

		int rowNum;

		switch (URI_MATCHER.match(uri)) {
		case BOOK_URI:
			tableName = TABLE_BOOK;
			break;
		case MARK_URI:
			tableName = TABLE_MARK;
			break;
		case WEBSITE_URI:
			tableName = TABLE_WEBSITE;
			break;
		case CATEGORY_URI:
			tableName = TABLE_CATEGORY;
			break;
		case UPDATE_TASK_URI:
			tableName = TABLE_UPDATE_TASK;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		rowNum = db.update(tableName, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowNum;
	}

	/**
	 * Called on a provider instance directly, not through a ContentResolver. Runs the same query
	 * as the "distinct" sort command for marks, but sets no notification URI; the caller must
	 * close the cursor.
	 */
	public Cursor queryBookNameInMarkTable() {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select distinct book_name from Talrarel_Book_Mark", null);
		return c;
	}

	/**
	 * Same query as the "distinct author" sort command for books, without a notification URI; the
	 * caller owns and must close the returned cursor.
	 */
	public Cursor queryAuthorInBookTable() {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select distinct book_author from Talrarel_Book", null);
		return c;
	}
}
