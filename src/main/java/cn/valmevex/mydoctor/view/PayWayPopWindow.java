package cn.valmevex.mydoctor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.insurances.entity.MyInsuranceItem;
import cn.valmevex.mydoctor.orders.adapter.PayAdapter;
import cn.valmevex.mydoctor.orders.entity.Insurances;
import cn.valmevex.mydoctor.orders.entity.Plans;
import cn.valmevex.mydoctor.view.widget.DropDownPopup;

import java.util.ArrayList;

/**
 * Drop-down of the ways to pay: by oneself, or by an insurance company's plan (the companies and
 * plans are the lists handed in, read when shown). Every close reports dismis(true).
 */
public class PayWayPopWindow extends DropDownPopup {

    public interface PayWayClickLinse {
        void setPayListerner(Insurances insurances, Plans plans);

        void dismis(boolean flag);

        void setMyPay(boolean flag);

        void setMyInsrue(MyInsuranceItem item);

        void setDefalult();
    }

    private final PayAdapter payAdapter;

    public PayWayPopWindow(Context context, ArrayList<Insurances> insurances, ArrayList<Plans> plans,
            final PayWayClickLinse listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_pay_way, null), () -> listener.dismis(true));
        getContentView().findViewById(R.id.id_pay_self).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setMyPay(true);
            }
        });
        payAdapter = new PayAdapter(context, insurances, plans, new PayAdapter.PayClickListener() {
            @Override
            public void clickItem(Insurances ins, Plans plan) {
                listener.setPayListerner(ins, plan);
            }
        });
        ((ListView) getContentView().findViewById(R.id.id_pay_list)).setAdapter(payAdapter);
    }

    @Override
    public void showAsDropDown(View anchor) {
        payAdapter.notifyDataSetChanged();
        super.showAsDropDown(anchor);
    }
}
