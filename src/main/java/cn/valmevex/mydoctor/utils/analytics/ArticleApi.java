/*
 * Builds relative paths for the article lists of a hospital or a doctor and sends each list
 * request as an ApiRequest, with a NameCount that carries the wanted count and an empty
 * RequestParams. Results go to the caller's HttpResponseHandler. The class is a lazily created
 * singleton with double-checked locking and holds no other state.
 */
package cn.valmevex.mydoctor.utils.analytics;

import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.NameCount;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGArticle;

import java.util.List;

public class ArticleApi {
	private static ArticleApi instance;

	private ArticleApi() {
	}

	public static ArticleApi getInstance() {
		if (instance == null) {
			synchronized (ArticleApi.class) {
				if (instance == null) {
					instance = new ArticleApi();
				}
			}
		}
		return instance;
	}

	/**
	 * The count goes into the NameCount with a null name. The ApiRequest is built inline and not
	 * stored, so the only way to get the result is through responseHandler.
	 */
	public void loadHospitalArticles(String hospitalId, int count, HttpResponseHandler<List<YGArticle>> responseHandler) {
		NameCount params = new NameCount(null, count);
		RequestParams requestParams = new RequestParams();
		new ApiRequest<List<YGArticle>>(hospitalArticlesUrl(hospitalId), requestParams, params, responseHandler);
	}

	public String hospitalArticlesUrl(String hospitalId) {
		String model = "hospital";
		return buildArticlesUrl(hospitalId, model);
	}

	public void loadDoctorArticles(String doctorId, int count, HttpResponseHandler<List<YGArticle>> responseHandler) {
		NameCount params = new NameCount(null, count);
		RequestParams requestParams = new RequestParams();
		new ApiRequest<List<YGArticle>>(doctorArticlesUrl(doctorId), requestParams, params, responseHandler);
	}

	public String doctorArticlesUrl(String doctorId) {
		String model = "doctor";
		return buildArticlesUrl(doctorId, model);
	}

	/**
	 * ":modelId" must be replaced before ":model", because ":model" is a prefix of ":modelId". For
	 * example, ("42", "doctor") gives "/doctor/42/articles". In the other order the result would
	 * be "/doctor/doctorId/articles". A null modelId makes String.replace throw.
	 */
	private String buildArticlesUrl(String modelId, String model) {
		String url = "/:model/:modelId/articles";
		return url.replace(":modelId", modelId).replace(":model", model);
	}
}
