/*
 * Keeps the app's city state in a lazily created singleton: the full city list, the hot cities
 * taken from it, and the selected and located cities. The selected and located cities are cached
 * in fields and also stored as JSON in the "city_location" preferences. City lists come from the
 * local database through LoadCitiesTask, whose result is applied in onPostExecute, or from the
 * "/cities" API, which also saves them to the database. Both paths refill the shared list in place
 * and then rebuild the hot cities. Selecting a city with a different id or name makes
 * StaticDataLoader reload.
 */
package cn.valmevex.mydoctor.utils.analytics;

import android.content.Context;
import android.os.AsyncTask;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.dao.CityDao;
import cn.valmevex.mydoctor.dao.RecordCallback;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.SpUtils;

import com.chinaway.framework.swordfish.db.DbException;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 地理信息的提供者 各种工具的集合
 */
public class CityManager {
	/**
	 * This list object is returned directly by getAllCities, so loads refill it rather than
	 * replace it.
	 */
	private List<YGCity> cities = new ArrayList<YGCity>();
	/**
	 * Holds clones of the entries in cities whose hot flag is set; only updateHotCities rebuilds
	 * it.
	 */
	private List<YGCity> hotCities = new ArrayList<YGCity>();
	/**
	 * These two fields are in-memory caches of the stored JSON. Null means nothing has been read
	 * yet.
	 */
	private YGCity locatedCity;
	private YGCity selectedCity;
	private static CityManager instance = null;

	private CityManager() {

	}

