/*
 * Builds two lookup requests: the departments of a hospital, and a single hospital result for an
 * area code. Each is sent with empty parameters and the given id next to an :id path. Both wrap
 * the caller's handler the same way and return the request object to the caller.
 */
package cn.valmevex.mydoctor.utils.hospital;

import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseHttpRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGDepartment;
import cn.valmevex.mydoctor.model.YGHospital;

import com.chinaway.framework.swordfish.network.http.HttpError;

import java.util.List;

public class HospitalApi {
	public static BaseHttpRequest getDepartments(String hospitalId,final HttpResponseHandler<List<YGDepartment>> callback){
		RequestParams params=new RequestParams();
		return new ApiRequest<List<YGDepartment>>("/hospital/:id/dept", hospitalId, params,
				new HttpResponseHandler<List<YGDepartment>>() {
					@Override
					public void handleData(List<YGDepartment> response) {
						// Only data is forwarded, and only when a callback was given. Errors and
						// the no-data case run the inherited handler behaviour alone, so the
						// caller is not told of them.
						if(callback!=null){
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
	/**
	 * Expects a single YGHospital in the reply, not a list as getDepartments does.
	 */
	public static BaseHttpRequest getLessHospitals(String areaCode,final HttpResponseHandler<YGHospital> callback){
		RequestParams params=new RequestParams();
		return new ApiRequest<YGHospital>("/hospitals/:id/less", areaCode, params,
				new HttpResponseHandler<YGHospital>() {
					@Override
					public void handleData(YGHospital response) {
						if(callback!=null){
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
