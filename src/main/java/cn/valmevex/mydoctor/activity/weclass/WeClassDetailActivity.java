/*
 * Shows the detail of one YGWkt item in a tabbed pager and lets the user share it. The item id, a
 * display type and an origin type arrive as intent extras, and initListeners fetches the item
 * through DetailRequest. Only when the data arrives is wkt set, the share button shown and the
 * pager built, so wkt stays null until then and the share handler checks for that. setupPager
 * picks one of three layouts from wktType, and the adapter serves the fragments it prepared.
 * Opened from a notification with no other activity open, back goes to MainActivity instead of
 * closing.
 */
package cn.valmevex.mydoctor.activity.weclass;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import cn.sharesdk.framework.Platform;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.constants.StringKeys;
import cn.valmevex.mydoctor.fragment.WeClassDetailFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.DetailRequest;
import cn.valmevex.mydoctor.framework.ResponseCallback;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.missionguide.WeClassDetailGuide;
import cn.valmevex.mydoctor.model.YGWkt;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.ShareHelper;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.chinaway.framework.swordfish.network.http.s;
import com.valmevex.yuguolibrary.text.UrlHelper;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.Date;
import java.util.List;

/**
 * 微课详情
 * 
 */
public class WeClassDetailActivity extends BaseActivity implements OnClickListener {

