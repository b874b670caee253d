/*
 * Shared helpers for the app's Robolectric tests. epub writes a minimal EPUB 2 zip, and library
 * places such books in the books folder and registers them. freshApp empties the storage folder
 * and drops the DatabaseManager singleton; onlineApp adds the image cache folder, child-activity
 * hosting and the local server on top of that. waitFor drives the main looper while background
 * threads work, and tap, next, settle and download build on it to act on lists, started activities
 * and the download service. Helpers that hand out views or services leave them running for the
 * caller.
 */
package com.zalratec.books.talrarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.service.NetBookDownLoadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests share: small real epubs, and a fresh app state for each test. */
public final class TestBooks {

	private TestBooks() {
	}

	/**
	 * Writes an .epub with the given title and author; each chapter text becomes one XHTML file
	 * of the spine, "Chapter n" in the NCX.
	 */
	public static File epub(File file, String title, String author, String... chapters) throws IOException {
		file.getParentFile().mkdirs();
		// The NCX item is always in the manifest, because the spine names it as its toc. With no
		// chapters, the manifest holds only that item and the spine is empty.
		StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
		StringBuilder spine = new StringBuilder();
		StringBuilder nav = new StringBuilder();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// The mimetype entry is written first, as the EPUB container format places it.
			put(zip, "mimetype", "application/epub+zip");
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			// Chapters are numbered from 1, with chapter i taken from chapters[i - 1]. For two
			// chapters this gives files c1.xhtml and c2.xhtml, ids c1 and c2, and navPoints n1 and
			// n2 with playOrder 1 and 2.
			for (int i = 1; i <= chapters.length; i++) {
				manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
				spine.append("<itemref idref=\"c").append(i).append("\"/>");
				nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>Chapter ").append(i)
						.append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
				put(zip, "OEBPS/c" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter " + i
						+ "</title></head><body><h1>Chapter " + i + "</h1><p>" + chapters[i - 1] + "</p></body></html>");
			}
			// The package file and the NCX come after the loop because the loop fills their
			// manifest, spine and nav parts. Title, author and chapter text go in as-is, so
			// callers pass text without XML special characters. The title also serves as the
			// dc:identifier that unique-identifier="id" points to.
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + author
					+ "</dc:creator><dc:identifier id=\"id\">" + title + "</dc:identifier><dc:language>en</dc:language></metadata>"
					+ "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
					+ "<docTitle><text>" + title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
		}
		return file;
	}

	/**
	 * Each entry is written as UTF-8 text and closed before the next one opens.
	 */
	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/**
	 * The app keeps singletons and its books folder for the process; each test has a new
	 * application, so they are dropped before it runs, and the storage is mounted.
	 * Returns the app's (empty) books folder.
	 */
	public static File freshApp() {
		// Storage is reported as mounted before any path is read or made.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File books = new File(SDcardIO.getTalrarelRootPath());
		// Deleting and then recreating the folder leaves it present and empty.
		delete(books);
		books.mkdirs();
		try {
			// Clearing the static mInstance field makes the next getInstance call build a new
			// manager for this test's application. A renamed field fails the test with an
			// AssertionError.
			Field instance = DatabaseManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return books;
	}

	/**
	 * Lets an activity run others inside it, as Main runs its tabs: the host's SDK-35 sandbox
	 * check (which Robolectric's package manager cannot answer) is turned off.
	 */
	public static void hostChildActivities() {
		try {
			Field flags = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
			flags.setAccessible(true);
			// The replacement flags answer false for every flag name, whatever default is asked
			// for.
			flags.set(null, new com.android.sdksandbox.flags.CustomFeatureFlags((name, def) -> false));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets the screen run for a second as a device would: the clock goes on in frames of 16 ms,
	 * each drawing the window, which is what moves its scrolls and flings.
	 */
	public static void settle(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		// The bitmap is at least 1×1, because Bitmap.createBitmap rejects a width or height of
		// zero, as an unlaid-out window would give.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms advance the clock 960 ms, with a draw after each step.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(canvas);
		}
	}

	/**
	 * Removal is depth-first, because File.delete fails on a directory that still has children.
	 * listFiles returns null for a plain or missing file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Puts books in the library as the storage check finds them: pairs of title and author. */
	public static void library(String... titlesAndAuthors) throws IOException {
		// Arguments are read in pairs; an odd count throws at the missing author. For example,
		// ("A", "X", "B", "Y") writes A/A.epub by X and B/B.epub by Y, each with one chapter.
		for (int i = 0; i < titlesAndAuthors.length; i += 2) {
			String title = titlesAndAuthors[i];
			epub(new File(SDcardIO.getTalrarelRootPath(), title + "/" + title + ".epub"), title, titlesAndAuthors[i + 1], "Chapter one.");
		}
		// The books are registered by searching the whole root folder, not only the files just
		// written.
		DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).insertPatchBook(SDcardIO.searchFiles(SDcardIO.getTalrarelRootPath()));
	}

	/** Runs the main thread's queue until the condition holds, while the screens' threads work. */
	public static void waitFor(BooleanSupplier condition) {
		// Each try idles the main looper first, so work that background threads posted to it runs
		// before the check. At most 1,000 tries with a 20 ms sleep gives the 20 s in the message.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("waited 20 s in vain");
	}

	/** The row of the list that shows this text, or -1. */
	public static int row(ListView list, String text) {
		// A null adapter gives -1. Every row is built fresh, with no recycled view, so the check
		// does not depend on what is on screen.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row of the list that shows this text, once it is there; returns the row's view. */
	public static View tap(ListView list, String text) {
		waitFor(() -> row(list, text) >= 0);
		int i = row(list, text);
		View view = list.getAdapter().getView(i, null, list);
		// The row's position is also passed as its id.
		list.performItemClick(view, i, i);
		return view;
	}

	private static boolean shows(View view, String text) {
		// The text must match exactly, not as a substring, and the search goes through nested
		// ViewGroups.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A fresh app as its first launch leaves it for the online screens (the image cache folder
	 * made), tabs able to run, and the local server up. Returns the books folder.
	 */
	public static File onlineApp() {
		File books = freshApp();
		new File(books, "ImageCache").mkdir();
		hostChildActivities();
		LocalServer.start();
		return books;
	}

	/** The screen that the app started last, running. */
	public static <T extends Activity> T next(Class<T> screen) {
		// getNextStartedActivity takes the intent off the queue. If nothing was started, it
		// returns null and the next line throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The activity is created, started, resumed and made visible, then settled so its first
		// frames are drawn.
		T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
		settle(activity);
		return activity;
	}

	/**
	 * Runs the download service with what the app has asked of it (waiting for the ask), each
	 * request in turn as the system hands them to the one service; its thread goes on alone.
	 */
	public static void download() {
		List<Intent> asked = new ArrayList<Intent>();
		waitFor(() -> {
			// All queued service starts are drained. Intents for other services are dropped, and
			// polling continues until at least one download request has arrived.
			for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				if (NetBookDownLoadService.class.getName().equals(intent.getComponent().getClassName())) {
					asked.add(intent);
				}
			}
			return !asked.isEmpty();
		});
		// The service is created once, from the first request, and every collected intent is then
		// delivered in order with startId 1.
		ServiceController<NetBookDownLoadService> service = Robolectric.buildService(NetBookDownLoadService.class, asked.get(0)).create();
		for (Intent intent : asked) {
			service.withIntent(intent).startCommand(0, 1);
		}
	}
}