	public static CityManager getInstance() {
		if (instance == null) {
			synchronized (CityManager.class) {
				if (instance == null) {
					instance = new CityManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The flag lives apart from the city JSON. The only caller here, setSelectedCity, sets it to
	 * true.
	 */
	private void setHasSelectedCity(boolean has) {
		SpUtils.putBoolean2(
				ValmevexApplication.getInstance(),
				"city_location",
				"has_select_city_key",
				has);
	}

	public boolean hasSelectedCity(boolean defaultValue) {
		return SpUtils.getBoolean2(
				ValmevexApplication.getInstance(),
				"city_location",
				"has_select_city_key",
				defaultValue);
	}

	/**
	 * A null city is ignored, so the field, the flag and the stored JSON all stay as they were.
	 */
	public void setSelectedCity(YGCity city) {
		if (city != null) {
			setHasSelectedCity(true);
			selectedCity = city;
			SpUtils.putString(
					ValmevexApplication.getInstance(),
					"city_location",
					"selected_city_key",
					JsonEntityMapper.toJson(city));
		}
	}

	/**
	 * Reads the stored city lazily and falls back to Beijing when nothing is stored or the JSON
	 * cannot be parsed. The fallback is cached but not saved to preferences. Callers get a clone,
	 * so changes they make do not touch the cache. If cloning fails, a new Beijing is returned
	 * instead of the cached city.
	 */
	public YGCity getSelectedCity() {
		if (selectedCity == null) {
			String jcityStr = SpUtils.getString2(
					ValmevexApplication.getInstance(),
					"city_location",
					"selected_city_key",
					"");
			try {
				if (!StringUtils2.isNullOrEmpty(jcityStr)) {
					JSONObject jcity = new JSONObject(jcityStr);
					selectedCity = (YGCity) JsonEntityMapper.jsonToEntityByType(jcity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (selectedCity == null) {
			selectedCity = createBeijing();
		}
		try {
			return selectedCity.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return createBeijing();
	}

	public void setHasLocatedCity(boolean has) {
		SpUtils.putBoolean2(ValmevexApplication.getInstance(),
				"city_location", "has_locate_city_key", has);
	}

	/**
	 * A null city writes "", which getLocatedCity treats as nothing stored. An empty _type is
	 * filled in on the caller's own object before it is serialized.
	 */
	public void setLocatedCity(YGCity city) {
		locatedCity = city;
		if (city != null) {
			if (StringUtils2.isNullOrEmpty(city._type)) {
				city._type = "City";
			}

			SpUtils.putString(ValmevexApplication.getInstance(),
					"city_location", "locate_city_key",
					JsonEntityMapper.toJson(city));
		} else {
			SpUtils.putString(ValmevexApplication.getInstance(),
					"city_location", "locate_city_key", "");
		}
	}

	/**
	 * Unlike getSelectedCity, this returns the cached object itself and can return null.
	 */
	public YGCity getLocatedCity() {
		if (locatedCity == null) {
			String jcityStr = SpUtils.getString2(
					ValmevexApplication.getInstance(),
					"city_location",
					"locate_city_key",
					"");
			try {
				if (!StringUtils2.isNullOrEmpty(jcityStr)) {
					JSONObject jcity = new JSONObject(jcityStr);
					locatedCity = (YGCity) JsonEntityMapper.jsonToEntityByType(jcity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return locatedCity;
	}

	/**
	 * True only when a hot city matches both id and name. Null or empty id or name gives false.
	 * The call may start a city load.
	 */
	public boolean isHotCity(YGCity city) {
		if (city != null
				&& !StringUtils2.isNullOrEmpty(city.id)
				&& !StringUtils2.isNullOrEmpty(city.name)) {

			List<YGCity> hotCities = getHotCities();
			if (hotCities != null && hotCities.size() > 0) {

				YGCity hotCity;
				for (int i = 0; i < hotCities.size(); i++) {
					hotCity = hotCities.get(i);
					if (hotCity.id.equals(city.id)
							&& hotCity.name.equals(city.name)) {
						return true;
					}
				}

				return false;
			}
		}
		return false;
	}

	/**
	 * When the list is empty, Beijing and Shanghai are added and the database load and a partial
	 * static reload are started. The list is returned at once, so the first caller sees just those
	 * two cities. The task later refills the same list; if the table is empty it leaves them in
	 * place.
	 */
	public List<YGCity> getAllCities() {
		if (cities == null) {
			cities = new ArrayList<YGCity>();
		}
		if (cities.size() <= 0) {
			cities.add(createBeijing());
			cities.add(createShanghai());
			fetchCities();
			StaticDataLoader.getInstance().startLoadWithoutCityPartial(
					ValmevexApplication.getInstance());
		}
		return cities;
	}

	public List<YGCity> getHotCities() {
		if (hotCities == null) {
			hotCities = new ArrayList<YGCity>();
			fetchCities();
		}
		return hotCities;
	}

	/**
	 * 读取本地城市数据
	 */
	public void fetchCities() {
		new LoadCitiesTask(this).execute();
	}

	/**
	 * The callback gets onComplete once the loaded list has been applied, and onCancel when the
	 * database read fails.
	 */
	public void fetchCitiesWithCallback(ResultCallback callback) {
		new LoadCitiesTask(this, callback).execute();
	}

	/**
	 * An empty or null cities list leaves hotCities unchanged. For example, cities [A hot, B, C
	 * hot] gives hotCities [A', C'], which are clones. A city whose clone fails is skipped.
	 */
	final void updateHotCities() {
		if (cities != null && cities.size() != 0) {
			if (hotCities == null) {
				hotCities = new ArrayList<YGCity>();
			}
			hotCities.clear();
			YGCity ygCity;

			for (int i = 0; i < cities.size(); i++) {
				if ((ygCity = cities.get(i)).hot) {
					try {
						hotCities.add(ygCity.clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 城市有变化时
	 *
	 * @param context 用于重新加载初始数据
	 * @param city    选择的城市对象
	 */
	public void changeCity(Context context, YGCity city) {
		if (city == null) return;

		// orig has to be read before setSelectedCity overwrites the cache. The new city is stored
		// even when it matches orig, but only a different id or name starts the reload.
		YGCity orig = getSelectedCity();
		setSelectedCity(city);
		// 判断改变的城市对
		if (city.id.equals(orig.id) && city.name.equals(orig.name)) return;

		StaticDataLoader.getInstance().startLoadWithCity(context);
	}

	/**
	 * Holds the manager only weakly, so a pending task does not keep it reachable.
	 */
	private static class LoadCitiesTask extends
			AsyncTask<Void, Void, List<YGCity>> {
		private WeakReference<CityManager> managerRef;
		private ResultCallback callback;

		LoadCitiesTask(CityManager manager) {
			managerRef = new WeakReference<CityManager>(manager);
		}

		LoadCitiesTask(CityManager manager, ResultCallback callback) {
			this(manager);
			this.callback = callback;
		}

		@Override
		protected List<YGCity> doInBackground(Void... params) {
			try {
				return CityDao.loadCities();
			} catch (DbException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<YGCity> result) {
			if (result == null) {
				// 没有城市数据
				if (callback != null) callback.onCancel();
				return;
			}

			// Makes sure the weakly held manager has a list. The code below then works on the
			// static singleton.
			if (managerRef != null && managerRef.get() != null) {
				CityManager manager = managerRef.get();
				if (getCities(manager) == null) {
					setCities(manager, new ArrayList<YGCity>());
				}
			}
			if (instance != null && getCities(instance) != null) {

				// Clears and refills in place rather than replacing the list, so lists already
				// handed out see the new data. An empty table keeps what the list holds.
				if (!result.isEmpty()) getCities(instance).clear();// clear list
				getCities(instance).addAll(result);// add new list

				instance.updateHotCities();
			} else {
				// no usable instance: reload the static data
				StaticDataLoader.getInstance().startLoadWithoutCity(ValmevexApplication.getInstance());
			}
			// Reached in both branches above, including the one that only starts a reload.
			if (callback != null) callback.onComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * A non-empty server list replaces the shared list's contents in place and rebuilds the hot
	 * cities before saving to the database. The callback completes only after the save succeeds. A
	 * failed save still leaves the in-memory list updated. An empty or null list, an HTTP error or
	 * a no-data response all end in onCancel.
	 */
	public void requestCities(final ResultCallback callback) {
		RequestParams params = new RequestParams();

		new ApiRequest<List<YGCity>>("/cities", params, new HttpResponseHandler<List<YGCity>>() {
			@Override
			public void handleData(List<YGCity> ygCities) {
				if (ygCities != null && ygCities.size() > 0) {
					LogUtils.warn("CityUtils", " Get Cities Success !");

					if (getCities(getInstance()) == null) {
						setCities(getInstance(), new ArrayList<YGCity>());
					}

					getCities(getInstance()).clear();
					getCities(getInstance()).addAll(ygCities);

					updateHotCities();

					// save cities into db
					// when save success, notify the callback
					CityDao.saveCities(ygCities, new RecordCallback() {
						@Override
						public void onSuccess() {
							LogUtils.warn("CityUtils", " Save Cities Success !");
							notifySuccess(callback);
						}

						@Override
						public void onFailure() {
							LogUtils.warn("CityUtils", " Save Cities Fail !");
							notifyFailure(callback);
						}
					});

				} else {
					LogUtils.warn("CityUtils", " Get Cities Fail !");
					notifyFailure(callback);
				}
			}

			@Override
			public void onErrorResponse(HttpError httpError) {
				LogUtils.warn("CityUtils", " An Error Occurred on Response When Get Cities Item !");
				notifyFailure(callback);
			}

			@Override
			public void showNoDataToast() {
				LogUtils.warn("CityUtils", " An Error Occurred on Response When Get Cities Item !");
				notifyFailure(callback);
			}
		});
	}

	/**
	 * These static accessors with raw List types let the nested task reach the private field.
	 * Their element type is unchecked.
	 */
	static List getCities(CityManager manager) {
		return manager.cities;
	}

	static List setCities(CityManager manager, List cities) {
		manager.cities = cities;
		return cities;
	}

	/**
	 * Builds a new object on every call. The name comes from a string resource, so the application
	 * instance must already exist.
	 */
	public static YGCity createBeijing() {
		YGCity beijing = new YGCity();
		beijing.name = ValmevexApplication.getInstance().getResources()
				.getString(R.string.city_bei_jing);
		beijing.id = "@VBwzZ";
		beijing.cityId = "110000";
		beijing.latitude = 39.915112;
		beijing.longitude = 116.403963;
		beijing._type = "City";
		beijing.cityCode = "131";
		beijing.rank = 1;

		return beijing;
	}

	private static YGCity createShanghai() {
		YGCity shanghai = new YGCity();
		shanghai.name = ValmevexApplication.getInstance().getResources()
				.getString(R.string.city_shang_hai);
		shanghai.id = "@RB9bg";
		shanghai.cityId = "310000";
		shanghai.latitude = 31.230517;
		shanghai.longitude = 121.475639;
		shanghai._type = "City";
		shanghai.cityCode = "289";
		shanghai.rank = 2;
		return shanghai;
	}

	/**
	 * Failure is reported through onCancel because the callback has no separate failure method.
	 */
	private void notifyFailure(final ResultCallback callback) {
		if (callback != null) {
			callback.onCancel();
		}
	}

	final void notifySuccess(final ResultCallback callback) {
		if (callback != null) {
			callback.onComplete();
		}
	}

}
