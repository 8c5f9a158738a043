/*
 * Hosts a DoctorListFragment filtered by the department and hospital ids from the launching
 * intent. onCreate sets a default title and then reads the extras, whose "title" replaces that
 * default. It builds the fragment only after the extras are read, because the fragment needs the
 * ids. Resume and pause report page timing to both analytics SDKs.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.valmevex.mydoctor.fragment.DoctorListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class DoctorListActivity extends BaseActivity {

    private String departmentId;
    private String hospitalId;
    private DoctorListFragment doctorListFragment;

    @Override
    protected int getLayoutId() {
        return 2130903064;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        readIntentExtras();
        showDoctorList();
    }

    private void showDoctorList() {
        doctorListFragment = DoctorListFragment.newInstance(departmentId, hospitalId);
        // The fragment is tagged "LIST" and committed allowing state loss, so the commit still
        // goes ahead if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(2131493004, doctorListFragment, "LIST")
                .commitAllowingStateLoss();
    }

    private void initTitleBar() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(2131035037));
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        departmentId = intent.getStringExtra("departmentID");
        hospitalId = intent.getStringExtra("hospitalID");
        String title = intent.getStringExtra("title");
        // Runs after initTitleBar, so this title overrides the default one.
        navigationBar.setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, context.getResources().getString(2131035037));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(2131035037));
    }

}
