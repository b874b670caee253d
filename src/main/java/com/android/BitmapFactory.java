/*
 * Wraps the platform bitmap decoder so that file, resource, stream and file-descriptor decodes
 * each run as prepareBuffer, then the platform decode, then releaseBuffer. prepareBuffer
 * guarantees a non-null Options with an inTempStorage scratch array. releaseBuffer takes that
 * array back off the Options and passes it to MemoryManager.release. Byte-array decoding skips
 * this and forwards straight to the platform. The shorter overloads pass null options.
 */
package com.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * 对系统BitmapFactory的封装，解码时提供临时缓冲区并在解码后交给MemoryManager回收
 */
public final class BitmapFactory {
    /**
     * 16 * 1024 = 16384 bytes, the size of the scratch array prepareBuffer allocates when the
     * Options has none.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    
    private BitmapFactory() {
    }
    
    public static Bitmap decodeFile(String pathName, android.graphics.BitmapFactory.Options opts) {
        // A null opts is replaced by a fresh Options. A caller-supplied Options is mutated: it
        // gains a buffer here and has inTempStorage cleared afterwards.
        opts = prepareBuffer(opts);
        Bitmap bm = android.graphics.BitmapFactory.decodeFile(pathName, opts);
        releaseBuffer(opts);
        return bm;
    }

    public static Bitmap decodeFile(String pathName) {
        return decodeFile(pathName, null);
    }

    public static Bitmap decodeResource(Resources res, int id, android.graphics.BitmapFactory.Options opts) {
        opts = prepareBuffer(opts);
        Bitmap bm = android.graphics.BitmapFactory.decodeResource(res, id, opts);
        releaseBuffer(opts);
        return bm;
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return decodeResource(res, id, null);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, android.graphics.BitmapFactory.Options opts) {
        // The options reach the platform unchanged, null included, and no scratch buffer is added
        // or released.
        return android.graphics.BitmapFactory.decodeByteArray(data, offset, length, opts);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        return decodeByteArray(data, offset, length, null);
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding, android.graphics.BitmapFactory.Options opts) {
        opts = prepareBuffer(opts);
        Bitmap bm = android.graphics.BitmapFactory.decodeStream(is, outPadding, opts);
        releaseBuffer(opts);
        return bm;
    }

    public static Bitmap decodeStream(InputStream is) {
        return decodeStream(is, null, null);
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, android.graphics.BitmapFactory.Options opts) {
        opts = prepareBuffer(opts);
        Bitmap bm = android.graphics.BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
        releaseBuffer(opts);
        return bm;
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd) {
        return decodeFileDescriptor(fd, null, null);
    }
    
    /**
     * 确保Options存在并带有临时缓冲区
     * @param opts 原始Options，可为null
     * @return 带有inTempStorage的Options
     */
    private static android.graphics.BitmapFactory.Options prepareBuffer(android.graphics.BitmapFactory.Options opts) {
        if (opts == null) opts = new android.graphics.BitmapFactory.Options();
        // A buffer the caller already set is kept, and releaseBuffer later takes it off the
        // Options and releases it just like one made here.
        if (opts.inTempStorage == null) opts.inTempStorage = new byte[BUFFER_SIZE];
        return opts;
    }

    private static void releaseBuffer(android.graphics.BitmapFactory.Options opts) {
        if (opts == null || opts.inTempStorage == null) return;
        // Detach the buffer from the options before handing it to MemoryManager.
        byte[] buffer = opts.inTempStorage;
        // Without clearing the field, a reused Options would still point at the array now given to
        // MemoryManager, and prepareBuffer would not allocate a new one.
        opts.inTempStorage = null;
        MemoryManager.release(buffer);
    }
}
