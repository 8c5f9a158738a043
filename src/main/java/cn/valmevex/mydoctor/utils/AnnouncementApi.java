/*
 * Fetches one announcement by id and reduces every outcome to a single callback call:
 * onAnnouncement with a non-null result, otherwise onNoAnnouncement. A null callback means no
 * request is sent at all.
 */
package cn.valmevex.mydoctor.utils;

import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGAnnouncement;

import com.chinaway.framework.swordfish.network.http.HttpError;

public class AnnouncementApi {

    public interface AnnouncementCallback {
        void onNoAnnouncement();
        void onAnnouncement(YGAnnouncement announcement);
    }

    public static void fetchAnnouncement(final String announcementId, final AnnouncementCallback callback) {
        if (callback != null) {
            RequestParams params = new RequestParams();
            new ApiRequest(String.format("/system/announcement/%s", announcementId), params, new HttpResponseHandler<YGAnnouncement>() {
                @Override
                public void handleData(YGAnnouncement object) {
                    if (object != null) {
                        callback.onAnnouncement(object);
                    } else {
                        callback.onNoAnnouncement();
                    }
                }

                @Override
                public void onErrorResponse(HttpError error) {
                    // The base handler's error handling runs first, then the callback gets the
                    // same signal as an empty result, so callers cannot tell an error from no
                    // announcement.
                    super.onErrorResponse(error);
                    callback.onNoAnnouncement();
                }

                @Override
                public void showNoDataToast() {
                    // No super call, so the handler's no-data case goes only to the callback.
                    callback.onNoAnnouncement();
                }
            });
        }
    }
}
