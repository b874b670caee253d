/*
 * Stand-in for the reader engine's reading application: it opens an .epub into a BookModel shown
 * by the book text view, tells the app's BookParsingListener how that went, keeps the reading
 * position of each book, and runs the reader's actions (font size, day and night, search, quit).
 */
package org.geometerplus.fbreader.fbreader;

import com.zalratec.books.talrarel.client.epub.FBReader.BookParsingListener;

import java.io.File;
import java.io.IOException;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.library.BooksDatabase;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public final class FBReader extends ZLApplication {
	private static BookParsingListener ourBookParsingListener;

	public static void setBookParsingListener(BookParsingListener listener) {
		ourBookParsingListener = listener;
	}

	public static void removeParsingListener() {
		ourBookParsingListener = null;
	}

	public final ZLStringOption ColorProfileOption = new ZLStringOption("Options", "ColorProfile", ColorProfile.DAY);
	public final ZLStringOption TextSearchPatternOption = new ZLStringOption("Reader", "TextSearchPattern", "");
	public final ZLTextView BookTextView = new ZLTextView();
	public BookModel Model;

	/**
	 * Registers only these nine actions; FBReader's application registers many more.
	 */
	public FBReader(String[] args) {
		setView(BookTextView);
		addAction("increaseFont", new Runnable() {
			public void run() {
				changeFontSize(2);
			}
		});
		addAction("decreaseFont", new Runnable() {
			public void run() {
				changeFontSize(-2);
			}
		});
		addAction("day", new Runnable() {
			public void run() {
				ColorProfileOption.setValue(ColorProfile.DAY);
				repaintView();
			}
		});
		addAction("night", new Runnable() {
			public void run() {
				ColorProfileOption.setValue(ColorProfile.NIGHT);
				repaintView();
			}
		});
		addAction("search", new Runnable() {
			public void run() {
				myActivity.onSearchRequested();
			}
		});
		addAction("findNext", new Runnable() {
			public void run() {
				BookTextView.find(true);
				repaintView();
			}
		});
		addAction("findPrevious", new Runnable() {
			public void run() {
				BookTextView.find(false);
				repaintView();
			}
		});
		addAction("clearFindResults", new Runnable() {
			public void run() {
				BookTextView.clearFindResults();
				hideButtonPanels();
				repaintView();
			}
		});
		addAction("quit", new Runnable() {
			public void run() {
				storePosition();
				myActivity.finish();
			}
		});
	}

	@Override
	public boolean isActionEnabled(String id) {
		if ("findNext".equals(id) || "findPrevious".equals(id)) {
			return BookTextView.canFind("findNext".equals(id));
		} else if ("clearFindResults".equals(id)) {
			return BookTextView.hasFindResults();
		}
		return super.isActionEnabled(id);
	}

	private void changeFontSize(int delta) {
		final ZLIntegerRangeOption option = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
		option.setValue(option.getValue() + delta);
		clearTextCaches();
		repaintView();
	}

	public ZLTextView getTextView() {
		return getCurrentView();
	}

	public void clearTextCaches() {
		BookTextView.clearCaches();
	}

	@Override
	public void openFile(String path) {
		if (path == null || Model != null && path.equals(Model.Book.File.getPath())) {
			repaintView();
			return;
		}
		openBook(Book.getByFile(new ZLPhysicalFile(new File(path))), null);
	}

	/** Opens the book at the bookmark, or where it was left; a book that can't be read is a parse error. */
	public void openBook(Book book, Bookmark bookmark) {
		// The book is parsed here on the calling thread; FBReader loads it in the background
		// behind a progress message.
		storePosition();
		try {
			if (book == null) {
				throw new IOException("not an epub");
			}
			Model = new BookModel(book);
		} catch (IOException e) {
			clearCurrentBook();
			if (ourBookParsingListener != null) {
				ourBookParsingListener.parseError();
			}
			return;
		}
		book.save();
		BookTextView.setModel(Model.BookTextModel);
		final int[] position = BooksDatabase.Instance().getStoredPosition(book.getId());
		if (bookmark != null) {
			gotoBookmark(bookmark);
		} else if (position != null) {
			BookTextView.gotoPosition(position[0], position[1], 0);
		}
		if (ourBookParsingListener != null) {
			ourBookParsingListener.parserSuccess(book);
		}
		showBookTextView();
	}

	public void gotoBookmark(Bookmark bookmark) {
		BookTextView.gotoPosition(bookmark.ParagraphIndex, bookmark.ElementIndex, bookmark.CharIndex);
		showBookTextView();
	}

	public void showBookTextView() {
		setView(BookTextView);
		repaintView();
	}

	@Override
	public void storePosition() {
		if (Model != null) {
			final ZLTextWordCursor cursor = BookTextView.getStartCursor();
			BooksDatabase.Instance().storePosition(Model.Book.getId(), cursor.getParagraphIndex(), cursor.getElementIndex());
		}
	}

	public void clearCurrentBook() {
		storePosition();
		Model = null;
		BookTextView.setModel(null);
	}
}
