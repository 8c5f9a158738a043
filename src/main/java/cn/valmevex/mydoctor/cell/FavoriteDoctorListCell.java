/*
 * Doctor row in the favorites list, drawn by BaseDoctorListCell on the rounded mask background. A
 * tap logs a "Keep" event to Umeng and Baidu and adds an activity id before calling the base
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

public class FavoriteDoctorListCell extends BaseDoctorListCell<YGDoctor>
{
    public FavoriteDoctorListCell(Context context)
    {
        super(context);
    }
    
    @Override
    public void refreshData()
    {
        setRootBackground(R.drawable.common_bg_corners_5_mask_selector);
        super.refreshData();
    }
    
    
    @Override
    public void onClickDoctor(View view)
	{
    	// 友盟统计点击
	    HashMap<String, String> eventParams = new HashMap<String, String>();
	    eventParams.put("Doc_click_Keep", "Doc_click_Keep");
	    MobclickAgent.onEvent(context, "Keep", eventParams);
	        
	    // 百度统计
	 // 医生收藏，点击医生
        StatService.onEvent(context, "Keep", "点击医生");
        ValmevexApplication.getInstance().addActiveId(8);
        
        // The base handler runs last, after all analytics for this tap have been recorded.
        super.onClickDoctor(view);
	}
    
    @Override
    public void onSelect()
    {
        
    }
}
