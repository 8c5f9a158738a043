/*
 * Builds the request that fetches the doctors of one department, sending the department id with a
 * path that holds an :id marker. The caller's handler is wrapped so that only successful data
 * reaches it, and the built request is returned so the caller can keep it.
 */
package cn.valmevex.mydoctor.utils.hospital;

import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseHttpRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.NameCount;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGDoctor;

import com.chinaway.framework.swordfish.network.http.HttpError;

import java.util.List;

public class DoctorApi {
	public static BaseHttpRequest getDoctors(String departmentId, final HttpResponseHandler<List<YGDoctor>> callback) {
		RequestParams params = new RequestParams();
		NameCount nameCount = new NameCount(null, 100000);
		return new ApiRequest<List<YGDoctor>>("/department/:id/doctors",
				departmentId, params, nameCount, new HttpResponseHandler<List<YGDoctor>>() {
					@Override
					public void handleData(List<YGDoctor> response) {
						// A null callback is allowed and the response is then dropped. Errors and
						// the no-data case stay with the wrapper's inherited handling and never
						// reach the caller.
						if (callback != null) {
							callback.handleData(response);
						}
					}

					@Override
					public void onErrorResponse(HttpError error) {
						super.onErrorResponse(error);
					}

					@Override
					public void showNoDataToast() {
						super.showNoDataToast();
					}
				});
	}
}
