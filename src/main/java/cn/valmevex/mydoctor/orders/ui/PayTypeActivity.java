package cn.valmevex.mydoctor.orders.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.utils.DbHelper;
import cn.valmevex.mydoctor.orders.adapter.PayAdapter;
import cn.valmevex.mydoctor.orders.entity.Insurances;
import cn.valmevex.mydoctor.orders.entity.Plans;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.exception.DbException;

import java.util.ArrayList;

/**
 * Picks how an appointment is paid: in cash (everything included), or directly by a plan of one
 * of the insurance companies kept in the local store. The choice goes back as the result:
 * "payment" cash with "discount" 0, or card with "company" and "companyPlan".
 */
public class PayTypeActivity extends BaseActivity {

    private ArrayList<Insurances> companies = new ArrayList<Insurances>();
    private ArrayList<Plans> plans = new ArrayList<Plans>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_type);
        ((TextView) findViewById(R.id.tvTop)).setText("支付方式");
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.id_pay_self).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        DbUtils dbUtils = DbHelper.getDbUtils((short) 1);
        try {
            companies.addAll(dbUtils.findAll(Insurances.class));
            plans.addAll(dbUtils.findAll(Plans.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        ((ListView) findViewById(R.id.id_pay_list)).setAdapter(new PayAdapter(context, companies, plans,
                new PayAdapter.PayClickListener() {
                    @Override
                    public void clickItem(Insurances ins, Plans plan) {
                        Intent data = new Intent();
                        data.putExtra("payment", "card");
                        data.putExtra("company", (Parcelable) ins);
                        data.putExtra("companyPlan", (Parcelable) plan);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_pay_self:
                Intent data = new Intent();
                data.putExtra("payment", "cash");
                data.putExtra("discount", 0);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case R.id.back_iv:
                finish();
                break;
            default:
                break;
        }
    }
}
