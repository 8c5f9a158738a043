/*
 * Reads, updates and cancels one scan order by id. Each method builds a request object and keeps
 * no reference to it, so callers get results only through their handler. All three wrap the
 * handler the same way. When a handler is given, data, errors and the no-data case are all
 * forwarded to it, after the inherited handling runs.
 */
package cn.valmevex.mydoctor.utils.scanorder;

import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGScanOrder;

import com.chinaway.framework.swordfish.network.http.HttpError;

public class ScanOrderApi {
	public static void getScanOrder(String id, final HttpResponseHandler<YGScanOrder> callback) {
		RequestParams params = new RequestParams();
		new ApiRequest<YGScanOrder>("/user/scanorder/:id", id, params,
				new HttpResponseHandler<YGScanOrder>() {

					@Override
					public void handleData(YGScanOrder response) {
						// The else branch runs when either the response or the callback is null. A
						// null response therefore becomes a no-data event, which the override
						// below passes on to the caller.
						if (response != null && callback != null) {
							callback.handleData(response);
						} else {
							showNoDataToast();
						}
					}

					@Override
					public void onErrorResponse(HttpError error) {
						// The inherited error handling runs first, and then the caller receives
						// the same error.
						super.onErrorResponse(error);

						if (callback != null) {
							callback.onErrorResponse(error);
						}
					}

					@Override
					public void showNoDataToast() {
						super.showNoDataToast();

						if (callback != null) {
							callback.showNoDataToast();
						}
					}
				});
	}

	public static void updateScanOrder(String id, int amount, String remark,
			final HttpResponseHandler<YGScanOrder> callback) {
		RequestParams params = new RequestParams();
		// Amount and remark are the only fields sent in the update. The order id travels
		// separately with the :id path.
		params.put("amount", amount);
		params.put("remark", remark);

		new ApiUpdateRequest<YGScanOrder>("/user/scanorder/:id", id, params,
				new HttpResponseHandler<YGScanOrder>() {

					@Override
					public void handleData(YGScanOrder response) {
						if (response != null && callback != null) {
							callback.handleData(response);
						} else {
							showNoDataToast();
						}
					}

					@Override
					public void onErrorResponse(HttpError error) {
						super.onErrorResponse(error);

						if (callback != null) {
							callback.onErrorResponse(error);
						}
					}

					@Override
					public void showNoDataToast() {
						super.showNoDataToast();

						if (callback != null) {
							callback.showNoDataToast();
						}
					}
				});
	}

	public static void cancelScanOrder(String id, final HttpResponseHandler<YGScanOrder> callback) {
		RequestParams params = new RequestParams();
		// Cancelling uses the same update request class as updateScanOrder, but with a /cancel
		// path and no parameters. The reply is handled exactly as in the other two methods.
		new ApiUpdateRequest<YGScanOrder>("/user/scanorder/:id/cancel", id,
				params, new HttpResponseHandler<YGScanOrder>() {
					@Override
					public void handleData(YGScanOrder response) {
						if (response != null && callback != null) {
							callback.handleData(response);
						} else {
							showNoDataToast();
						}
					}

					@Override
					public void onErrorResponse(HttpError error) {
						super.onErrorResponse(error);

						if (callback != null) {
							callback.onErrorResponse(error);
						}
					}

					@Override
					public void showNoDataToast() {
						super.showNoDataToast();

						if (callback != null) {
							callback.showNoDataToast();
						}
					}
				});
	}
}
