/*
 * Doctor row on the home screen, drawn by BaseDoctorListCell on the dark mask background. A tap
 * logs a "Home" event to Umeng and Baidu and adds an activity id before calling the base
 * onClickDoctor.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.model.YGDoctor;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class HomeDoctorListCell extends BaseDoctorListCell<YGDoctor>
{
	/**
	 * Shared across taps; onClickDoctor clears it first, so each event carries only the Home
	 * entry.
	 */
	private HashMap<String, String> eventParams = new HashMap<String, String>();
	public HomeDoctorListCell(Context context)
    {
        super(context);
    }
    
    @Override
    public void refreshData()
    {
        setRootBackground(R.drawable.common_bg_black_mask_selector);
        super.refreshData();
    }
    
    
    @Override
    public void onClickDoctor(View view)
	{
	    eventParams.clear();
        // 首页
        eventParams.put("Home", "点击医生");
        MobclickAgent.onEvent(context, "Home", eventParams);

        // 百度统计
        // 首页点击医生
        StatService.onEvent(context, "Home", "点击医生");
        ValmevexApplication.getInstance().addActiveId(4);
        // Delegates only after the analytics calls.
        super.onClickDoctor(view);
	}
    
    @Override
    public void onSelect()
    {
        
    }
}
