/*
 * Checks the storage-removal path under Robolectric: an unmount broadcast must start
 * SDCardRemovedDialog, and that dialog's positive button must kill the app's own process. The two
 * tests share only the static state of MediaListener and SDCardRemovedDialog, so the first test
 * resets the flag itself.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MediaListenerTest {

	@Test
	public void theUserIsToldWhenTheCardIsRemoved() {
		Application app = RuntimeEnvironment.getApplication();
		// The flag is static and outlives a single test, so it is cleared first to let the
		// broadcast reach the dialog start from a known state.
		MediaListener.setIsDialogShow(false);

		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		// Delivery is posted to the main looper, so it is idled before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(SDCardRemovedDialog.class.getName(), dialog.getComponent().getClassName());
	}

	@Test
	public void theDialogsButtonEndsTheApp() {
		// The dialog screen is built directly, without the broadcast, and the looper is idled so
		// its alert is shown before the button is looked up through the static field.
		Robolectric.buildActivity(SDCardRemovedDialog.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		SDCardRemovedDialog.s_AlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// ShadowProcess records the kill rather than ending the test run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
