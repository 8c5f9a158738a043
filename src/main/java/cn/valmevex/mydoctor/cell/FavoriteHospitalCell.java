/*
 * Hospital row in the favorites list, drawn by BaseHospitalListCell on the rounded mask
 * background. A tap logs a "Keep" event to Umeng and Baidu and adds an activity id, then defers to
 * the base onClickHospital.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.model.YGHospital;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FavoriteHospitalCell extends BaseHospitalListCell<YGHospital>
{
	/**
	 * Reused for every tap and cleared before each event, so only the single Hospital_Click_Keep
	 * entry is sent.
	 */
	private HashMap<String, String> eventParams = new HashMap<String, String>();
	
    public FavoriteHospitalCell(Context context)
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
    public void onClickHospital(View view)
	{
    	// 友盟统计点击
	    eventParams.clear();
	    eventParams.put("Hospital_Click_Keep", "Hospital_Click_Keep");
	    MobclickAgent.onEvent(context, "Keep", eventParams);
	        
	    // 百度统计
	    // 医生收藏，点击医院
	    StatService.onEvent(context, "Keep", "点击医院");
	    ValmevexApplication.getInstance().addActiveId(9);
	    // The base handler is called only after the analytics calls.
	    super.onClickHospital(view);
	}
    
    @Override
    public void onSelect()
    {
        
    }
    

}
