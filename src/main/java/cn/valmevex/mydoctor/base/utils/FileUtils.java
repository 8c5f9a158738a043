package cn.valmevex.mydoctor.base.utils;

import cn.valmevex.mydoctor.application.ValmevexApplication;

import java.io.File;

/**
 * Folder, ending in a separator, under which the other version's screens keep downloaded images
 * by their server path.
 */
public class FileUtils {

    public static String path = new File(ValmevexApplication.appContext.getFilesDir(), "images")
            .getPath() + File.separator;
}
