/*
 * Binds a list of Hospital entries to rows of item_collection_hospt. getView reuses recycled rows
 * through a DViewHolder kept as the view tag, then fills in the name, review count, rating, sale
 * and insurance badges, a brief and an address with coloured labels, and a logo. The logo is
 * looked up in three steps: a local file under FileUtils.path, then the SaveImage cache by URL,
 * then a network load through ImageLoader that is given that same cache. The constructor keeps the
 * caller's list reference, so getCount and getView read whatever that list holds at the time.
 */
package cn.valmevex.mydoctor.index.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.orders.entity.Sales;

import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MyCollectionHosptAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial empty list with its argument; a null argument makes
     * getCount throw.
     */
    private ArrayList<Hospital> hosplist = new ArrayList<Hospital>();
    private Context mContext;
    /**
     * One cache per adapter, shared by every row: it supplies bitmaps by URL and is passed to each
     * ImageLoader built in getView.
     */
    private SaveImage bitmapCache = new SaveImage();
    /**
     * Row currently being bound; each getView call overwrites it, so it only means something
     * during that call.
     */
    private Hospital hospt;

    public MyCollectionHosptAdapter(Context mContext, ArrayList<Hospital> hospitalList) {
        this.mContext = mContext;
        this.hosplist = hospitalList;
    }

    @Override
    public int getCount() {
        return hosplist.size();
    }

    @Override
    public Object getItem(int position) {
        return hosplist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow its hospital when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DViewHolder viewHolder = null;
        hospt = hosplist.get(position);
        // A fresh row is inflated and its child views are looked up once; recycled rows get them
        // back from the tag and skip findViewById.
        if (convertView == null) {
            viewHolder = new DViewHolder();
            convertView = View.inflate(mContext, R.layout.item_collection_hospt, null);
            viewHolder.hosptLogo = (ImageView) convertView.findViewById(R.id.id_hospt_logo);
            viewHolder.hosptName = (TextView) convertView.findViewById(R.id.id_item_hospt_name);
            viewHolder.couentcount = (TextView) convertView.findViewById(R.id.id_coumt_couont);
            viewHolder.mratingBar = (RatingBar) convertView.findViewById(R.id.id_hospt_ratingBar);
            viewHolder.breif = (TextView) convertView.findViewById(R.id.id_hospt_brief);
            viewHolder.descprit = (TextView) convertView.findViewById(R.id.id_address);
            viewHolder.discount = (TextView) convertView.findViewById(R.id.id_disount_coll);
            viewHolder.payself = (TextView) convertView.findViewById(R.id.id_payself_hop);
            viewHolder.gift = (TextView) convertView.findViewById(R.id.id_gift_coll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DViewHolder) convertView.getTag();
        }
        viewHolder.hosptName.setText(hospt.getName());
        // The count may arrive as null or as the literal text "null", and both show "0条";
        // otherwise "12", for example, becomes "12条".
        if (hospt.getStarCount() == null || "null".equals(hospt.getStarCount())) {
            viewHolder.couentcount.setText("0条");
        } else {
            viewHolder.couentcount.setText(hospt.getStarCount() + "条");
        }
        if (hospt.getTotalStar() != null) {
            // TotalStar must be an integer string, e.g. "4" gives four stars; text like "4.5"
            // makes Integer.valueOf throw NumberFormatException.
            viewHolder.mratingBar.setRating(Integer.valueOf(hospt.getTotalStar()));
        } else {
            viewHolder.mratingBar.setRating(0);
        }
        // All three badges are hidden first because rows are recycled; without this a row would
        // keep badges shown for an earlier hospital.
        viewHolder.discount.setVisibility(View.GONE);
        viewHolder.gift.setVisibility(View.GONE);
        viewHolder.payself.setVisibility(View.GONE);
        if (hospt.getSales() != null && hospt.getSales().size() > 0) {
            // Sales are matched by their _inspect text; if several match the same tag, the last
            // one sets that badge's text and colour.
            for (Sales sales : hospt.getSales()) {
                if ("8折".equals(sales.get_inspect())) {
                    viewHolder.discount.setVisibility(View.VISIBLE);
                    viewHolder.discount.setText(sales.getName());
                    // colorHEX is stored without '#', e.g. "FF6600" becomes "#FF6600"; a value
                    // Color.parseColor cannot read throws IllegalArgumentException.
                    int colors = Color.parseColor("#" + sales.getColorHEX());
                    viewHolder.discount.setBackgroundColor(colors);
                }
                if ("礼".equals(sales.get_inspect())) {
                    viewHolder.gift.setVisibility(View.VISIBLE);
                    viewHolder.gift.setText(sales.getName());
                    int colors = Color.parseColor("#" + sales.getColorHEX());
                    viewHolder.gift.setBackgroundColor(colors);
                }
            }
        }
        if (hospt.getInsurance() != null) {
            viewHolder.payself.setVisibility(View.VISIBLE);
            // percent is a fraction: "0.3" rounds to 30, so the badge reads "自付70%"; exactly 1
            // shows "全额赔付" instead.
            double payByMyself = Double.parseDouble(hospt.getInsurance().getPercent());
            if (payByMyself == 1) {
                viewHolder.payself.setText("全额赔付");
            } else {
                viewHolder.payself.setText("自付" + (100 - (int) Math.round(payByMyself * 100)) + "%");
            }
        }

        if (!TextUtils.isEmpty(hospt.getDesc())) {
            String special = "简介：" + hospt.getDesc();

            SpannableStringBuilder specailStyle = new SpannableStringBuilder(special);

            // The span 0..3 covers just the three-character label "简介：", so only the label is
            // coloured and the description keeps the default text colour.
            specailStyle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.special_color)), 0, 3, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.breif.setText(specailStyle);
        } else {
            // Cleared explicitly so a recycled row does not show the previous hospital's text.
            viewHolder.breif.setText("");
        }
        if (!TextUtils.isEmpty(hospt.getAddress())) {
            String special = "地址：" + hospt.getAddress();

            SpannableStringBuilder specailStyle = new SpannableStringBuilder(special);

            specailStyle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.special_color)), 0, 3, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.descprit.setText(specailStyle);
        } else {
            viewHolder.descprit.setText("");
        }
        // Only the first image is used as the logo.
        if (hospt.getImages() != null && hospt.getImages().size() != 0 && hospt.getImages().get(0) != null) {
            // The name is rewritten: "a/b/x.png" becomes "hospital/x.jpg", both remotely and for
            // the local file under FileUtils.path, where the download is saved. The path needs a
            // '.' after its last '/', or substring throws.
            String pathname = hospt.getImages().get(0);
            try {
                pathname = "hospital/" + URLEncoder.encode(
                        pathname.substring(pathname.lastIndexOf("/") + 1, pathname.lastIndexOf(".")), "UTF-8") + ".jpg";
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by Java, so this branch is not expected to run; if it
                // did, pathname would keep the raw image path for both the local file and the URL.
                e.printStackTrace();
            }
            String imgPath = FileUtils.path + pathname;

            File fi = new File(imgPath);
            if (fi.exists()) {
                // An already downloaded file is decoded through smartImage, with 100 and 70 as its
                // size arguments, and no request is made.
                viewHolder.hosptLogo.setImageBitmap(bitmapCache.smartImage(fi.getPath(), 100, 70));
            } else {
                String url = "http://www." + PrefUtils.getQiNiuCDN(mContext, "qiniu", "qiniu_key", "images.cdn.example") + "/" + pathname;
                if (bitmapCache.getBitmap(url) != null) {
                    viewHolder.hosptLogo.setImageBitmap(bitmapCache.getBitmap(url));

                } else {

                    // This is the directory part of the local path, with its trailing '/', e.g.
                    // FileUtils.path + "hospital/".
                    bitmapCache.imagepath = imgPath.substring(0, imgPath
                            .lastIndexOf("/") + 1);

                    // A new ImageLoader is built on each bind, using the request queue from
                    // RequestUtils and this adapter's bitmapCache.
                    ImageLoader imageLoader = new ImageLoader(
                            RequestUtils.getRequestQueue(mContext),
                            bitmapCache);
                    ImageLoader.ImageListener listener = ImageLoader
                            .getImageListener(viewHolder.hosptLogo,
                                    R.drawable.plugin_camera_no_pictures,
                                    R.drawable.plugin_camera_no_pictures);
                    // 480 and 800 are the size limits passed to the loader along with the URL.
                    imageLoader.get(url, listener, 480, 800); // 请求服务器上的图片
                }
            }
        } else {
            // Hospitals without images get the same placeholder that the loader uses as its
            // default and error image.
            viewHolder.hosptLogo.setImageResource(R.drawable.plugin_camera_no_pictures);
        }

        return convertView;
    }

    /**
     * Field names match the ids they are bound to in getView; descprit, for example, shows the
     * address and breif shows the description.
     */
    class DViewHolder {
        TextView hosptName, couentcount, breif,
                descprit, payself, discount, gift;
        ImageView hosptLogo;
        RatingBar mratingBar;

    }

}
