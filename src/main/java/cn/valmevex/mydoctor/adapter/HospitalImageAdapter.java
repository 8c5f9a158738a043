/*
 * Shows hospital images in a RecyclerView and reports taps by position. onCreateViewHolder
 * inflates an item and records the parent's Context, which loadImage later uses to read the target
 * size from dimension resources. onBindViewHolder then loads each URL scaled to that size and
 * wires a click handler. setImages supplies the list and setListener the tap callback.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGHospitalImage;
import com.valmevex.yuguolibrary.text.ImageLoader;

import java.util.List;

public class HospitalImageAdapter extends RecyclerView.Adapter
{

    private List<YGHospitalImage> images;
    private ImageClickListener listener;
    private int imageWidth,imageHeight;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        bindImage((ImageHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int index)
    {
        return inflateViewHolder(viewGroup,index);
    }

    public ImageHolder inflateViewHolder(ViewGroup parent, int index)
    {
        // Context comes from the parent here, so loadImage depends on a holder having been created
        // first, which RecyclerView does before any bind.
        context=parent.getContext();
        View itemView = View.inflate(context, R.layout.item_hospital_image, null);
        return new ImageHolder(itemView);
    }

    public void bindImage(final ImageHolder holder, int i)
    {
        YGHospitalImage hospitalImage = images.get(i);
        loadImage(hospitalImage.url, holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time, so the reported index stays current
                // even if items moved after binding. The listener is called without a null check,
                // so setListener has to run before a tap.
                listener.onImageClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null list, as before setImages is called, counts as zero items.
        return images != null ? images.size() : 0;
    }

    class ImageHolder extends RecyclerView.ViewHolder
    {
        ImageView image;

        ImageHolder(View item)
        {
            super(item);
            image = (ImageView) item.findViewById(R.id.iv_hospital_image);
        }
    }

    private void loadImage(String url,ImageView ivImage){

        // the target size is read from resources once and then reused
        if (imageWidth <=0) {
            imageWidth = (int) context.getResources().getDimension(R.dimen.normal_width_100);
        }
        if (imageHeight <=0){
            imageHeight = (int) context.getResources().getDimension(R.dimen.normal_width_70);
        }
        ImageLoader.INSTANCE.loadScaledImage(url, ivImage,
                R.drawable.default_news_avatar, 3, imageWidth, imageHeight,1);


    }

    public void setImages(List<YGHospitalImage> images)
    {
        // The list is kept by reference; later changes to it appear only after another notify
        // call.
        this.images = images;
        notifyDataSetChanged();
    }

    public void setListener(ImageClickListener listener)
    {
        this.listener = listener;
    }

    public interface ImageClickListener
    {
        void onImageClick(int position);
    }
}
