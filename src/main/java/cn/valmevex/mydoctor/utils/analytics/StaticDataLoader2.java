/*
 * Pulls reference lists from fixed API paths, writes each one through a DAO, and then reads or
 * edits that local copy. The lists are body parts, professionals, hospital–professional links,
 * hospitals, insurance companies and the current user's insurance items. Every load method has the
 * same shape: it builds empty RequestParams and constructs an ApiRequest with an anonymous
 * HttpResponseHandler. A non-empty list goes to a DAO save, and that save's RecordCallback decides
 * whether notifySuccess or notifyFailure turns the outcome into onComplete or onCancel. The query
 * methods pass straight through to the DAOs and do no network work, and callers share one lazily
 * created instance.
 */
package cn.valmevex.mydoctor.utils.analytics;

import android.content.Context;
import android.os.AsyncTask;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.dao.BodyPartDao;
import cn.valmevex.mydoctor.dao.HospitalsProfessionalsDao;
import cn.valmevex.mydoctor.dao.InsuranceDao;
import cn.valmevex.mydoctor.dao.RecordCallback;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGBodyPart;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGHospitalProfessional;
import cn.valmevex.mydoctor.model.YGInsuranceCompany;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.utils.LogUtils;

import com.chinaway.framework.swordfish.network.http.s;

import java.util.List;

/**
 * Fetches static reference data from the server, stores it through the DAOs and offers queries
 * over the local copy. Each load method reports to its ResultCallback at most once, and the
 * callback may be null.
 */
public class StaticDataLoader2 {
	private static final String TAG = "StaticDataUtils";

	/**
	 * Holds the single shared instance and stays null until the first getInstance call.
	 */
	private static StaticDataLoader2 instance = null;

	private StaticDataLoader2() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static StaticDataLoader2 getInstance() {
		if (instance == null) {
			instance = new StaticDataLoader2();
		}
		return instance;
	}

	/**
	 * Requests the body part list with no parameters and saves it with BodyPartDao before
	 * reporting. Success needs both the response and the save to succeed. A null or empty list, an
	 * error response or a no-data response each end in onCancel without touching the DAO.
	 */
	public void loadBodyParts(final ResultCallback callback) {
		RequestParams params = new RequestParams();
		new ApiRequest("/static/bodyparts", params,
				new HttpResponseHandler<List<YGBodyPart>>() {
					@Override
					public void handleData(List<YGBodyPart> bodyParts) {
						// Null and empty are treated alike. For example, a response with zero
						// parts skips the save and goes straight to notifyFailure.
						if (bodyParts != null && bodyParts.size() > 0) {
							LogUtils.warn(TAG,
									" Get BodyParts Success !");
							// The caller hears back only when the save's callback fires, so
							// onComplete means the data is stored locally, not merely received.
							BodyPartDao.saveBodyParts(bodyParts,
									new RecordCallback() {
										@Override
										public void onSuccess() {
											LogUtils.warn(TAG,
													" Save BodyParts Success ! ");
											notifySuccess(callback);
										}

										@Override
										public void onFailure() {
											LogUtils.warn(TAG,
													" Save BodyParts Fail ! ");
											notifyFailure(callback);
										}
									});
						} else {
							LogUtils.warn(TAG,
									" Get BodyParts Fail !");
							notifyFailure(callback);
						}
					}

					@Override
					public void onErrorResponse(s error) {
						LogUtils.warn(TAG,
								" An Error Occurred on Response When Get Body Parts ! ");
						notifyFailure(callback);
					}

					@Override
					public void showNoDataToast() {
						LogUtils.warn(TAG,
								" No Data on Response When Get Body Parts ! ");
						notifyFailure(callback);
					}
				});
	}

