/*
 * Renders one review row for a list, showing either the hospital or the doctor half of a YGComment
 * depending on the flag passed to the constructor. refreshData reads the inherited data field and
 * writes avatar, user name, star rating, description, score label, creation date and third-party
 * source into the row's views through setText2, showing or hiding the optional views as it goes.
 * Every field that can be missing is either cleared or hidden explicitly. Because of this, a row
 * never keeps text from an earlier comment. The flag is fixed for the cell's lifetime, so one cell
 * never switches between hospital and doctor reviews.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.widget.ImageView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGComment;
import cn.valmevex.mydoctor.utils.DateUtils;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

public class CommentCell extends ListViewCell<YGComment>
{
    private HashMap<String, String> extras = new HashMap<String, String>();
    /**
     * Set once in the constructor. true selects hospitalStar, hospitalDesc and
     * getHospitalCommentScore; false selects the doctor counterparts.
     */
    private boolean hospitalComment;
    
    public CommentCell(Context context, boolean hospitalComment)
    {
        super(context);
        this.hospitalComment = hospitalComment;
    }
    
    // 初始化控件,并进行相应属性设置,通过setText2赋值
    @Override
    public void refreshData()
    {
        // With no data nothing is written, so every view keeps whatever it showed before.
        if (data != null)
        {
            ((ImageView)findView(R.id.user_avatar_iv)).setImageResource(R.drawable.user);
            
            // The default avatar is written first, and only a non-empty avatar string replaces it.
            // A user without an avatar therefore shows the default image rather than an earlier
            // picture.
            if(data.user != null && !StringUtils2.isNullOrEmpty(data.user.avatar))
            {
            	setText2(R.id.user_avatar_iv, data.user.avatar);
            }
            
            // A missing user or nickname is written as an empty string rather than skipped, for
            // the same reason as the avatar.
            if(data.user != null && !StringUtils2.isNullOrEmpty(data.user.nickName))
            {
            	setText2(R.id.tv_user_name, data.user.nickName);	
            }
            else
            {
                setText2(R.id.tv_user_name, "");
            }
            if (hospitalComment)
            {
                // A star value of zero or below is written as "0", so the rating view always
                // receives a value.
                if (data.hospitalStar > 0)
                {
                    setText2(R.id.rb_comment_list_star, String.valueOf(data.hospitalStar));
                }
                else
                {
                    setText2(R.id.rb_comment_list_star, String.valueOf(0));
                }
                //医院评论
                if(!StringUtils2.isNullOrEmpty(data.hospitalDesc))
                {
                	// The description view is shown only when there is text, and hidden otherwise.
                	setText2(R.id.tv_desc, data.hospitalDesc);
                	showView(R.id.tv_desc);
                }
                else
                {
                    hideView(R.id.tv_desc);
                }
                setText2(R.id.tv_comment_mark, data.getHospitalCommentScore(context));
            }
            else
            {
                if (data.doctorStar > 0)
                {
                    setText2(R.id.rb_comment_list_star, String.valueOf(data.doctorStar));
                }
                else
                {
                    setText2(R.id.rb_comment_list_star, String.valueOf(0));
                }

                //医生评论
                if(!StringUtils2.isNullOrEmpty(data.doctorDesc))
                {
                	setText2(R.id.tv_desc, data.doctorDesc);
                	showView(R.id.tv_desc);
                }
                else
                {
                    hideView(R.id.tv_desc);
                }
                setText2(R.id.tv_comment_mark, data.getDoctorCommentScore(context));
            }

            // The rating view is made visible in both branches, after its value has been set.
            showView(R.id.rb_comment_list_star);
            
            // A timestamp of zero or below counts as no date, just like null, and leaves the date
            // field empty.
            if(data.createdAt != null && data.createdAt.getTime() > 0)
            {
            	String dateStr = DateUtils.formatDateIso(data.createdAt);
            	setText2(R.id.tv_comment_create_date, dateStr);
            }
            else
            {
                setText2(R.id.tv_comment_create_date, "");
            }
            
            // The source label needs both the thirdPart flag and a non-empty name. If either is
            // missing, the label is hidden and also cleared.
            if(data.thirdPart && !StringUtils2.isNullOrEmpty(data.thirdPartName))
            {
                showView(R.id.tv_third_part_name);
                setText2(R.id.tv_third_part_name, data.thirdPartName);
            }
            else
            {
                hideView(R.id.tv_third_part_name);
                setText2(R.id.tv_third_part_name, "");
            }
        }
    }
    
    @Override
    public void onSelect()
    {
        
    }
}
