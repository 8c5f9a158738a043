/*
 * Checks whether this app's package holds a permission, through a lazily made singleton whose
 * context and package manager live in static fields shared by every caller.
 */
package com.hyphenate.easeui.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    static Context mContext;
    static  PermissionUtils permissionUtils;

    private  static  PackageManager packageManager;//包管理器对象

    public static final String PERMISSION_RECORD_AUDIO=Manifest.permission.RECORD_AUDIO;//录音权
    public static final String PERMISSION_CAMERA="android.permission.CAMERA";//相机权限


    private PermissionUtils() {

    }


    public static PermissionUtils getInstance(Context context){
        if(permissionUtils==null){
            permissionUtils=new PermissionUtils();
        }
        // Overwritten on every call, even when the instance already exists, so checks use the
        // latest caller's context.
        mContext=context;
        return permissionUtils;
    }

    /**
     *
     * @return 是否拥有该权限
     */
    public boolean checkPermissionExit(String permission){
        checkManager();
        // Needs getInstance with a non-null context first, or packageManager is still null here.
        return packageManager.checkPermission(permission,mContext!=null?mContext.getPackageName():"")== PackageManager.PERMISSION_GRANTED;
    }

    private void checkManager(){
        // Fetched once from the first non-null context, then reused by later checks.
        if(packageManager==null&&mContext!=null){
            packageManager=mContext.getPackageManager();
        }
    }
}
