/*
 * Fills a doctor's detail header from a YGDoctor and then starts four independent loads that fill
 * sub-sections: advertisements, up to three comments, the doctor's schedule entries grouped by
 * department, and related articles. refreshData is the entry point; it copies the bound data into
 * doctor, and every loader and click handler reads doctor, so none of them may run before it. Each
 * async callback shows its section only when it has content and hides it otherwise. Click handlers
 * are wired with bindClick keys that pair with the onClickX methods below, and schedule rendering
 * also counts ONLINE entries per hospital for analytics.
 */
package cn.valmevex.mydoctor.cell.doctordetail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.CommentListActivity;
import cn.valmevex.mydoctor.activity.chunyu.ChunYuMaskLauncher;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.activity.news.ArticleListActivity;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.cell.ArticleCell;
import cn.valmevex.mydoctor.cell.BaseDoctorListCell;
import cn.valmevex.mydoctor.cell.CommentCell;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGArticle;
import cn.valmevex.mydoctor.model.YGComment;
import cn.valmevex.mydoctor.model.YGDepartmentDoctor;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.ExpandableTextHelper;
import cn.valmevex.mydoctor.utils.SwitchConfigUtils;
import cn.valmevex.mydoctor.utils.analytics.ArticleApi;
import cn.valmevex.mydoctor.utils.stats.AppointmentEventLogger;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Header cell of the doctor detail list; the view references it holds are looked up again on each
 * refresh rather than cached at construction.
 */
public class DoctorDetailCell extends BaseDoctorListCell<YGDoctor> {
    private View descLayout;
    private TextView descText;
    private ImageView descMore;

    private ExpandableTextHelper textHelper;
    private AdvertiseViewPager advertiseViewPager;
    private View advertiseParent;
    private AdvertisePagerAdapter advertisePagerAdapter;

    /**
     * Reused map for analytics event parameters; it is cleared before each event so no keys from
     * an earlier event leak into the next.
     */
    private HashMap<String, String> eventParams = new HashMap<String, String>();
    /**
     * Count of ONLINE schedule entries per hospital name for the last rendered schedule, rebuilt
     * from scratch by showSchedule and read by logDepartmentViews.
     */
    private HashMap<String, Integer> hospitalCounts = new HashMap<String, Integer>();
    private View adsDivider;
    private View belowAdvertise;

    private int unlimitedLayout = -1;

    public DoctorDetailCell(Context context) {
        super(context);
    }

