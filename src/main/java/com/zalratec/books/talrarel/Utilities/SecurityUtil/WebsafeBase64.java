/*
 * Wraps the shared encoder in byte-array calls that collect the output in memory and return it.
 */
package com.zalratec.books.talrarel.Utilities.SecurityUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Websafe Base64 of byte arrays, through WebsafeBase64Encoder.
 */
public class WebsafeBase64
{
    private static final Encoder ENCODER = new WebsafeBase64Encoder();

    /**
     * A null array throws NullPointerException at data.length.
     */
    public static byte[] encode(byte[] data)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ENCODER.encode(data, 0, data.length, out);
        }
        catch (IOException e)
        {
            // ByteArrayOutputStream does not throw on write; this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public static byte[] decode(String data)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ENCODER.decode(data, out);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
