/*
 * Two list helpers: excludeItems returns a filtered copy of a string list, and
 * removeDuplicateProfessionals deduplicates YGProfessional entries in place by id.
 */
package cn.valmevex.mydoctor.utils;

import cn.valmevex.mydoctor.model.YGProfessional;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

	/**
	 * 
	 * 从列表中排除指定数据
	 * 
	 * @param list
	 *            被排除的列表
	 * @param list2
	 *            过滤数据的列表
	 * 
	 * @return 已经过滤了的列表
	 */
	public static List<String> excludeItems(List<String> list, List<String> list2) {
		// A null list comes back as null and a null filter returns the same list object, so only
		// the both-non-null case yields a new list.
		if (list == null) {
			list = null;
		} else if (list2 == null) {
			// 需要过滤的列表为null时，原列表保持不变
		} else {
			// 如果都不为空，才开始后续的过滤
			List<String> newList = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				String o = list.get(i);
				// Matching uses List.contains, that is equals. For example, ["a","b","a","c"]
				// minus ["a"] gives ["b","c"], and duplicates that are not excluded stay.
				if (list2.contains(o) == false) {
					newList.add(o);
				}
			}
			list = newList;
		}
		return list;
	}

	/**
	 * 
	 * 移除重复的医生数据
	 * 
	 * @param list
	 *            医生数据列表
	 */
	public static void removeDuplicateProfessionals(List<YGProfessional> list) {
		// Keeps the first entry for each id in original order, so ids 1,2,1,3 become 1,2,3. The
		// nested scan is quadratic, and a null id throws at equals.
		List<YGProfessional> tempList = new ArrayList<YGProfessional>();
		for (int i = 0; i < list.size(); i++) {
			YGProfessional professional = list.get(i);
			String professionalId = professional.id;
			boolean isAdd = true;
			for (int j = 0; j < tempList.size(); j++) {
				String tempListId = tempList.get(j).id;
				if (professionalId.equals(tempListId)) {
					isAdd = false;
					break;
				}
			}
			if (isAdd) {
				tempList.add(professional);
			}
		}
		// The caller's list is emptied and refilled, so it must be modifiable.
		list.clear();
		list.addAll(tempList);
	}

}
