/*
 * Static helpers for files, device information and numbers. The cache readers share readAll, which
 * decodes UTF-8 text. The file writers create missing parent directories first. Every reader or
 * writer turns an exception into null or false instead of throwing.
 */
package com.evtanix.stocknews.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.evtanix.android.pushservice.PushManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 通用工具
 */
public class CommonUtil {

    /** 行情客户端的包名 */
    private static final String HEXIN_PACKAGE_NAME = "com.evtanix.plat.android";

    /** 设备唯一标识：与推送绑定的设备uid相同 */
    public static String getDefaultUid(Context context) {
        return PushManager.getDefaultUid(context, "83");
    }

    /** 外部存储上的文件，无外部存储时为null */
    public static File getFileFromSD(String absolutePath) {
        // Only the storage state is checked; the returned File may not exist yet.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new File(absolutePath);
    }

    /** 由图片地址得到可作文件名的名字 */
    public static String createBitmapName(String url) {
        if (url == null) {
            return "";
        }
        // The same url always maps to the same 32-character MD5 name, so a cached image is found
        // again by its url.
        return MD5Util.MD5(url) + ".png";
    }

    public static boolean saveImageToCache(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; the result is compress's
            // own success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /** 写入缓存文件，目录不存在时创建 */
    public static boolean writeStringCache(File file, String data) {
        if (data == null) {
            return false;
        }
        // An existing file is overwritten, not appended to.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 读取缓存文件，不存在时为null */
    public static String readStringCache(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readStringFromAssets(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            return readAll(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Bytes are gathered first and decoded once at the end, so a multibyte UTF-8 character split
     * across two 4096-byte reads still decodes correctly.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 删除文件或目录下的全部内容 */
    public static void delFiles(File file) {
        // listFiles is null for a plain file or a missing path, so nothing is deleted then. For a
        // directory, children are emptied depth-first and the directory itself stays.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFiles(child);
                child.delete();
            }
        }
    }

    /** 文件或目录的大小，如 "1.5KB" */
    public static String getAutoFileOrFilesSize(String path) {
        // Binary units with one decimal: 1023 gives 1023B, 1536 gives 1.5KB and 3145728 gives
        // 3.0MB. A missing path counts as 0B.
        long size = sizeOf(new File(path));
        DecimalFormat df = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        }
        return df.format(size / 1048576.0) + "MB";
    }

    /**
     * Recurses into directories and sums file lengths; a plain file, or anything listFiles cannot
     * list, counts as its own length.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Null only if this app's own package is not found; the getters below then fall back to 0 and
     * the empty string.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * An app counts as installed when the package manager knows the name; NameNotFoundException is
     * the not-installed case.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isHexinAppInstalled(Context context) {
        return isAppInstalled(context, HEXIN_PACKAGE_NAME);
    }

    /** 四舍五入保留 scale 位小数 */
    public static double roundPoints(double value, int scale) {
        // BigDecimal(double) takes the double's exact binary value, so 1.25 gives 1.3 at scale 1,
        // while 2.675, stored slightly below that, gives 2.67 at scale 2.
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