    private TitlePagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private boolean loading = true;
    /**
     * Pages 0 and 1 of the pager; nextFragment is only assigned in the two-tab layout, so it stays
     * null otherwise.
     */
    private WeClassDetailFragment currentFragment, nextFragment;
    /**
     * -1 until initListeners reads the extra, which falls back to 100 when the extra is absent.
     */
    private int wktType = -1;
    /**
     * Null until the detail request returns non-null data; the share handler and setupPager read
     * it.
     */
    private YGWkt wkt;
    /**
     * Origin marker from the intent, compared with StringKeys.notificationType in onBackPressed.
     */
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.a_we_class_detail;
    }

    /**
     * 设置右按钮（分享）
     */
    @Override
    protected void initViews() {
        // The share button stays hidden until handleData sees wkt.share set and shows it.
        navigationBar.hideRightLayout();
        navigationBar.setShareClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the online check to pass, loaded data and a sharable item; otherwise the
                // tap is ignored.
                if (PermissionUtils.checkOnlineOrWarn() && wkt != null && wkt.share) {
                    long currentTime = new Date().getTime();
                    // 防止一秒内重复点击分享
                    if ((currentTime - lastShareTime) > 1000) {
                        // Set only when a share passes, so the window counts from the last
                        // accepted tap: taps at 5000 and 5800 ms differ by 800, which is not above
                        // 1000, so the second is ignored and lastShareTime stays 5000.
                        lastShareTime = currentTime;
                        // A custom share title wins; otherwise the item name is formatted into the
                        // share_wkt_title string resource.
                        final String title = !StringUtils2.isNullOrEmpty(wkt.shareTitle) ? wkt.shareTitle : String.format(context
                            .getResources().getString(R.string.share_wkt_title), wkt.name);
                        // The fallback text joins the name and the content with a full-width
                        // comma.
                        final String content = !StringUtils2.isNullOrEmpty(wkt.shareContent) ? wkt.shareContent : wkt.name + "，"
                        + wkt.content;
                        // A share image path is completed to a full URL; with no share image the
                        // URL is null.
                        final String imageUrl = !StringUtils2.isNullOrEmpty(wkt.shareImg)? UrlHelper.completeUrl(wkt.shareImg) : null;
                        // Title, text and image URL are computed once before the dialog, so its
                        // callbacks return fixed values.
                        ShareHelper.showShareDialog(WeClassDetailActivity.this.context, 103,
                            new ShareHelper.ShareContent(){

                                @Override
                                public String getImagePath() {
                                    // Local image: the share_logo_we_class drawable cached under
                                    // the file name ShareWeClass.png.
                                    return ShareHelper.cacheResourceFile("ShareWeClass.png", R.drawable.share_logo_we_class);
                                }

                                @Override
                                public String getImageUrl() {
                                    return imageUrl;
                                }

                                @Override
                                public String getShareUrl() {
                                    // The link is the share base URL followed by the item id, read
                                    // from wkt when the callback runs.
                                    return ApiUrls.wktShareUrl + wkt.id;
                                }

                                @Override
                                public String getText() {
                                    return content;
                                }

                                @Override
                                public String getTitle() {
                                    return title;
                                }

                                @Override
                                public void customizeShareParams(Platform platform, Platform.ShareParams sp) {
                                }
                                
                            });
                    }
                }

            }
        });
    }

    @Override
    protected void initData() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        showMissionGuide();
    }

    /**
     * Time in ms of the last accepted share tap; starting at 0 lets the first tap through.
     */
    long lastShareTime = 0;
    @Override
    protected void initListeners() {
        String wktId = getIntent().getStringExtra("wktId");
        wktType = this.getIntent().getIntExtra("wktDetailTypeKey", 100);
        type = this.getIntent().getStringExtra("type");
        // An absent or empty id finishes the activity.
        if (StringUtils2.isNullOrEmpty(wktId)) {
            finish();
        }
        // Both response callbacks dismiss this loading view first, so it is closed after either
        // outcome.
        showCancelableLoading(false);
        new DetailRequest("/wkt/:id", wktId, new ResponseCallback<YGWkt>() {
            @Override
            public void onErrorResponse(s error) {
                dismissLoading();
                super.onErrorResponse(error);
            }

            @Override
            public void handleData(YGWkt data) {
                dismissLoading();
                // Null data leaves wkt unset and the pager without an adapter.
                if (data != null) {
                    wkt = data;
                    if (wkt.share){
                        navigationBar.showShareButton();
                    }
                    // Called only here because setupPager reads wkt.
                    setupPager();
                }
            }
        });
    }

    private void setupPager() {
        // Page 0 always shows the loaded item itself.
        currentFragment = WeClassDetailFragment.newInstance(0, wkt);
        // Two tabs only when the type is 101 and a next item exists; type 101 with next null falls
        // to the last branch.
        if (wkt.next != null && 101 == wktType) {
            navigationBar.setTitle(getString(R.string.nav_title_we_class_desc));
            nextFragment = WeClassDetailFragment.newInstance(1, wkt.next);
            String[] titles = { getResources().getString(R.string.we_class_now_class),
                getResources().getString(R.string.we_class_next_class) };
            pagerAdapter = new TitlePagerAdapter(getSupportFragmentManager(), titles);
            viewPager.setAdapter(pagerAdapter);
            // The strip is bound after the adapter is set and is made visible only in this two-tab
            // branch.
            tabStrip.setViewPager(viewPager);
            tabStrip.setVisibility(View.VISIBLE);
        } else if(102 == wktType){
            String[] titles = { getResources().getString(R.string.group_chat_pop_we_class_introduce) };
            navigationBar.setTitle(getResources().getString(R.string.group_chat_pop_we_class_introduce));
            pagerAdapter = new TitlePagerAdapter(getSupportFragmentManager(), titles);
            viewPager.setAdapter(pagerAdapter);
        }else {
            String[] titles = { getResources().getString(R.string.nav_title_we_class_desc) };
            navigationBar.setTitle(getResources().getString(R.string.nav_title_we_class_desc));
            pagerAdapter = new TitlePagerAdapter(getSupportFragmentManager(), titles);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Page count equals titles.length, so with one title getItem is only asked for position 0 and
     * never returns the unset nextFragment.
     */
    private class TitlePagerAdapter extends FragmentPagerAdapter {
        String[] titles;

        public TitlePagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? currentFragment : nextFragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // From a notification with this the only tracked activity, back opens MainActivity rather
        // than finishing.
        if(StringKeys.notificationType.equals(type) && isOnlyActivity()){
            navigateTo(MainActivity.class);
        }else{
            super.onBackPressed();            
        }
    }
    
    /**
     * True only when context is set and the application's activity list is non-null with at most
     * one entry; an empty list also counts as true.
     */
    private boolean isOnlyActivity() {
        boolean result = false;
        if (context != null) {
            List<Activity> activities = ValmevexApplication.instance.getActivities();
            if (activities == null || activities.size() > 1) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    private void showMissionGuide() {
        WeClassDetailGuide guide = new WeClassDetailGuide(this);
        // The guide dialog is offset by the navigation bar height, a pixel dimension cast to int
        // so any fraction is dropped.
        MissionUi.showMissionGuideDialog(context,
            (int) context.getResources().getDimension(R.dimen.nav_bar_height), guide);
    }

}
