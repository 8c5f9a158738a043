package cn.valmevex.mydoctor.base.utils;

import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import com.chinaway.framework.swordfish.DbUtils;

/**
 * The local store of the other version's screens: the app's store of the given type (1 is the
 * user's).
 */
public class DbHelper {

    public static DbUtils getDbUtils(short type) {
        return SwordfishHelper.getClient(type);
    }
}
