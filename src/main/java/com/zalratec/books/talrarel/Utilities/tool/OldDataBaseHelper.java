/*
 * Reads book records from an older SQLite file, TALRAREL.db. ensureDataBaseExist checks for the
 * file without opening it. The constructor then opens it through a helper whose create and upgrade
 * hooks do nothing. getAllBook queries the book table for every row or only shelf rows, and
 * formatBookInfo maps the current cursor row to a BookInfo. close releases the connection, after
 * which getAllBook returns empty lists.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalratec.books.talrarel.model.BookInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OldDataBaseHelper {
    
    private final SQLiteDatabase mdb;
    
    private static final String TABLE_BOOK = "Talrarel_Book";
    private static final String OLD_DATABASE_NAME = "TALRAREL.db";
    private static final int VERSION = 22;
    
    private static final String COLUMEN_IS_ON_SHELF = "is_book_on_shelf";
    
    private static final String COLUMEN_BOOK_NAME = "book_name";
    
    public static final int LIBRARY = 0;
    public static final int SHELF = 1;

    public OldDataBaseHelper(final Context context){
        // Call only after ensureDataBaseExist returns true: SQLiteOpenHelper creates a missing
        // file, and with an empty onCreate the new file has no book table.
        final DataBaseHelper helper = new DataBaseHelper(context, OLD_DATABASE_NAME, null, VERSION);
        mdb = helper.getReadableDatabase();
    }
    
    private static class DataBaseHelper extends SQLiteOpenHelper{

        public DataBaseHelper(final Context context, final String name,
                final SQLiteDatabase.CursorFactory factory, final int version) {
            super(context, name, factory, version);
        }

        /**
         * Left empty because this class only reads; the helper never builds or migrates the
         * schema, even when the stored version differs from 22.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                final int newVersion) {
        }
        
    }
    
    public void close(){
        mdb.close();
    }
    
    public static boolean ensureDataBaseExist(final Context context){
        final File path = context.getDatabasePath(OLD_DATABASE_NAME);
        return path.exists();
    }
    
    public List<BookInfo> getAllBook(final int where){
        final List<BookInfo> results = new ArrayList<BookInfo>();
        // A closed database yields an empty list. A where value other than LIBRARY or SHELF does
        // too, since cursor stays null.
        if(mdb.isOpen()){
            Cursor cursor = null;
            switch(where){
            case LIBRARY:
                cursor = mdb.query(TABLE_BOOK, null, null, null, null, null, null);
                break;
            case SHELF:
                cursor = mdb.query(TABLE_BOOK, null, COLUMEN_IS_ON_SHELF + "=1", null, null, null, null);
                break;
            default:
                break;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BookInfo bookInfo = formatBookInfo(cursor);
                    results.add(bookInfo);
                }
                cursor.close();
                return results;
            } else {
                return results;
            }
        }
        return results;
    }
    
    public BookInfo formatBookInfo(final Cursor mCursor){
        final BookInfo bookInfo = new BookInfo();
        // Reads the row the cursor currently points at; getAllBook moves it with moveToNext before
        // each call.
        bookInfo.setBookName(mCursor.getString(mCursor.getColumnIndex("book_name")));
        bookInfo.setBookDirPath(mCursor.getString(mCursor.getColumnIndex("book_directory_sdcard_path")));
        bookInfo.setBookCoverFullPath(mCursor.getString(mCursor.getColumnIndex("book_cover_path")));
        bookInfo.setIs_book_marked(mCursor.getInt(mCursor.getColumnIndex("is_book_marked")));
        bookInfo.setLastReadChap(mCursor.getInt(mCursor.getColumnIndex("last_read_chap")));
        bookInfo.setLastReadPage(mCursor.getInt(mCursor.getColumnIndex("last_read_page")));
        bookInfo.setLastReadLine(mCursor.getInt(mCursor.getColumnIndex("last_read_line")));
        bookInfo.setIs_book_on_shelf(mCursor.getInt(mCursor.getColumnIndex("is_book_on_shelf")));
        bookInfo.setBook_love_level(mCursor.getInt(mCursor.getColumnIndex("book_love_level")));
        bookInfo.setBook_love_reason(mCursor.getString(mCursor.getColumnIndex("book_love_reason")));
        // If reading book_order throws IllegalStateException, the order falls back to -1 and the
        // rest of the row is kept.
        try{
            bookInfo.setBook_order(mCursor.getInt(mCursor.getColumnIndex("book_order")));
        } catch (final IllegalStateException e) {
            e.printStackTrace();
            bookInfo.setBook_order(-1);
        }
        
        return bookInfo;
        
    }
}
