/*
 * Shrinks an image file into JPEG bytes of bounded dimensions and roughly bounded size. getOptions
 * reads the whole file into memory and decodes only its bounds. calculateInSampleSize turns those
 * bounds and the requested maximum width and height into a subsampling factor.
 * getDecodeBitmapByStream then decodes the pixels in RGB_565 with that factor, and
 * getBitmapByteArrayStream re-encodes them as JPEG at falling quality until the output is near 100
 * KB. getBitmapBytes and getBitmapFile hand that result back as a byte array or a written file,
 * and the public methods are static synchronized, so concurrent callers take turns on the class
 * lock.
 */
package com.zenvotra.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.zenvotra.common.logger.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public final class BitmapHelper {

    /**
     * Returns true only when a bounds-only decode of the file reports a width and a height both
     * above zero. An empty or null path yields false, while a missing file raises
     * FileNotFoundException from the FileInputStream in getOptions.
     */
    public synchronized static boolean verifyBitmap(String filePath)
            throws IOException {

        BitmapFactory.Options options = getOptions(filePath);
        if (options == null) {
            return false;
        }
        return (!(options.outHeight <= 0 || options.outWidth <= 0));
    }

    /**
     * Same check for a stream; getOptions reads it to its end and closes it, so the stream cannot
     * be reused afterwards.
     */
    public synchronized static boolean verifyBitmap(InputStream is)
            throws IOException {

        BitmapFactory.Options options = getOptions(is);
        if (options == null) {
            return false;
        }
        return (!(options.outHeight <= 0 || options.outWidth <= 0));
    }

    /**
     * Checks options already filled by a bounds decode; BitmapFactory leaves outWidth and
     * outHeight at -1 when it cannot parse the data, which gives false here.
     */
    public synchronized static boolean verifyBitmap(BitmapFactory.Options options)
            throws IOException {

        if (options == null) {
            return false;
        }
        return (!(options.outHeight <= 0 || options.outWidth <= 0));
    }


    /**
     * 获取BitmapFactory.Options 类,包含图片的详细信息
     *
     * @param filepath
     * @return
     * @throws IOException
     */
    private synchronized static BitmapFactory.Options getOptions(String filepath)
            throws IOException {
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }
        FileInputStream is = new FileInputStream(filepath);
        BitmapFactory.Options options;
        try {
            options = getOptions(is);
        } finally {
            // Closing in finally also covers the case where getOptions(InputStream) throws before
            // it closes the stream itself.
            is.close();
        }
        return options;
    }

    /**
     * 获取BitmapFactory.Options 类,包含图片的详细信息
     *
     * @param is
     * @return
     * @throws IOException
     */
    private synchronized static BitmapFactory.Options getOptions(InputStream is)
            throws IOException {
        if (is == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes the decode fill only outWidth, outHeight and outMimeType
        // without allocating pixels, so the returned options carry just the image's size.
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;

        BufferedInputStream bis;
        // A stream that is already buffered is used as is; closing bis at the end also closes the
        // wrapped stream.
        if (is instanceof BufferedInputStream) {
            bis = (BufferedInputStream) is;
        } else {
            bis = new BufferedInputStream(is);
        }

        // The entire stream is copied into memory before decoding, so a large file costs its full
        // size in heap here.
        byte[] bytes = readStream(bis);
        if (bytes == null) {
            return null;
        }

        // The returned bitmap is ignored; in bounds mode it is null and only options is filled in.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        bis.close();
        return options;
    }

    /**
     * 获取输入流数据
     *
     * @param inStream
     * @return
     * @throws IOException
     */
    private static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        // Copies in 1 KB chunks until read returns -1; an empty stream gives an empty array, never
        // null.
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        return outStream.toByteArray();
    }

    /**
     * 判断文件是否存在
     *
     * @param filepath
     * @return
     */
    private synchronized static boolean doesExisted(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }
        return doesExisted(new File(filepath));
    }

    /**
     * 判断文件是否存在
     *
     * @param file
     * @return true 文件存在 false 文件不存在
     */
    private synchronized static boolean doesExisted(File file) {
        if (file == null) {
            return false;
        }
        return file.exists();
    }

    /**
     * 计算并获取该图片的压缩比例
     *
     * @param options   图片相关信息
     * @param reqWidth  允许的最大宽度
     * @param reqHeight 允许的最大高度
     * @return 压缩比例
     */
    private synchronized static int calculateInSampleSize(BitmapFactory.Options options,
                                                         int reqWidth, int reqHeight) {

        // Starts from the size ratio along the shorter side, then raises the factor until the
        // sampled pixel count is at most twice the requested area. Example: a 4000×3000 image for
        // 800×600 is wider, so round(3000/600)=5; 12,000,000/25=480,000 is within 960,000, so the
        // result is 5. An image already inside both limits gives 1.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            if (width > height) {
                // The ratio can round to 0, e.g. a 2000×100 image for 800×600 gives
                // round(100/600)=0; the loop then divides by zero as float, gets infinity, and
                // lifts the factor to 1.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            final float totalPixels = width * height;
            final float maxTotalPixels = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > maxTotalPixels) {
                inSampleSize++;
            }

        }
        return inSampleSize;
    }

    /**
     * 获取图片字节数组流
     *
     * @param srcPath   图片路径
     * @param reqWidth  允许的最大宽度
     * @param reqHeight 允许的最大高度
     * @return 该图片字节数组流,可用于保存到sd卡或者转换成byte[]
     */
    public static synchronized ByteArrayOutputStream getBitmapByteArrayStream(String srcPath,
                                                                             int reqWidth, int reqHeight) throws IOException {
        // reqWidth must be positive; a zero or negative value is rejected before any file access.
        if (reqWidth <= 0) {
            throw new IllegalArgumentException("size must be greater than 0!");
        }

        if (!doesExisted(srcPath)) {
            // The exception message is the path, or the text "null" when no path was given.
            throw new FileNotFoundException(srcPath == null ? "null" : srcPath);
        }

        BitmapFactory.Options opts = getOptions(srcPath);

        if (!verifyBitmap(opts)) {
            throw new IOException("解析位图失败");
        }

        // The bounds options are reused for the real decode. BitmapFactory rounds inSampleSize
        // down to a power of two, so a factor of 5 decodes like 4, and RGB_565 stores 2 bytes per
        // pixel.
        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);

        if (opts.inSampleSize <= 1) {
            opts.inSampleSize = 1;
        }

        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        // A failed decode yields null, and the caller then gets an empty stream rather than an
        // exception.
        Bitmap temp = getDecodeBitmapByStream(srcPath, opts);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (temp == null) {
            return baos;
        }

        // The encode at quality 100 measures the size first. Every later attempt re-encodes the
        // same decoded bitmap, never an earlier JPEG, so quality losses do not stack.
        temp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        float size = baos.toByteArray().length / 1024f;
        LogUtils.d("BitmapHelper", "压缩前" + " 质量：" + size + "kb" + " quality = " + 100);

        int IMG_QUALITY = 95;

        // Qualities 95, 90 … 45 are tried while the output exceeds 100 KB. After encoding at 45
        // the counter becomes 40 and the loop ends, so there are at most 11 re-encodes and the
        // result can still be larger than 100 KB.
        while (size > 100f && IMG_QUALITY > 40) {
            baos.reset();
            temp.compress(Bitmap.CompressFormat.JPEG, IMG_QUALITY, baos);
            size = baos.toByteArray().length / 1024f;
            LogUtils.d("BitmapHelper", "压缩后" + " 质量：" + size + "kb" + " quality = "
                    + IMG_QUALITY);
            IMG_QUALITY -= 5;
        }

        // Only the encoded bytes are returned, so the decoded bitmap is freed here; baos stays
        // open for the caller.
        if (!temp.isRecycled()) {
            temp.recycle();
        }

        return baos;

    }

    public synchronized static byte[] getBitmapBytes(String srcPath, int reqWidth, int reqHeight)
            throws IOException {
        // Exceptions from getBitmapByteArrayStream propagate; an image that fails to decode yields
        // an empty array. Closing a ByteArrayOutputStream has no effect.
        ByteArrayOutputStream baos = getBitmapByteArrayStream(srcPath, reqWidth, reqHeight);
        byte[] bytes = null;
        if (baos != null) {
            bytes = baos.toByteArray();
        }
        baos.close();
        return bytes;
    }

    /**
     * 获取压缩后的指定图片大小的图片文件
     *
     * @param srcPath        原图路径
     * @param reqWidth       允许的最大宽度
     * @param reqHeight      允许的最大高度
     * @param outputFilePath 压缩后文件保存路径(包括文件名)
     * @return 图片文件
     */
    public synchronized static File getBitmapFile(String srcPath, int reqWidth, int reqHeight,
                                                  String outputFilePath) throws Exception {
        // Any existing output file is replaced; an image that decodes to nothing still produces an
        // empty file.
        ByteArrayOutputStream baos = getBitmapByteArrayStream(srcPath, reqWidth, reqHeight);
        return saveImageToSD(outputFilePath, baos);
    }

    /**
     * 保存内存数据到指定文件
     *
     * @param filePath 目标文件
     * @param baos     内存数据
     * @return 目标文件
     */
    private synchronized static File saveImageToSD(String filePath,
                                                   ByteArrayOutputStream baos) throws IOException {
        if (baos != null) {
            byte[] bytes = baos.toByteArray();
            if (bytes != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                writeToFile(bytes, file);
                baos.close();
                return file;
            }
        }
        // Reached only when baos is null, since toByteArray never returns null.
        return null;
    }

    /**
     * 保存byte[]数据到指定文件
     *
     * @param bytes  byte数组
     * @param target 目标文件
     * @throws IOException
     */
    private synchronized static void writeToFile(byte[] bytes, File target) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ReadableByteChannel src = Channels.newChannel(bais);
        FileOutputStream fo = new FileOutputStream(target);
        FileChannel out = fo.getChannel();
        try {
            // Copies up to bytes.length bytes from the in-memory channel into the file, starting
            // at position 0.
            out.transferFrom(src, 0, bytes.length);
        } finally {
            fo.close();
            if (src != null) {
                src.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 根据图片文件解析成Bitmap,如果发生OOM,则压缩比增加为原来的2倍
     *
     * @param bmpFile 图片路径
     * @param opts    图片配置参数
     * @return 原图
     */
    private static synchronized Bitmap getDecodeBitmapByStream(String bmpFile,
                                                               BitmapFactory.Options opts) {
        BitmapFactory.Options optsTmp = opts;
        if (optsTmp == null) {
            optsTmp = new BitmapFactory.Options();
            optsTmp.inSampleSize = 1;
        }

        Bitmap bmp = null;
        InputStream is = null;

        // Makes up to five decode attempts. Each OutOfMemoryError doubles optsTmp's sample size,
        // which is the same object as opts when opts is given, e.g. 4 → 8 → 16. A missing file or
        // an I/O error stops the loop and leaves the result null.
        for (int i = 0; i < 5; i++) {
            try {
                is = new FileInputStream(bmpFile);
                bmp = BitmapFactory.decodeStream(is, null, opts);
                is.close();
                break;
            } catch (OutOfMemoryError e) {
                optsTmp.inSampleSize = optsTmp.inSampleSize * 2;
                try {
                    // Closes the stream opened for the failed attempt before the next try.
                    is.close();
                } catch (IOException e1) {
                }
            } catch (FileNotFoundException e) {
                break;
            } catch (IOException e) {
                break;
            }
        }
        return bmp;
    }

    /**
     * 设置图片缩放比例
     *
     * @param bmp 图片对象
     * @param w   目标宽
     * @param h   目标高
     * @return
     */
    private static Bitmap zoomBitmap(Bitmap bmp, int w, int h) {
        Bitmap bitmap = null;
        if (bmp == null)
            return bitmap;

        // Scales each axis separately to exactly w×h, so the aspect ratio changes unless it
        // already matches; e.g. 200×100 to 100×100 gives ratew 0.5 and rateh 1.0. A null input
        // returns null.
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();
        Matrix matrix = new Matrix();
        float ratew = (float) w * 1f / (float) bw * 1f;
        float rateh = (float) h * 1f / (float) bh * 1f;
        matrix.postScale(ratew, rateh);
        bitmap = Bitmap.createBitmap(bmp, 0, 0, bw, bh, matrix, true);
        return bitmap;
    }

}
