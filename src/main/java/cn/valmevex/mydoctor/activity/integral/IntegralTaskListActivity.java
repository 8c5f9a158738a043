/*
 * Lists point-earning missions in a pull-to-refresh list whose header shows the user's score and a
 * shop entry. initData requests /missions and, on a non-empty reply, fills the list through a new
 * MissionListAdapter. It stops the refresh indicator on success, on error and on no data, and it
 * also rewrites the score from the loaded user. Each pull calls initData again. The shop entry
 * works as on the introduction screen: with the shop switch on it logs to both analytics services
 * and opens the store sign URL through the login check, otherwise it shows a closed-switch toast.
 */
package cn.valmevex.mydoctor.activity.integral;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.web.DuiBarActivity;
import cn.valmevex.mydoctor.adapter.MissionListAdapter;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseSwipeRefreshListActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGMission;
import cn.valmevex.mydoctor.utils.LoginChecker;
import cn.valmevex.mydoctor.utils.SwitchConfigUtils;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralTaskListActivity extends BaseSwipeRefreshListActivity {

    /**
     * initData writes the score into totalIntegralView, so it relies on createHeaderView having
     * assigned these fields first.
     */
    TextView totalIntegralView;
    LinearLayout shopLayout;

    public IntegralTaskListActivity() {
        // The base class receives the screen layout, the SwipeRefreshLayout id and the list view
        // id, in that order.
        super(R.layout.a_integral_task_list, R.id.srl_lv_parent, R.id.lv_data);
    }

    @Override
    protected void initNavigation() {
        navigationBar.setBarBackground(R.color.common_nav_bar_bg_gray);
        navigationBar.setLeftIcon(R.drawable.arrow_left_title_gray);
        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        navigationBar.setTitle(getString(R.string.nav_title_integral_task_list));
        navigationBar.setTitleColor(context.getResources().getColor(R.color.color_normal_3));
    }

    @Override
    protected View createHeaderView() {
        // Inflated without a parent and returned to the base class as the list header.
        View headerView = View.inflate(context, R.layout.i_integral_task_title, null);

        shopLayout = (LinearLayout) headerView.findViewById(R.id.ll_integral_shop);
        totalIntegralView = (TextView) headerView.findViewById(R.id.tv_total_integral);
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_integral_shop))) {
                    // The eventParams field is cleared and refilled for each tap, so each event
                    // carries only the one Mine entry.
                    eventParams.clear();
                    eventParams.put("Mine", "积分商城");
                    MobclickAgent.onEvent(context, "Mine", eventParams);
                    // 百度
                    StatService.onEvent(context, "Mine", "积分商城");

                    LoginChecker.checkLoginAndStart(context, ApiUrls.onStoredHost("https://app.example/integralstore/getSign"), false, DuiBarActivity.class);
                } else {
                    SwitchConfigUtils.showSwitchClosedToast(context);
                }
            }
        });
        return headerView;
    }

    @Override
    protected void initData() {
        RequestParams requestParams = new RequestParams();
        new ApiRequest("/missions", requestParams, new HttpResponseHandler<List<YGMission>>() {
            @Override
            public void handleData(final List<YGMission> result) {
                // A null or empty reply leaves the existing adapter and its items unchanged.
                if (result != null && result.size() > 0) {
                    // The list update and stopRefreshing are each posted with runOnUiThread, and
                    // the stop is posted whether or not missions arrived.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMissions(result);
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRefreshing();
                    }
                });
            }

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                // Error and no-data replies also stop the refresh indicator after the default
                // handling.
                stopRefreshing();
            }

            @Override
            public void showNoDataToast() {
                super.showNoDataToast();
                stopRefreshing();
            }
        });

        // The score comes from loadCurrentUser, not from the mission reply; when currentUser stays
        // null the header text is left as it was.
        loadCurrentUser();

        if (currentUser != null) {
            totalIntegralView.setText(String.valueOf(currentUser.score));
        }
    }

    MissionListAdapter adapter;
    /**
     * Each call builds a new adapter over the given list and replaces the previous one through
     * setAdapter.
     */
    protected void showMissions(final List<YGMission> missions) {

        adapter = new MissionListAdapter(context, missions);

        setAdapter(adapter);
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns the whole of initData, so it both reloads the missions and rereads
                // the score.
                initData();
            }
        };
    }

    /**
     * Used only by the header's shop click listener, which fills it just before each analytics
     * event.
     */
    private Map<String, String> eventParams = new HashMap<String, String>();
}
