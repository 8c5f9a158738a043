/*
 * Caches body-part records in the local database behind SwordfishHelper client 1 and reads them
 * back in display order. saveBodyParts replaces the whole table and reports the outcome through
 * RecordCallback. loadBodyParts drops entries with no name and sorts the rest by rank. Both
 * methods first call ensureManager, which creates the shared static DbManager on first use.
 */
package cn.valmevex.mydoctor.dao;

import cn.valmevex.mydoctor.model.YGBodyPart;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import com.chinaway.framework.swordfish.DbManager;
import com.chinaway.framework.swordfish.exception.DbException;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BodyPartDao {

	private static DbManager manager;

    /**
     * 按 rank 升序，null 排在最后
     */
    private static class BodyPartRankComparator implements Comparator<YGBodyPart> {
        @Override
        public int compare(YGBodyPart lhs, YGBodyPart rhs) {
            // A null lhs sorts after everything, which puts nulls at the end. Otherwise the rank
            // difference decides: ranks 3 and 1 give 2, so the rank-1 part comes first.
            if (lhs == null) {
                return 1;
            } else if(rhs == null){
                return -1;
            } else {
                int leftRank = lhs.rank;
                int rightRank = rhs.rank;
                return leftRank - rightRank;
            }
        }
    }

	public static void saveBodyParts(List<YGBodyPart> parts, RecordCallback callback) {
		ensureManager();
		try {
			List<YGBodyPart> queryRet = manager
					.findAll(YGBodyPart.class);
			// Existing rows are deleted before the new list is checked, so a null or empty list
			// still empties the table and then reports failure.
			if (queryRet != null && queryRet.size() != 0) {
				manager.deleteAll(YGBodyPart.class);
			}
			if (parts != null && parts.size() > 0) {
				manager.saveAll(parts);
				if (callback != null) {
					callback.onSuccess();
				}
			} else {
				if (callback != null) {
					callback.onFailure();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure();
			}
		}

	}
    /**
     * 加载身体部位
     */
	public static List<YGBodyPart> loadBodyParts() {
		ensureManager();
		List<YGBodyPart> queryRet = new ArrayList<YGBodyPart>();
		try {
			// If findAll throws, queryRet keeps the empty list created above, and the method
			// returns an empty list rather than failing.
			queryRet = manager.findAll(YGBodyPart.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
        if (queryRet == null) {
            queryRet = new ArrayList<YGBodyPart>();
        }else{
            int i = 0;
            // The index advances only when nothing is removed, because a removal shifts the next
            // element into slot i. For example, with names "", "" and "head", two removals happen
            // at i=0 before "head" is kept.
            while (i < queryRet.size()) {
                if (StringUtils2.isNullOrEmpty(queryRet.get(i).name)){
                    queryRet.remove(i);
                }else{
                    i++;
                }
            }
        }
        Collections.sort(queryRet, new BodyPartRankComparator());
        return queryRet;
	}

	public static void ensureManager() {
		if (manager == null) {
			manager = SwordfishHelper.getClient((short) 1);
		}
	}
}
