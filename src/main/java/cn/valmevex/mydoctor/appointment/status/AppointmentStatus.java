package cn.valmevex.mydoctor.appointment.status;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.activity.appointment.AppointmentDetailActivity;
import cn.valmevex.mydoctor.cell.AppointmentCell;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;

/**
 * 预约状态：根据预约单的状态刷新列表项(cell)或详情页(detailActivity)上的状态文字、支付信息和操作按钮
 */
public abstract class AppointmentStatus {

    protected Context context;

    /**
     * 当前预约单
     */
    protected YGUserAppointment appointment;

    /**
     * 事件来源，如 appointment_cell
     */
    protected String eventSource;

    /**
     * 状态文字
     */
    protected TextView stateView;

    /**
     * 支付信息文字
     */
    protected TextView payInfoView;

    protected CountdownTextTimer countdownTimer;

    /**
     * 列表项
     */
    protected AppointmentCell cell;

    /**
     * 详情页
     */
    protected AppointmentDetailActivity detailActivity;

    /**
     * 详情页中只在列表项里有意义的区域
     */
    protected View cellOnlyView;

    public AppointmentStatus(Context context, YGUserAppointment appointment, String eventSource) {
        this.context = context;
        this.appointment = appointment;
        this.eventSource = eventSource;
    }

    public void bindCell(AppointmentCell cell) {
        this.cell = cell;
    }

    public void bindDetail(AppointmentDetailActivity activity, View headLayout) {
        this.detailActivity = activity;
        this.cellOnlyView = headLayout;
    }

    public void bindStateView(TextView stateView) {
        this.stateView = stateView;
    }

    public void bindPayInfoView(TextView payInfoView) {
        this.payInfoView = payInfoView;
    }

    public void bindTimer(CountdownTextTimer timer) {
        this.countdownTimer = timer;
    }

    public abstract void refreshView();

    protected void setTitle(int resId) {
        if (stateView != null) {
            stateView.setText(resId);
        }
    }

    protected void setStatusColor(int colorId) {
        if (stateView != null) {
            stateView.setTextColor(context.getResources().getColor(colorId));
        }
    }

    protected void setPayInfoText(int resId) {
        if (payInfoView != null) {
            payInfoView.setText(resId);
        }
    }

    /**
     * 详情页底部的两个操作，空字符串表示不显示
     */
    protected void showActions(String leftAction, String rightAction) {
        if (detailActivity != null) {
            detailActivity.showActions(leftAction, rightAction);
        }
    }
}
