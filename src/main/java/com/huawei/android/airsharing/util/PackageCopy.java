/*
 * Copies files bundled in the app assets to a directory on disk. copyAssetData streams one asset
 * to targetDir/fileName. copyAssetsDir creates targetDir/assetsDir, lists its entries, probes each
 * one by opening it, copies openable entries with copyAssetData and recurses into the rest. The
 * asset path is kept under the target, so asset a/b.txt copied to /t lands at /t/a/b.txt. Both
 * return false on null arguments or at the first failure.
 */
package com.huawei.android.airsharing.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PackageCopy {

    private static final int READ_CACHE_BUFFER = 10240;

    private PackageCopy() {

    }

    /**
     *从assets目录中复制某文件内容到指定目录之下
     * @param context Context 应用上下文对象
     * @param fileName String 文件名称
     * @param targetDir String 目标目录
     * @return true 拷贝成功;false 拷贝失败
     */
    public static boolean copyAssetData(Context context, String fileName, String targetDir) {
        if ((context == null) || (fileName == null) || (targetDir == null)) {
            return false;
        }

        boolean result = true;

        InputStream inputStream = null;

        FileOutputStream outputStream = null;

        try {
            inputStream = context.getAssets().open(fileName);

            // FileOutputStream creates no parent folders and replaces an existing file, so a
            // fileName with subfolders needs those folders made first, as copyAssetsDir does.
            outputStream = new FileOutputStream(targetDir + File.separator + fileName);

            byte[] buffer = new byte[READ_CACHE_BUFFER];

            int len = 0;

            // read returns -1 at end of stream, and each pass writes only the bytes read.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.close();

            inputStream.close();
        } catch (IOException e) {
            // Any open, read or write failure returns false, and bytes already written stay in the
            // target file.
            result = false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 拷贝装载于assets目录中的某个目录
     * @param context Context 应用上下文对象
     * @param assetsDir String assets目录下的目录名称
     * @param targetDir String 目标目录路径
     * @return true 拷贝成功;false 拷贝失败
     */
    public static boolean copyAssetsDir(Context context, String assetsDir, String targetDir) {
        if ((context == null) || (assetsDir == null) || (targetDir == null)) {
            return false;
        }

        boolean result = true;

        try {
            File dirFile = new File(targetDir + File.separator + assetsDir);

            // An existing directory is reused; if mkdirs fails, the copy ends with false.
            if (!dirFile.exists() && !dirFile.isDirectory()) {
                boolean mdres = dirFile.mkdirs();

                if (!mdres) {
                    result = false;
                    return result;
                }
            }

            // An empty folder lists no entries, so only the directory is made and true is
            // returned.
            String[] fileNames = context.getAssets().list(assetsDir);

            for (String name : fileNames) {
                String temp = assetsDir + File.separator + name;

                try {
                    // Probe only: folders cannot be opened as streams, so the IOException sends
                    // the entry to the recursive branch.
                    context.getAssets().open(temp).close();

                    boolean copyres = copyAssetData(context, temp, targetDir);

                    if (!copyres) {
                        result = false;
                        return result;
                    }
                } catch (IOException e) {
                    boolean cpRes = copyAssetsDir(context, temp, targetDir);

                    if (!cpRes) {
                        result = false;
                        return result;
                    }
                }
            }
        } catch (IOException e) {
            // A listing failure copies nothing and returns false.
            e.printStackTrace();
            result = false;
        }

        return result;
    }

}