    @Override
    public void refreshData() {
        // Every later step and every click handler reads doctor, not data, so this assignment must
        // come first.
        doctor = data;
        loadAvatar(R.id.civ_doctor_avatar, doctor.avatar, doctor.gender);
        setText(R.id.tv_doctor_name, doctor.name);

        String professionals = doctor.getProfessionals();
        if (!StringUtils2.isNullOrEmpty(professionals)) {
            setText(R.id.tv_doctor_professional, professionals);
        }

        if (!StringUtils2.isNullOrEmpty(doctor.title)) {
            setText(R.id.tv_doctor_title, doctor.title);
            showViewById(R.id.tv_doctor_title);
        }

        setText(
            R.id.tv_doctor_career,
            String.format(
                context.getResources().getString(R.string.doctor_detail_career_desc), doctor.getCareerDisplay(context)));
        // A positive star rating shows the numeric score and star; zero or below shows the "no
        // score" label instead, and the opposite views are hidden so a rebind from rated to
        // unrated leaves no stale score.
        if (doctor.star > 0) {
            setFloatText(R.id.tv_doctor_score, doctor.star);
            showViewById(R.id.tv_doctor_star);
            showViewById(R.id.tv_doctor_score);
            hideViewById(R.id.tv_hospital_score_none);
        } else {
            showViewById(R.id.tv_hospital_score_none);
            hideViewById(R.id.tv_doctor_star);
            hideViewById(R.id.tv_doctor_score);
        }
        if (!StringUtils2.isNullOrEmpty(doctor.special)) {
            setText(
                R.id.tv_doctor_special,
                context.getResources().getString(R.string.doctor_detail_special, doctor.special));
            showViewById(R.id.tv_doctor_special);
        } else {
            hideViewById(R.id.tv_doctor_special);
        }
        // The expandable description helper is only built when a description exists, so textHelper
        // stays null for doctors without one.
        if (!StringUtils2.isNullOrEmpty(doctor.desc)) {
            setText(
                R.id.tv_doctor_desc,
                context.getResources().getString(R.string.doctor_detail_desc, doctor.desc));
            showViewById(R.id.tv_doctor_desc);
            descLayout = findView(R.id.ll_doctor_desc);
            descText = (TextView) findView(R.id.tv_doctor_desc);
            descMore = (ImageView) findView(R.id.iv_detail_desc_more);
            // expandListener is a field initializer, so it is already set by the time refreshData
            // passes it here.
            textHelper = new ExpandableTextHelper(this.context, descLayout, descText, descMore,
                doctor.desc, 3, expandListener);
            textHelper.setAutoScroll(false);
        }

        if (doctor.isPopular()) {
            showViewById(R.id.ll_professor);
            showViewById(R.id.line_professor);
        } else {
            hideViewById(R.id.ll_professor);
            hideViewById(R.id.line_professor);
        }

        // The key "chunyu" pairs with onClickChunyu; "showComment" below pairs with
        // onClickShowComment in the same way.
        bindClick(R.id.ll_professor, "chunyu");
        setText(
            R.id.tv_doctor_comment,
            context.getResources().getString(R.string.c_doctor_detail_comment_count, doctor.starCount));
        showViewById(R.id.ll_doctor_comment);
        bindClick(R.id.ll_doctor_comment_score, "showComment");
        
        // Advertisements must be initialised before the other loads only because initAdvertise
        // looks up the views its callback later toggles; the four loads themselves are independent
        // and may complete in any order.
        initAdvertise();
        loadComments();
        loadSchedule();
        loadNews();
    }

    public void onClickChunyu(View v) {
        // The feature is gated by a remote switch whose key is a string resource; when the switch
        // is off only a toast is shown and no event is logged.
        if (!SwitchConfigUtils.isSwitchOn(this.context.getResources().getString(R.string.chun_yu))) {
            SwitchConfigUtils.showSwitchClosedToast(this.context);
        } else {
            // The same event label is sent to both analytics services before the login check, so
            // taps by logged-out users are counted too.
            eventParams.clear();
            eventParams.put("Home", "免费问专家_医生");
            MobclickAgent.onEvent(this.context, "Home", eventParams);
            StatService.onEvent(this.context, "Home", "免费问专家_医生");
            if (isLoggedIn()) {
                ChunYuMaskLauncher.launch(context);
            } else {
                startLogin();
            }
        }
    }

    public void onClickShowComment(View v) {
        // "isHospital" false tells the comment list that the id is a doctor id.
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("id", doctor.id);
        intent.putExtra("isHospital", false);
        startIntent(intent);
    }

    private ExpandableTextHelper.ExpandListener expandListener = new ExpandableTextHelper.ExpandListener() {
        @Override
        public void onExpandChanged(boolean expand) {
            // When the helper reports that the text can expand, the whole description row becomes
            // clickable; otherwise the more-arrow is hidden and no click is bound.
            if (expand) {
                bindClick(R.id.ll_doctor_desc, "desc");
            } else {
                hideViewById(R.id.iv_detail_desc_more);
            }
        }
    };

    public void onClickDesc(View v) {
        textHelper.toggle();
    }

