/*
 * Provides a filter bar of three text tabs (sort order, profession and hospital), each opening a
 * popup list just below a divider view and reporting choices through a FragmentCallback. The
 * arguments from newInstance decide the mode. Symptom mode shows a flat profession list built from
 * the passed professions plus an extra "other" row. Any other mode shows a two-level list that
 * ProfessionalDataLoader fills asynchronously. Hospitals are loaded in the background by
 * HospitalQueryTask into hospitalList, which the hospital adapter displays, and are queried again
 * when the profession changes or refreshSelection runs. Opening a popup first dismisses the other
 * two, and a tab shows the selected colour with an up arrow while its popup is open, reverting on
 * dismiss.
 */
package cn.valmevex.mydoctor.fragment.recommend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.valmevex.mydoctor.utils.analytics.ProfessionalDataLoader;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.register.ProfessionalActivity;
import cn.valmevex.mydoctor.adapter.recommend.HospitalSelectAdapter;
import cn.valmevex.mydoctor.adapter.recommend.ProfessionalSelectAdapter;
import cn.valmevex.mydoctor.adapter.recommend.ProfessionalTabAdapter;
import cn.valmevex.mydoctor.adapter.recommend.RecommendSortByAdapter;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.model.RecommendSortBy;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.utils.RecommendSortByUtils;
import cn.valmevex.mydoctor.utils.analytics.ResultCallback;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import cn.valmevex.mydoctor.view.widget.DualListPopup;
import cn.valmevex.mydoctor.view.widget.SingleListPopup;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendDoctorChoiceFragment extends BaseFragment implements View.OnClickListener {

	TextView sortByView, professionView, hospitalView;

	private FragmentCallback callback;

	private List<YGProfessional> professionList;
	/**
	 * Child lists indexed in step with professionList: onProfessionsLoaded reads group i for
	 * profession i. It stays unset in symptom mode, where the popup has no child list.
	 */
	private List<List<YGProfessional>> professionGroups;
	HospitalSelectAdapter hospitalAdapter;
	ProfessionalTabAdapter professionAdapter;
	ProfessionalSelectAdapter childAdapter;
	RecommendSortByAdapter sortAdapter;
	SingleListPopup sortPopup;
	SingleListPopup hospitalPopup;
	DualListPopup professionPopup;

	/**
	 * This exact list instance is handed to HospitalSelectAdapter. HospitalQueryTask clears and
	 * refills it rather than replacing it, so the adapter sees the new rows after
	 * notifyDataSetChanged.
	 */
	List<YGHospital> hospitalList;
	private String recommendType;
	private List<YGProfessional> recommendProfessions = new ArrayList<>();
	private String professionName;

	private Drawable upArrow;
	private Drawable downArrow;

	private HashMap<String, String> cache = new HashMap<>();
	private View dividerView;

	/**
	 * Indices of the preselected parent and child rows in the two-level profession popup, where -1
	 * means none. initProfessionPopup applies them only when both are zero or more.
	 */
	public int groupPosition, childPosition;
	public String professionId;

	public RecommendDoctorChoiceFragment() {
		super(R.layout.f_recommend_doctor_choice);
	}

	/**
	 * The type is compared elsewhere with "recommend_type_professional" and
	 * "recommend_type_symptom". Any other value, null included, gives the default behaviour of
	 * listing local hospitals.
	 */
	public static RecommendDoctorChoiceFragment newInstance(ArrayList<YGProfessional> professionals, String professionName, String type){
		RecommendDoctorChoiceFragment fragment = new RecommendDoctorChoiceFragment();
		Bundle bundle = new Bundle();
		bundle.putString("choice_professional_key", professionName);
		if (professionals != null && professionals.size() > 0){
			bundle.putParcelableArrayList("choice_professional_list_key", professionals);
		}
		bundle.putString("recommend_type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
	}

	private void readArguments() {
		Bundle arguments = getArguments();
		professionName = arguments.getString("choice_professional_key");
		recommendProfessions = arguments.getParcelableArrayList("choice_professional_list_key");
		// the list is only put into the arguments when it is not empty
		if (recommendProfessions == null)
			recommendProfessions = new ArrayList<>();
		// Null or empty is normalised to "", which matches neither mode and so selects the default
		// behaviour.
		recommendType = arguments.getString("recommend_type");
		if (StringUtils2.isNullOrEmpty(recommendType))
			recommendType = "";
	}

	@Override
	protected void initAll() {
		// Views must be looked up first, because the later steps dereference the TextViews and the
		// divider, and tab styling needs the arrow drawables created here.
		initViews();
		showProfessionText();
		bindClickListeners();
		initPopupsAndData();
	}

	protected void initViews() {
		sortByView = (TextView) findView(R.id.tv_sort_by);
		professionView = (TextView) findView(R.id.tv_select_professional);
		hospitalView = (TextView) findView(R.id.tv_select_hospital);
		dividerView = findView(R.id.v_line);
		// setCompoundDrawables draws a drawable within its own bounds, so without setBounds the
		// arrows would have empty bounds and not appear. The bounds use the minimum size.
		upArrow = getResources().getDrawable(R.drawable.up_tria);
		if (upArrow != null) {
			upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
		}
		downArrow = getResources().getDrawable(R.drawable.down_tria);
		if (downArrow != null) {
			downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
		}
	}

	private void showProfessionText(){
		if (!StringUtils2.isNullOrEmpty(professionName))
			professionView.setText(professionName);
	}

	private void bindClickListeners() {
		sortByView.setOnClickListener(this);
		professionView.setOnClickListener(this);
		hospitalView.setOnClickListener(this);
	}

	private void initPopupsAndData() {
		initSortPopup();
		setupProfessionList();
		initHospitalPopup();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_sort_by:
				showSortPopup();
				break;
			case R.id.tv_select_professional:
				showProfessionPopup();
				break;
			case R.id.tv_select_hospital:
				showHospitalPopup();
				break;
			default:
				break;
		}
	}

	public void setCallback(FragmentCallback callback) {
		this.callback = callback;
	}

	private void resetTextStyle(TextView view) {
		if (view != null) {
			view.setTextColor(getResources().getColor(R.color.choice_name_normal));
			view.setCompoundDrawables(null, null, downArrow, null);
		}
	}

	private void highlightTextStyle(TextView view) {
		if (view != null) {
			view.setTextColor(getResources().getColor(R.color.choice_name_selected));
			view.setCompoundDrawables(null, null, upArrow, null);
		}
	}

	/**
	 * Returns the bar to its initial state for a new list of professionals. It closes the popups,
	 * shows the first sort option with no selected key, clears the profession and hospital
	 * selections, and queries hospitals again. In professional mode the first professional's name
	 * is shown and its id is used as the hospital keyword. In symptom mode hospitals come from the
	 * professions passed at creation. Otherwise an empty keyword yields the local hospitals.
	 */
	public void refreshSelection(List<YGProfessional> professionals) {
		dismissPopups();
		if (sortAdapter != null && sortAdapter.getSortBy(0) != null){
			sortByView.setText(sortAdapter.getSortBy(0).sortByName);
			sortAdapter.setSelectedKey(null);
		}
		if ("recommend_type_professional".equals(recommendType) && professionals != null && professionals.size() > 0) {
			YGProfessional professional = professionals.get(0);
			if (professional != null && !StringUtils2.isNullOrEmpty(professional.name) && !StringUtils2.isNullOrEmpty(professional.id)) {
				professionView.setText(professional.name);
				queryHospitalsById(professional.id);
			}
		} else if ("recommend_type_symptom".equals(recommendType) && professionals != null && professionals.size() > 0) {
			queryHospitalsByProfessions(recommendProfessions);
			professionView.setText(activity.getResources().getString(R.string.recommend_choice_select_professional));
		} else {
			professionView.setText(activity.getResources().getString(R.string.recommend_choice_select_professional));
			queryHospitalsById("");
		}
		if (professionAdapter != null) professionAdapter.setSelectedPosition(-1);
		if (childAdapter != null) childAdapter.selectItem(-1);
		hospitalView.setText(activity.getResources().getString(R.string.recommend_choice_select_hospital));
		// Like dismissPopups, this dereferences the sort and hospital popups and hospitalAdapter,
		// so it relies on initAll having built them.
		hospitalAdapter.setSelectedId("");
	}

	/**
	 * The profession popup may still be null while professions load asynchronously, hence its
	 * check. The other two exist once initAll has run.
	 */
	public void dismissPopups() {
		sortPopup.dismiss();
		if (professionPopup != null)
			professionPopup.dismiss();
		hospitalPopup.dismiss();
	}

	// sort popup
	private void initSortPopup() {
		initSortAdapter();
		resetSortText();
		final RecommendDoctorChoiceFragment fragment = this;
		sortPopup = new SingleListPopup(activity, R.layout.p_recommend_sort_by, R.id.lv_recommend_sort_by, sortAdapter, -1, -1,
				new SingleListPopup.PopupListener() {

					@Override
					public void onOutsideTouch() {

					}

					@Override
					public void onItemClick2(int position) {
						fragment.sortPopup.dismiss();
						RecommendSortBy sortBy = fragment.sortAdapter.getSortBy(position);
						// Picking the insurance entry still reaches the callback but changes
						// neither the label nor the selected key. restoreSortBy is what marks that
						// option as selected.
						if (!"insurance".equals(sortBy.sortByKey)) {
							fragment.sortByView.setText(sortBy.sortByName);
							fragment.sortAdapter.setSelectedKey(sortBy.sortByKey);
						}

						if (fragment.callback != null)
							fragment.callback.onSelect(sortBy.sortByKey);
					}

					@Override
					public void onDismiss2() {
						resetSortText(fragment);
					}
				});
	}

	/**
	 * Static forwarder letting the anonymous listener reset the sort tab through the captured
	 * fragment.
	 */
	static void resetSortText(RecommendDoctorChoiceFragment fragment) {
		fragment.resetSortText();
	}

	public void restoreSortBy(){
		RecommendSortBy sortBy = RecommendSortByUtils.createInsuranceOption(activity);
		sortByView.setText(sortBy.sortByName);
		sortAdapter.setSelectedKey(sortBy.sortByKey);
	}

	private void initSortAdapter() {
		List<RecommendSortBy> sortByOptions = RecommendSortByUtils.getSortByOptionsWithoutDistance(activity);
		sortAdapter = new RecommendSortByAdapter(activity, sortByOptions);
	}

	private void showSortPopup() {
		// Without a callback the tab does nothing, since choices would have nowhere to go.
		if (callback == null)
			return;
		if (professionPopup != null)
			professionPopup.dismiss();
		hospitalPopup.dismiss();
		// Tapping the tab while its popup is showing dismisses it, so each tab toggles its popup.
		if (!sortPopup.isShowing()){
			// Above Android M the popup is placed at an absolute screen y just under the divider
			// rather than as a drop-down. For example, a divider top of 300 with height 2 gives y
			// = 302.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				int[] location = new int[2];
				dividerView.getLocationOnScreen(location);
				final int y = location[1] + dividerView.getHeight();
				// On API 25 only, the height is set explicitly to the rest of the screen. For
				// example, a 1920 px display with y = 302 gives 1618.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
					WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
					int windowHeight = windowManager.getDefaultDisplay().getHeight();
					sortPopup.setPopupHeight(windowHeight - y);
				}
				sortPopup.showAtLocation(dividerView, Gravity.NO_GRAVITY, 0, y);
			} else {
				sortPopup.showDropDown(dividerView);
			}
			highlightSortText();
		}
		else {
			sortPopup.dismiss();
		}
	}

	private void resetSortText() {
		resetTextStyle(sortByView);
	}

	private void highlightSortText() {
		highlightTextStyle(sortByView);
	}

	// profession popup
	private void initProfessionPopup() {
		// professionAdapter is null until professions are available. In the loading path the popup
		// is therefore built later from onProfessionsLoaded, and the tab does nothing until then.
		if (professionAdapter != null) {
			final RecommendDoctorChoiceFragment fragment = this;
			professionPopup = new DualListPopup(activity, R.layout.p_recommend_select_professional, R.id.lv_parent, R.id.lv_child,
					professionAdapter, childAdapter, -1, -1, new DualListPopup.DualPopupListener() {
				@Override
				public void onOutsideTouch() {

				}

				@Override
				public void onItemClick3(int rank) {
					fragment.professionPopup.dismiss();
					// Child row click: marks the row and selects the professional it holds.
					fragment.childAdapter.selectItem(rank);
					selectProfessional(fragment.childAdapter.getProfessional(rank));
				}

				@Override
				public void onSecondItemClick(int rank) {
					YGProfessional professional = fragment.professionAdapter.getProfessional(rank);

					// With a child list (two-level mode), a parent click only switches the child
					// list to that group and keeps the popup open. Without one (symptom mode), the
					// last row is the "other" entry appended in setupProfessionList and opens
					// ProfessionalActivity; any other row is selected directly and the popup
					// closes.
					if (professional != null && fragment.childAdapter != null) {
						fragment.professionAdapter.setSelectedPosition(rank);
						fragment.childAdapter.setProfessionals(fragment.professionGroups.get(rank));
					} else if (professional != null) {
						if (rank == fragment.professionList.size() - 1) {
							fragment.navigateTo(ProfessionalActivity.class);
						} else {
							fragment.professionAdapter.setSelectedPosition(rank);
							selectProfessional(professional);
						}
						fragment.professionPopup.dismiss();
					}
				}

				@Override
				public void onDismiss3() {
					fragment.resetProfessionText();
				}

				// Acts only with a callback and a professional whose id is non-empty. The callback
				// learns whether the id differs from professionId. Only a different id reloads
				// hospitals by that id and returns the hospital tab to its placeholder with no
				// selection.
				private void selectProfessional(YGProfessional professional) {
					if (fragment.callback != null && professional != null && !StringUtils2.isNullOrEmpty(professional.id)) {
						fragment.professionView.setText(professional.name);
						boolean selected = professional.id.equals(fragment.professionId);
						fragment.callback.onSelect(professional.id, !selected);
						if (!selected) {
							refreshHospitalsByKey(fragment, professional.id);
							fragment.resetHospitalText();
							fragment.hospitalView.setText(fragment.activity.getResources().getString(R.string.recommend_choice_select_hospital));
							if (fragment.hospitalAdapter != null)
								fragment.hospitalAdapter.setSelectedId("");
						}
					}
				}
			});
			// Preselects and scrolls to the position found in onProfessionsLoaded, so the popup
			// opens on the current professional.
			if (groupPosition >= 0 && childPosition >= 0){
				professionAdapter.setSelectedPosition(groupPosition);
				if (childAdapter != null)
					childAdapter.selectItem(childPosition);
				professionPopup.scrollToPosition(groupPosition, childPosition);
			}
		}
	}

	/**
	 * Static forwarder so the listener can run the private hospital query on the captured
	 * fragment.
	 */
	static void refreshHospitalsByKey(RecommendDoctorChoiceFragment fragment, String key) {
		fragment.queryHospitalsById(key);
	}

	private void setupProfessionList() {
		// Symptom mode with passed professions builds the flat list locally, plus an extra named
		// row that has no id. The other modes clear the preselection to -1 and load the groups
		// asynchronously.
		if ("recommend_type_symptom".equals(recommendType) && recommendProfessions.size() > 0) {
			professionList = new ArrayList<>();
			professionList.addAll(recommendProfessions);
			YGProfessional otherProfession = new YGProfessional();
			otherProfession.name = activity.getResources().getString(R.string.recommend_choice_other_profession);
			professionList.add(otherProfession);
			professionAdapter = new ProfessionalTabAdapter(activity, professionList);
			childAdapter = null;
			initProfessionPopup();
		} else {
			groupPosition = -1;
			childPosition = -1;
			loadProfessions();
		}
		resetProfessionText();
	}

	private void loadProfessions() {
		professionList = new ArrayList<>();
		professionGroups = new ArrayList<>();
		// The loader is given the two empty lists, and onProfessionsLoaded reads them after
		// onComplete. That call is posted to the UI thread because it creates adapters and the
		// popup, and it is skipped if the fragment has no activity at that point.
		ProfessionalDataLoader.getInstance().loadProfessionalGroups(professionList, professionGroups,
				new ResultCallback() {

					@Override
					public void onComplete() {
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onProfessionsLoaded();
								}
							});
						}
					}

					@Override
					public void onCancel() {
						// On cancel, a network-failure toast is shown and a full static-data load
						// with the city is started. The profession popup stays unbuilt, so its tab
						// stays inert.
						ToastUtils.showNetFailToast(activity);
						StaticDataLoader.getInstance().startLoadAllWithCity(activity);
					}
				});
	}

	final void onProfessionsLoaded() {
		if (professionList == null || professionGroups == null)
			return;
		// In professional mode, finds the first passed professional inside the groups. The
		// labelled break leaves both loops at the first match, e.g. a match at group 2, row 5 sets
		// 2 and 5. With no match both stay -1.
		if ("recommend_type_professional".equals(recommendType) && recommendProfessions.size() > 0) {
			YGProfessional professional = recommendProfessions.get(0);
			find:
			for (int i = 0; i < professionList.size(); i++){
				List<YGProfessional> group = professionGroups.get(i);
				for (int j = 0; j < group.size(); j++){
					if (professional.id.equals(group.get(j).id)){
						groupPosition = i;
						childPosition = j;
						break find;
					}
				}
			}
		}
		if (professionList == null || professionGroups == null)
			return;
		professionAdapter = new ProfessionalTabAdapter(activity, professionList);
		if (professionGroups != null && professionGroups.size() > 0) {
			// The child list shows the preselected group when its index is positive, otherwise
			// group 0, so -1 (no match) shows the first group.
			int shownGroup = groupPosition > 0 ? groupPosition : 0;
			childAdapter = new ProfessionalSelectAdapter(activity, professionGroups.get(shownGroup));
		}
		initProfessionPopup();
	}

	private void showProfessionPopup() {
		if (callback == null)
			return;
		sortPopup.dismiss();
		hospitalPopup.dismiss();
		// While professions are still loading professionPopup is null, and the tab neither shows
		// nor dismisses anything.
		if (professionPopup != null && !professionPopup.isShowing()) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				int[] location = new int[2];
				dividerView.getLocationOnScreen(location);
				final int y = location[1] + dividerView.getHeight();
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
					WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
					int windowHeight = windowManager.getDefaultDisplay().getHeight();
					professionPopup.setPopupHeight(windowHeight - y);
				}
				professionPopup.showAtLocation(dividerView, Gravity.NO_GRAVITY, 0, y);
			} else {
				professionPopup.showDropDown(dividerView);
			}
			highlightProfessionText();
		} else if (professionPopup != null) {
			professionPopup.dismiss();
		}
	}

	private void resetProfessionText() {
		resetTextStyle(professionView);
	}

	private void highlightProfessionText() {
		highlightTextStyle(professionView);
	}

	// hospital popup
	private void initHospitalPopup() {
		initHospitalData();
		resetHospitalText();
		final RecommendDoctorChoiceFragment fragment = this;
		hospitalPopup = new SingleListPopup(activity, R.layout.p_recommend_select_hospital, R.id.lv_recommend_select_hospital,
				hospitalAdapter, -1, -1, new SingleListPopup.PopupListener() {

			@Override
			public void onOutsideTouch() {

			}

			@Override
			public void onItemClick2(int position) {
				fragment.hospitalPopup.dismiss();
				// Row 0 is treated as the all-hospitals entry. It clears the selected id and calls
				// onHospitalReset instead of onHospitalSelected.
				if (position == 0) {
					fragment.hospitalView.setText(fragment.activity.getResources().getString(R.string.recommend_choice_all_hospital));
					fragment.hospitalAdapter.setSelectedId("");
					if (fragment.callback != null)
						fragment.callback.onHospitalReset();
				} else {
					YGHospital hospital = fragment.hospitalAdapter.getHospital(position);
					fragment.hospitalView.setText(hospital.name);
					fragment.hospitalAdapter.setSelectedId(hospital.id);
					if (fragment.callback != null)
						fragment.callback.onHospitalSelected(hospital.id);
				}
			}

			@Override
			public void onDismiss2() {
				fragment.resetHospitalText();
			}
		});
	}

	private void initHospitalData() {
		hospitalList = new ArrayList<>();
		// The hospital source depends on mode. Symptom mode queries by all passed professions, and
		// professional mode by the first profession's id as keyword. Anything else uses an empty
		// keyword, which HospitalQueryTask turns into the local hospital list.
		if ("recommend_type_symptom".equals(recommendType) && recommendProfessions.size() > 0) { // symptom
			queryHospitalsByProfessions(recommendProfessions);
		} else if ("recommend_type_professional".equals(recommendType) && recommendProfessions != null && recommendProfessions.size() > 0) {
			queryHospitalsById(recommendProfessions.get(0).id);
		} else {
			queryHospitalsById("");
		}
		// The query only starts above. Its result arrives in onPostExecute on the main thread
		// after this method returns, by which time the adapter created here exists to be notified.
		hospitalAdapter = new HospitalSelectAdapter(activity, hospitalList);
	}

	private void queryHospitalsById(final String keyword) {
		HospitalQueryTask task = new HospitalQueryTask(this, keyword, null);
		task.execute();
	}

	private void queryHospitalsByProfessions(final List<YGProfessional> professions) {
		HospitalQueryTask task = new HospitalQueryTask(this, null, professions);
		task.execute();
	}

	/**
	 * Loads hospitals off the main thread and copies them into the fragment's list. The fragment
	 * is held weakly, so a pending task does not keep it alive, and if it has been collected the
	 * result is dropped.
	 */
	private static class HospitalQueryTask extends AsyncTask<Void, Void, List<YGHospital>> {
		private WeakReference<RecommendDoctorChoiceFragment> fragmentRef;
		private String keyword;
		private List<YGProfessional> professions;

		public HospitalQueryTask(RecommendDoctorChoiceFragment fragment, String keyword, List<YGProfessional> professions) {
			fragmentRef = new WeakReference<>(fragment);
			this.keyword = keyword;
			this.professions = professions;
		}

		@Override
		protected List<YGHospital> doInBackground(Void... voids) {
			List<YGHospital> hospitalList = null;
			// A non-empty keyword wins, then a non-empty profession list, then the local
			// hospitals. When both inputs are null or empty, the local list is used.
			if (!StringUtils2.isNullOrEmpty(keyword) ) {
				hospitalList = StaticDataLoader2.getInstance().getHospitalsByKeyword(keyword);
			} else if (professions != null && professions.size() > 0) {
				hospitalList = StaticDataLoader2.getInstance().getHospitalsByProfessionals(professions);
			} else {
				hospitalList = StaticDataLoader2.getInstance().getLocalHospitals();
			}
			return hospitalList;
		}

		@Override
		protected void onPostExecute(List<YGHospital> hospitals) {
			updateHospitals(hospitals);
			super.onPostExecute(hospitals);
		}

		protected void updateHospitals(List<YGHospital> hospitalList){
			RecommendDoctorChoiceFragment fragment = null;
			if (fragmentRef != null) {
				fragment = fragmentRef.get();
			}
			if (fragment != null) {
				// A null or empty result empties the list, so the popup shows no hospitals rather
				// than those from the previous query.
				if (hospitalList != null && hospitalList.size() > 0) {
					fragment.hospitalList.clear();
					fragment.hospitalList.addAll(hospitalList);
				} else {
					fragment.hospitalList.clear();
				}
				fragment.hospitalAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showHospitalPopup() {
		if (callback == null)
			return;
		// Each show method closes the other two popups first, keeping at most one open.
		sortPopup.dismiss();
		if (professionPopup != null)
			professionPopup.dismiss();
		if (!hospitalPopup.isShowing()) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				int[] location = new int[2];
				dividerView.getLocationOnScreen(location);
				final int y = location[1] + dividerView.getHeight();
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
					WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
					int windowHeight = windowManager.getDefaultDisplay().getHeight();
					hospitalPopup.setPopupHeight(windowHeight - y);
				}
				hospitalPopup.showAtLocation(dividerView, Gravity.NO_GRAVITY, 0, y);
			} else {
				hospitalPopup.showDropDown(dividerView);
			}
			highlightHospitalText();
		} else {
			hospitalPopup.dismiss();
		}
	}

	private void resetHospitalText() {
		resetTextStyle(hospitalView);
	}

	private void highlightHospitalText() {
		highlightTextStyle(hospitalView);
	}

	/**
	 * Adds hospital events to InsuranceCallback. The onSelect calls made above, with a sort key or
	 * with a profession id plus a changed flag, come from that parent interface.
	 */
	public interface FragmentCallback extends InsuranceCallback {

		/**
		 * Called with the id of a hospital picked from any row after the first.
		 */
		void onHospitalSelected(String hospitalId);

		/**
		 * Called when the first row, all hospitals, is picked.
		 */
		void onHospitalReset();
	}
}
