/*
 * A menu screen for one group: initData reads the "weGroupID" extra, and each of its two rows
 * opens AdminManageActivity or MemberManageActivity, passing the same id on under the same key.
 */
package cn.valmevex.mydoctor.activity.weclass;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;

public class GroupManageActivity extends BaseActivity implements View.OnClickListener {

    private String groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.a_group_manage;
    }

    @Override
    protected void initNavigation() {
        this.navigationBar.showLeftArrow();
        this.navigationBar.setTitle(context.getResources().getString(R.string.nav_title_group_manage));
    }

    @Override
    protected void initViews() {
        LinearLayout viewAdmin = (LinearLayout) this.findViewById(R.id.ll_group_admin_manage);
        LinearLayout viewMember = (LinearLayout) this.findViewById(R.id.ll_group_members_manage);

        viewAdmin.setOnClickListener(this);
        viewMember.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // If the extra is absent this is null and is forwarded as is; AdminManageActivity then
        // shows an empty list instead of making a request.
        this.groupId = this.getIntent().getStringExtra("weGroupID");
    }

    @Override
    public void onClick(View v) {
        // Each row starts its screen with startActivity, so no result comes back here.
        switch (v.getId()) {
            case R.id.ll_group_admin_manage:
                Intent intentAdmin = new Intent(context, AdminManageActivity.class);
                intentAdmin.putExtra("weGroupID", this.groupId);
                this.startActivity(intentAdmin);
                break;
            case R.id.ll_group_members_manage:
                Intent intentMember = new Intent(context, MemberManageActivity.class);
                intentMember.putExtra("weGroupID", this.groupId);
                this.startActivity(intentMember);
                break;
            default:

                break;
        }

    }

}
