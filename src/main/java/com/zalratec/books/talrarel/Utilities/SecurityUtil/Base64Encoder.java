/*
 * Implements Base64 over whatever alphabet and padding byte a subclass sets. encode packs each
 * three input bytes into four table characters and pads the last group. decode turns each four
 * characters back into three bytes. initialiseDecodingTable must run after encodingTable is set
 * and before any decode.
 */
package com.zalratec.books.talrarel.Utilities.SecurityUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Base64 over the alphabet and padding that a subclass sets, calling
 * initialiseDecodingTable() after.
 */
public abstract class Base64Encoder implements Encoder
{
    protected byte[] encodingTable;
    protected byte padding;
    protected final byte[] decodingTable = new byte[128];

    protected void initialiseDecodingTable()
    {
        Arrays.fill(decodingTable, (byte) -1);
        for (int i = 0; i < encodingTable.length; i++)
        {
            // Alphabet bytes must be below 128. Every other entry stays -1, which decode skips.
            decodingTable[encodingTable[i]] = (byte) i;
        }
    }

    public int encode(byte[] data, int off, int length, OutputStream out) throws IOException
    {
        int written = 0;
        for (int i = off; i < off + length; i += 3)
        {
            int left = off + length - i;
            int bits = (data[i] & 0xff) << 16;
            if (left > 1) bits |= (data[i + 1] & 0xff) << 8;
            if (left > 2) bits |= data[i + 2] & 0xff;
            for (int j = 0; j < 4; j++)
            {
                // j <= left chooses between data and padding. With one byte left, positions 0 and
                // 1 are written, then two padding bytes; with two bytes left, one padding byte.
                // Example: 0x4D 0x61 gives bits 0x4D6100, so table indexes 19, 22 and 4, then
                // padding.
                out.write(j <= left ? encodingTable[(bits >> (18 - 6 * j)) & 0x3f] : padding);
            }
            written += 4;
        }
        return written;
    }

    public int decode(String data, OutputStream out) throws IOException
    {
        byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
        return decode(bytes, 0, bytes.length, out);
    }

    public int decode(byte[] data, int off, int length, OutputStream out) throws IOException
    {
        int produced = 0;
        int bits = 0;
        int count = 0;
        for (int i = off; i < off + length; i++)
        {
            int c = data[i] & 0xff;
            // Bytes with no table entry are skipped, so line breaks between groups do no harm.
            int value = c < 128 ? decodingTable[c] : -1;
            if (value < 0)
            {
                continue;
            }
            bits = (bits << 6) | value;
            if (++count == 4)
            {
                out.write(bits >> 16);
                out.write(bits >> 8);
                out.write(bits);
                produced += 3;
                bits = 0;
                count = 0;
            }
        }
        // For a leftover group, two characters carry 12 bits, whose top 8 form one byte. Three
        // characters carry 18 bits and give two bytes. A single leftover character is dropped.
        // write keeps only the low 8 bits of its int.
        if (count == 2)
        {
            out.write(bits >> 4);
            produced++;
        }
        else if (count == 3)
        {
            out.write(bits >> 10);
            out.write(bits >> 2);
            produced += 2;
        }
        return produced;
    }
}
