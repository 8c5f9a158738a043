/*
 * Manages a temporary folder under external storage, deletes file trees, and opens a file through
 * a chooser of viewer apps. A tree can be deleted completely or with listed absolute paths kept.
 * deleteFilesExcept picks between the two recursive deletion methods and forces a full delete when
 * no paths are given.
 */
package cn.valmevex.mydoctor.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class FileUtils {

    /**
     * Computed once at class load and ends with a slash; folder and file names passed below are
     * appended to it directly.
     */
    public static String tempDirPath = Environment.getExternalStorageDirectory() + "/valmevex/.tmp/";

    public static File getTempDir(String folder) {
        File file = new File(tempDirPath + folder);
        //如果不存在，创建目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static boolean tempFileExists(String fileName) {
        File file = new File(tempDirPath + fileName);
        file.isFile();
        return file.exists();
    }

    /**
     * 删除某路径下文件
     *
     * @param f                 目录结构
     * @param deleteRecursively 是否删除全部文件
     * @param paths             若不删除全部文件，则不删除该列表中的文件路径
     */
    public static void deleteFilesExcept(File f, boolean deleteRecursively, List<String> paths) {
        // A null or empty list means nothing is kept, so the whole tree is deleted whatever the
        // flag says.
        if (paths == null || paths.size() == 0) {
            deleteRecursively = true;
        }
        if (deleteRecursively) {
            deleteRecursively(f);
        } else {
            deleteFilesExcluding(f, paths);
        }
    }

    /**
     * 删除文件，但不删除指定列表中的文件
     *
     * @param f
     * @param paths
     */
    public static void deleteFilesExcluding(File f, List<String> paths) {
        // Directories are left in place here even once emptied, and a file is kept only when its
        // absolute path matches a list entry exactly.
        if (f.exists()) {
            if (f.isFile()) {
                if (!paths.contains(f.getAbsolutePath())) {
                    f.delete();
                }
            } else {
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFilesExcluding(files[i], paths);
                }
            }
        }
    }

    /**
     * 全部删除
     *
     * @param f
     */
    public static void deleteRecursively(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else {
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
                // The children are deleted first because File.delete does not remove a directory
                // that still has entries.
                f.delete();
            }
        }
    }

    /**
     * 打开文件
     */
    public static void openFile(Context context, String filePath) {
        File file = new File(filePath);
        // If the file does not exist, nothing happens.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "*/*");
            try {
                // Both the view intent and the chooser carry FLAG_ACTIVITY_NEW_TASK, so a context
                // that is not an activity can start them.
                context.startActivity(Intent.createChooser(intent, "选择浏览工具").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    }
}
