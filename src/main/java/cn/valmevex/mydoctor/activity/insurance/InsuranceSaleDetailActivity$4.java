package cn.valmevex.mydoctor.activity.insurance;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * Sizes the cover to the view width and reports its height to the tab layout gate.
 */
class InsuranceSaleDetailActivity$4 extends GlideDrawableImageViewTarget {
	final InsuranceSaleDetailActivity activity;
	
	InsuranceSaleDetailActivity$4(InsuranceSaleDetailActivity activity, ImageView imageView){		
		super(imageView);
		this.activity = activity;
	}

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
                	InsuranceSaleDetailActivity.setLoggedIn(activity,true);
                    int height = resource.getMinimumHeight();
                    int width = resource.getMinimumWidth();
                    // Keeps the image aspect ratio at the view width; multiplication comes before
                    // integer division. Example: 750x500 at width 1080 gives 500 * 1080 / 750 =
                    // 720.
                    height = height * activity.coverImage.getMeasuredWidth() / width;
                    activity.coverImage.setMinimumHeight(height);
                    super.onResourceReady(resource, anim);
                    // Offset is set before tryLayoutTabs, so the gate sees both the flag and the
                    // height.
                    InsuranceSaleDetailActivity.setPendingOffset(activity, height);
                    activity.tryLayoutTabs();
                }
}
