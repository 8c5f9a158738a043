package cn.valmevex.mydoctor.utils.analytics;

import cn.valmevex.mydoctor.dao.HospitalsProfessionalsDao;
import cn.valmevex.mydoctor.model.YGProfessional;

import java.util.List;

/**
 * Reads the professionals of the selected city from the local static data (saved by
 * StaticDataLoader2) and groups them for the two-level professional pickers: the top-level
 * professionals, and index-aligned, the sub professionals of each.
 */
public class ProfessionalDataLoader {

	private static ProfessionalDataLoader instance = null;

	private ProfessionalDataLoader() {
	}

	public static ProfessionalDataLoader getInstance() {
		if (instance == null) {
			instance = new ProfessionalDataLoader();
		}
		return instance;
	}

	/**
	 * Fills the caller's two lists in place off the main thread, then reports onComplete when both
	 * came out non-empty, or onCancel when there is no local data yet (no city selected, nothing
	 * saved, or a database error). The callback runs on the worker thread.
	 */
	public void loadProfessionalGroups(final List<YGProfessional> professionals,
			final List<List<YGProfessional>> groups, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int res = HospitalsProfessionalsDao.buildProfessionalGroups(professionals, groups);
				if (callback == null) {
					return;
				}
				if (res == 0) {
					callback.onComplete();
				} else {
					callback.onCancel();
				}
			}
		}, "ProfessionalDataLoader").start();
	}
}
