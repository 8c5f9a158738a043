/*
 * Pairs a choice fragment with a schedule list fragment and seeds both from intent extras. The
 * extras can be a JSON professional, a JSON symptom whose linked professionals fill the list, or
 * plain "id"/"ids"/"name" values. onCreate runs a fixed order: navigation bar, city-data check
 * (which may finish early), extras parsing, schedule fragment, choice fragment, clearing two
 * stored choice values, then deep-link redirect. professionals, symptom, name and child are filled
 * by parseIntentExtras and read by both fragment builders, so parsing must come first. A pick in
 * the choice fragment pushes its symptom to the schedule list, updates the title and runs back
 * handling.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.fragment.ChoiceFragment;
import cn.valmevex.mydoctor.fragment.OnChoiceListener;
import cn.valmevex.mydoctor.fragment.ScheduleListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.JsonMapper;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.model.YGSymptom;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindDoctorActivity extends BaseActivity {
	/**
	 * Filled only by parseIntentExtras; the whole list goes to ChoiceFragment, but only its first
	 * entry feeds the schedule fetch.
	 */
	private ArrayList<YGProfessional> professionals = new ArrayList<YGProfessional>();
	/**
	 * -1 means no "child" extra; only values above -1 are sent to the schedule fetch.
	 */
	private int child = -1;
	HashMap<String, String> eventParams = new HashMap<String, String>();
	/**
	 * True only when the symptomKey extra is present; passed through to ChoiceFragment.
	 */
	private boolean fromSymptom = false;

	ChoiceFragment choiceFragment;
	ScheduleListFragment scheduleFragment;
	/**
	 * Set when handleDeepLink has launched another screen, and cleared by the next onBackPressed
	 * after it opens MainActivity.
	 */
	private boolean redirected;

	protected OnChoiceListener listener = new OnChoiceListener() {

		@Override
		public void didselect(String itemName, List<String> ids, List<YGSymptom> syms, int child) {
			if (syms.size() > 0) {
				symptom = syms.get(0);
			}
			scheduleFragment.updateData(symptom);
			name = itemName;
			updateChoiceTitle();
			onBackPressed();
		}
	};

	/**
	 * Set only from the professionalKey JSON; updateChoiceTitle gives it priority over symptom.
	 */
	private YGProfessional professional;

	/**
	 * If the city's static data (departments, hospitals and their links) has not been loaded, this
	 * starts loading it and finishes the screen. onCreate then returns before reading extras or
	 * adding fragments.
	 */
	private boolean ensureCityDataLoaded() {
		if (StaticDataLoader.getInstance().hasCityDataTag(this)) {
			return true;
		}
		StaticDataLoader.getInstance().startLoadWithCity(this);
		finish();
		return false;
	}

	private void initScheduleFragment() {
		try {

			Map<String, Object> fetchParams = new HashMap<String, Object>();

			// A symptom overrides professionals: with professionals [A, B] and no symptom the
			// params are {professional: A.id}; with a symptom they are {symptom: symptom.id}. A
			// child of 2 adds child: 2 in either case.
			if (professionals != null && professionals.size() > 0 && symptom == null) {
				YGProfessional pro = professionals.get(0);
				fetchParams.put("professional", pro.getId());
			} else if (symptom != null) {
				fetchParams.put("symptom", symptom.id);
			}
			if (child > -1) {
				fetchParams.put("child", child);
			}
			scheduleFragment = ScheduleListFragment.newInstance(fetchParams);
			// commitAllowingStateLoss lets the replace go through even after the activity state
			// has been saved, where a plain commit would throw.
			getSupportFragmentManager().beginTransaction().replace(R.id.lister_fragment, scheduleFragment, "LIST")
					.commitAllowingStateLoss();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private YGSymptom symptom;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupNavigationBar();

		// When this returns false the activity is already finishing, so nothing below runs.
		if (!ensureCityDataLoaded())
			return;

		parseIntentExtras();

		initScheduleFragment();

		initChoiceFragment();

		clearChoiceCache();

		// Runs last, so the fragments are already set up even when the activity redirects and
		// finishes.
		handleDeepLink();

	}

	protected void setupNavigationBar() {
		navigationBar.showLeftArrow();
		navigationBar.showShareButton();
		navigationBar.setShareClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				navigateTo(CustomerServiceActivity.class);
			}
		});
	}

	protected void initChoiceFragment() {

		try {
			if (professionals != null && professionals.size() > 0) {
				// With no professionals the fragment gets a null list and an empty title.
				choiceFragment = ChoiceFragment.newInstance(professionals, name, fromSymptom);
			} else {
				choiceFragment = ChoiceFragment.newInstance(null, "", fromSymptom);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.choice_fragment, choiceFragment, "LIST")
					.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The listener is attached after the commit, and later picks reach didselect through it.
		choiceFragment.setOnChoiceListener(listener);

	}

	public void clearChoiceCache() {
		// Both values are overwritten with empty strings under the "key_choice" store each time
		// this screen is created.
		SpUtils.putString(this, "key_choice", "selectedMyInsurance", "");
		SpUtils.putString(this, "key_choice", "selectedPlanName", "");
	}

	private void parseIntentExtras() {
		boolean fetchScheduleData = true;
		Intent intent = getIntent();
		if (intent != null) {

			String professionalString = intent.getStringExtra("professionalKey");
			String symStr = intent.getStringExtra("symptomKey");
			// professionalKey is checked first, so symptomKey is ignored when both are given.
			if (!TextUtils.isEmpty(professionalString)) {
				try {
					JSONObject obj = new JSONObject(professionalString);
					professional = (YGProfessional) JsonMapper.parse(obj);
					if (professional != null && !TextUtils.isEmpty(professional.id)) {
						professionals.add(professional);
						name = professional.name;
						// A parsed professional with an id means the plain "id"/"ids"/"name"
						// extras are not read.
						fetchScheduleData = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					fetchScheduleData = false;
				}

			} else if (!TextUtils.isEmpty(symStr)) {
				fromSymptom = true;
				try {
					JSONObject obj = new JSONObject(symStr);
					symptom = (YGSymptom) JsonMapper.parse(obj);
					if (symptom != null && !TextUtils.isEmpty(symptom.id)) {
						// Each linked entry contributes its professional, in order, so
						// professionals matches the symptom's list.
						for (int i = 0; i < symptom.professionals.size(); i++) {
							YGProfessional pro = symptom.professionals.get(i).professional;
							professionals.add(pro);
						}

						fetchScheduleData = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					fetchScheduleData = false;
				}

			} else {
				// With neither JSON extra, the plain extras are skipped as well.
				fetchScheduleData = false;
			}

			// Still true only when a JSON extra parsed without error but gave a null object or an
			// empty id; only then do "id", "ids" and "name" fill the fields.
			if (fetchScheduleData) {
				// When id exists, it belongs to a symptom
				if (intent.getStringExtra("id") != null) {
					String id = intent.getStringExtra("id");
					symptom = new YGSymptom();
					symptom.id = id;
				}
				if (intent.getCharSequenceArrayExtra("ids") != null) {
					// The array arrives as CharSequence[] and is cast to String[]; each id becomes
					// a bare professional holding only that id.
					String[] ids = ((String[]) intent.getCharSequenceArrayExtra("ids"));
					for (int i = 0; i < ids.length; i++) {
						YGProfessional pro = new YGProfessional();
						pro.id = ids[i];
						professionals.add(pro);
					}

				}
				if (!TextUtils.isEmpty(intent.getStringExtra("name"))) {
					name = intent.getStringExtra("name");
				}
			}
			// Read whenever an intent exists, whichever branch ran above.
			child = intent.getIntExtra("child", -1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here is paired with the page end in onPause under the same names.
		MobclickAgent.onPageStart("FindDoctorActivity");
		MobclickAgent.onResume(this);
		StatService.onPageStart(this, this.getResources().getString(R.string.find_doctor));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("FindDoctorActivity");
		StatService.onPageEnd(this, this.getResources().getString(R.string.find_doctor));
	}

	/**
	 * Only the hosts "doctor", "hospital", "insurancePlan" and "wkt" redirect, and only with a
	 * non-empty "id" query parameter. Each redirect passes isWebViewKey, and active ids 13 and 14
	 * are added only for doctor and hospital.
	 */
	protected void handleDeepLink() {
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String id = uri.getQueryParameter("id");
				// The link's host picks the target screen, for example a link with host doctor and
				// query id=5 opens DoctorDetailActivity with id "5".
				String type = uri.getHost();
				if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type) && "doctor".equals(type)) {
					ValmevexApplication.getInstance().addActiveId(13);
					intent = new Intent(this, DoctorDetailActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("isWebViewKey", true);
					startActivity(intent);
					redirected = true;
					// Finishing here keeps this screen out of the back stack behind the detail
					// screen.
					finish();
				} else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type) && "hospital".equals(type)) {
					ValmevexApplication.getInstance().addActiveId(14);
					intent = new Intent(this, HospitalDetailActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("isWebViewKey", true);
					startActivity(intent);
					redirected = true;
					finish();
				} else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type) && "insurancePlan".equals(type)) {
					intent = new Intent(this, InsureDetailActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("isWebViewKey", true);
					startActivity(intent);
					redirected = true;
					finish();
				} else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type) && "wkt".equals(type)) {
					intent = new Intent(this, WeClassActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("isWebViewKey", true);
					startActivity(intent);
					redirected = true;
					finish();
				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		// return to main if started with deep link
		if (redirected) {
			// MainActivity is opened before the normal back handling so leaving a deep-linked
			// screen lands on the main screen.
			navigateTo(MainActivity.class);
			redirected = false;
		}
		super.onBackPressed();
	}

	public void updateChoiceTitle() {
		if (choiceFragment != null) {
			// Professional wins; when only a symptom is set, the title is left as it was.
			if (professional == null && symptom == null) {
				choiceFragment.setTitle(null);

			} else if (professional != null) {
				choiceFragment.setTitle(professional.name);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		// The layout holds both the choice_fragment and lister_fragment containers used above.
		return R.layout.activity_fragment;
	}
}
