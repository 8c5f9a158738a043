/*
 * Base screen for hospital details. It sets up the navigation bar with back, favorite and share
 * buttons. It keeps the favorite flag in step with the server through the "/favorites" path:
 * ApiRequest reads the current state, PostRequest adds the favorite and DeleteRequest removes it,
 * all sending the same hospital id. Each successful add or remove flips `favorited`, redraws the
 * icon, logs counts to both analytics services and sends an app-wide broadcast with the serialized
 * hospital. Share taps are throttled to one per second and open a share dialog built from the
 * hospital's fields.
 */
package cn.valmevex.mydoctor.activity.hospital;

import android.content.Intent;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.DeleteRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.PostRequest;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.ShareHelper;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;
import com.valmevex.yuguolibrary.text.UrlHelper;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseHospitalDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by subclasses. Share and the favorite click return early while it is null, but the
     * request methods below read it directly, so it must be set before they run.
     */
    protected YGHospital hospital;
    /**
     * Shared by every analytics call and cleared before each use, so keys from one event never
     * leak into the next.
     */
    protected HashMap<String, String> eventParams = new HashMap<>();
    /**
     * Local copy of the server's favorite state. It starts false, so the icon shows "not favorite"
     * until a status response or a successful add or remove changes it.
     */
    protected boolean favorited = false;
    /**
     * Counts successful adds and removes on this screen and goes into each broadcast: an add
     * followed by a remove sends 1, then 2.
     */
    protected int clickNum = 0;
    /**
     * Time of the last share that was let through; starting at 0 means the first tap always passes
     * the one-second check.
     */
    private long lastShareTime = 0L;

    @Override
    protected void initViews() {
        navigationBar.setBarBackground(R.color.nav_background_color);
        navigationBar.setLeftIcon(R.drawable.arrow_left_title_gray);
        // Captured so the anonymous listeners can reach the activity's methods.
        final BaseHospitalDetailActivity activity = BaseHospitalDetailActivity.this;
        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        navigationBar.setTitleColor(getResources().getColor(R.color.text_title));
        navigationBar.setRight2Icon(R.drawable.not_favorite);
        // Clicks on the second right slot go to onClick(View) below, which sends them to
        // onClickFavorite.
        navigationBar.setRight2LayoutClickListener(this);
        navigationBar.setRightIcon(R.drawable.share_share_gray);
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.shareHospital();
            }
        });
    }

    /**
     * The analytics event is logged before the online check, so offline taps are counted too; the
     * dialog opens only when online and outside the throttle window.
     */
    protected void shareHospital() {
        if (hospital != null) {
            eventParams.clear();
            eventParams.put("HospitalID", hospital.id);
            eventParams.put("name", hospital.name);
            MobclickAgent.onEvent(context, "Share_Hospital", eventParams);
            if (PermissionUtils.checkOnlineOrWarn()) {
                StatService.onEvent(context, "Hospital_Detail", "分享");
                // Only accepted taps move lastShareTime: taps at 5000 and 5800 ms differ by 800,
                // so the second is dropped, and a tap at 6100 (1100 after 5000) is accepted.
                long currentTimeMillis = new Date().getTime();
                // ignore repeated share taps within one second
                if (currentTimeMillis - lastShareTime > 1000) {
                    lastShareTime = currentTimeMillis;
                    final BaseHospitalDetailActivity activity = BaseHospitalDetailActivity.this;
                    ShareHelper.showShareDialog(context, 100, new ShareHelper.ShareContent() {
                        @Override
                        public String getTitle() {
                            return String.format(activity.context.getResources().getString(R.string
                                    .share_hospital_title), activity.hospital
                                    .tinyName);
                        }

                        @Override
                        public String getImageUrl() {
                            // Uses the first image only when the list exists, is not empty and its
                            // first entry is non-empty; otherwise it returns null.
                            if (activity.hospital.images != null && activity.hospital.images.size() > 0 &&
                                    !StringUtils2.isNullOrEmpty(activity.hospital.images.get(0))) {
                                return UrlHelper.completeUrl(activity.hospital.images.get(0));
                            } else {
                                return null;
                            }
                        }

                        @Override
                        public String getImagePath() {
                            // Copies the bundled logo drawable to a cached file so the share
                            // dialog gets a file path.
                            return ShareHelper.cacheResourceFile("yuguologo.png", R.drawable.yu_guo_logo);
                        }

                        @Override
                        public String getShareUrl() {
                            // The share link is the configured prefix with the hospital id
                            // appended directly.
                            return ApiUrls.hospitalShareUrl + activity.hospital.id;
                        }

                        @Override
                        public String getText() {
                            return activity.hospital.name + "，" + activity.hospital.desc;
                        }

                        @Override
                        public void customizeShareParams(Platform p, Platform.ShareParams params) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the favorite slot is handled; clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.right_2_ll:
                onClickFavorite(v);
                break;
        }
    }

    /**
     * 点击收藏图标时执行；
     */
    public void onClickFavorite(View v) {
        // The order is online check, then null hospital, then analytics, then login. So logged-in
        // and logged-out taps are both counted, while a user who is not logged in is sent to login
        // instead of toggling.
        if (PermissionUtils.checkOnlineOrWarn()) {
            if (hospital == null) return;
            eventParams.clear();
            eventParams.put("HospitalID", hospital.getId());
            eventParams.put("name", hospital.name);
            MobclickAgent.onEvent(context, "Keep_Hospital", eventParams);
            if (loadCurrentUser()) {
                if (favorited) {
                    removeFavorite();
                } else {
                    addFavorite();
                }
            } else {
                navigateToLogin();
            }
        }
    }

    /**
     * When logged in, the state is fetched asynchronously and the icon is updated on reply.
     * Otherwise the icon is drawn at once from the current flag, which is false unless changed
     * earlier.
     */
    protected void requestFavoriteStatus() {
        if (loadCurrentUser()) {
            loadFavoriteState();
        } else {
            updateFavoriteIcon();
        }
    }

    protected void addFavorite() {
        final RequestParams requestParams = buildFavoriteParams();
        StatService.onEvent(context, "Hospital_Detail", "收藏");
        final BaseHospitalDetailActivity activity = BaseHospitalDetailActivity.this;
        new PostRequest("/favorites", requestParams, new HttpResponseHandler() {
            @Override
            public void handleData(Object response) {
                // The state and icon change only after the server accepts the request; a failed
                // request leaves both as they were.
                favorited = true;
                updateFavoriteIcon();
                eventParams.clear();
                eventParams.put("HospitalID", hospital.id);
                eventParams.put("name", hospital.name);
                eventParams.put("Hospital_Keep_Count", hospital.name + hospital.id);
                MobclickAgent.onEventValue(activity.context, "Hospital_Keep_Count", eventParams, 1);
                StatService.onEvent(activity.context, "Hospital_Keep_Count", hospital.name +
                        hospital.id);
                //收藏成功
                clickNum = clickNum + 1;
                Intent intent = new Intent();
                intent.setAction("data_add_action");
                intent.putExtra("intent_click_num_key", clickNum);
                // An empty or null _type is sent as "Doctor" in the entity key.
                if (!StringUtils2.isNullOrEmpty(hospital._type)) {
                    intent.putExtra("intent_entity_key", hospital._type);
                } else {
                    intent.putExtra("intent_entity_key", "Doctor");
                }
                // Receivers get the whole hospital as Gson JSON together with the action and click
                // count.
                intent.putExtra("intent_json_key", new Gson().toJson(hospital));
                activity.context.sendBroadcast(intent);

                ToastUtils.showSuccessToast(context, context.getResources().getString(R.string
                        .hos_and_doc_detail_favorite_add_success));
            }
        });

    }

    protected void removeFavorite() {

        StatService.onEvent(context, "Hospital_Detail", "取消收藏");
        final BaseHospitalDetailActivity activity = BaseHospitalDetailActivity.this;
        // Uses the same single-field parameters as the add, sent as a delete.
        new DeleteRequest("/favorites", buildFavoriteParams(), new HttpResponseHandler() {
            @Override
            public void handleData(Object response) {
                favorited = false;
                updateFavoriteIcon();
                eventParams.clear();
                eventParams.put("HospitalID", hospital.id);
                eventParams.put("name", hospital.name);
                eventParams.put("Hospital_Unkeep_Count", hospital.name + hospital.id);
                MobclickAgent.onEventValue(activity.context, "Hospital_Unkeep_Count", eventParams, 1);
                StatService.onEvent(activity.context, "Hospital_Unkeep_Count", hospital.name +
                        hospital.id);
                // Shares the counter with addFavorite, so the broadcast number keeps rising across
                // both actions.
                clickNum = clickNum + 1;
                Intent intent = new Intent();
                intent.setAction("data_remove_action");
                intent.putExtra("intent_click_num_key", clickNum);
                if (!StringUtils2.isNullOrEmpty(hospital._type)) {
                    intent.putExtra("intent_entity_key", hospital._type);
                } else {
                    intent.putExtra("intent_entity_key", "Doctor");
                }
                intent.putExtra("intent_json_key", new Gson().toJson(hospital));
                activity.context.sendBroadcast(intent);
                //取消收藏成功
                ToastUtils.showSuccessToast(context, context.getResources().getString(R.string
                        .hos_and_doc_detail_favorite_remove_success));
            }
        });
    }

    /**
     * The body has one key, "hospital", holding the hospital id.
     */
    protected RequestParams buildFavoriteParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("hospital", hospital.id);
        return requestParams;
    }

    /**
     * Skips the request while hospital is unset, leaving the flag and icon unchanged.
     */
    protected void loadFavoriteState() {
        if (hospital != null) {
            final BaseHospitalDetailActivity activity = BaseHospitalDetailActivity.this;
            new ApiRequest("/favorites", buildFavoriteParams(), new HttpResponseHandler<Object>() {
                @Override
                public void handleData(Object response) {
                    activity.parseFavoriteStatus(response);
                }
            });
        }
    }

    /**
     * Expects the response as a JSON string shaped like {"data":{"favorited":true}}. A missing
     * key, a non-string response or bad JSON is caught and printed, and the flag and icon keep
     * their old values.
     */
    protected void parseFavoriteStatus(Object response) {
        try {
            JSONObject jsonObject = new JSONObject((String) response);
            JSONObject dataObj = jsonObject.getJSONObject("data");
            favorited = dataObj.getBoolean("favorited");
            updateFavoriteIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the second right icon from the flag; it is called after every state change and by
     * requestFavoriteStatus when the user is not logged in.
     */
    protected void updateFavoriteIcon() {
        if (favorited) {
            navigationBar.setRight2Icon(R.drawable.favorite);
        } else {
            navigationBar.setRight2Icon(R.drawable.not_favorite);
        }
    }

}