	/**
	 * Follows the same flow as loadBodyParts for the professionals list, which is saved through
	 * HospitalsProfessionalsDao.saveProfessionals.
	 */
	public void loadProfessionals(final ResultCallback callback) {
		RequestParams params = new RequestParams();
		new ApiRequest("/professionals/list", params,
				new HttpResponseHandler<List<YGProfessional>>() {
					@Override
					public void handleData(List<YGProfessional> professionals) {
						if (professionals != null && professionals.size() > 0) {
							LogUtils.warn(TAG,
									" Get Professionals Success !");
							HospitalsProfessionalsDao.saveProfessionals(
									professionals, new RecordCallback() {
										@Override
										public void onSuccess() {
											LogUtils.warn(TAG,
													" Save Professional Success ! ");
											notifySuccess(callback);
										}

										@Override
										public void onFailure() {
											LogUtils.warn(TAG,
													" Save Professional Fail ! ");
											notifyFailure(callback);
										}
									});
						} else {
							LogUtils.warn(TAG,
									" Get Professionals Fail !");
							notifyFailure(callback);
						}
					}

					@Override
					public void onErrorResponse(s error) {
						LogUtils.warn(TAG,
								" An Error Occurred on Response When Get Professionals !");
						notifyFailure(callback);
					}

					@Override
					public void showNoDataToast() {
						LogUtils.warn(TAG,
								" No Data on Response When Get Professionals !");
						notifyFailure(callback);
					}
				});
	}

	/**
	 * Loads the hospital–professional relation records from the server and stores them with the
	 * DAO's saveHospitalProfessionals. This differs from this class's own
	 * saveHospitalProfessionals, which builds groups from lists the caller passes in.
	 */
	public void loadHospitalProfessionals(final ResultCallback callback) {
		RequestParams params = new RequestParams();
		new ApiRequest("/professionals/hospitals/list",
				params,
				new HttpResponseHandler<List<YGHospitalProfessional>>() {
					@Override
					public void handleData(
							List<YGHospitalProfessional> hospitalProfessionals) {
						if (hospitalProfessionals != null
								&& hospitalProfessionals.size() > 0) {
							LogUtils.warn(TAG,
									" Get Hospital Professional Relation Success !");
							HospitalsProfessionalsDao
									.saveHospitalProfessionals(
											hospitalProfessionals,
											new RecordCallback() {
												@Override
												public void onSuccess() {
													LogUtils.warn(
															TAG,
															" Save Hospital Professional Relation Success ! ");
													notifySuccess(callback);
												}

												@Override
												public void onFailure() {
													LogUtils.warn(
															TAG,
															" Save Hospital Professional Relation Fail !");
													notifyFailure(callback);
												}
											});
						} else {
							LogUtils.warn(TAG,
									" Get Hospital Professional Relation Fail !");
							notifyFailure(callback);
						}
					}

					@Override
					public void onErrorResponse(s error) {
						LogUtils.warn(
								TAG,
								" An Error Occurred on Response When Get Hospital Professional Relation !");
						notifyFailure(callback);
					}

					@Override
					public void showNoDataToast() {
						LogUtils.warn(TAG,
								" No Data on Response When Get Hospital Professional Relation !");
						notifyFailure(callback);
					}
				});
	}

	/**
	 * Follows the same flow for hospitals, stored with saveHospitals. The local hospital queries
	 * further down read the data this writes.
	 */
	public void loadHospitals(final ResultCallback callback) {
		RequestParams params = new RequestParams();
		new ApiRequest("/hospitals/static/list", params,
				new HttpResponseHandler<List<YGHospital>>() {
					@Override
					public void handleData(List<YGHospital> hospitals) {
						if (hospitals != null && hospitals.size() > 0) {
							LogUtils.warn(TAG,
									" Get Hospitals Success ! ");
							HospitalsProfessionalsDao.saveHospitals(hospitals,
									new RecordCallback() {
										@Override
										public void onSuccess() {
											LogUtils.warn(TAG,
													" Save Hospitals Success !");
											notifySuccess(callback);
										}

										@Override
										public void onFailure() {
											LogUtils.warn(TAG,
													" Save Hospitals Fail ! ");
											notifyFailure(callback);
										}
									});
						} else {
							LogUtils.warn(TAG,
									" Get Hospitals Fail ! ");
							notifyFailure(callback);
						}
					}

					@Override
					public void onErrorResponse(s error) {
						LogUtils.warn(TAG,
								" An Error Occurred on Response When Get Hospital !");
						notifyFailure(callback);
					}

					@Override
					public void showNoDataToast() {
						LogUtils.warn(TAG,
								" No Data on Response When Get Hospital !");
						notifyFailure(callback);
					}
				});
	}

