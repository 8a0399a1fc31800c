/*
 * Extracts the app's expansion archive from shared external storage into the private files
 * directory and reports progress to JavaScript. unZipObb builds the archive path with
 * getObbFilePath and passes it to unZip with obbRes under getFilesDir as target. unZip keeps each
 * entry inside the target and posts window.onUnZiping after every file and window.onUnZipFinish at
 * the end to the GL thread through app. Progress is shared through the static totalSize, nowSize
 * and rate fields.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class FileUtils {
    public static String TAG = "JS-FileUtils"; 
    /**
     * Must be assigned before unZip runs, since both JS callbacks are posted through it.
     */
    public static AppActivity app;
    public static long totalSize = 0;
    public static long nowSize = 0;
    /**
     * Progress text "<nowSize>_<totalSize>", such as "4096_20480"; it stays empty until the first
     * file entry finishes.
     */
    public static String rate = "";

    /**
     * 获取obb文件路径
     * /Android/obb/包名/main.version.包名.obb
     * @param context
     * @return obbfilepath
     */
    public static String getObbFilePath(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Example: package p with versionCode 12 gives <external
            // storage>/Android/obb/p/main.12.p.obb; null comes back only when the package lookup
            // throws.
            int versionCode = packageInfo.versionCode;
            String expPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/obb/" + context.getPackageName() + File.separator + "main."
                    + versionCode + "." + context.getPackageName() + ".obb";
            return expPath;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * uncompress zip file
     *
     * @param context
     */
    public static void unZipObb(Context context) {
        String obbFilePath = getObbFilePath(context);
        if (obbFilePath == null){
            return ;
        }

        File obbFile = new File(obbFilePath);
        // A missing archive is only logged, so nothing is extracted and no JS callback fires.
        if (!obbFile.exists()) {
            Log.i("DEMO-obb", "obb文件不存在，开始下载obb文件");
        }else {
            // Both branches below extract, so an existing obbRes is written over file by file;
            // IOExceptions are swallowed, and the caller sees failure only as a missing
            // onUnZipFinish.
            File fileDir = new File(context.getFilesDir().getAbsolutePath() + "/obbRes");
            Log.i("DEMO-obb", "解压地址:" + fileDir);
            if (!fileDir.exists()) {
                Log.i("DEMO-obb", "目录未创建 没有解压过");
                fileDir.mkdirs();
                try {
                    unZip(obbFile, fileDir.getAbsolutePath());
                } catch (IOException e) {
                    // extraction errors are ignored
                }
            }else {
                Log.i("DEMO-obb", "不知有没有解压过,重新解压");
                try {
                    unZip(obbFile, fileDir.getAbsolutePath());
                } catch (IOException e) {
                    // extraction errors are ignored
                }
            }
        }
    }

    public static String getRate() {
        return rate;
    }

    /**
     * 解压缩功能.
     * 将zipFile文件解压到descDir目录下.
     *
     * @throws IOException
     */
    public static void unZip(File zipFile, String descDir) throws IOException {
        // The archive's full length is compared with summed compressed entry sizes, which exclude
        // zip headers, so the ratio stays below 1.
        totalSize = zipFile.length();
        createDirectoryIfNeeded(descDir);
        // entries must stay inside the target directory
        String destCanonicalPath = new File(descDir).getCanonicalPath() + File.separator;
        //解压缩文件
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry = null;
        String szName = "";

        long size = 0;
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                //get the folder name of the widget
                szName = szName.substring(0, szName.length() - 1);
                // A directory entry loses its trailing slash before joining, so a/b/ becomes
                // descDir/a/b.
                File folder = new File(descDir + File.separator + szName);
                String canonicalPath = folder.getCanonicalPath();
                // An entry like ../x resolves outside the target, fails this prefix test and is
                // skipped; the separator appended to destCanonicalPath stops a sibling such as
                // obbRes2 from passing.
                if (!canonicalPath.startsWith(destCanonicalPath)) {
                    continue;
                }
                folder.mkdirs();
            } else {
                File file = new File(descDir + File.separator + szName);
                String canonicalPath = file.getCanonicalPath();
                if (!canonicalPath.startsWith(destCanonicalPath)) {
                    continue;
                }
                // Parents are created here because an archive may list a file without, or before,
                // its directory entry.
                createDirectoryIfNeeded(file.getParent());
                file.createNewFile();
                //get the output stream of the file
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                //read (len) bytes into buffer
                while ((len = inZip.read(buffer)) != -1) {
                    //write (len) byte from buffer at the position 0
                    out.write(buffer, 0, len);
                    out.flush();
                }
                size += zipEntry.getCompressedSize();
                nowSize = size;
                rate = nowSize + "_" + totalSize;

                // The Runnable reads the static fields when it runs, so it may report a later
                // count than the one just computed.
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.onUnZiping('" + nowSize + "', '" + totalSize + "');");
                    }
                });
                out.close();
            }
        }
        // Reached only when the loop ends normally; an exception in any entry skips it.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.onUnZipFinish()");
            }
        });
        inZip.close();
    }
    
    /**
     * @param directory in which to create if not already existing.
     */
    public static String createDirectoryIfNeeded(String directory) {
        File direct = new File(directory);
        
        // The result of mkdirs is ignored and the path is returned unchanged.
        if (!direct.exists() || !direct.isDirectory()) {
            direct.mkdirs();
        }
        
        return directory;
    }
}
