/*
 * Shows a group's settings screen, where the current user can switch do-not-disturb for a chat
 * group or leave the group. initListeners reads the group ids from the launching intent, then
 * loadNotice looks up this user's stored notice record for the group, or builds a new one, and the
 * icon shows its flag. Tapping the do-not-disturb row flips the flag, redraws the icon and saves
 * the record through GroupHelper. The quit button sends a delete request; on success it reloads
 * the groups, returns RESULT_OK, closes the first open ChatActivity and then this screen.
 */
package cn.valmevex.mydoctor.activity.weclass;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.easemob.activity.ChatActivity;
import cn.valmevex.mydoctor.easemob.utils.GroupHelper;
import cn.valmevex.mydoctor.easemob.domain.UserGroupNotice;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.DeleteRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGUser;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.List;

public class GroupSettingActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * groupId (extra "groupId") keys the notice record, while weGroupId (extra "weGroupID") is
     * only used by the quit request.
     */
    private String groupId, weGroupId;
    private YGUser user;
    private ValmevexApplication application2 = ValmevexApplication.getInstance();

    /**
     * Stays null until loadNotice runs with a logged-in user, and onClick retries loadNotice while
     * it is still null.
     */
    private UserGroupNotice groupNotice;

    @Override
    protected int getLayoutId()
    {
        return R.layout.a_group_setting;
    }

    @Override
    protected void initViews()
    {
        // 修正顶部导航样式
        navigationBar.applyDefaultStyle();
        // 设置中间Title
        navigationBar.setTitle(context.getResources().getString(
                R.string.nav_title_group_setting));
    }

    /**
     * Found in initData, and it must be set before loadNotice or a toggle calls
     * setDoNotDisturbIcon.
     */
    private ImageView doNotDisturbIcon;

    @Override
    protected void initData()
    {

        LinearLayout ll_do_not_disturb = (LinearLayout) this
                .findViewById(R.id.ll_do_not_disturb);
        Button btn_quit = (Button) this.findViewById(R.id.btn_quit);
        doNotDisturbIcon = (ImageView) this
                .findViewById(R.id.iv_do_not_disturb);
        ll_do_not_disturb.setOnClickListener(this);
        btn_quit.setOnClickListener(this);

    }

    @Override
    protected void initListeners()
    {
        Intent localIntent = getIntent();
        groupId = localIntent.getStringExtra("groupId");
        weGroupId = localIntent.getStringExtra("weGroupID");
        // Without a groupId no notice record can be keyed, so the screen closes; finish only
        // schedules the close and does not return from this method.
        if (StringUtils2.isNullOrEmpty(groupId))
        {
            finish();
        }
        else
        {
            user = application2.getCurrentUser();
            loadNotice();
        }
    }

    private void loadNotice()
    {
        /*
         * 获取当前用户群组免打扰信息
         */
        if (groupNotice == null)
        {
            UserGroupNotice filter = new UserGroupNotice();
            filter.groupID = groupId;
            if (user != null)
            {
                filter.userID = user.id;

                // The filter holds both groupID and userID, so the record is per user and per
                // group.
                groupNotice = GroupHelper.queryNotice(filter);
                if (groupNotice == null)
                {
                    // With no stored record the filter itself becomes the record, using the
                    // current time in milliseconds as its id. It is saved only when the user first
                    // toggles the switch, and a new record starts with the flag's default value.
                    groupNotice = filter;
                    groupNotice.id = String.valueOf(System.currentTimeMillis());
                }
                setDoNotDisturbIcon(groupNotice.hasOpenDoNotDisturb);
            }
            else
            {
                // With no current user the record cannot be keyed, so the login screen opens and
                // this one closes.
                navigateTo(LoginActivity.class);
                finish();
            }
        }
        else
        {
            setDoNotDisturbIcon(groupNotice.hasOpenDoNotDisturb);
        }
    }

    /**
     * 设置免打扰图标
     * 
     * @param isOpen 是否已开启免打扰
     */
    private void setDoNotDisturbIcon(boolean isOpen)
    {
        int drableId = isOpen ? R.drawable.group_manage_disturb_open
                : R.drawable.group_manage_disturb_close;
        doNotDisturbIcon.setImageResource(drableId);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ll_do_not_disturb:
            /**
             * 免打扰开关
             */
            if (groupNotice != null)
            {
                // The flag is flipped in memory, shown at once and then saved, so the icon always
                // matches the saved value.
                groupNotice.hasOpenDoNotDisturb = !groupNotice.hasOpenDoNotDisturb;
                setDoNotDisturbIcon(groupNotice.hasOpenDoNotDisturb);
                GroupHelper.saveNotice(groupNotice);
            }
            else
            {
                loadNotice();
            }
            break;
        case R.id.btn_quit:
            /**
             * 退群
             */
            if (!StringUtils2.isNullOrEmpty(weGroupId))
            {
                // weGroupId is passed along with a path template that holds an :id placeholder.
                new DeleteRequest("/wkt/group/:id/members", weGroupId,
                        new HttpResponseHandler()
                        {

                            @Override
                            public void handleData(Object response)
                            {
                                ToastUtils
                                        .showText(
                                                context,
                                                context.getResources()
                                                        .getString(
                                                                R.string.group_manage_quit_group_success));
                                GroupHelper.loadGroupsFromServer();
                                // RESULT_OK tells the calling screen that the user left the group.
                                setResult(RESULT_OK);
                                finishChatActivity();
                                finish();
                            }
                        });
            }

            break;
        }
    }

    /**
     * Walks the application's activity list and finishes only the first ChatActivity it finds; it
     * returns early if the list is null or empty.
     */
    public void finishChatActivity()
    {
        if (application2 != null)
        {
            List<Activity> activities = application2.getActivities();
            if (activities == null || activities.size() <= 0)
                return;
            for (int i = 0; i < activities.size(); i++)
            {
                Activity activity = activities.get(i);
                if (activity instanceof ChatActivity)
                {
                    activity.finish();
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // No result is set here, so leaving through back gives the caller the default
        // RESULT_CANCELED.
        super.onBackPressed();
    }
}
