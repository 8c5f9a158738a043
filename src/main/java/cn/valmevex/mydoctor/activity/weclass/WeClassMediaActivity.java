/*
 * Shows the review screen for one class record: it fetches the record by the id passed in the
 * intent, then builds an optional audio player fragment and a two-tab pager holding a question
 * fragment and a catalogue fragment. initComponents sets up the navigation bar, shows the guide
 * dialog, then calls initListeners, which starts the request. The wkt field is filled only by a
 * non-null response, and the share handler, loadFragments and the pager all read it, so they
 * depend on that request having finished. Back returns to the main screen when the record was
 * opened from a notification and only one activity is tracked.
 */
package cn.valmevex.mydoctor.activity.weclass;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.constants.StringKeys;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.fragment.WeClassReviewCatalogueFragment;
import cn.valmevex.mydoctor.fragment.WeClassReviewMediaPlayerFragment;
import cn.valmevex.mydoctor.fragment.WeClassReviewQuestionFragment;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.missionguide.WeClassDetailGuide;
import cn.valmevex.mydoctor.model.YGWkt;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.ShareHelper;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.Date;
import java.util.List;

public class WeClassMediaActivity extends BaseActivity implements View.OnClickListener {

    private WeClassReviewMediaPlayerFragment mediaPlayerFragment;
    private WeClassReviewQuestionFragment questionFragment;
    private WeClassReviewCatalogueFragment catalogueFragment;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private ReviewPagerAdapter pagerAdapter;
    private YGWkt wkt;
    private String type;//从哪跳转过来的

    private boolean firstLoad = true;

