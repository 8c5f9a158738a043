/*
 * Saves, loads and clears SearchHistoryWord entries through a client from SwordfishHelper. Each
 * method fetches the client again into the static dao field. Saving and clearing query
 * SearchHistoryWord and, only when that gives a non-empty list, make the class-wide call on the
 * client; saving then passes the new list. Loading builds a query that names the searchDate field.
 */
package cn.valmevex.mydoctor.dao;

import cn.valmevex.mydoctor.model.search.SearchHistoryWord;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索记录管理器
 */

public class SearchHistoryManager {

    /**
     * Overwritten at the start of every method, so no call relies on an earlier one.
     */
    private static com.chinaway.framework.swordfish.a_2 dao;


    /**
     * 保存搜索记录
     */
public static void saveSearchHistory(List<SearchHistoryWord> searchHistoryWords) {
        dao = SwordfishHelper.getClient((short) 1);

    try {
        // The class is queried twice, once for the null check and once for the size; the
        // class-wide call is skipped when nothing is returned.
        if (dao.人之初(SearchHistoryWord.class)!=null && dao.人之初(SearchHistoryWord.class).size()!=0){
            dao.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(SearchHistoryWord.class);
        }
        // Runs even when the list is null or empty, and also when the check above skipped the
        // class-wide call.
        dao.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(searchHistoryWords);
    } catch (com.chinaway.framework.swordfish.b.b_2 ex) {
        ex.printStackTrace();
    }
}

    /**
     * 加载搜索记录
     */
    public static List<SearchHistoryWord> loadSearchHistory() {
        dao = SwordfishHelper.getClient((short) 1);
        List<SearchHistoryWord> searchHistoryWords = new ArrayList<SearchHistoryWord>();

        com.chinaway.framework.swordfish.a.c.e eSearchHistoryWord = com.chinaway.framework.swordfish.a.c.e.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(SearchHistoryWord.class).人之初(0).U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$("searchDate");
        try {
            // If the client throws, the empty list made above is returned.
            searchHistoryWords = dao.人之初(eSearchHistoryWord);
        } catch (com.chinaway.framework.swordfish.b.b_2 ex) {
            ex.printStackTrace();
        }
        return searchHistoryWords;
    }

    /**
     * 清除搜索记录
     */
    public static void clearSearchHistory() {
        dao = SwordfishHelper.getClient((short) 1);

        try {
            // Same check as in saveSearchHistory, with no new list saved afterwards.
            if (dao.人之初(SearchHistoryWord.class)!=null && dao.人之初(SearchHistoryWord.class).size()!=0){
                dao.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(SearchHistoryWord.class);
            }
        } catch (com.chinaway.framework.swordfish.b.b_2 ex) {
            ex.printStackTrace();
        }

    }
}
