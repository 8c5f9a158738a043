/*
 * Lets the user choose a body area on a clickable figure and then opens SelectSymptomActivity for
 * it. The sex buttons and the front/back toggle together choose which image and area-map assets
 * are loaded. Tapping the head area zooms into a head view: the controls are hidden, and the
 * hidden state itself marks head mode. Back leaves head mode before it leaves the screen. The
 * chosen sex is sent in upper case as "extra_sex", and the body part, when there is one, as
 * "extra_body".
 */
package cn.valmevex.mydoctor.activity.register;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.model.BodyArea;
import cn.valmevex.mydoctor.utils.IoUtils;
import cn.valmevex.mydoctor.view.widget.BodyAreaClickListener;
import cn.valmevex.mydoctor.view.widget.BodyClickView;

import java.io.InputStream;

/**
 * <p>
 * 根据部位选择症状
 * </p>
 */
public class BodyPartActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BodyAreaClickListener {

	private ToggleButton frontToggle;

	private BodyClickView bodyView;

	private TextView allView, maleView, femaleView, childView;

	/**
	 * Holds "male", "female" or "child", and also serves as the prefix of the asset file names. It
	 * starts empty so that the first selectMale call gets past its same-value guard.
	 */
	private StringBuffer sex;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_activity_body_part;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initBodyPartViews();
		initBodyPartData();
	}

	private void initTitle() {
		navigationBar.setTitle(getString(R.string.activitiy_title_location));
		navigationBar.setBarBackground(R.color.bg_add_user);
		navigationBar.setLeftIcon(R.drawable.ic_back);
		navigationBar.setTitleColor(getResources().getColor(R.color.white));
		navigationBar.setLeftClickListener(new TitleLeftClickListener(this));
	}

	private void initBodyPartViews() {
		allView = (TextView) findViewById(R.id.select_all);
		maleView = (TextView) findViewById(R.id.select_male);
		femaleView = (TextView) findViewById(R.id.select_female);
		childView = (TextView) findViewById(R.id.select_child);
		frontToggle = (ToggleButton) findViewById(R.id.front_selector);
		bodyView = (BodyClickView) findViewById(R.id.body_image);

		maleView.setOnClickListener(this);
		femaleView.setOnClickListener(this);
		childView.setOnClickListener(this);
		allView.setOnClickListener(this);
		bodyView.setOnBodyClickListener(this);
		frontToggle.setOnCheckedChangeListener(this);
	}

	private void initBodyPartData() {
		sex = new StringBuffer();
		// Because sex is still empty, this always activates the male button and loads male assets
		// for the toggle's current side.
		selectMale();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.select_male:
				selectMale();
				break;
			case R.id.select_female:
				selectFemale();
				break;
			case R.id.select_child:
				selectChild();
				break;
			case R.id.select_all:
				// Passing null leaves out extra_body, so symptoms are not narrowed to one body
				// part.
				startSymptomActivity(null);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBodyClick(final View view, final BodyArea area) {
		if (area != null) {
			// The head area zooms in only while not already in head mode. In head mode every area,
			// the head included, opens the symptom screen.
			if (!isHeadMode() && "head".equals(area.areaId)) {
				setHeadMode(true);
			}
			else {
				startSymptomActivity(area.bodyPart);
				// Clearing after the launch means the figure shows no highlighted area when the
				// user comes back.
				bodyView.clearSelection();
			}
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Checked means front, unchecked means back.
		loadBodyView(isChecked);
	}

	/**
	 * Asset names are the sex plus a suffix. For example, "female" with "_front_body.png" and
	 * "_front.xml" opens "female_front_body.png" and "female_front.xml".
	 */
	private void loadBodyAssets(final String sex, final String body, final String xml) {
		InputStream bodyIs = null;
		InputStream xmlIs = null;
		try {
			AssetManager assetManager = getResources().getAssets();
			bodyIs = assetManager.open(sex + body);
			xmlIs = assetManager.open(sex + xml);
			// The area-map stream is passed before the image stream.
			bodyView.setImageStreams(xmlIs, bodyIs, (short) 3);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed as soon as setImageStreams returns, even if opening or
			// loading failed, so the view must finish reading them inside that call.
			IoUtils.closeQuietly(bodyIs);
			IoUtils.closeQuietly(xmlIs);
		}
	}

	private void selectMale() {
		// Tapping the sex that is already selected does nothing, which avoids reloading the same
		// assets.
		if (!"male".equals(sex.toString())) {
			maleView.setActivated(true);
			femaleView.setActivated(false);
			childView.setActivated(false);

			// Replaces the whole content, so the previous value never leaves a trailing part
			// behind.
			sex.replace(0, sex.length(), "male");
			loadBodyView(frontToggle.isChecked());
		}
	}

	private void selectFemale() {
		if (!"female".equals(sex.toString())) {
			maleView.setActivated(false);
			femaleView.setActivated(true);
			childView.setActivated(false);

			sex.replace(0, sex.length(), "female");
			loadBodyView(frontToggle.isChecked());
		}
	}

	private void selectChild() {
		if (!"child".equals(sex.toString())) {
			maleView.setActivated(false);
			femaleView.setActivated(false);
			childView.setActivated(true);

			sex.replace(0, sex.length(), "child");
			loadBodyView(frontToggle.isChecked());
		}
	}

	private void loadBodyView(final boolean show_front) {
		if (show_front) {
			loadBodyAssets(sex.toString(), "_front_body.png", "_front.xml");
		}
		else {
			loadBodyAssets(sex.toString(), "_back_body.png", "_back.xml");
		}
	}

	private void setHeadMode(final boolean isHead) {
		if (isHead) {
			maleView.setVisibility(View.GONE);
			femaleView.setVisibility(View.GONE);
			childView.setVisibility(View.GONE);
			frontToggle.setVisibility(View.GONE);
			allView.setVisibility(View.GONE);
			// Head assets depend only on sex and not on the front/back toggle.
			loadBodyAssets(sex.toString(), "_head_body.png", "_head.xml");
		}
		else {
			maleView.setVisibility(View.VISIBLE);
			femaleView.setVisibility(View.VISIBLE);
			childView.setVisibility(View.VISIBLE);
			frontToggle.setVisibility(View.VISIBLE);
			allView.setVisibility(View.VISIBLE);
			// Leaving head mode reloads the front or back figure from the toggle's current state.
			loadBodyView(frontToggle.isChecked());
		}
	}

	private boolean isHeadMode() {
		// There is no separate flag: head mode is true only when all five controls are not
		// VISIBLE, which setHeadMode(true) ensures by setting them GONE.
		return maleView.getVisibility() == View.VISIBLE || femaleView.getVisibility() == View.VISIBLE || childView.getVisibility() == View.VISIBLE
				|| frontToggle.getVisibility() == View.VISIBLE || allView.getVisibility() == View.VISIBLE ? false : true;
	}

	@Override
	public void onBackPressed() {
		if (isHeadMode()) {
			setHeadMode(false);
		}
		else {
			super.onBackPressed();
		}
	}

	private void startSymptomActivity(final String partName) {
		Intent intent = new Intent(this, SelectSymptomActivity.class);
		// For example, "male" is sent as "MALE".
		intent.putExtra("extra_sex", sex.toString().toUpperCase());
		if (!TextUtils.isEmpty(partName)) {
			intent.putExtra("extra_body", partName);
		}
		startActivity(intent);
	}

	/**
	 * The title bar's left (back) button: closes the screen.
	 */
	static class TitleLeftClickListener implements View.OnClickListener {
		private final BodyPartActivity activity;

		TitleLeftClickListener(BodyPartActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Calls finish directly rather than onBackPressed, so the title button closes the
			// screen even while in head mode.
			activity.finish();
		}
	}
}
