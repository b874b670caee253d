package com.zalratec.books.talrarel.service.subscription;

import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers of the web service clients.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Whether the text is an e-mail address, such as name@host.org.
     */
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Reads the stream to its end and closes it. The text is decoded with the named charset, or
     * as UTF-8 when the name is none or not a charset (such as a content encoding, "gzip").
     */
    public static String stringFromInputStream(InputStream in, String encoding) throws IOException {
        Charset charset = StandardCharsets.UTF_8;
        try {
            if (encoding != null && Charset.isSupported(encoding)) {
                charset = Charset.forName(encoding);
            }
        } catch (IllegalArgumentException e) {
            // not a charset name: UTF-8
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[WebServiceClient.BUFFER_SIZE];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), charset);
    }
}