    /**
     * The schedule section stays hidden unless the request returns at least one entry; an empty
     * list, the no-data callback and an HTTP error all hide it.
     */
    public void loadSchedule() {
        RequestParams params = new RequestParams();
        params.put("doctor", doctor.id);
        new ApiRequest("/scheduling", params, new HttpResponseHandler<List<YGDepartmentDoctor>>() {
            @Override
            public void handleData(List<YGDepartmentDoctor> data) {
                if (data != null && data.size() > 0) {
                    showViewById(R.id.ll_doctor_department);
                    showSchedule(data);
                } else {
                    hideViewById(R.id.ll_doctor_department);
                }

            }

            @Override
            public void showNoDataToast() {
                hideViewById(R.id.ll_doctor_department);
            }

            @Override
            public void onErrorResponse(HttpError error) {
                hideViewById(R.id.ll_doctor_department);
            }
        });
    }

    public void showSchedule(List<YGDepartmentDoctor> results) {
        // Clearing the counts and the container first keeps a second call from duplicating rows or
        // doubling the per-hospital counts.
        hospitalCounts.clear();
        LinearLayout scheduleLayout = (LinearLayout) findView(R.id.ll_schedule);
        scheduleLayout.removeAllViews();
        // Null entries are skipped entirely, so they produce no row, no count and no click
        // listener.
        for (int i = 0; i < results.size(); i++) {
            final YGDepartmentDoctor department = results.get(i);
            if (department != null) {
                View view = View.inflate(this.context, R.layout.c_doctor_detail_schedule, null);
                DepartmentDoctorCell deptCell = new DepartmentDoctorCell(this.context, doctor);
                deptCell.bind(department, view);
                scheduleLayout.addView(view);
                // Counts are keyed by hospital name, not id. For example, two ONLINE entries at
                // hospital A and one at B give {A: 2, B: 1}, which logDepartmentViews turns into
                // two log calls.
                if ("ONLINE".equals(department.appointmentType) && department.hospital != null
                    && !StringUtils2.isNullOrEmpty((department.hospital.name))) {
                    String hospitalId = department.hospital.name;
                    if (hospitalCounts.containsKey(hospitalId)) {
                        int num = hospitalCounts.get(hospitalId) + 1;
                        hospitalCounts.put(hospitalId, num);
                    } else {
                        hospitalCounts.put(hospitalId, 1);
                    }
                }
                // Only rows with a hospital get a click listener; it opens the hospital detail by
                // the hospital's id, captured through the final department variable.
                if (department.hospital != null) {
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HospitalDetailActivity.class);
                            intent.putExtra("id", department.hospital.id);
                            startIntent(intent);
                        }
                    });
                }
            }
        }
        logDepartmentViews();
    }

    public void loadComments() {
        // A doctor with no star count gets no comment section at all; otherwise comments already
        // embedded in the doctor are used, and the network is only asked when none are embedded.
        if (doctor.starCount > 0) {
            if (doctor.comments != null && doctor.comments.size() > 0) {
                showComments(doctor.comments);
            } else {
                RequestParams params = new RequestParams();
                new ApiRequest("/doctors/:id/comments", doctor.id, params,
                    new HttpResponseHandler<List<YGComment>>() {
                        @Override
                        public void handleData(List<YGComment> data) {
                            showComments(data);
                        }
                    });
            }
        } else {
            hideViewById(R.id.ll_comments);
        }

    }

    private void showComments(List<YGComment> results) {
        int count = results.size();
        // At most three comments are shown: five results show three, two results show two.
        int maxCount = (count > 3) ? 3 : count;
        LinearLayout commentsLayout = (LinearLayout) findView(R.id.ll_comments);
        // The container is made visible here because a previous bind may have hidden it.
        commentsLayout.setVisibility(View.VISIBLE);
        commentsLayout.removeAllViews();

        for (int i = 0; i < maxCount; i++) {
            YGComment comment = results.get(i);
            View view = View.inflate(context, R.layout.c_comment, null);
            CommentCell commentCell = new CommentCell(context, false);
            commentCell.bind(comment, view, i);
            commentsLayout.addView(view);
        }
    }

    public int getNameBottom() {
        return getBottomY(R.id.tv_doctor_name);
    }
    
    /*-------------广告-------*/
    public View initAdvertise() {
    	// These views are looked up before loadAdvertisements runs because its callbacks toggle
    	// all four of them.
    	adsDivider = findView(R.id.v_ads_divider);
        advertiseParent = findView(R.id.rl_advertise_parent);
        advertiseViewPager = (AdvertiseViewPager) advertiseParent.findViewById(R.id.avp_advertise);
        belowAdvertise = advertiseParent.findViewById(R.id.v_below_advertise);
        advertiseViewPager.setRatio(25, 4);
        loadAdvertisements();
        return advertiseParent;
    }


    private void loadAdvertisements() {
        // The adapter is created once and reused on later loads, only its advertisement list is
        // replaced.
        AdvertisementManager.loadAdvertisements(9, doctor.id,
            new AdvertisementManager.LoadCallback() {
                @Override
                public void onDataLoaded(List<YGAdvertisement> data) {
                    if (advertisePagerAdapter == null) {
                        advertisePagerAdapter = new AdvertisePagerAdapter(context);
                    }
                    advertisePagerAdapter.setAdvertisements(data);
                    advertiseViewPager.setAdapter(advertisePagerAdapter);
                    advertiseParent.setVisibility(View.VISIBLE);
                    advertiseViewPager.setVisibility(View.VISIBLE);
                    belowAdvertise.setVisibility(View.VISIBLE);
                    adsDivider.setVisibility(View.VISIBLE);
                    // Auto-scroll starts only when there is more than one advertisement; a single
                    // advertisement stays still.
                    if (data.size() > 1) {
                        advertiseViewPager.startAutoScroll();
                    }
                }

                @Override
                public void onNoData() {
                	adsDivider.setVisibility(View.GONE);
                    advertiseParent.setVisibility(View.GONE);
                    advertiseViewPager.setVisibility(View.GONE);
                    belowAdvertise.setVisibility(View.GONE);
                }
            });
    }
    /* 统计 */
    private void logDepartmentViews() {
        // One log call is made per hospital with a positive count, whatever the size of that
        // count.
        if (hospitalCounts != null && hospitalCounts.size() > 0) {
            for (String hospitalName : hospitalCounts.keySet()) {
                if (hospitalCounts.get(hospitalName) > 0) {
                    AppointmentEventLogger.logDoctorPageView(context,
                            hospitalName);
                }
            }
        }
    }
	
	private void loadNews() {
		final LinearLayout newsLayout = (LinearLayout) findView(R.id.news_ll);
		// The section is hidden before the request so it never shows empty while loading; the
		// click binding pairs "news" with onClickNews.
		bindClick(R.id.ll_news, "news");
		hideViewById(R.id.ll_news);
		ArticleApi.getInstance().loadDoctorArticles(doctor.id, 3,
				new HttpResponseHandler<List<YGArticle>>() {

					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void handleData(List<YGArticle> data) {
						// A null result is treated as an empty list, which hides the section.
						if (data == null) {
							data = new ArrayList<YGArticle>();
						}

						// Removing old article views first keeps a reload from appending
						// duplicates.
						newsLayout.removeAllViews();

						int count = data.size();
						if (count == 0) {
							hideViewById(R.id.ll_news);
						} else {
							showViewById(R.id.ll_news);
						}
						for (int i = 0; i < count; i++) {
							ListViewCell<YGArticle> cell = new ArticleCell(
									context);
							View newsView = LayoutInflater.from(context).inflate(
									R.layout.c_news, null);
							cell.bind(data.get(i), newsView);
							newsLayout.addView(newsView);
						}
					}
				});
	}

	public void onClickNews(View v) {
		Intent intent = new Intent(context, ArticleListActivity.class);
		// The full list screen is given the doctor's article URL through "extra_url" instead of
		// the doctor id.
		String url = ArticleApi.getInstance().doctorArticlesUrl(doctor.id);
		intent.putExtra("extra_url", url);
		startIntent(intent);
	}

}
