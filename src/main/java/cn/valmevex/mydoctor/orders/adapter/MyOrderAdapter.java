/*
 * Binds appointment orders to list rows: a rating from the doctor's star, a status label from the
 * order state, the doctor name, hospital and department, the date, and the doctor's avatar. The
 * avatar falls back to a gender-based default, is bounded to FileUtils.path by isInsideBase, and
 * is read from a local file or else loaded from the CDN through ImageLoader and a SaveImage cache.
 */
package cn.valmevex.mydoctor.orders.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;
import cn.valmevex.mydoctor.orders.entity.MyOrder;

import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyOrder> myOrderList;

    public MyOrderAdapter(Context context, List<MyOrder> orders) {
        this.mContext = context;
        this.myOrderList = orders;
    }

    @Override
    public int getCount() {
        return myOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return myOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyOrderViewHolder orderViewHolder;
        // A new holder is created only for fresh rows. Recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            orderViewHolder = new MyOrderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_order, null);

            orderViewHolder.headView = (ImageView) convertView.findViewById(R.id.user_avatar_iv);
            orderViewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.id_ratingBar);
            orderViewHolder.locationView = (ImageView) convertView.findViewById(R.id.id_location);
            orderViewHolder.doctorNameText = (TextView) convertView.findViewById(R.id.id_doc_name);
            orderViewHolder.timeText = (TextView) convertView.findViewById(R.id.id_order_time);
            orderViewHolder.hospitalText = (TextView) convertView.findViewById(R.id.id_hosp_name);
            orderViewHolder.statusText = (TextView) convertView.findViewById(R.id.id_status);

            convertView.setTag(orderViewHolder);
        } else {
            orderViewHolder = (MyOrderViewHolder) convertView.getTag();
        }

        MyOrder currOrder = myOrderList.get(position);
        //评论
        if (currOrder.getDoctor() != null && currOrder.getDoctor().getStar() != null) {
            // Throws if the star value is not numeric. With no doctor or no star, the rating is
            // cleared.
            orderViewHolder.ratingBar.setRating(Float.parseFloat(currOrder.getDoctor().getStar()));
        } else {
            orderViewHolder.ratingBar.setRating(0);
        }

        //状态
        if ("finish".equals(currOrder.getState())) {
            orderViewHolder.statusText.setText("完成");
        } else if ("init".equals(currOrder.getState())) {
            orderViewHolder.statusText.setText("创建");
        } else if ("request".equals(currOrder.getState())) {
            orderViewHolder.statusText.setText("开始预约");
        } else if ("cancel".equals(currOrder.getState())) {
            orderViewHolder.statusText.setText("取消");
        }

        // A null doctor name leaves the previous text in place.
        if (currOrder.getDoctorName() != null) {
            orderViewHolder.doctorNameText.setText(currOrder.getDoctorName());
        }

        if (currOrder.getHospitalName() != null) {
            // Shown as "<hospital>/<department>", only when a hospital name is present.
            orderViewHolder.hospitalText.setText(currOrder.getHospitalName() + "/" + currOrder.getDepartmentName());

        }
        orderViewHolder.timeText.setText(currOrder.getDate());

        // Gender "true" picks head_men. "false", any other value, or a missing doctor keeps
        // head_women.
        int defaultHead = R.drawable.head_women;
        if (currOrder.getDoctor() != null && currOrder.getDoctor().getGender() != null) {
            if (currOrder.getDoctor().getGender().equals("true")) {
                defaultHead = R.drawable.head_men;
            } else if (currOrder.getDoctor().getGender().equals("false")) {
                defaultHead = R.drawable.head_women;
            }
        }

        if (currOrder.getDoctor() != null && currOrder.getDoctor().getAvatar() != null
                && !TextUtils.isEmpty(currOrder.getDoctor().getAvatar())) {
            String avatar = currOrder.getDoctor().getAvatar();
            // 对文件名进行URL编码
            try {
                // The encoded file name is placed under "doctor/", for example "d/dr a.png"
                // becomes "doctor/dr+a.jpg". A value with no '.' after its last '/' keeps its
                // whole last segment.
                int end = avatar.lastIndexOf(".") > avatar.lastIndexOf("/") ? avatar.lastIndexOf(".") : avatar.length();
                avatar = "doctor/" + URLEncoder.encode(avatar.substring(avatar.lastIndexOf("/") + 1, end), "UTF-8") + ".jpg";

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 本地文件路径
            String path = FileUtils.path + currOrder.getDoctor().getAvatar();
            File fi = new File(path);
            // An avatar whose path resolves outside FileUtils.path gets the default head, with no
            // file read or network request.
            if (!isInsideBase(path)) {
                orderViewHolder.headView.setImageResource(defaultHead);
            } else if (fi.exists()) {
                // 本地文件存在时直接加载
                Bitmap bitmap = BitmapFactory.decodeFile(fi.getPath());
                // If the file cannot be decoded, decodeFile returns null and the view shows no
                // image.
                orderViewHolder.headView.setImageBitmap(bitmap);
            } else {
                // 从CDN加载图片
                String url = "http://www." + PrefUtils.getQiNiuCDN(mContext, "qiniu", "qiniu_key", "media.example") + "/" + avatar;
                SaveImage bitmapCache = new SaveImage();
                if (bitmapCache.getBitmap(url) != null) {
                    orderViewHolder.headView.setImageBitmap(bitmapCache.getBitmap(url));
                } else {
                    // The cache receives the directory of the local path, ending in '/'.
                    bitmapCache.imagepath = path.substring(0, path.lastIndexOf("/") + 1);
                    ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(mContext), bitmapCache);
                    // 设置图片不在的时候显示的图片
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(orderViewHolder.headView, defaultHead, defaultHead);
                    imageLoader.get(url, listener);
                }
            }
        } else {
            // With no doctor or no avatar, this branch uses the gender-based default head.
            orderViewHolder.headView.setImageResource(defaultHead);

        }

        return convertView;
    }

    /**
     * Returns true only when the canonical path equals the canonical FileUtils.path or lies
     * beneath it followed by a separator. Any IOException yields false.
     */
    private static boolean isInsideBase(String path) {
        try {
            String base = new File(FileUtils.path).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 预约订单ViewHolder
     */
    class MyOrderViewHolder {

        ImageView headView; // 头像
        RatingBar ratingBar; // 评论
        ImageView locationView; // 位置图标
        TextView doctorNameText; // 医生名
        TextView timeText; // 订单时间
        TextView hospitalText; // 医院名
        TextView statusText; // 订单状态
    }

}
