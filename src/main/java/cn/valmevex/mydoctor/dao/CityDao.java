/*
 * Stores and reloads the city list in the local database behind SwordfishHelper client 1,
 * converting between the boolean hot flag and the integer isHot column. saveCities replaces the
 * table's contents, and loadCities rebuilds hot from isHot. The static DbManager is created lazily
 * by ensureManager.
 */
package cn.valmevex.mydoctor.dao;

import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import com.chinaway.framework.swordfish.DbManager;
import com.chinaway.framework.swordfish.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class CityDao {

    private static DbManager manager;

    public static void saveCities(List<YGCity> cities, RecordCallback callback) {
        ensureManager();
        try {
            List<YGCity> queryRet = manager
                    .findAll(YGCity.class);
            // The table is cleared even when cities is null, and onSuccess is still reported
            // afterwards, so a null list leaves an empty table.
            if (queryRet != null && queryRet.size() != 0) {
                manager.deleteAll(YGCity.class);
            }
            if (cities != null) {
                int i=0;
                // Null entries are removed from the caller's own list in place. The continue skips
                // i++ because a removal shifts the next city into slot i.
                while(i<cities.size()) {
                    YGCity city = cities.get(i);
                    if (city != null) {
                        // true is stored as 1 and false as 0. loadCities maps 1 back to true and
                        // any other value to false.
                        city.isHot = city.hot ? 1 : 0;
                    }else{
                        cities.remove(i);
                        continue;
                    }
                    i++;
                }
                manager.saveAll(cities);
            }

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (DbException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        }

    }

    /**
     * Unlike saveCities, this method lets database errors reach the caller as a DbException.
     */
    public static List<YGCity> loadCities()
            throws DbException {
        ensureManager();
        List<YGCity> queryRet = manager
                .findAll(YGCity.class);
        if (queryRet == null) {
            queryRet = new ArrayList<YGCity>();
        }
        for (int i = 0; i < queryRet.size(); i++) {
            YGCity city = queryRet.get(i);
            if (city != null) {
                city.hot = city.isHot == 1 ? true : false;
            }
        }
        return queryRet;
    }

    public static void ensureManager() {
        if (manager == null) {
            manager = SwordfishHelper.getClient((short) 1);
        }
    }
}
