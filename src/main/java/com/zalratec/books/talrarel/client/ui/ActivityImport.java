/*
 * Lets the user browse storage folders for epub files, tick them, and add the ticked ones to the
 * book database. Folder scans by SDcardIO run on worker threads and hand their results to the main
 * thread through mHandler, which updates the list adapter. Opening a folder pushes the current
 * list and path onto two parallel stacks, and Back pops them. Ticks collect in mEpubFileSet. Save
 * inserts one BookInfo per entry from a worker thread and then closes the activity.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.client.adapter.ImportAdapter;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.FileDirInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import org.geometerplus.fbreader.library.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;

public class ActivityImport extends Activity {
    private static final String TAG = "ActivityImport";
    /**
     * Message codes handled by mHandler. Worker threads send them so that adapter and dialog
     * changes happen on the main thread, where the handler was created.
     */
    private static final int MSG_REFRESH_LIST = 0;
    private static final int MSG_SHOW_LOADING_DIALOG = 1;
    private static final int MSG_SHOW_SAVING_DIALOG = 2;
    private static final int MSG_DISMISS_PROGRESS_DIALOG = 3;

    private ImportAdapter mLibraryAdapter;
    private ArrayList<FileDirInfo> fileDirInfos;
    private TextView mFilePathTextView;
    private Button mSaveButton;
    private ListView mListView;
    private Context mContext;

    /**
     * Kept in step with mFilePathStack: each folder opened pushes one list here and one path
     * there, and Back pops one of each, so the entries at the same depth describe the same earlier
     * folder.
     */
    private Stack<ArrayList<FileDirInfo>> mFileDataStack = new Stack<ArrayList<FileDirInfo>>();
    private Stack<String> mFilePathStack = new Stack<String>();
    /**
     * Ticked entries that are not already imported; Save inserts exactly these, in the set's
     * iteration order.
     */
    private Set<FileDirInfo> mEpubFileSet = new HashSet<FileDirInfo>();

    private ProgressDialog mProgressDialog;

    /**
     * Folder whose contents the list shows. It is set to the storage root at start, read by the
     * scan runnable, and replaced when a folder is opened or Back is pressed.
     */
    String mClickFilePath = "";

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    // Shows whatever fileDirInfos holds when the message is handled, not when it
                    // was sent.
                    mLibraryAdapter.reFreshData(fileDirInfos);
                    break;
                case MSG_SHOW_LOADING_DIALOG:
                    // Each show case replaces mProgressDialog with a new dialog carrying its
                    // message. The dismiss case dismisses and clears it and does nothing when it
                    // is already null, so a second dismiss is harmless.
                    mProgressDialog = new ProgressDialog(ActivityImport.this);
                    mProgressDialog.setMessage("Loading...");
                    break;
                case MSG_SHOW_SAVING_DIALOG:
                    mProgressDialog = new ProgressDialog(ActivityImport.this);
                    mProgressDialog.setMessage("Saving...");
                    break;
                case MSG_DISMISS_PROGRESS_DIALOG:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_library);
        mContext = this;
        getView();
        mClickFilePath = SDcardIO.getRootStoragePath();
        // getView has already listed the root synchronously; this worker scans the same path
        // again, and its result then replaces the list.
        new Thread(mGetDataFromFileRunnable).start();
    }

    private void getView() {
        mClickFilePath = SDcardIO.getRootStoragePath();
        mFilePathTextView =  (TextView) findViewById(R.id.FilePathTextView);
        mFilePathTextView.setText(mClickFilePath);
        // First scan of the root, run on the main thread, so the adapter has data before the
        // worker finishes.
        fileDirInfos = SDcardIO.getEpubFileDir(mClickFilePath, this);
        mListView = (ListView) findViewById(R.id.ImportListView);
        mLibraryAdapter = new ImportAdapter(mContext, fileDirInfos);
        mListView.setAdapter(mLibraryAdapter);
        mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
        mListView.setOnItemClickListener(onItemClickListener);

        mSaveButton = (Button) findViewById(R.id.SaveButton);
        mSaveButton.setOnClickListener(mOnSaveClickListener);
    }

    private final View.OnClickListener mOnSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving runs off the main thread because each entry parses its file for metadata and
            // writes to the database.
            new Thread(mSaveRunnable).start();
        }
    };

    Runnable mSaveRunnable = new Runnable() {

        @Override
        public void run() {
            mHandler.sendEmptyMessage(MSG_SHOW_SAVING_DIALOG);

            DatabaseManager databaseManager = DatabaseManager.getInstance(ActivityImport.this);
            Iterator<FileDirInfo> itr = mEpubFileSet.iterator();
            while (itr.hasNext()) {
                FileDirInfo fileDirInfo = itr.next();
                BookInfo bookInfo = new BookInfo();
                // Every ".epub" and ".EPUB" occurrence is removed after trimming, so " Tales.EPUB"
                // becomes "Tales"; a mixed-case suffix such as ".Epub" stays in the name.
                String name = fileDirInfo.getFileName().trim().replace(".epub", "").replace(".EPUB", "");
                bookInfo.setBookName(name);
                bookInfo.setBookDirPath(fileDirInfo.getFilePath());
                bookInfo.setBookSource("null");
                bookInfo.setBookDownLoadURL(null);
                bookInfo.setBookCoverFullPath("");
                // The author comes from the file, as for the books found in the app's folder.
                Book book = new Book(new ZLPhysicalFile(new File(fileDirInfo.getFilePath())));
                // Uses the first author's display name when the metadata reads and lists at least
                // one author, otherwise "Unknown".
                bookInfo.setBookAuthor(book.readMetaInfo() && book.authors().size() > 0 ? book.authors().get(0).DisplayName : "Unknown");
                bookInfo.setIs_book_on_shelf(1);
                // One below the value getMinBookOrder returns at this point, so with a minimum of
                // 3 this book gets 2.
                bookInfo.setBook_order(databaseManager.getMinBookOrder()-1);
                databaseManager.insertBook(bookInfo);
            }

            mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_DIALOG);

            // Runs after every entry in the set has been inserted, still on this worker thread.
            ActivityImport.this.finish();
        }

    };

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            FileDirInfo item = fileDirInfos.get(position);
            // A true status makes the row a checkable entry; any other row is opened as a folder
            // below.
            if (item.getDirTalrarelStatus()) {
                CheckBox onshelfCheckBox = (CheckBox) view.findViewById(R.id.onShelfCheckBox);
                if (onshelfCheckBox.isChecked()) {
                    onshelfCheckBox.setChecked(false);
                    item.setImportMarked(false);
                    // Entries already imported still have their mark updated but never enter
                    // mEpubFileSet, so Save skips them.
                    if (!item.isAlreadyImport()) {
                        mEpubFileSet.remove(item);
                    }
                } else {
                    onshelfCheckBox.setChecked(true);
                    item.setImportMarked(true);
                    if (!item.isAlreadyImport()) {
                        mEpubFileSet.add(item);
                    }
                }
            } else {
                // The current list and path are saved before switching, so Back can restore this
                // folder without rescanning.
                mFileDataStack.push(fileDirInfos);
                mFilePathStack.push(mClickFilePath);
                mClickFilePath = item.getFilePath();
                mFilePathTextView.setText(mClickFilePath);

                new Thread(mGetDataFromFileRunnable).start();
            }
        }
    };

    /**
     * Scans mClickFilePath off the main thread. The main thread takes the scan as fileDirInfos
     * and shows it in one step, unless Back or another folder has changed the path meanwhile.
     */
    Runnable mGetDataFromFileRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING_DIALOG);
            final String path = mClickFilePath;
            final ArrayList<FileDirInfo> infos = SDcardIO.getEpubFileDir(path, ActivityImport.this);
            // Dismiss is queued on the same handler before the result runnable, so it is handled
            // first.
            mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_DIALOG);
            mHandler.post(new Runnable() {
                public void run() {
                    if (path.equals(mClickFilePath)) {
                        fileDirInfos = infos;
                        mLibraryAdapter.reFreshData(fileDirInfos);
                    }
                }
            });
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both stacks must be non-empty to step back a folder; at the top folder, Back falls
        // through to the default behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !mFileDataStack.isEmpty() && !mFilePathStack.isEmpty()) {
            // The saved list is shown as it was, without a new scan.
            fileDirInfos = mFileDataStack.pop();
            
            mClickFilePath = mFilePathStack.pop();
            mFilePathTextView.setText(mClickFilePath);
            mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
