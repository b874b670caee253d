/*
 * Sets up the inherited Base64Encoder with its own 64-symbol table made of letters, digits, '-'
 * and '_', and with '.' as padding. Its output can therefore be read back only by an encoder that
 * uses this same table.
 */
package com.zalratec.books.talrarel.Utilities.SecurityUtil;

public class WebsafeBase64Encoder extends Base64Encoder
{
    private final byte[] WEBSAFE_ALPHABET = { (byte) 'A', (byte) 'B', (byte) 'F', (byte) 'G', (byte) 'W', (byte) 'X',
            (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',

            (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'w', (byte) 'x', (byte) 'i',
            (byte) 'j', (byte) '0', (byte) '1', (byte) 'V', (byte) 'Y', (byte) 'Z',

            (byte) '4', (byte) '5', (byte) '6', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) '-', (byte) '_',
            (byte) 'h', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r',
            (byte) 's', (byte) 'v',

            (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'y', (byte) 'z', (byte) 't', (byte) 'u', (byte) 'S', (byte) 'T',
            (byte) 'U',

            (byte) '2', (byte) '3', (byte) '7', (byte) '8', (byte) '9', };

    /**
     * initialiseDecodingTable is called after both fields are replaced, so it runs with this
     * alphabet and padding already in place.
     */
    public WebsafeBase64Encoder()
    {
        encodingTable = WEBSAFE_ALPHABET;
        padding = (byte) '.';
        initialiseDecodingTable();
    }
}
