/*
 * Doctor row for a list tied to one hospital. Before handing display to BaseDoctorListCell,
 * refreshData shows a top divider only on the first row, stamps the hospital id onto the doctor,
 * and sets the rounded mask background. A tap logs events to Umeng and Baidu analytics, then opens
 * the doctor detail screen with both the doctor id and that hospital id.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.model.YGDoctor;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DoctorListCell extends BaseDoctorListCell<YGDoctor>
{
    /**
     * Null until setHospitalId is called. refreshData copies it into data.hospitalID on every
     * refresh, replacing whatever the doctor already held.
     */
    private String hospitalId;
    
    public DoctorListCell(Context context)
    {
        super(context);
    }
    
    @Override
    public void refreshData()
    {
        // Only the row at position 0 gets the divider.
        if(position == 0)
        {
            showView(R.id.v_top_divider);
        }
        else
        {
            hideView(R.id.v_top_divider);
        }
        // Stamped before super.refreshData so the doctor already carries the id when the base
        // binds it.
        data.hospitalID = hospitalId;
        setRootBackground(R.drawable.common_bg_corners_5_mask_selector);
        super.refreshData();
    }
    
    @Override
    public void onClickDoctor(View view)
	{
    	// 友盟统计点击
	    HashMap<String, String> eventParams = new HashMap<String, String>();
	    eventParams.put("DoctorID", data.id);
	    eventParams.put("name", data.name);
	    MobclickAgent.onEvent(context, "Doc_Click", eventParams);
	        
	    // 百度统计
	    // 点击医生
	    StatService.onEvent(context, "Doc_List", "点击医生");
	    
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtra("id", data.id);
        intent.putExtra("hospitalId", data.hospitalID);
        openIntent(intent);
	}
    
    public void setHospitalId(String hosppitalId)
    {
        this.hospitalId = hosppitalId;
    }
    
    @Override
    public void onSelect()
    {
        
    }
}
