package cn.valmevex.mydoctor.utils.tools;

import java.util.ArrayList;

/**
 * Static lists shared by every caller in the process, so they live as long as the process does.
 */
public class ItemStore {

    public static ArrayList<ImageItem> selectedItems = new ArrayList<ImageItem>();

    public static ArrayList<ImageItem> pendingItems = new ArrayList<ImageItem>();
    public static int count = 0;

}
