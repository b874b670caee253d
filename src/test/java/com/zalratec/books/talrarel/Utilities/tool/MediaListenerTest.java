package com.zalratec.books.talrarel.Utilities.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaListenerTest {

	@Test
	public void theUserIsToldWhenTheCardIsRemoved() {
		Application app = RuntimeEnvironment.getApplication();
		MediaListener.setIsDialogShow(false);

		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();

		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(SDCardRemovedDialog.class.getName(), dialog.getComponent().getClassName());
	}
}
