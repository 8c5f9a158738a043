/*
 * Shows a custom payment screen from intent extras: a title, which falls back to a default string,
 * plus a single Parcelable, a list of them, or both. initComponents runs initListeners first so
 * the extras are read before initViews sets the title and initData builds the content. When the
 * item is a YGHospital, every hospital in the list is bound through HospitalPayCell into the
 * detail layout.
 */
package cn.valmevex.mydoctor.activity.pay;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.pay.HospitalPayCell;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.pay.YGHospitalPayEntity;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;

/**
 * 自定义支付页面
 */
public class CustomPayActivity extends BaseActivity {

    RelativeLayout detailLayout;

    private String title;
    private ArrayList<Parcelable> parcelList;
    private Parcelable singleParcel;

    @Override
    protected int getLayoutId() {
        return R.layout.a_custom_pay;
    }

    @Override
    protected void initComponents() {
        // initListeners must come first because it fills title, singleParcel and parcelList, which
        // the next two calls read.
        initListeners();
        initViews();
        initData();
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("key_title");
            if (StringUtils2.isNullOrEmpty(title))
                title = context.getResources().getString(R.string.nav_title_custom_pay);
            singleParcel = intent.getParcelableExtra("key_parcel");
            parcelList = intent.getParcelableArrayListExtra("key_parcel_list");
            if (parcelList == null)
                parcelList = new ArrayList<Parcelable>();
            // Merges the two extras: a single item is appended to the list, for example a list of
            // two plus a single gives three with the single last; with no single item, the list's
            // first entry becomes singleParcel.
            if (singleParcel != null) {
                parcelList.add(singleParcel);
            } else {
                if (parcelList.size() > 0)
                    singleParcel = parcelList.get(0);
            }
        }
    }

    @Override
    protected void initViews() {
        // 初始化NavigationBar
        navigationBar.showLeftArrow();
        navigationBar.setTitle(title);
    }

    @Override
    protected void initData() {
        detailLayout = (RelativeLayout) findViewById(R.id.rl_custom_detail);
        addHospitalCell();
    }

    /**
     *  加载医院cell, 只适用于entity是继承与YGHospital , 并且实现了parcelable
     */
    private void addHospitalCell() {
        // Only null when the intent itself was null, since initListeners otherwise always creates
        // a list.
        if (parcelList == null)
            return;
        // The type check uses singleParcel, and any list entries that are not YGHospital are
        // skipped when copying.
        if (singleParcel instanceof YGHospital) {
            YGHospitalPayEntity payEntity = new YGHospitalPayEntity();
            payEntity.hospitalList = new ArrayList<>();
            for (int i = 0; i < parcelList.size(); i++) {
                Parcelable parcelable = parcelList.get(i);
                if (parcelable instanceof YGHospital)
                    payEntity.hospitalList.add((YGHospital) parcelable);
            }
            // Inflated without a parent, so it is attached to detailLayout only by the addView
            // below.
            View cell = layoutInflater.inflate(R.layout.c_hospital_custom_pay, null);
            HospitalPayCell hospitalCell = new HospitalPayCell(this);
            hospitalCell.bind(payEntity, cell);
            detailLayout.addView(cell);
        }
    }
}
