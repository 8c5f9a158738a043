/*
 * Binds a course item to a list row and opens the screen that fits its status. bindView compares
 * the status string against the names of YGWkt.Status: START shows a live mark, FINISH shows the
 * audio length, COMING runs a countdown to the start time, and any other value hides all three.
 * The cover image is sized to the screen width at a 3:1 ratio. openDetail logs an analytics event
 * and then starts the media screen for finished courses, or the detail screen with type key 102
 * for coming courses and 100 otherwise. Status and category must be non-null.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.weclass.WeClassDetailActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassMediaActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGWkt;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

public class WeClassListCell extends ListViewCell<YGWkt> {

    /**
     * Owned by this cell; it is stopped at each bind so a timer started for an earlier entity does
     * not keep writing into tv_notice_time.
     */
    private CountdownTextTimer countDown = new CountdownTextTimer();

    private HashMap<String, String> eventParams = new HashMap<>();
    public WeClassListCell(Context context) {
        super(context);
    }

    @Override
    public void bindView() {
        if (countDown != null) {
            countDown.stop();
        }

        if (entity.status.equals(YGWkt.Status.START.toString())) {
            showView(R.id.tv_we_class_live);
            hideView(R.id.tv_we_class_time_span);
            hideView(R.id.ll_notice);
        }else if (entity.status.equals(YGWkt.Status.FINISH.toString())){
            setText(R.id.tv_we_class_time_span, entity.getAudioLengthStr());
            showView(R.id.tv_we_class_time_span);
            hideView(R.id.tv_we_class_live);
            hideView(R.id.ll_notice);
        }else if (entity.status.equals(YGWkt.Status.COMING.toString())){
            // Formats the remaining time into the we_class_notice_count_down string and writes it
            // to tv_notice_time, counting down to startTime.
            countDown.start(context.getResources().getString(R.string.we_class_notice_count_down), (TextView) findView(R.id.tv_notice_time), entity.startTime);
            showView(R.id.ll_notice);
            hideView(R.id.tv_we_class_time_span);
            hideView(R.id.tv_we_class_live);
        }else {
            hideView(R.id.tv_we_class_live);
            hideView(R.id.tv_we_class_time_span);
            hideView(R.id.ll_notice);
        }

        // cover spans the screen width minus side padding, at a 3:1 ratio
        ImageView view = (ImageView) findView(R.id.iv_we_class_bg);
        if (view != null){
            // Adding 0.5 before the cast rounds to the nearest pixel: a 1080-pixel screen with
            // 30.0 padding gives 1020 wide and 340 high.
            int width = (int)(ScreenUtil.getScreenWidth() - 2 * context.getResources().getDimension(R.dimen.we_class_slide_padding)+0.5);
            int height = width/3;
            // The cast requires the image's parent to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }

        // An empty cover leaves the image as it was.
        if (!StringUtils2.isNullOrEmpty(entity.cover)){
            setText(R.id.iv_we_class_bg, entity.cover);
        }
    }

    @Override
    public void openDetail() {
        if (entity.status.equals(YGWkt.Status.FINISH.toString())) {
            eventParams.clear();
            eventParams.put("weclass_id", entity.id);
            eventParams.put("weclass_name", entity.name);
            eventParams.put("weclass_category", entity.category.name);
            // Umeng receives the map with a value of 1, and Baidu receives a category_name label.
            MobclickAgent.onEventValue(context, "Content_Course", eventParams, 1);
            StatService.onEvent(context, "Content_Course", entity.category.name + "_" + entity.name);


            Intent lectureMedia = new Intent(context, WeClassMediaActivity.class);
            lectureMedia.putExtra("wktId", entity.id);
            startActivity(lectureMedia);

        }else if (entity.status.equals(YGWkt.Status.COMING.toString())){
            eventParams.clear();
            eventParams.put("weclass_id", entity.id);
            eventParams.put("weclass_name", entity.name);
            eventParams.put("weclass_category", entity.category.name);
            MobclickAgent.onEventValue(context, "No_Play_Course", eventParams, 1);
            StatService.onEvent(context, "No_Play_Course", entity.category.name + "_" + entity.name);
            Intent lectureLive = new Intent(context, WeClassDetailActivity.class);
            lectureLive.putExtra("wktId", entity.id);
            // Key 102 marks a course that has not started; openCourseDetail uses 100.
            lectureLive.putExtra("wktDetailTypeKey", 102);
            startActivity(lectureLive);
        }else {
            openCourseDetail();
        }

    }

    /**
     * Shared fallback for statuses other than FINISH and COMING, including START. It logs the same
     * event as the coming case and calls refresh() after the launch.
     */
    public void openCourseDetail(){
        eventParams.clear();
        eventParams.put("weclass_id", entity.id);
        eventParams.put("weclass_name", entity.name);
        eventParams.put("weclass_category", entity.category.name);
        MobclickAgent.onEventValue(context, "No_Play_Course", eventParams, 1);
        StatService.onEvent(context, "No_Play_Course", entity.category.name + "_" + entity.name);

        Intent weClassDetail = new Intent(context, WeClassDetailActivity.class);
        weClassDetail.putExtra("wktId", entity.id);
        weClassDetail.putExtra("wktDetailTypeKey", 100);
        startActivity(weClassDetail);
        refresh();
    }
}
