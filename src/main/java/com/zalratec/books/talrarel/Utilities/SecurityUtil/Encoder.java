package com.zalratec.books.talrarel.Utilities.SecurityUtil;

import java.io.IOException;
import java.io.OutputStream;

/**
 * interface for converting bytes into strings and back again.
 * 
 */
public interface Encoder
{
    /**
     * Encode the byte data to writer.
     * 
     * @param data The data array to write.
     * @param off The start offset in the data.
     * @param length The number of bytes to write.
     * @param out The writer to write to.
     * @return The number of line writen.
     * @throws IOException write error
     */
    int encode(byte[] data, int off, int length, OutputStream out) throws IOException;

    /**
     * decode the base 64 encoded String data writing it to the given output stream, ignoring characters that are not in the
     * base 64 alphabet.
     * 
     * @param data the base 64 encoded data.
     * @param out the output stream.
     * @return the number of bytes produced.
     * @throws IOException Exception on stream writter
     */
    int decode(String data, OutputStream out) throws IOException;

    /**
     * decode the base 64 encoded byte data writing it to the given output stream, ignoring characters that are not in the base
     * 64 alphabet.
     * 
     * @param data the base 64 encoded data.
     * @param off the offset of the data in the data array to be decoded.
     * @param length the number of bytes to be decoded.
     * @param out the output stream.
     * @return the number of bytes produced.
     * @throws IOException Exception on stream writer
     */
    int decode(byte[] data, int off, int length, OutputStream out) throws IOException;

}
