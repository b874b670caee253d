/*
 * Fetches default-ad images over HTTP and writes them into a dot-named folder on the external
 * storage. saveFile takes downloadImage's result directly and skips the null that a failed fetch
 * gives.
 */
package com.talrarel.ads.util;

import android.os.Environment;

import com.talrarel.ads.AlpHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files of the default ads (icon, image), kept on the external storage. */
public final class FileHelper {
    private static final String TAG = "FileHelper";

    /** The image's bytes, or null; with retry a failed fetch is tried once more. */
    public static byte[] downloadImage(String url, boolean retry) {
        // With retry the loop runs twice and the first success returns. Only IOException is caught
        // and tried again.
        for (int tries = retry ? 2 : 1; tries > 0; tries--) {
            try {
                return new AlpHttpClient().get(url).asBytes();
            } catch (IOException e) {
                LogHelper.e(TAG, "download " + url + ": " + e);
            }
        }
        return null;
    }

    public static void saveFile(byte[] data, String fileName) {
        if (data == null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), ".talrarel_ads");
        // The result of mkdirs is not checked: a missing folder shows up as the IOException below,
        // which is logged.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data);
        } catch (IOException e) {
            LogHelper.e(TAG, "save " + fileName + ": " + e);
        }
    }
}
