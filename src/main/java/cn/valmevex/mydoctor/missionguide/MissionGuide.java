package cn.valmevex.mydoctor.missionguide;

import android.view.View;

/**
 * 积分任务引导接口
 */
public interface MissionGuide {

    /**
     * 提示是否持久
     */
    boolean isPersistent();

    /**
     * 获取提示内容的背景图resource id
     */
    int getBackgroundResId();

    /**
     * 获取提示标题
     */
    String getTitle();

    /**
     * 获取提示内容
     */
    String getMessage();

    /**
     * 获取取消按钮的文字
     */
    String getNegativeButtonText();

    /**
     * 获取箭头图标的resource id
     */
    int getArrowResId();

    /**
     * 获取提示宫格的selector
     */
    int getNoticeSelectorResId();

    /**
     * 获取提示宫格的文案
     */
    String getNoticeText();

    /**
     * 获取提示宫格的点击事件
     */
    View.OnClickListener getNoticeClickListener();

    /**
     * 提示是否可见
     */
    boolean isVisible();

    /**
     * 设置提示是否可见
     */
    void setVisible(boolean visible);

    /**
     * 判断当前是否显示提示
     */
    boolean isTimeToShow();
}
