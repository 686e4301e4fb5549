/*
 * Static helpers for an Android app, sharing state that is set once: setResources supplies the
 * Resources, package name and resourcePath. initScreenSize derives density and dp sizes; it needs
 * resources, so it has to run after setResources. It converts between dp and pixels and classifies
 * screens by aspect ratio. Resource ids are looked up from file names and used to load, scale,
 * save and copy bitmaps and raw files into resourcePath, falling back from a directory to
 * drawables. It also extracts zip files while skipping entries that escape the target folder, and
 * builds a device id from a SHA-1 of several build values, using a random UUID when that fails.
 */
package com.elnelor.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class anUtils {
    
    public static int pendingCount;
    /**
     * resourcePath is joined directly with file names, for example resourcePath + fileName, so it
     * has to end with a path separator.
     */
    public static String resourcePath, deviceModel, osVersion, appName, sdkVersion, assetDir;
    protected static Resources resources;
    static String packageName;
    public static boolean chineseText = true;
    
    /**
     * Nothing in this class assigns these; the aspect checks and scaleTo480 rely on the caller
     * having set them.
     */
    public static int screenWidth, screenHeight;
    /**
     * widthDp and heightDp are derived by initScreenSize; inputWidth and inputHeight keep the
     * pixel values passed to it.
     */
    public static int widthDp, heightDp, inputWidth, inputHeight;

    /**
     * Pixels per dp, set by initScreenSize; pxToDp gives correct results only after that call.
     */
    public static float density; // 像素密度，

    /**
     * Example: on a display with density 3, 16 dp gives 48 px.
     */
    public static float dpToPx(float dp) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static float pxToDp(float px) {
        return px/density;
    }

    /**
     * Example: width 1080 at density 2.625 gives widthDp (int)(411.43) = 411.
     */
    public static void initScreenSize(int width, int height) {
        inputHeight = height;
        inputWidth = width;
        density = dpToPx(1.0f);
        widthDp = (int)(width / density );
        heightDp = (int)( height / density );
    }
    
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    
    public static String getSdkVersion() {
        return Build.VERSION.SDK;
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void setResources(Resources rs, String pkgName, String path) {
        resources = rs;
        packageName = pkgName;
        resourcePath = path;
    }

    public static boolean isTablet(Context context) {
        // True for the large and xlarge screen-size buckets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isShortScreen() {
        // Example: 1024x768 has ratio 1.33 and is short. 1920x1080 has ratio 1.78, which is tall
        // (above 1.75) but not very tall (above 2). 2400x1080 has ratio 2.22 and is very tall.
        return !((float) screenHeight / screenWidth > 1.4);
    }

    public static boolean isTallScreen() {
        return (float) screenHeight / screenWidth > (7f / 4f);
    }

    public static boolean isVeryTallScreen() {
        return (float) screenHeight / screenWidth > (2f / 1f);
    }
    
    public static int scaleTo480(int nLength) {
        // Multiplies before dividing to keep integer precision; example: 100 at screenWidth 1080
        // gives 225.
        return nLength * screenWidth / 480;
    }
    
    public static int getDrawableId(String fileName) {
        // Looks up parts[0] as the drawable name; getIdentifier returns 0 when no such resource
        // exists.
        String[] parts = StrCls.splitKeepingTrailing(fileName, ".");
        return resources.getIdentifier(parts[0], "drawable", packageName);
    }

    public static int getRawId(String fileName) {
        String[] parts = StrCls.splitKeepingTrailing(fileName, ".");
        return resources.getIdentifier(parts[0], "raw", packageName);
    }

    public static int getId(String name) {
        return resources.getIdentifier(name, "id", packageName);
    }

    static Bitmap loadDrawableBitmap(String fileName) {
        return BitmapFactory.decodeResource(resources, getDrawableId(fileName) );
    }

    /**
     * A file that exists but cannot be decoded is deleted and null is returned, so it will not be
     * decoded again.
     */
    public static Bitmap loadBitmapFile(String filePath) {
        Bitmap bmp;
        if( !FileCls.fileExists(filePath))
            return null;
        bmp = BitmapFactory.decodeFile(filePath);
        if( bmp == null ) FileCls.deleteFile(filePath);
        return bmp;
    }

    public static void saveBitmap(Bitmap bmp, String filePath ) {
        if( bmp == null ) return;
        try {
            FileOutputStream out = new FileOutputStream(filePath );
            // The extension is compared case-insensitively: "jpg" gives JPEG at quality 90,
            // anything else gives PNG, where the quality argument is ignored.
            if( StrCls.compareIgnoreCase(FileCls.getExtension(filePath), "jpg" ) == 0 )
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            else
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A file in directory takes precedence over a drawable with the same name.
     */
    public static Bitmap loadBitmapFromDir(String directory, String fileName) {
        Bitmap bitmap;
        if (FileCls.fileExists(directory+fileName)) {
            bitmap = BitmapFactory.decodeFile(directory+fileName);

        } else {
            bitmap = BitmapFactory.decodeResource(resources, getDrawableId(fileName) );
        }
        return bitmap;
    }
    public static Bitmap loadBitmap(String fileName) {
        return loadBitmapFromDir(resourcePath, fileName);
    }

    public static Bitmap resizeBitmap(Bitmap tempBitmap, float fWidth, float fHeight) {

        if ( tempBitmap == null || fWidth <= 0 || fHeight <= 0) {
            return null;
        }
        int width = tempBitmap.getWidth();
        int height = tempBitmap.getHeight();
        // The same instance is returned when the size already matches, not a copy.
        if (width == fWidth && height == fHeight) return tempBitmap;
        return Bitmap.createScaledBitmap(tempBitmap, (int)fWidth, (int)fHeight, true);
    }

    public static Bitmap resizeBitmap(int id, float fWidth, float fHeight) {
        Bitmap tempBitmap = BitmapFactory.decodeResource(resources, id);
        return resizeBitmap(tempBitmap, fWidth, fHeight);
    }

    public static Bitmap loadScaledBitmap(String fileName, float fWidth, float fHeight) {

        Bitmap tempBitmap = loadDrawableBitmap(fileName);
        // A non-positive width or height returns the drawable unscaled.
        if( fWidth <= 0 || fHeight <= 0) return tempBitmap;
        return resizeBitmap( tempBitmap, fWidth, fHeight );
    }

    /**
     * Doubles a power-of-two sample size while both halved dimensions stay above the request.
     * Example: a 4000x3000 image requested at 500x500 gives halves of 2000x1500, which leads to
     * size 2, then 4, and stops at 4 (500 is not above 500), so the image decodes at 1000x750.
     */
    private static int calcInSampleSize(BitmapFactory.Options options, int reqWidth,  int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if(height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    // 旋转图像
    public static Bitmap rotateBitmap( Bitmap bmp, int width, int height, int degree ){
        int srcHeight = bmp.getHeight(); //获得图片的宽高
        int srcWidth = bmp.getWidth();

        Matrix m = new Matrix();    //使用矩阵转换
        m.setTranslate(width/2, height/2);
        m.postRotate( degree );
        return Bitmap.createBitmap(bmp, 0, 0, srcWidth, srcHeight, m, true);
    }
    /**
     * The source is recycled whenever a new bitmap is returned, so callers must not use it
     * afterwards; filtering is off.
     */
    private static Bitmap scaleBitmapTo(Bitmap source, int width, int height) {
        if (source == null) return null;
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(source, width, height, false);
        if(source != resizedBitmap) {
            source.recycle();
        }
        return resizedBitmap;
    }

    public static Bitmap decodeSampledResource(int resId, int reqWidth,  int reqHeight) {
        // 先获取原始尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions. The second decodes at the computed sample
        // size. The result is then stretched to exactly reqWidth x reqHeight, so in the 4000x3000
        // example 1000x750 becomes 500x500 and the aspect ratio changes.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calcInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeResource(resources, resId, options);
        return scaleBitmapTo( b, reqWidth, reqHeight );
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight ) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calcInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeFile(path, options);
        return scaleBitmapTo( b, reqWidth, reqHeight );
    }

    /**
     * Every state except removed counts as available, including states such as unmounted.
     */
    public static boolean isExternalStorageAvailable() {
        return ( Environment.getExternalStorageState() != null &&
                !Environment.getExternalStorageState().equals( Environment.MEDIA_REMOVED ) );
    }


    /**
     * The buffer is sized from available() and filled in one read, then decoded as UTF-8; any
     * exception yields an empty string.
     */
    public static String readRawText(int resId) {
        String res = "";
        try{
            InputStream in = resources.openRawResource(resId);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            res = new String( buffer, "utf-8" );
            in.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public static String[] readRawLines(String filePath){
        // Splits on CRLF only, so a file with bare LF line endings comes back as a single line.
        return readRawText( getRawId(filePath) ).split("\r\n");
    }
    public static int readRawLines(String filePath, List<String> lines){
        return StrCls.splitInto(readRawText( getRawId(filePath) ), "\r\n", lines );
    }
    /**
     * The size comes from available(); 0 on any failure.
     */
    public static  int getRawSize(int resId) {
        int res = 0;
        try{
            InputStream in = resources.openRawResource(resId);
            res = in.available();
            in.close();
        }

        catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }
    public static  int getRawSize(String filePath ) {
        return getRawSize( getRawId( filePath ) );
    }

    /**
     * Copies the bytes unchanged; false on any exception, true otherwise.
     */
    public static boolean copyRawToFile( int resId, String filePath ) {

        try {
            InputStream res = resources.openRawResource(resId);
            int count = res.available();
            byte[]  buffer     = new byte[count];
            res.read(buffer);
            res.close();
            OutputStream out = new FileOutputStream(filePath);
            out.write(buffer, 0, count);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Copies as text through a UTF-8 string after resolving the name; false only when no raw
     * resource matches.
     */
    public static  boolean copyRawToFile( String filePath, String dstFilePath ) {
        int id = getRawId(filePath);
        if( id != 0 ) {
            FileCls.writeText(dstFilePath, readRawText(id));
        }
        else
            return false;

        return true;
    }
    /**
     * The destination is resourcePath + filePath, keeping the extension. With overwrite the file
     * is deleted and copied again; otherwise it is copied only when missing.
     */
    public static void copyRawIfNeeded( String filePath, boolean overwrite ) {
        FileCls.getExtension(filePath);
        int id = getRawId(filePath);
        if( id == 0 ) return;

        if( overwrite ) {
            FileCls.deleteFile(resourcePath + filePath );
            copyRawToFile( id, resourcePath + filePath );
        }
        else
            if (!FileCls.fileExists(resourcePath + filePath)) {
                copyRawToFile(id, resourcePath + filePath);
            }
    }
    public static void copyRawIfNeeded( String filePath ) {
        copyRawIfNeeded(filePath, false );
    }

    /**
     * Same pattern for drawables, but the image is re-encoded by saveBitmap, so the extension of
     * fileName picks JPEG or PNG.
     */
    public static void saveDrawableIfNeeded( String fileName, boolean overwrite ) {
        if( overwrite ) {
            FileCls.deleteFile(resourcePath + fileName);
            saveBitmap( loadDrawableBitmap(fileName), resourcePath + fileName);
        } else
            if( !FileCls.fileExists(resourcePath + fileName )){
                saveBitmap( loadDrawableBitmap(fileName), resourcePath + fileName);
            }
    }
    /**
     * 解压 zip 文件到目标目录
     * @throws IOException
     * @throws FileNotFoundException
     * @throws ZipException
     */
    public static void unzipFile(String sourceFile, String targetFolder ) throws IOException, FileNotFoundException, ZipException {
        InputStream input;
        BufferedOutputStream bos;
        ZipEntry zipEntryIn;

        ZipFile zipFile = new ZipFile(sourceFile);
        // The separator is appended so that a target such as "/data/out" does not also match a
        // sibling folder such as "/data/out2".
        String targetRoot = new File(targetFolder).getCanonicalPath() + File.separator;
        Enumeration<? extends ZipEntry> emu = zipFile.entries();
        while (emu.hasMoreElements()) {
            zipEntryIn = emu.nextElement();
            String path =zipEntryIn.getName();
            String extractedPath = targetFolder+"/"+path;
            // 跳过解压到目标目录之外的条目
            if (!(new File(extractedPath).getCanonicalPath() + File.separator).startsWith(targetRoot)) {
                continue;
            }
            if (zipEntryIn.isDirectory()) {
                //对于目录 创建对应的目录
                File f=new File(extractedPath);
                if(!f.exists()) {
                    f.mkdirs();
                }
            }
            else{
                // The parent folder is created here because a file entry can appear without a
                // matching directory entry before it.
                String fileDir = extractedPath.substring(0, extractedPath.lastIndexOf("/"));
                File fileDirF = new File(fileDir);
                if(!fileDirF.exists()){
                    fileDirF.mkdirs();
                }
                bos = new BufferedOutputStream(new FileOutputStream(targetFolder+"/"+path));
                input = zipFile.getInputStream(zipEntryIn);
                int c;
                // Copies in 1 KB chunks until read returns -1.
                byte[] readContent = new byte[1024];
                c = input.read(readContent);
                while (c != -1) {
                    bos.write(readContent, 0, c);
                    c = input.read(readContent);
                }
                bos.close();
            }
        }
        zipFile.close();
    }

    /**
     * Joins the non-empty values of Android ID, serial and the build-derived UUID with "|", hashes
     * them with SHA-1 and returns 40 upper-case hex characters. If nothing is collected or hashing
     * yields an empty result, a random 32-character UUID without dashes is returned, which differs
     * on every call.
     */
    public static String getDeviceId(Context context) {

        StringBuilder deviceId = new StringBuilder();

        // ANDROID_ID

        String android_id = getAndroidId( context );

        // 序列号（sn）

        String serial = getSerial();

        // 硬件厂商信息
        String hardWare = buildUuid().replace("-", "");
        if (android_id != null && android_id.length() > 0) {
            deviceId.append(android_id).append("|");
        }
        if (serial != null && serial.length() > 0) {
            deviceId.append(serial).append("|");
        }
        if (hardWare != null && hardWare.length() > 0) {
            deviceId.append(hardWare);
        }

        String ret = "";
        if (deviceId.length() > 0) {
            try {
                byte[] bytes = sha1(deviceId.toString());
                ret = bytesToHex(bytes);
                if (ret != null && ret.length() > 0) {

                    return ret;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 随机生成
        ret = UUID.randomUUID().toString().replace("-", "");

        return ret;
    }

    /**
     * 获取 Android ID
     */
    private static String getAndroidId(Context context) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    /**
     * 获取设备序列号
     */
    private static String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    /**
     * 获取硬件厂商信息
     */
    private static String buildUuid() {
        String hardWareInfo = "";
        try {
            // A fixed prefix followed by the last digit of the length of each of eight build
            // fields. Its hashCode becomes the high bits of the UUID and the serial's hashCode
            // becomes the low bits.
            hardWareInfo = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            hardWareInfo = new UUID(hardWareInfo.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hardWareInfo;
    }

    /**
     * sha1 编码
     */
    private static byte[] sha1(String messege) {
        try {
            // On any exception an empty array is returned; bytesToHex turns it into "", so
            // getDeviceId falls back to a random UUID.
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.update(messege.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
        }

        return "".getBytes();
    }

    /**
     * 字节数组转换成 16 进制字符串
     */
    private static String bytesToHex(byte[] bytes) {
        // Makes each byte non-negative and pads it to two digits. Example: byte -1 becomes 255,
        // giving "ff" and then "FF"; byte 10 gives "0a" and then "0A".
        StringBuilder md5str = new StringBuilder();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase(java.util.Locale.CHINA);
    }

    public static int RESULT_CODE_0 = 10000;
    public static int RESULT_CODE_1 = 10001;
    public static int RESULT_CODE_2 = 10002;
    public static int RESULT_CODE_3 = 10003;
    public static int RESULT_CODE_4 = 10004;
    public static int RESULT_CODE_5 = 10005;
    /**
     * The MSG_ names alias the first five codes; RESULT_CODE_5 has no alias.
     */
    public static int MSG_FINISH = RESULT_CODE_0, MSG_OPEN_URL = RESULT_CODE_1, MSG_COPY_TEXT = RESULT_CODE_2,
            MSG_IGNORE = RESULT_CODE_3, MSG_SHOW_ALERT = RESULT_CODE_4;

    /**
     * The drawable name is resolved the same way as in getDrawableId.
     */
    public static void setBackgroundDrawable(View view, String resourceName) {
        view.setBackgroundResource(getDrawableId(resourceName));
    }
 }
