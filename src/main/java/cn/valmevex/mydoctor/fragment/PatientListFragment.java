/*
 * Shows the user's patient list, with a header and footer whose visibility depends on the list
 * type read from the fragment arguments and on whether the page is empty. A page listener hides
 * both when the list is empty; when it is not, it shows the manage header for every type but 1 and
 * shows the footer for type 1 or while single choice mode is on. Tapping the header's manage area
 * toggles an edit state that switches choice mode and footer together. The add button in the empty
 * view and the one in the footer both open the patient editor, with a mode chosen from the list
 * type.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.patient.EditPatientDetailActivity;
import cn.valmevex.mydoctor.cell.PatientCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.PagedEntityAdapter;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGPatient;

import java.util.List;

public class PatientListFragment extends SpecialListFragment<YGPatient> implements View.OnClickListener {

	/**
	 * Read from the "key_type" argument; 1 drops the manage header and choice mode, and 2 and 3
	 * pick their own editor modes.
	 */
	private int listType;
	/**
	 * Both stay null until createHeader and createFooter run, and headerView stays null for type
	 * 1; the show and hide helpers return early on null.
	 */
	private View footView, headerView;
	
	public PatientListFragment() {
		super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true, "/user/patients");
	}
	
	/**
	 * setupContent reads "key_type" from the arguments, so the fragment has to be built here
	 * rather than with the bare constructor.
	 */
	public static PatientListFragment newInstance(int type) {
		PatientListFragment fragment = new PatientListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key_type", type);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected void setupContent() {
		Bundle bundle = getArguments();
		// Assigned before the superclass set-up so the type is already known for the rest of
		// set-up.
		this.listType = bundle.getInt("key_type");
		super.setupContent();
		
		View emptyView = View.inflate(activity, R.layout.empty_view_patient_list, null);
		final Button btnAdd = (Button)emptyView.findViewById(R.id.btn_add);
		// Shares onClick with the footer button, so both open the patient editor in the same way.
		btnAdd.setOnClickListener(this);
		bindEmptyView(emptyView);
		
		final PatientListFragment fragment = this;
		this.adapter.setPageListener(new PagedEntityAdapter.PageListener() {
			@Override
			public void onEmpty() {
				fragment.hideFoot();
				fragment.hideHeader();
			}
			
			@Override
			public void onNotEmpty() {
				// Example: type 2 with the manager idle gets both header and footer; after tapping
				// manage, choice mode is none, so on the next non-empty page the footer stays
				// hidden.
				if(fragment.listType != 1) fragment.showHeader();
				else fragment.hideHeader();
				if (fragment.listType == 1 || fragment.listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
					fragment.showFoot();
				}
				else {
					fragment.hideFoot();
				}
			}
		});
	}

	@Override
	protected void registerViewTypes(EntityListAdapter.ViewTypes viewTypes) {
		viewTypes.addType(YGPatient.class, R.layout.c_patient_cell);
	}

	@Override
	protected ListViewCell createCell(Class type) {
		return new PatientCell(activity, listView, this.listType);
	}

	@Override
	public void onLoaded(List<YGPatient> entities) {

	}
	
	@Override
	protected View createHeader() {
		if (this.listType == 1) {
			// Type 1 has no selection and keeps the superclass header.
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			return super.createHeader();
		}
		else {
			// Every other type starts in single choice mode, which matches the idle manager state
			// shown by the visible icon.
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			headerView = inflater.inflate(R.layout.f_patient_list_header, null, false);
			final TextView titleView, actionView;
			final ImageView iconView;
			final LinearLayout manageLayout;
			titleView = (TextView) headerView.findViewById(R.id.tv_manager_title);
			iconView = (ImageView) headerView.findViewById(R.id.iv_manager_icon);
			actionView = (TextView) headerView.findViewById(R.id.tv_manager_action);
			manageLayout = (LinearLayout) headerView.findViewById(R.id.ll_manage);
			titleView.setText(getResources().getString(R.string.patient_list_manager_title));
			actionView.setText(getResources().getString(R.string.patient_list_manager_action));
			manageLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A visible icon means the list is not being edited, so this click enters
					// edit mode: choice mode off, footer hidden, rows redrawn.
					if (iconView.getVisibility() == View.VISIBLE) {
						iconView.setVisibility(View.GONE);
						actionView.setText(getResources().getString(R.string.patient_list_manager_finish_action));
						actionView.setTextColor(getResources().getColor(R.color.tint_color));
						listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						// Redraws the rows so they reflect the new choice mode.
						adapter.notifyDataSetChanged();
						PatientListFragment.this.hideFoot();
					}
					else {
						// The icon is hidden, so this click leaves edit mode and restores the idle
						// text, colour, single choice mode and footer.
						iconView.setVisibility(View.VISIBLE);
						actionView.setText(getResources().getString(R.string.patient_list_manager_action));
						actionView.setTextColor(getResources().getColor(R.color.text_content));
						listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						adapter.notifyDataSetChanged();
						PatientListFragment.this.showFoot();
					}
				}
			});
			
			// Starts hidden; the page listener shows it once a page has rows.
			headerView.setVisibility(View.GONE);
			return headerView;
		}
		
	}
	
	@Override
	protected View createFooter() {
		footView = inflater.inflate(R.layout.f_patient_list_foot, null, false);
		Button btn = (Button)footView.findViewById(R.id.btn_add_patient);
		// Starts hidden for the same reason as the header.
		footView.setVisibility(View.GONE);
		btn.setOnClickListener(this);
		return footView;
	}

	/**
	 * 打开添加就诊人
	 */
	private void openEditPatient() {
		if(activity != null) {
			Intent intent = new Intent(activity, EditPatientDetailActivity.class);
			// Example: type 3 sends mode 103, type 2 sends 105, and type 1 or any other value
			// sends 100.
			if(this.listType == 3) {
				intent.putExtra("key_mode", 103);
			}
			else if(this.listType == 2) {
				intent.putExtra("key_mode", 105);
			}
			else {
				intent.putExtra("key_mode", 100);
			}
			// Started through the activity, so request code 110 comes back to the activity's
			// onActivityResult.
			activity.startActivityForResult(intent, 110);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_add:
				openEditPatient();
				break;
			case R.id.btn_add_patient:
				openEditPatient();
				break;
			default:
				break;
		}
	}
	
	private void showFoot() {
		if (footView == null) {
			return;
		}
		// Each helper only changes visibility when it differs, so repeated calls from the page
		// listener do nothing extra.
		if (footView.getVisibility() == View.GONE) {
			footView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideFoot() {
		if (footView == null) {
			return;
		}
		if (footView.getVisibility() == View.VISIBLE) {
			footView.setVisibility(View.GONE);
		}
	}
	
	private void showHeader() {
		if (headerView == null) {
			return;
		}
		if (headerView.getVisibility() == View.GONE) {
			headerView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideHeader() {
		if (headerView == null) {
			return;
		}
		if (headerView.getVisibility() == View.VISIBLE) {
			headerView.setVisibility(View.GONE);
		}
	}
}