    /**
     * Time in milliseconds of the last accepted share click. Starting at 0 lets the first click
     * through, because the current time is far above 1000.
     */
    long lastShareClickTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.a_we_class_review;
    }

    //加载控件
    @Override
    protected void initComponents() {
        // initListeners comes last because it starts the network load, which later needs the
        // navigation bar that initViews has set up.
        initViews();
        showMissionGuide();
        initListeners();
    }

    //加载导航
    @Override
    protected void initViews() {
        navigationBar.setTitle(getResources().getString(R.string.nav_title_we_class_review));
        navigationBar.showLeftArrow();
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the load finishes, wkt is null, so early taps are ignored. Records whose
                // share flag is false are ignored as well.
                if (wkt != null && wkt.share && PermissionUtils.checkOnlineOrWarn()) {
                    long time = new Date().getTime();
                    // Debounce measured from the last accepted click. For example, with the last
                    // accepted click at 10000 and a tap at 10600, the gap is 600, so the tap is
                    // dropped and the stored time stays at 10000.
                    if (time - lastShareClickTime > 1000) {
                        lastShareClickTime = time;
                        //分享内容
                        final String title = !StringUtils2.isNullOrEmpty(wkt.shareTitle) ? wkt.shareTitle
                                : String.format(context.getResources().getString(R.string.share_wkt_title), wkt.name);
                        // Without share text, the description falls back to the name and content
                        // joined by a full-width comma.
                        final String description = !StringUtils2.isNullOrEmpty(wkt.shareContent) ? wkt.shareContent
                                : wkt.name + "，" + wkt.content;
                        // Without a share image this stays null, and getImagePath supplies a
                        // bundled drawable instead.
                        final String imageUrl = !StringUtils2.isNullOrEmpty(wkt.shareImg) ? ImageLoader.getFullUrl(wkt.shareImg) : null;
                        //显示分享弹窗
                        ShareHelper.showShareDialog(context, 103, new ShareHelper.ShareContent() {
                            @Override
                            public String getTitle() {
                                return title;
                            }

                            @Override
                            public String getText() {
                                return description;
                            }

                            @Override
                            public String getImageUrl() {
                                return imageUrl;
                            }

                            @Override
                            public String getImagePath() {
                                // The drawable is cached under a fixed file name on each call.
                                return ShareHelper.cacheResourceFile("ShareWeClass.png", R.drawable.share_logo_we_class);
                            }

                            @Override
                            public String getShareUrl() {
                                // The id is appended straight onto the base share URL, with no
                                // separator added here.
                                return ApiUrls.wktShareUrl + wkt.id;
                            }

                            @Override
                            public void customizeShareParams(Platform platform, Platform.ShareParams shareParams) {
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Needs wkt to be non-null. The player goes into its container only when there is audio. Using
     * replace keeps a repeated load from stacking players. commitAllowingStateLoss lets the commit
     * run even if the async response arrives after state is saved. The other two fragments are not
     * added here, and the pager adapter hands them out.
     */
    private void loadFragments() {
        if (!StringUtils2.isNullOrEmpty(wkt.audio)) {
            mediaPlayerFragment = WeClassReviewMediaPlayerFragment.newInstance(wkt.audio, wkt.name, wkt.id);
            getSupportFragmentManager().beginTransaction().replace(R.id.media_palyer_ll, mediaPlayerFragment, "MediaPlayer").commitAllowingStateLoss();
        }
        questionFragment = WeClassReviewQuestionFragment.newInstance(wkt.historyContent);
        catalogueFragment = WeClassReviewCatalogueFragment.newInstance(wkt);
    }

    //设置适配
    @Override
    protected void initData() {
        // Runs from the response handler after loadFragments, so getItem returns fragments that
        // already exist.
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ReviewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels. At a density of 2.0 this gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabStrip.setViewPager(pager);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void initListeners() {
        // This id fills the ":id" segment of the request path.
        String wktId = getIntent().getStringExtra("wktId");
        type = getIntent().getStringExtra("type");
        loadWkt(wktId);
    }

    private void loadWkt(String wktId) {
        showCancelableLoading(false);
        // The handler parameter named wkt shadows the field, so the field is set through this
        // reference.
        final WeClassMediaActivity activity = WeClassMediaActivity.this;
        new ApiRequest("/wkt/history/:id", wktId, new HttpResponseHandler<YGWkt>() {
            @Override
            public void handleData(YGWkt wkt) {
                dismissLoading();
                // A null response only dismisses the loading, which leaves the screen without
                // fragments or tabs.
                if (wkt != null) {
                    activity.wkt = wkt;
                    if (activity.wkt.share) {
                        navigationBar.showShareButton();
                    }
                    loadFragments();
                    initData();
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                dismissLoading();
                // Loading is dismissed before the base error handling runs.
                super.onErrorResponse(error);
            }
        });
    }

    //点体点击事件
    @Override
    public void onClick(View v) {
    }

    /**
     * Two pages, and the title order matches getItem: position 0 is the question fragment and
     * position 1 is the catalogue fragment.
     */
    private class ReviewPagerAdapter extends FragmentPagerAdapter {

        String[] titles = new String[]{getResources().getString(R.string.we_class_review_qa),
                getResources().getString(R.string.we_class_review_ls)};

        public ReviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the catalogue fragment. getCount limits positions to
            // the two titles.
            return position == 0 ? questionFragment : catalogueFragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    //Activity返回响应
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a started activity closes this screen, whatever the request code.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Calling equals on the constant keeps a missing type extra from throwing. Both conditions
        // must hold to go to the main screen, otherwise normal back handling runs.
        if (StringKeys.notificationType.equals(type) && isSingleActivity()) {
            navigateTo(MainActivity.class);
        } else {
            super.onBackPressed();
        }
    }

    private boolean isSingleActivity() {
        if (context != null) {
            List<Activity> activities = ValmevexApplication.instance.getActivities();
            // A null activity list counts as not single, so normal back handling applies.
            if (activities != null && activities.size() <= 1) {
                //从通知进来到当前只有一个Activity
                return true;
            }
        }
        return false;
    }

    private void showMissionGuide() {
        WeClassDetailGuide guide = new WeClassDetailGuide(this);
        // The guide dialog is offset by the navigation bar height, and the cast truncates it to
        // whole pixels.
        MissionUi.showMissionGuideDialog(context, (int) context.getResources().getDimension(R.dimen.nav_bar_height), guide);
    }
}