	/**
	 * Follows the same flow for insurance companies, stored with InsuranceDao.saveCompanies.
	 */
	public void loadInsuranceCompanies(final ResultCallback callback) {
		RequestParams params = new RequestParams();
		new ApiRequest("/insurance/static/list", params,
				new HttpResponseHandler<List<YGInsuranceCompany>>() {

					@Override
					public void handleData(List<YGInsuranceCompany> companies) {
						if (companies != null && companies.size() > 0) {
							LogUtils.warn(TAG,
									" Get InsuranceCompany Success ! ");
							InsuranceDao.saveCompanies(companies,
									new RecordCallback() {

										@Override
										public void onSuccess() {
											LogUtils.warn(TAG,
													" Save InsuranceCompany Success !");
											notifySuccess(callback);
										}

										@Override
										public void onFailure() {
											LogUtils.warn(TAG,
													" Save InsuranceCompany Fail ! ");
											notifyFailure(callback);
										}
									});
						} else {
							LogUtils.warn(TAG,
									" Get InsuranceCompany Fail ! ");
							notifyFailure(callback);
						}
					}

					@Override
					public void onErrorResponse(s error) {
						LogUtils.warn(TAG,
								" An Error Occurred on Response When Get InsuranceCompany !");
						notifyFailure(callback);
					}

					@Override
					public void showNoDataToast() {
						LogUtils.warn(TAG,
								" No Data on Response When Get InsuranceCompany !");
						notifyFailure(callback);
					}
				});
	}

	public void loadMyInsuranceItems(final ResultCallback callback) {
		// With no current user, nothing is requested and the callback is never called, neither
		// onComplete nor onCancel.
		if (ValmevexApplication.getInstance().getCurrentUser() != null) {
			RequestParams params = new RequestParams();
			new ApiRequest("/static/user/insuranceItems",
					params,
					new HttpResponseHandler<List<YGInsuranceItem>>() {

						@Override
						public void handleData(List<YGInsuranceItem> items) {
							if (items != null && items.size() > 0) {
								LogUtils.warn(TAG,
										" Get My InsuranceItem Success ! ");
								// Items are saved as a list here, and getInsuranceItems later
								// reads them back through queryValidItems.
								InsuranceDao.saveItems(items,
										new RecordCallback() {

											@Override
											public void onSuccess() {
												LogUtils.warn(
														TAG,
														" Save My InsuranceItem Success !");
												notifySuccess(callback);
											}

											@Override
											public void onFailure() {
												LogUtils.warn(
														TAG,
														" Save My InsuranceItem Fail ! ");
												notifyFailure(callback);
											}
										});
							} else {
								LogUtils.warn(TAG,
										" Get MyInsuranceItem Fail ! ");
								notifyFailure(callback);
							}
						}

						@Override
						public void onErrorResponse(s error) {
							LogUtils.warn(TAG,
									" An Error Occurred on Response When Get My Insurance Item !");
							notifyFailure(callback);
						}

						@Override
						public void showNoDataToast() {
							LogUtils.warn(TAG,
									" No Data on Response When Get My InsuranceItem !");
							notifyFailure(callback);
						}
					});
		}
	}

	/**
	 * Runs HospitalsProfessionalsDao.buildProfessionalGroups off the UI thread and reports its
	 * integer result on the UI thread. AsyncTask calls doInBackground on a worker thread and
	 * onPostExecute on the main thread.
	 */
	private static class ProfessionalSaveTask extends
			AsyncTask<Void, Void, Integer> {
		private ResultCallback callback;
		private List<YGProfessional> professionals;
		private List<List<YGProfessional>> groups;

		ProfessionalSaveTask(List<YGProfessional> p,
				List<List<YGProfessional>> g, ResultCallback cb) {
			professionals = p;
			groups = g;
			callback = cb;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// The DAO's return code goes unchanged to onPostExecute, and the lists are handed over
			// exactly as the caller supplied them.
			return HospitalsProfessionalsDao.buildProfessionalGroups(
					professionals, groups);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a code of 0 counts as success; any other value, such as 1 or -1, leads to
			// onCancel. With a null callback, neither method is called.
			if (result == 0 && callback != null) {
				callback.onComplete();
			} else {
				if (callback != null) {
					callback.onCancel();
				}
			}
			super.onPostExecute(result);
		}
	}

