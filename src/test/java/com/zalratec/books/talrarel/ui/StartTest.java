/*
 * Runs the app's start: the first launch through agreement, help tips and the sign-up skip to
 * Main's shelf. It also covers a former user coming back with updates still pending, switching
 * Main's tabs by arrow, swipe and back, and opening a viewed file. Each test starts from freshApp,
 * and TestBooks.next takes the activity that a step started. swipe feeds a whole touch gesture to
 * the window's decor view, so Main's own gesture handling sees it.
 */
package com.zalratec.books.talrarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.zalratec.books.talrarel.TestBooks;
import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.client.ui.ActivitySubsription;
import com.zalratec.books.talrarel.client.ui.HelpActivity;
import com.zalratec.books.talrarel.client.ui.Main;
import com.zalratec.books.talrarel.client.viewholder.ShelfBookViewHolder;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.NetBookInfo;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: the first launch up to the shelf, and Main's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestBooks.freshApp();
		TestBooks.hostChildActivities();
	}

	@Test
	public void firstLaunchGoesThroughTheAgreementHelpAndSignUpToTheShelf() {
		ActivityFirstLaunch first = Robolectric.buildActivity(ActivityFirstLaunch.class).setup().get();
		View start = first.findViewById(R.id.ButtonNextStep);
		// Next stays off until the agreement is ticked.
		assertFalse(start.isEnabled());
		((CheckBox) first.findViewById(R.id.CheckBoxAgreement)).performClick();
		start.performClick();
		// The first step writes the bundled Holy Bible's cover to the card.
		assertTrue(new File(SDcardIO.getTalrarelRootPath(), "Holy Bible/pic.png").isFile());

		HelpActivity help = TestBooks.next(HelpActivity.class);
		// Each click shows the next of the four tips; the fifth click leaves help.
		for (int tip : new int[] { R.string.help_tip_1, R.string.help_tip_2, R.string.help_tip_3, R.string.help_tip_4 }) {
			help.findViewById(R.id.ButtonHelpNext).performClick();
			assertEquals(help.getString(tip), ((TextView) help.findViewById(R.id.TextViewHelpTitle)).getText().toString());
		}
		help.findViewById(R.id.ButtonHelpNext).performClick();
		TestBooks.next(ActivitySubsription.class).findViewById(R.id.SkipButton).performClick();

		TestBooks.next(Main.class);
		GridView shelf = BookShelfActivity.INSTANCE.findViewById(R.id.gridview);
		assertEquals("Holy Bible", ((ShelfBookViewHolder) shelf.getChildAt(0).getTag()).bookInfo.getBookName());
		// the pro version is not installed: the shelf offers it until told never to ask
		AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(pro.isShowing());
		// The neutral button is the never-ask choice.
		pro.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		// a second start of this version goes straight to the shelf, which asks no more
		Robolectric.buildActivity(ActivityFirstLaunch.class).setup();
		TestBooks.next(Main.class);
		// assertSame means no new dialog was built on this start.
		assertSame(pro, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFormerUserWithBooksStillToUpdateGetsOneShelf() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// this version (22) has started before; the update of former books is not done
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 22;
		app.getSharedPreferences("firstTimePref", 0).edit().putInt("versionCode", 22)
				.putBoolean("isfirsttime", false).putBoolean("IS_FIRST_TIME", false).commit();
		File old = app.getDatabasePath("TALRAREL.db");
		old.getParentFile().mkdirs();
		old.createNewFile();
		NetBookInfo book = new NetBookInfo();
		book.setTitle("The Tin Clock");
		// One pending update task is enough to leave the former books' update unfinished.
		DatabaseManager.getInstance(app).insertUpdateTask(book);

		Robolectric.buildActivity(ActivityFirstLaunch.class).setup();
		// Exactly one activity is started, Main, and nothing follows it.
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tabsSwitchByArrowsAndSwipesAndBackAsksBeforeExiting() {
		Main main = Robolectric.buildActivity(Main.class).setup().visible().get();
		TestBooks.settle(main);
		// Main opens on the shelf.
		assertEquals(Main.PAGE_SHELF, main.getTabHost().getCurrentTab());

		BookShelfActivity.INSTANCE.findViewById(R.id.ButtonArrowLeft).performClick();
		TestBooks.settle(main);
		assertEquals(Main.PAGE_LIBRARY, main.getTabHost().getCurrentTab());

		// a swipe to the left brings the next tab, the shelf
		View screen = main.getWindow().getDecorView();
		// Starts at x 280 and moves 200 to the left at height 300.
		swipe(screen, 280, -200, 300);
		TestBooks.settle(main);
		assertEquals(Main.PAGE_SHELF, main.getTabHost().getCurrentTab());
		// one to the right just below the pages' top edge (under the title bar) brings the library back
		int[] pages = new int[2];
		// getLocationInWindow fills [x, y]; only the top edge y is used.
		main.findViewById(android.R.id.tabcontent).getLocationInWindow(pages);
		// Starts at x 40 and moves 200 to the right, 5 pixels into the pages.
		swipe(screen, 40, 200, pages[1] + 5);
		TestBooks.settle(main);
		assertEquals(Main.PAGE_LIBRARY, main.getTabHost().getCurrentTab());

		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// Back alone only asks; the screen stays.
		assertFalse(main.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the finish takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());

		// TAB_TO_SHOW chooses the first tab shown.
		Main online = Robolectric.buildActivity(Main.class, new Intent().putExtra(Main.TAB_TO_SHOW, Main.PAGE_ONLINE)).setup().visible().get();
		TestBooks.settle(online);
		assertEquals(Main.PAGE_ONLINE, online.getTabHost().getCurrentTab());
	}

	@Test
	public void aFileWhoseNameHasNoDotOpensInTheReader() {
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Books/Emma"))).setup();
		// The reader gets the bare path without the file scheme, even when the name has no
		// extension.
		assertEquals("/sdcard/Books/Emma", shadowOf(main.get()).getNextStartedActivity().getDataString());
		// A running Main handles a new file the same way.
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Books/Dracula")));
		assertEquals("/sdcard/Books/Dracula", shadowOf(main.get()).getNextStartedActivity().getDataString());
	}

	/** Swipes across the screen at height y, from x by dx, in ten moves. */
	private static void swipe(View screen, int x, int dx, int y) {
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Integer steps of dx/10 from x; with x 280 and dx -200, the moves go 260, 240, and so
			// on down to 80.
			screen.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + i * dx / 10, y, 0));
		}
		// The up event comes 10 ms after the last move and at the full distance.
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
	}
}
