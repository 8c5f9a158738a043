/*
 * Stores and reads insurance companies, their plans and insurance items through one shared
 * database client. Each bulk save first clears the whole table for its type and then writes the
 * new list, so it replaces rather than merges. saveCompanies also gathers every company's plans
 * into one list for savePlans. Reads run full-table queries, and queryCompaniesWithPlans attaches
 * plans to companies in memory by companyId. Database errors are printed and, where a callback is
 * given, reported through it.
 */
package cn.valmevex.mydoctor.dao;

import cn.valmevex.mydoctor.model.YGInsuranceCompany;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import com.chinaway.framework.swordfish.DbClient;
import com.chinaway.framework.swordfish.db.query.Query;
import com.chinaway.framework.swordfish.db.query.WhereClause;
import com.chinaway.framework.swordfish.exception.DbException;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class InsuranceDao {

	/**
	 * Set by initDb; each method that uses it calls initDb first, so callers need no setup order.
	 */
	private static DbClient db;

	public static void initDb() {
		if (db == null) {
			db = SwordfishHelper.getClient((short) 1);
		}
	}

	public static void saveCompanies(List<YGInsuranceCompany> companies,
			RecordCallback callback) {
		initDb();
		try {
			// 先清空旧数据再保存
			if (db.findAll(YGInsuranceCompany.class) != null
					&& db.findAll(YGInsuranceCompany.class).size() != 0) {
				// Old companies are removed even when the new list is null; the table is then left
				// empty and onFailure is reported.
				db.deleteAll(YGInsuranceCompany.class);
			}
			if (companies != null) {
				db.saveAll(companies);
				// Plans of all companies are pooled and saved together; a company whose plans list
				// is null adds none.
				List<YGInsurancePlan> plans = new ArrayList<YGInsurancePlan>();
				YGInsuranceCompany item;
				for (int i = 0; i < companies.size(); i++) {
					item = companies.get(i);
					if (item.plans != null) plans.addAll(item.plans);
				}
				// A DbException here is caught below after the companies are already saved, and is
				// reported as a failure.
				savePlans(plans);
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
	 * Unlike the other save methods, this one passes DbException to its caller.
	 */
	public static void savePlans(List<YGInsurancePlan> plans)
			throws DbException {
		initDb();
		if (db.findAll(YGInsurancePlan.class) != null
				&& db.findAll(YGInsurancePlan.class).size() != 0) {
			db.deleteAll(YGInsurancePlan.class);
		}
		if (plans != null) {
			db.saveAll(plans);
		}
	}

	public static void saveItems(List<YGInsuranceItem> items,
			RecordCallback callback) {
		initDb();
		try {
			if (db.findAll(YGInsuranceItem.class) != null
					&& db.findAll(YGInsuranceItem.class).size() != 0) {
				db.deleteAll(YGInsuranceItem.class);
			}
			if (items != null) {
				db.saveAll(items);
			}
			// onSuccess is also reported for a null list, after the old items were cleared.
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

	public static List<YGInsuranceCompany> queryAllCompanies() {
		initDb();
		List<YGInsuranceCompany> companies = new ArrayList<YGInsuranceCompany>();
		Query query = Query.from(
				YGInsuranceCompany.class).offset(0);
		try {
			// On DbException the empty list created above is returned.
			companies = db.select(query);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return companies;
	}

	public static List<YGInsurancePlan> queryAllPlans() {
		initDb();
		List<YGInsurancePlan> plans = new ArrayList<YGInsurancePlan>();
		Query query = Query.from(
				YGInsurancePlan.class).offset(0);
		try {
			plans = db.select(query);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return plans;
	}

	public static List<YGInsurancePlan> queryPlansByCompanyId(String companyId) {
		initDb();
		List<YGInsurancePlan> plans = new ArrayList<YGInsurancePlan>();
		WhereClause filter = companyIdFilter(companyId);
		Query query = null;
		// companyIdFilter always adds one condition, so the else branch is taken only if the
		// filter text is a single space.
		if (filter != null && !" ".equals(filter.toString())) {
			query = Query
					.from(YGInsurancePlan.class)
					.where(filter).offset(0);
		} else {
			query = Query.from(
					YGInsurancePlan.class).offset(0);
		}
		try {
			plans = db.select(query);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return plans;
	}

	public static List<YGInsuranceCompany> queryCompaniesWithPlans() {
		List<YGInsuranceCompany> companies = queryAllCompanies();
		List<YGInsurancePlan> plans = queryAllPlans();
		// Each company collects every plan whose companyId equals its id; with 3 companies and 10
		// plans this makes 30 comparisons. Plans already in a company's list are kept and matches
		// are appended.
		for (YGInsuranceCompany item : companies) {
			if (item.plans == null) {
				item.plans = new ArrayList<YGInsurancePlan>();
			}
			for (YGInsurancePlan plan : plans) {
				if (plan.companyId.equals(item.id)) {
					item.plans.add(plan);
				}
			}
		}
		return companies;
	}

	private static WhereClause companyIdFilter(String companyId) {
		WhereClause filter = WhereClause.create();
		// As the only condition, or acts as a plain equality test.
		filter.or("companyId", "=", companyId);
		return filter;
	}

	public static List<YGInsuranceItem> queryValidItems() {
		initDb();
		List<YGInsuranceItem> items = new ArrayList<YGInsuranceItem>();
		Query query = Query.from(
				YGInsuranceItem.class).offset(0);
		try {
			items = db.select(query);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (items == null) {
			items = new ArrayList<YGInsuranceItem>();
		} else {
			// 去掉名称为空的条目
			int i = 0;
			// The index advances only when an item is kept, because remove shifts the next item
			// into position i; for names null, null, X both nulls are removed at index 0, then X
			// is kept.
			while (i < items.size()) {
				if (StringUtils2.isEmpty((CharSequence) items.get(i).name)) {
					items.remove(i);
				} else {
					i++;
				}
			}
		}
		return items;
	}

	public static void saveItem(YGInsuranceItem item) {
		initDb();
		try {
			db.save(item);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The where text is passed unchanged to deleteWhere for the item table.
	 */
	public static void deleteItemsWhere(String where) {
		initDb();
		try {
			db.deleteWhere(YGInsuranceItem.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void clearItems() {
		initDb();
		try {
			List<YGInsuranceItem> items = db
					.findAll(YGInsuranceItem.class);
			// deleteAll runs only when findAll returned at least one row.
			if (items != null && items.size() != 0) {
				db.deleteAll(YGInsuranceItem.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