	public void saveHospitalProfessionals(List<YGProfessional> professionals,
			List<List<YGProfessional>> groups, ResultCallback callback) {
		// Returns at once, and the outcome arrives later through the callback. A fresh task is
		// built per call because an AsyncTask instance can be executed only once.
		new ProfessionalSaveTask(professionals, groups, callback).execute();
	}

	/**
	 * Returns whether StaticDataLoader reports a city data tag for this context. When the tag is
	 * missing, it starts StaticDataLoader's full load with city and still returns false, the value
	 * read before that load began.
	 */
	public boolean ensureStaticData(Context context) {
		boolean dataCorrect = StaticDataLoader.getInstance().hasCityDataTag(
				context);
		if (!dataCorrect) {
			StaticDataLoader.getInstance().startLoadAllWithCity(context);
		}
		return dataCorrect;
	}

	public List<YGHospital> getLocalHospitals() {
		// Reads only the local copy, so the result reflects whatever loadHospitals last stored.
		return HospitalsProfessionalsDao.getHospitals(true);
	}

	/**
	 * The keyword is passed as the first argument of getHospitalsByProfessionalId, with the same
	 * true flag the other hospital queries pass.
	 */
	public List<YGHospital> getHospitalsByKeyword(String keyword) {
		return HospitalsProfessionalsDao
				.getHospitalsByProfessionalId(keyword, true);
	}

	public List<YGHospital> getHospitalsByProfessionals(
			List<YGProfessional> professionals) {
		return HospitalsProfessionalsDao.getHospitalsByProfessionals(
				professionals, true);
	}

	public List<YGInsuranceCompany> getLocalInsuranceCompanies() {
		// Reads every stored company, while getAllInsuranceCompanies uses queryCompaniesWithPlans
		// instead.
		return InsuranceDao.queryAllCompanies();
	}

	public List<YGInsurancePlan> getInsurancePlans(String companyId) {
		return InsuranceDao.queryPlansByCompanyId(companyId);
	}

	public List<YGInsuranceCompany> getAllInsuranceCompanies() {
		return InsuranceDao.queryCompaniesWithPlans();
	}

	public void saveInsuranceItem(YGInsuranceItem item) {
		// Stores one item directly, with no callback and no success or failure report, unlike the
		// list save in loadMyInsuranceItems.
		InsuranceDao.saveItem(item);
	}

	public List<YGInsuranceItem> getInsuranceItems() {
		return InsuranceDao.queryValidItems();
	}

	public void clearInsuranceItems() {
		// Clears the stored items through the DAO. A later getInsuranceItems call reads from that
		// same item store.
		InsuranceDao.clearItems();
	}

	public void deleteInsurancePlans(String cId) {
		// The id goes to the DAO's item deletion call, deleteItemsWhere.
		InsuranceDao.deleteItemsWhere(cId);
	}

	public List<YGBodyPart> getBodyParts() {
		return BodyPartDao.loadBodyParts();
	}

	/**
	 * Every failure path passes through here to become onCancel. Null is skipped, so any load
	 * method may be called without a listener.
	 */
	private void notifyFailure(final ResultCallback callback) {
		if (callback != null) {
			callback.onCancel();
		}
	}

	/**
	 * The success counterpart of notifyFailure, mapping to onComplete. Within this class it is
	 * reached only from DAO save callbacks, after local storage has succeeded.
	 */
	final void notifySuccess(final ResultCallback callback) {
		if (callback != null) {
			callback.onComplete();
		}
	}
}
