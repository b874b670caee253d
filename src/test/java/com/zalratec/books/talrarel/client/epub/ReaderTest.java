/*
 * Drives the reader activity end to end under Robolectric with native graphics, so drawn pixels
 * can be checked. Every test starts from setUp: a fresh app, the process-wide engine and search
 * panel cleared, a generated book written, and the book opened through an ACTION_VIEW intent. The
 * helpers tap the page widget, click reader buttons, follow the screen the reader started last and
 * read the engine's start cursor, which is how tests tell which page is shown. Screens reached
 * from the reader are driven with the reader paused behind them and resumed afterwards. tearDown
 * closes the books database handle that the reader keeps, so each test's store is closed when it
 * ends.
 */
package com.zalratec.books.talrarel.client.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalratec.books.talrarel.TestBooks;
import com.zalratec.books.talrarel.client.epub.util.AutoPageScroller;
import com.zalratec.books.talrarel.client.ui.ActivityReadingHelpTips;
import com.zalratec.books.talrarel.client.ui.ActivityReadingOptions;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.library.BooksDatabase;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextWord;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The reader's jobs, each through FBReader's own buttons, on a small two-chapter book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	/**
	 * The generated book, kept so that tests can leave it and open the same file again.
	 */
	private File mBook;
	/**
	 * Replaced on every open, so lifecycle calls always reach the reader that is showing now.
	 */
	private ActivityController<FBReader> mController;
	private FBReader mReader;
	/**
	 * The page widget that taps go to and that draw renders.
	 */
	private ZLAndroidWidget mPage;

	@Before
	public void setUp() throws Exception {
		// The directory that the generated book is written under.
		File books = TestBooks.freshApp();
		// the engine and the reader's search panel live as long as the process: a new one here
		for (Field field : new Field[] { ZLApplication.class.getDeclaredField("ourInstance"), FBReader.class.getDeclaredField("myPanel") }) {
			// Both fields are private statics, so access must be forced, and set with a null
			// target clears them.
			field.setAccessible(true);
			field.set(null, null);
		}
		// Chapter one is 60 plain sentences, enough to fill several pages. In chapter two
		// sentences 10 and 50 become the same whale line, so a search for it has exactly two hits.
		StringBuilder one = new StringBuilder();
		StringBuilder two = new StringBuilder();
		for (int i = 1; i <= 60; i++) {
			one.append("The river ran past sentence ").append(i).append(" of the first chapter. ");
			two.append(i == 10 || i == 50 ? "A whale sang here. " : "The sea was calm in line " + i + ". ");
		}
		// The title given here is the one the bookmark test expects back.
		mBook = TestBooks.epub(new File(books, "Sea/Sea.epub"), "The Sea", "Ann Author", one.toString(), two.toString());
		open(mBook);
	}

	@After
	public void tearDown() throws Exception {
		// the reader's store stays open for the process; this test's process ends here
		Field database = SQLiteBooksDatabase.class.getDeclaredField("mDatabase");
		// The field is private, so it is read only after forcing access.
		database.setAccessible(true);
		((SQLiteDatabase) database.get(BooksDatabase.Instance())).close();
	}

	private void open(File book) {
		// The data is the book's plain file path, not a file URI.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBReader.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(book.getPath()));
		// setup runs create, start and resume, and the idle that follows runs the work they
		// posted, such as loading the book.
		mController = Robolectric.buildActivity(FBReader.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		mReader = mController.get();
		mPage = mReader.findViewById(R.id.main_view);
	}

	private static org.geometerplus.fbreader.fbreader.FBReader engine() {
		// The engine singleton, cast to the engine class of the same simple name, not to this
		// package's activity.
		return (org.geometerplus.fbreader.fbreader.FBReader) ZLApplication.Instance();
	}

	private static ZLTextWordCursor start() {
		// The first position on the shown page. Its paragraph and element indexes are what tests
		// compare to tell pages apart.
		return engine().getTextView().getStartCursor();
	}

	private static String word(ZLTextWordCursor cursor) {
		// The element index picks the word within the paragraph's word array.
		ZLTextWord word = cursor.getParagraphCursor().Words[cursor.getElementIndex()];
		// A word is a slice of a shared character array, so its text is copied from Data at Offset
		// for Length characters.
		return new String(word.Data, word.Offset, word.Length);
	}

	/**
	 * A down and an up at the same point make one tap, at a fixed height of 100. The x picks the
	 * zone: near the right edge turns forward, near the left edge turns back, and the middle
	 * toggles the menu.
	 */
	private void tap(float x) {
		mPage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		mPage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
		// Idling runs the page turn or menu change that the tap posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		mReader.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the reader started last, shown. */
	private <T extends Activity> ActivityController<T> next(Class<T> screen) {
		// This takes the started intent off the queue, so a later call sees the next one and a
		// wrong screen fails here.
		Intent intent = shadowOf(mReader).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The reader's own intent is passed on, so the new screen gets its extras.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Picks a choice of the options screen that the button opens, the reader paused behind it. */
	private void choose(int button, int choice) {
		// The reader is paused before the options screen is built and resumed after that screen
		// pauses, the order Android keeps when a screen opens over another and returns.
		click(button);
		mController.pause();
		ActivityController<ActivityReadingOptions> options = next(ActivityReadingOptions.class);
		options.get().findViewById(choice).performClick();
		options.pause();
		mController.resume();
		// The options screen is stopped and destroyed only after the reader has resumed.
		options.stop().destroy();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the button posted before the test checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Bitmap draw() {
		// The bitmap matches the widget's size, and ARGB_8888 makes getPixel return exact colours.
		Bitmap bitmap = Bitmap.createBitmap(mPage.getWidth(), mPage.getHeight(), Bitmap.Config.ARGB_8888);
		mPage.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void aBookOpensOnItsFirstPageAndSideTapsTurnThePages() throws Exception {
		// A freshly opened book starts at the heading word of chapter one.
		assertEquals("Chapter", word(start()));
		tap(mPage.getWidth() - 10);
		ZLTextWordCursor second = start();
		// The second page begins inside paragraph 1, past its first word, so chapter one's
		// sentences span pages.
		assertEquals(1, second.getParagraphIndex());
		assertTrue(second.getElementIndex() > 0);
		tap(mPage.getWidth() - 10);
		assertTrue(start().getElementIndex() > second.getElementIndex());
		tap(10);
		// Tapping near the left edge comes back to exactly where the second page began.
		assertEquals(second.getElementIndex(), start().getElementIndex());
	}

	@Test
	public void aTapInTheMiddleShowsTheReadingMenuAndAnotherHidesIt() {
		View menu = mReader.findViewById(R.id.foot_view);
		// The reading menu starts hidden.
		assertEquals(View.INVISIBLE, menu.getVisibility());
		tap(mPage.getWidth() / 2);
		assertEquals(View.VISIBLE, menu.getVisibility());
		tap(mPage.getWidth() / 2);
		assertEquals(View.INVISIBLE, menu.getVisibility());
	}

	/** Adds a bookmark at the current page through the reader's button and the bookmark dialog. */
	private Bookmark addBookmark() {
		click(R.id.btn_frame_add_bookmark);
		ActivityController<AddBookmarkDialogActivity> dialog = next(AddBookmarkDialogActivity.class);
		dialog.get().findViewById(R.id.btn_confirm).performClick();
		dialog.pause().stop().destroy();
		// The newest bookmark is taken as the last one listed.
		List<Bookmark> bookmarks = Bookmark.bookmarks();
		return bookmarks.get(bookmarks.size() - 1);
	}

	@Test
	public void aBookmarkTakesItsTextAndPositionFromThePage() {
		tap(mPage.getWidth() - 10);
		click(R.id.btn_frame_add_bookmark);
		ActivityController<AddBookmarkDialogActivity> dialog = next(AddBookmarkDialogActivity.class);
		String text = ((EditText) dialog.get().findViewById(R.id.bookmark_text_editor)).getText().toString();
		// The dialog proposes text that starts with the first word of the page and is cut off with
		// an ellipsis.
		assertTrue(text, text.startsWith(word(start())) && text.endsWith("..."));
		dialog.get().findViewById(R.id.btn_confirm).performClick();

		Bookmark bookmark = Bookmark.bookmarks().get(0);
		assertEquals(text, bookmark.getText());
		assertEquals("The Sea", bookmark.getBookTitle());
		// The bookmark keeps the page's start position, not a later one.
		assertEquals(start().getElementIndex(), bookmark.ElementIndex);
	}

	@Test
	public void bookmarksAreListedOpenedEditedAndDeleted() {
		tap(mPage.getWidth() - 10);
		Bookmark bookmark = addBookmark();
		// Two more pages forward, so that opening the bookmark has to move back.
		tap(mPage.getWidth() - 10);
		tap(mPage.getWidth() - 10);

		// The button under this id opens the bookmark list.
		click(R.id.btn_frame_auto_page);
		ActivityController<ShowChapterInfoActivity> list = next(ShowChapterInfoActivity.class);
		ListView rows = list.get().findViewById(R.id.info_list);
		assertEquals(1, rows.getCount());
		shadowOf(rows).performItemClick(0);
		// Opening the row returns to the bookmarked position.
		assertEquals(bookmark.ElementIndex, start().getElementIndex());

		click(R.id.btn_frame_auto_page);
		list = next(ShowChapterInfoActivity.class);
		rows = list.get().findViewById(R.id.info_list);
		// A long click on a row opens the editor dialog, whose positive button saves new text.
		rows.getChildAt(0).performLongClick();
		AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.bookmark_editor)).setText("The river");
		press(editor, DialogInterface.BUTTON_POSITIVE);
		assertEquals("The river", Bookmark.bookmarks().get(0).getText());

		rows.getChildAt(0).performLongClick();
		// The neutral button of the same dialog deletes the bookmark, and the open list drops its
		// row.
		press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(Bookmark.bookmarks().isEmpty());
		assertEquals(0, rows.getCount());
	}

	@Test
	public void theContentsListTheChaptersAndJumpToOne() {
		// The button under this id opens the contents list, one row per chapter.
		click(R.id.btn_frame_flip_effect);
		ActivityController<ShowChapterInfoActivity> contents = next(ShowChapterInfoActivity.class);
		ListView rows = contents.get().findViewById(R.id.info_list);
		assertEquals(2, rows.getCount());
		assertEquals("Chapter 2", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());
		shadowOf(rows).performItemClick(1);
		assertEquals("Chapter", word(start()));
		// Chapter two begins at paragraph 3, and jumping there shows its heading word first.
		assertEquals(3, start().getParagraphIndex());
	}

	@Test
	public void aSearchGoesToTheFirstHitAndTheSearchBarToTheNext() {
		// This button opens the panel that holds search, help tips and support entries, which
		// other tests also reach this way.
		click(R.id.btn_frame_rotate_screen);
		click(R.id.LinearLayoutSearch);
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Whale");
		// the reader is paused while the search runs, and back in front once it has finished
		mController.pause();
		// The search screen only needs creating to run the query, then it is destroyed.
		Robolectric.buildActivity(TextSearchActivity.class, search).create().destroy();
		mController.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The first hit is the page at the start of chapter two.
		assertEquals("Chapter", word(start()));
		assertEquals(3, start().getParagraphIndex());
		View bar = mReader.findViewById(R.id.SearchBookContentNext);
		assertTrue(bar.isShown());

		// The next button moves to the second hit, and with no hit after it the button is
		// disabled.
		bar.performClick();
		assertEquals(4, start().getParagraphIndex());
		assertFalse(bar.isEnabled());
		// Closing hides the bar.
		mReader.findViewById(R.id.SearchBookContentClose).performClick();
		assertFalse(bar.isShown());
	}

	@Test
	public void theReadModeButtonSwitchesBetweenDayAndNight() {
		click(R.id.btn_frame_read_mode);
		assertEquals("defaultDark", engine().ColorProfileOption.getValue());
		// The pixel at (1,1) is page background, so it shows the colour profile in effect.
		assertEquals(0xFF1E1E1E, draw().getPixel(1, 1));
		click(R.id.btn_frame_read_mode);
		assertEquals("defaultLight", engine().ColorProfileOption.getValue());
		assertEquals(0xFFFFFFFF, draw().getPixel(1, 1));
	}

	@Test
	public void theSettingsChangeTheFontSizeAndFace() {
		click(R.id.btn_frame_setting);
		assertEquals(View.VISIBLE, mReader.findViewById(R.id.ReadSettingLinearLayout).getVisibility());
		// The page count before zooming; a larger font needs more pages.
		int pages = engine().getTextView().getPagesNumber();
		click(R.id.zoom_in);
		// One zoom step leaves the base font size at 20.
		assertEquals(20, ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
		assertTrue(engine().getTextView().getPagesNumber() > pages);

		// RadioButtonFont_02 is the second choice on every options screen; for the font face it
		// picks Serif.
		choose(R.id.FontFaceButton, R.id.RadioButtonFont_02);
		assertEquals("Serif", ZLTextStyleCollection.Instance().getBaseStyle().getFontFamily());
		assertEquals("Serif", ((TextView) mReader.findViewById(R.id.FontFaceButton)).getText().toString());
	}

	@Test
	public void theFlipEffectIsChosenOrTurnedOff() {
		// The second flip choice sets effect 2 and shows its name on the button.
		choose(R.id.FlipPatternButton, R.id.RadioButtonFont_02);
		assertEquals(2, mPage.getFlipEffect());
		assertEquals("Gliding", ((TextView) mReader.findViewById(R.id.FlipPatternButton)).getText().toString());
		// The third choice turns flipping off altogether: mode 0 and the flick option false.
		choose(R.id.FlipPatternButton, R.id.RadioButtonFont_03);
		assertEquals(0, mReader.getCurrentFlipMode());
		assertFalse(ScrollingPreferences.Instance().FlickOption.getValue());
	}

	@Test
	public void theRotationIsChosen() {
		choose(R.id.RotateScreenButton, R.id.RadioButtonFont_02);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mReader.getRequestedOrientation());
		// the same choice asked for without saving shows the same title and choice
		Intent unsaved = new Intent(mReader, ActivityReadingOptions.class).putExtra(ActivityReadingOptions.REQUEST_TYPE, ActivityReadingOptions.REQUEST_ROTATE_PATTERN_NOT_SAVE);
		ActivityReadingOptions options = Robolectric.buildActivity(ActivityReadingOptions.class, unsaved).setup().get();
		assertEquals(mReader.getString(R.string.rotate_screen_settings), ((TextView) options.findViewById(R.id.TextViewReadingOptionTitle)).getText().toString());
		// The unsaved screen still shows the landscape choice saved just before, since it reads
		// the stored value.
		assertEquals(R.id.RadioButtonFont_02, ((RadioGroup) options.findViewById(R.id.RadioGroupSelection)).getCheckedRadioButtonId());
	}

	@Test
	public void theBrightnessFollowsTheSliderButNeverReachesZero() {
		SeekBar brightness = mReader.findViewById(R.id.ReadBrightnessSeek);
		// The slider maps to brightness over 100, so 45 gives 0.45.
		brightness.setProgress(45);
		assertEquals(0.45f, mReader.getWindow().getAttributes().screenBrightness, 0.001f);
		// At 0 the brightness is held at a floor of 0.01 rather than zero.
		brightness.setProgress(0);
		assertEquals(0.01f, mReader.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void theFullScreenBoxHidesAndShowsTheStatusBar() {
		// Full screen is on when a book opens, and each click on the box toggles FLAG_FULLSCREEN.
		assertTrue(((CheckBox) mReader.findViewById(R.id.FullScreenCheckBox)).isChecked());
		click(R.id.FullScreenCheckBox);
		assertEquals(0, mReader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		click(R.id.FullScreenCheckBox);
		assertNotEquals(0, mReader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void theKeepAwakeBoxHoldsAScreenWakeLock() {
		// The box under this id keeps the screen awake through a wake lock tagged as checked
		// below.
		click(R.id.DiaplayAwakeCheckBox);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("TalrarelReader", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
	}

	@Test
	public void theProgressBarBoxShowsAndHidesTheBar() {
		// The progress bar is drawn by default, and turning it off changes the rendered page.
		assertTrue(mPage.mIsDrawProgressBar);
		Bitmap with = draw();
		click(R.id.ProgressBarCheckBox);
		assertFalse(mPage.mIsDrawProgressBar);
		assertFalse(with.sameAs(draw()));
	}

	@Test
	public void thePageAndSettingsAreKeptWhenTheBookIsLeftAndOpenedAgain() {
		tap(mPage.getWidth() - 10);
		tap(mPage.getWidth() - 10);
		ZLTextWordCursor page = start();
		choose(R.id.FlipPatternButton, R.id.RadioButtonFont_02);
		choose(R.id.RotateScreenButton, R.id.RadioButtonFont_02);
		click(R.id.ProgressBarCheckBox);
		// The back key is sent to the reader itself and makes it finish.
		mReader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(mReader.isFinishing());
		// The whole lifecycle is run before the book is opened again, so whatever the reader does
		// on leaving has been done.
		mController.pause().stop().destroy();

		open(mBook);
		// The second open restores the page, flip effect, rotation and progress bar setting.
		assertEquals(page.getParagraphIndex(), start().getParagraphIndex());
		assertEquals(page.getElementIndex(), start().getElementIndex());
		assertEquals(2, mPage.getFlipEffect());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mReader.getRequestedOrientation());
		assertFalse(mPage.mIsDrawProgressBar);
	}

	@Test
	public void theHelpTipsSetTheFontSizeAndShowTheTips() {
		// a family that none of the tips' five names matches
		ZLTextStyleCollection.Instance().getBaseStyle().FontFamilyOption.setValue("sans-serif");
		click(R.id.btn_frame_rotate_screen);
		click(R.id.LinearLayoutShowHelpTip);
		ActivityController<ActivityReadingHelpTips> tips = next(ActivityReadingHelpTips.class);
		// Zooming in on the tips screen, then moving on to the tips page.
		tips.get().findViewById(R.id.ButtonZoomIn).performClick();
		tips.get().findViewById(R.id.ButtonNext).performClick();
		WebView page = tips.get().findViewById(R.id.WebViewReadingTips);
		assertEquals("file:///android_asset/reading_help.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.isShown());
		// The tips screen is paused before the font size is read, and by then it stands at 20.
		tips.pause();
		assertEquals(20, ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
	}

	@Test
	public void aBookOpensFollowingTheSensorWithTheTipsUntilTheirBoxIsCleared() {
		// Before any rotation is chosen, the reader follows the sensor.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, mReader.getRequestedOrientation());
		// The tips screen was started when the book first opened.
		ActivityController<ActivityReadingHelpTips> tips = next(ActivityReadingHelpTips.class);
		((CheckBox) tips.get().findViewById(R.id.CheckBoxShowTipsAgain)).setChecked(false);
		tips.pause().stop().destroy();
		mController.pause().stop().destroy();

		open(mBook);
		// With the box cleared, the second open starts no screen.
		assertNull(shadowOf(mReader).getNextStartedActivity());
	}

	@Test
	public void theDragTipFadesAwayWhenTapped() {
		View tip = mReader.findViewById(R.id.ButtonDragTip);
		// The tip is made visible by the test itself before tapping.
		tip.setVisibility(View.VISIBLE);
		tip.performClick();
		// The tip fades out, so the animation must run to its end before the visibility is read.
		TestBooks.settle(mReader);
		assertEquals(View.GONE, tip.getVisibility());
	}

	@Test
	public void theAutoScrollerStopsEveryTimerItStarted() throws Exception {
		AutoPageScroller scroller = new AutoPageScroller();
		AtomicInteger scrolls = new AtomicInteger();
		scroller.setAutoScrollListener(scrolls::incrementAndGet);
		// Starting twice and then stopping once must end both timers, not just the second.
		scroller.start(20);
		scroller.start(20);
		scroller.stop();
		// The first wait lets any tick already under way finish; the second wait must then add
		// none.
		Thread.sleep(100);
		int stopped = scrolls.get();
		Thread.sleep(100);
		assertEquals(stopped, scrolls.get());
	}

	@Test
	public void supportUsOffersTheProVersionInTheMarket() {
		click(R.id.btn_frame_rotate_screen);
		click(R.id.LinearLayoutSupportUs);
		// The positive button records in preferences that the paid version was asked for, and
		// opens its store page.
		press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(mReader.getSharedPreferences("SHARE_PREF_NAME", 0).getBoolean("IsDownLoadProVersion", false));
		assertEquals("market://details?id=com.zalratec.talrarel", shadowOf(mReader).getNextStartedActivity().getDataString());
	}

	@Test
	public void leavingTheBookWritesItsLastReadTimeToTheLibrary() {
		DatabaseManager library = DatabaseManager.getInstance(mReader);
		BookInfo book = new BookInfo();
		book.setBookName("The Sea");
		book.setBookDirPath(mBook.getPath());
		// The book is registered under the same path the reader opened, so leaving can find its
		// library row.
		library.insertBook(book);
		mReader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(library.queryBookByBookDirPath(mBook.getPath()).getLast_read_time());
	}

	@Test
	public void aDamagedBookIsReportedAndTheReaderCloses() throws Exception {
		File broken = new File(mBook.getParentFile(), "Broken.epub");
		// A file whose bytes are not a zip archive.
		Files.write(broken.toPath(), "not a zip".getBytes());
		open(broken);
		assertEquals(mReader.getString(R.string.damage_books), ShadowToast.getTextOfLatestToast());
		// The reader shows the damaged-book message and finishes.
		assertTrue(mReader.isFinishing());
	}
}
