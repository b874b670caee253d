/*
 * Drives the sign-up screen against a local server. A malformed address gets a toast and starts no
 * screen. A well-formed one finishes the screen, is recorded by the server under the app's package
 * and leads on to Main. The second test builds a gzip body by hand to check that the web service
 * client decodes a compressed answer using the charset named in its content type.
 */
package com.zalratec.books.talrarel.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalratec.books.talrarel.TestBooks;
import com.zalratec.books.talrarel.service.subscription.WebServiceClient;
import com.zalratec.books.talrarel.ui.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import localserver.LocalServer;
import localserver.SubscriptionSite;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The e-mail sign-up sends only a well-formed address, to the subscription server. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySubsriptionTest {
	@Test
	public void aMalformedAddressIsRefusedAndAGoodOneIsSent() throws Exception {
		// The local server is started before the activity exists, so the sign-up request has
		// somewhere to go and SubscriptionSite can list who subscribed.
		LocalServer.start();
		ActivitySubsription signUp = Robolectric.buildActivity(ActivitySubsription.class).setup().get();
		EditText email = signUp.findViewById(R.id.EmailEditText);

		email.setText("reader.mail.example");
		signUp.findViewById(R.id.ConfirmButton).performClick();
		// Idling the main looper lets the refusal's toast be posted before the latest toast is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Email not formated", ShadowToast.getTextOfLatestToast());
		// peek leaves the queue untouched; null means the refused address started no screen.
		assertNull(shadowOf(signUp).peekNextStartedActivity());

		email.setText("reader@mail.example");
		signUp.findViewById(R.id.ConfirmButton).performClick();
		// The accepted address goes through the server, so the test polls until the screen is
		// finishing instead of idling the looper once.
		TestBooks.waitFor(signUp::isFinishing);
		assertEquals("Subscribed successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(SubscriptionSite.subscribers(signUp.getPackageName()).contains("reader@mail.example"));
		Intent main = shadowOf(signUp).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void aCompressedAnswerIsReadInItsOwnCharset() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
			// In ISO-8859-1 the accented letter is a single byte that is not valid UTF-8, so the
			// string only comes back intact if the declared charset is used after unzipping.
			out.write("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
		}
		ByteArrayEntity answer = new ByteArrayEntity(zipped.toByteArray());
		answer.setContentType("text/plain; charset=ISO-8859-1");
		answer.setContentEncoding("gzip");
		assertEquals("caf\u00e9", WebServiceClient.decodeEntityAsString(answer));
	}
}
