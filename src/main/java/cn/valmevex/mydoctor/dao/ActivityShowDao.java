/*
 * Finds a stored activity-show row whose public fields, apart from id and needShow, all equal
 * those of a given object, and saves such objects. findMatchingActivityShow builds its filter
 * through buildQueryCondition, queries with client 1 and returns the first match or the input
 * itself. saveActivityShow fills the shared static client on first use before saving.
 */
package cn.valmevex.mydoctor.dao;

import cn.valmevex.mydoctor.model.YGActivityShow;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import com.chinaway.framework.swordfish.DbClient;
import com.chinaway.framework.swordfish.db.query.Query;
import com.chinaway.framework.swordfish.db.query.WhereClause;
import com.chinaway.framework.swordfish.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ActivityShowDao {
	// 操作数据库的对象
	public static DbClient db = null;

	/**
	 * 根据活动信息找到符合条件的数据库数据，找不到时返回传入的对象
	 */
	public static YGActivityShow findMatchingActivityShow(YGActivityShow activityShow) {
		// A null input returns null before any query is built.
		if(activityShow==null){
			return null;
		}else{
			List<YGActivityShow> result = new ArrayList<YGActivityShow>();
			// 查询条件
			WhereClause filter = buildQueryCondition(activityShow);
			Query obq = null;
			// A filter whose text is a single space counts as empty, and then every row is
			// selected.
			if (filter != null && !" ".equals(filter.toString())) {
				obq = Query.from(YGActivityShow.class).where(filter).offset(0);
			} else {
				obq = Query.from(YGActivityShow.class).offset(0);
			}
			try {
				// 数据库对象
				DbClient db = SwordfishHelper.getClient((short) 1);
				result = db.select(obq);
			} catch (DbException e) {
				e.printStackTrace();
			}

			// If the select fails or matches nothing, the caller's own object comes back, so a
			// non-null input never yields null.
			if (result != null && result.size() > 0) {
				return result.get(0);
			} else {
				return activityShow;
			}
		}
	}
	
	/**
	 * 过滤条件
	 */
	public static WhereClause buildQueryCondition(YGActivityShow activityShow) {
		// 查询条件
		WhereClause filter = WhereClause.create();

		// getFields returns public fields only, inherited ones included; each one that is not
		// skipped becomes an equality condition joined with and.
		Field[] declaredFields = activityShow.getClass().getFields();
		try {
			for (Field field : declaredFields) {
				String fieldName = field.getName();

				// id 和 needShow 不加入条件
				if (fieldName.equals("id") || fieldName.equals("needShow")) {
					continue;
				}
				String value = (String) field.get(activityShow);
				filter.and(fieldName, "=", value);
				
			}
		} catch (Exception e) {
			// An exception here keeps only the conditions added before it.
			e.printStackTrace();
		}
		return filter;
	}

	/**
	 * 保存数据到数据库里面
	 */
	public static void saveActivityShow(YGActivityShow activityShow) {

		if (activityShow != null) {

			// The client is created once and reused by later saves.
			if (db == null) {
				db = SwordfishHelper.getClient((short) 1);
			}

			try {
				// 保存活动的新信息
				db.save(activityShow);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
