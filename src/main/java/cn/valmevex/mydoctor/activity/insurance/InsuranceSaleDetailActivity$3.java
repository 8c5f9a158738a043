package cn.valmevex.mydoctor.activity.insurance;

import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGInsItem;

/**
 * Handles the item request response.
 */
class InsuranceSaleDetailActivity$3 extends HttpResponseHandler<YGInsItem> {
	final InsuranceSaleDetailActivity activity;
	
	InsuranceSaleDetailActivity$3(InsuranceSaleDetailActivity activity){
		this.activity = activity;
	}

        @Override
        public void onSuccess(final YGInsItem data) {
        	// The item is stored even when null, but the screen is filled only for non-null data.
        	activity.item = data;
            if (data != null) {
            	// View updates must run on the UI thread.
            	activity.runOnUiThread(new InsuranceSaleDetailActivity$3$1(this));
            }
        }
}
