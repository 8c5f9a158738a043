/*
 * Collects an insurance card's front and back photos, the holder's birthday and phone number,
 * uploads both photos to Qiniu storage and then posts the card record to the server. Two upload
 * tickets are fetched from "/upload/request" when the screen starts, and again after a reconnect
 * if fewer than two have arrived. The ticket at index 0 is paired with the front photo and the
 * ticket at index 1 with the back photo, both during upload and in the final request. Taps fill
 * the pictures map, the submit tap copies it into the static ItemStore.pendingItems list, and
 * UploadTask uploads those items and calls submitInsurance once both progress values reach 1.
 * Leaving through the back key, a successful submit or destruction deletes the temporary
 * "insurance/" photo directory and empties the pending list.
 */
package cn.valmevex.mydoctor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ApiError;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.request.CustomHttpResponseListener;
import cn.valmevex.mydoctor.framework.request.PostRequest;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.model.YGQiNiu;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.FileUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import cn.valmevex.mydoctor.utils.tools.CacheUtils;
import cn.valmevex.mydoctor.utils.tools.ImageItem;
import cn.valmevex.mydoctor.utils.tools.ItemStore;
import cn.valmevex.mydoctor.utils.tools.ResourceHolder;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.UploadProgressDialog;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.util.NetworkUtil;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ImageFiles;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInsuranceCardActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout popupLayout;
    private PopupWindow popupWindow = null;
    private Button submitButton;
    private ImageView upPhotoImage;
    private ImageView backPhotoImage;
    private ImageView upDelImage;
    private ImageView backDelImage;
    private TextView birthdayText;
    private EditText phoneEdit;
    /**
     * Holds at most two entries, keyed "picture_up_iv" for the front and "picture_back_iv" for the
     * back; a delete tap removes its key and a new pick or photo replaces it.
     */
    private Map<String, ImageItem> pictures;
    /**
     * Set by a tap on either photo slot and read later to choose the request code, so the camera
     * or gallery result lands in the slot that was tapped.
     */
    private boolean isFront = true;
    private UploadProgressDialog uploadProgressDialog;
    private final CountDownLatch uploadLatch = new CountDownLatch(1);
    private String outLimit;
    private String inLimit;
    private ImageItem backPhoto;
    private ImageItem frontPhoto;
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Set by takePhoto just before the camera starts and read back for result codes 1 and 2,
     * because the camera returns no path of its own when EXTRA_OUTPUT is given.
     */
    private Uri photoUri;
    private String photoPath;
    private Intent pickIntent;
    /**
     * Upload tickets in arrival order; only indices 0 (front) and 1 (back) are read, by UploadTask
     * and by submitInsurance, and both of them wait until the size is at least two.
     */
    ArrayList<YGQiNiu> uploadedImages = new ArrayList<>();
    private UploadManager uploadManager;
    private String type;
    private String itemId;
    private HashMap<String, String> eventParams = new HashMap<String, String>();
    private String cardName;
    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the screen is in
     * the foreground.
     */
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver(this);
    /**
     * Upload fractions from 0 to 1 for the front and back photo; their sum, times 100, is the
     * value shown in the progress dialog.
     */
    private double frontProgress = 0;
    private double backProgress = 0;
    /**
     * Sum of both fractions once each upload has reported 100 percent (1 + 1); the completion
     * handler submits only when the sum equals this value.
     */
    private double expectedTotal = 2;

    /**
     * On a connectivity change, requests fresh upload tickets if fewer than two are held and at
     * least one network reports CONNECTED.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so a pending broadcast does not keep a finished activity in memory; a
         * cleared reference skips the work.
         */
        private WeakReference<Activity> activityRef;

        public NetworkChangeReceiver(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtils2.isNullOrEmpty(action)) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        // Only tops up tickets while fewer than two are held; with two or more, a
                        // reconnect does nothing.
                        if (AddInsuranceCardActivity.this.uploadedImages == null || AddInsuranceCardActivity.this.uploadedImages.size() < 2) {
                            //重新获取token
                            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                            // Stops at the first connected network, so the pair of requests below
                            // is sent once for each broadcast however many networks are up.
                            for (NetworkInfo info : networkInfos) {
                                if (info.getState() == NetworkInfo.State.CONNECTED) {
                                    //只重新获取一次就可以了
                                    for (int i = 0; i < 2; i++) {
                                        requestUploadToken();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_add_insurance_card;
    }

    @Override
    protected void initViews() {
        // Both branches set the same title and back arrow, so an edit and a new card look alike
        // here.
        if ("EditInsurance".equals(type)) {
            navigationBar.setTitle(context.getResources().getString(R.string.nav_title_upload_insurance_card));
            navigationBar.showLeftArrow();
        } else {
            navigationBar.setTitle(context.getResources().getString(R.string.nav_title_upload_insurance_card));
            navigationBar.showLeftArrow();
        }
    }

    @Override
    protected void initData() {
        // Looks up the form views and sends every tappable view to onClick; the phone field is
        // prefilled from the logged-in user when a number is stored.
        ResourceHolder.init(this);
        phoneEdit = (EditText) findViewById(R.id.insurance_phone_edt);
        birthdayText = (TextView) findViewById(R.id.id_birthday_text);
        submitButton = (Button) findViewById(R.id.update_photo_button);
        upPhotoImage = (ImageView) findViewById(R.id.picture_up_iv);
        backPhotoImage = (ImageView) findViewById(R.id.picture_back_iv);
        upDelImage = (ImageView) findViewById(R.id.up_del_iv);
        backDelImage = (ImageView) findViewById(R.id.back_del_iv);
        birthdayText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        upPhotoImage.setOnClickListener(this);
        backPhotoImage.setOnClickListener(this);
        upDelImage.setOnClickListener(this);
        backDelImage.setOnClickListener(this);
        YGUser user = ValmevexApplication.getInstance().getCurrentUser();
        if (user != null && !StringUtils2.isNullOrEmpty(user.phoneNumber)) {
            phoneEdit.setText(ValmevexApplication.getInstance().getCurrentUser().phoneNumber);
        }
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        // "id" is sent back as item_id only when "type" equals "EditInsurance"; "name", "outLimit"
        // and "inLimit" are only stored here.
        itemId = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        cardName = intent.getStringExtra("name");
        outLimit = intent.getStringExtra("outLimit");
        inLimit = intent.getStringExtra("inLimit");
        // Created before the ticket requests and before any click can arrive, since onClick and
        // onActivityResult both read and write this map.
        pictures = new HashMap<>();
        //上传图片需要两个凭证
        for (int i = 0; i < 2; i++) {
            requestUploadToken();
        }
        // Builds the bottom sheet with camera, gallery and cancel buttons; onClick shows it with a
        // slide-in animation, and every path that closes it clears that animation so the next show
        // starts fresh.
        popupWindow = new PopupWindow(context);
        View v = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        popupLayout = (LinearLayout) v.findViewById(R.id.ll_popup);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background drawable, together with focusable and outside-touchable, lets a
        // touch outside the window dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(v);
        RelativeLayout parent = (RelativeLayout) v.findViewById(R.id.parent);
        Button camera = (Button) v.findViewById(R.id.item_popupwindows_camera);
        Button photo = (Button) v.findViewById(R.id.item_popupwindows_Photo);
        Button cancel = (Button) v.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Click on the outside popupWindow
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed straight away; the camera opens later, either at once or
                // after the permission answer arrives in onRequestPermissionsResult.
                requestCameraPermission();

                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 19 a generic ACTION_GET_CONTENT for images is used, otherwise
                // ACTION_PICK on external images; both results are checked the same way in
                // onActivityResult.
                if (Build.VERSION.SDK_INT < 19) {
                    pickIntent = new Intent();
                    pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                    pickIntent.setType("image/*");
                } else {
                    pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickIntent.setType("image/*");

                }
                // Request code 3 fills the front slot and 4 the back slot, matching the cases in
                // onActivityResult.
                if (isFront) {
                    startActivityForResult(Intent.createChooser(pickIntent, getResources().getString
                            (R.string.insure_select_picture)), 3);
                } else {
                    startActivityForResult(Intent.createChooser(pickIntent, getResources().getString
                            (R.string.insure_select_picture)), 4);
                }

                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.id_birthday_text:
                // GregorianCalendar months start at 0, so these are 1 January 1900 and 1 July
                // 1985; they are passed with the current time to the picker, and the chosen date
                // is shown in ISO form and recoloured to mark it as filled.
                Calendar calendar = new GregorianCalendar(1900, 0, 1);
                Calendar calendar2 = new GregorianCalendar(1985, 6, 1);
                DialogHelper.showDatePickerDialog(context, calendar.getTime(), new Date(), calendar2.getTime(),
                        new DialogHelper.DateListener() {
                            @Override
                            public void onDateSelected(Date date) {
                                birthdayText.setText(DateUtils.formatDateIso(date));
                                birthdayText.setTextColor(getResources().getColor(R.color.text_content));
                            }
                        });
                break;

            case R.id.picture_up_iv:
                // Marks the front slot as the target and hides the keyboard so the sheet is not
                // covered, then shows the picker sheet at the bottom of the window.
                isFront = true;
                hideSoftKeyboard();
                popupLayout.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.activity_translate_in));
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;

            case R.id.up_del_iv:
                // Puts the placeholder back and removes the front entry, so submit will warn that
                // the front photo is missing.
                upDelImage.setVisibility(View.GONE);
                upPhotoImage.setImageResource(R.drawable.take_picture_up);
                pictures.remove("picture_up_iv");
                break;
            case R.id.picture_back_iv:
                isFront = false;
                hideSoftKeyboard();
                popupLayout.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.activity_translate_in));
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.back_del_iv:
                backDelImage.setVisibility(View.GONE);
                backPhotoImage.setImageResource(R.drawable.take_picture_down);
                pictures.remove("picture_back_iv");
                break;
            case R.id.update_photo_button:
                // The birthday text still equal to its placeholder string means no date was
                // picked; each failed check shows a toast and returns before anything is queued.
                if (context.getResources().getString(R.string.apply_insurance_birth).equals(birthdayText.getText().toString()
                        .trim())) {
                    ToastUtils.showWarningToast(context, context.getResources().getString(R.string.insure_apply_birthday));
                    return;
                }
                if (StringUtils2.isNullOrEmpty(phoneEdit.getText().toString().trim())) {
                    ToastUtils.showWarningToast(context, context.getResources().getString(R.string.insure_select_phone));
                    return;
                }
                if (!StringUtils2.isPhoneNumber(phoneEdit.getText().toString().trim())) {
                    ToastUtils.showWarningToast(context, context.getResources().getString(R.string
                            .user_phone_number_is_wrong));
                    return;
                }
                // Checks in order: at least one photo, network available, front present, back
                // present; a missing back photo returns after the front is already queued, and the
                // next tap clears the list again.
                if (pictures.values().size() > 0) {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        if (pictures.get("picture_up_iv") != null) {
                            // pendingItems is static and capped here at two. It is emptied on
                            // each tap, so a repeated tap queues only the current photos.
                            ItemStore.pendingItems.clear();
                            if (ItemStore.pendingItems.size() < 2) {
                                ItemStore.pendingItems.add(pictures.get("picture_up_iv"));
                            }
                        } else {
                            ToastUtils.showWarningToast(context, context.getResources().getString(R.string
                                    .insure_select_up_photo));
                            return;
                        }
                        if (pictures.get("picture_back_iv") != null) {
                            // Front is added before back, so pending index 0 is the front and
                            // index 1 the back, matching ticket indices 0 and 1.
                            if (ItemStore.pendingItems.size() < 2) {
                                ItemStore.pendingItems.add(pictures.get("picture_back_iv"));
                            }
                        } else {
                            ToastUtils.showWarningToast(context, context.getResources().getString(R.string
                                    .insure_select_back_photo));
                            return;
                        }
                        // The upload starts only when two tickets are held; with fewer the tap
                        // ends with no message, and a reconnect may fetch more tickets before the
                        // next tap.
                        if (this.uploadedImages != null && this.uploadedImages.size() >= 2) {
                            new UploadTask().execute();
                        }
                    } else {
                        ToastUtils.showNetFailToast(context);
                        return;
                    }
                } else {
                    ToastUtils.showWarningToast(context, context.getResources().getString(R.string.insure_select_photos));
                    return;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Starts the page for both analytics services and registers the network receiver; onPause
        // ends both in the same order and unregisters it, keeping the two calls paired.
        super.onResume();
        MobclickAgent.onPageStart("AddInsuranceCardActivity"); //统计页面
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_upload_insurance_card));
        //网络监听
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddInsuranceCardActivity");
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_upload_insurance_card));
        //网络监听
        unregisterReceiver(networkReceiver);
    }

    /**
     * 提交保险卡信息
     */
    private void submitInsurance() {
        // Runs from the upload completion handler after both photos are stored; the photo fields
        // carry the storage keys of tickets 0 and 1, not local paths.
        if (this.uploadedImages != null && this.uploadedImages.size() >= 2) {
            RequestParams params = new RequestParams();
            params.put("phoneNumber", phoneEdit.getText().toString().trim());
            params.put("birthday", birthdayText.getText().toString());
            params.put("positiveImg", this.uploadedImages.get(0).key);
            params.put("negativeImg", this.uploadedImages.get(1).key);
            // Only an edit sends item_id, so the same endpoint handles both a new card and a
            // renewal.
            if ("EditInsurance".equals(type)) {
                params.put("item_id", itemId);
            }
            new PostRequest("/app.myInsuranceItemRenewal", params, new CustomHttpResponseListener<YGInsuranceItem>() {
                @Override
                public void onSuccess(YGInsuranceItem data) {
                    uploadProgressDialog.dismiss();
                    ToastUtils.showSuccessToast(context, context.getResources().getString(R.string
                            .insure_upload_success));
                    // On success the temporary photos and the pending list are cleared before the
                    // item is saved and the screen closes with RESULT_OK for the caller.
                    clearPhotoCache();
                    StaticDataLoader2.getInstance().saveInsuranceItem(data);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void showErrorMessage(ApiError error) {
                    super.showErrorMessage(error);
                    uploadProgressDialog.dismiss();
                }

                @Override
                public void onErrorResponse(HttpError httpError) {
                    super.onErrorResponse(httpError);
                    uploadProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Each call sends one request and, on success, appends one ticket, so two calls give two
     * tickets if both succeed; a failed call adds nothing.
     */
    public void requestUploadToken() {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("prefix", "media-record");
        new ApiRequest("/upload/request", params, new HttpResponseHandler<String>() {

            @Override
            public void handleData(String data) {
                if (data != null) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // The response body is a JSON object whose "data" member is read as a
                        // string and then parsed by Gson into a ticket with key and token.
                        String jsonString = json.getString("data");
                        Gson gson = new Gson();
                        TypeToken<YGQiNiu> typeToken = new TypeToken<YGQiNiu>() {
                        };
                        YGQiNiu qiniu = gson.fromJson(jsonString, typeToken.getType());
                        uploadedImages.add(qiniu);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The loading indicator shown at the start is dismissed on both the success and
                // error paths, whether or not a ticket was parsed.
                dismissLoading();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                dismissLoading();
                super.onErrorResponse(error);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void requestCameraPermission() {
        // Below API 23 permissions are granted at install, so the camera opens at once; otherwise
        // a missing permission is requested with code 4099.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !PermissionUtil.hasAllPermissions(AddInsuranceCardActivity.this, CAMERA_PERMISSIONS)) {
            requestPermissions(CAMERA_PERMISSIONS, 4099);
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial shows a dialog explaining why the camera is needed instead of opening the
        // camera; other codes go to the base class.
        boolean granted = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case 4099:
                if (granted) {
                    takePhoto();
                    break;
                } else {
                    showPermissionDialog(CAMERA_PERMISSIONS, getString(R.string.permission_request_camera_info), true);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void takePhoto() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // Creates the temporary "insurance/" directory when it is missing; a RuntimeException
        // there is printed and the capture still starts.
        if (!FileUtils.tempFileExists("insurance/")) {
            try {
                FileUtils.getTempDir("insurance/");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // A millisecond timestamp names each capture, so a retake gets a new file in the same
        // directory that clearPhotoCache later deletes.
        String fileName = String.valueOf(System.currentTimeMillis());
        String filePath = FileUtils.tempDirPath + "insurance/" + fileName + ".jpeg";
        File file = new File(filePath);
        photoUri = Uri.fromFile(file);
        photoPath = filePath;
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Request code 1 fills the front slot and 2 the back slot.
        if (isFront) {
            startActivityForResult(getImageByCamera, 1);
        } else {
            startActivityForResult(getImageByCamera, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:// 调用相机返回
                // A cancelled capture returns another result code and leaves the slot unchanged;
                // on success the photo is read from photoPath saved by takePhoto.
                if (resultCode == RESULT_OK) {
                    if (frontPhoto != null) {
                        frontPhoto = null;
                    }
                    // The shared map is cleared so each event carries only this key.
                    eventParams.clear();
                    eventParams.put("Upload_Insure", "Upload_Insure");
                    MobclickAgent.onEvent(context, "Insure_Mine", eventParams);
                    StatService.onEvent(context, "Insure_Mine", "拍照上传");
                    frontPhoto = new ImageItem();
                    frontPhoto.setName(photoPath);
                    pictures.put("picture_up_iv", frontPhoto);
                    ImageLoader.INSTANCE.loadImage(photoUri.
                            toString(), upPhotoImage, R.drawable.take_picture_up);
                    upDelImage.setVisibility(View.VISIBLE);
                }
                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    if (backPhoto != null) {
                        backPhoto = null;
                    }
                    eventParams.clear();
                    eventParams.put("Upload_Insure", "Upload_Insure");
                    MobclickAgent.onEvent(context, "Insure_Mine", eventParams);
                    StatService.onEvent(context, "Insure_Mine", "拍照上传");
                    backPhoto = new ImageItem();
                    backPhoto.setName(photoPath);
                    pictures.put("picture_back_iv", backPhoto);
                    ImageLoader.INSTANCE.loadImage(photoUri.
                            toString(), backPhotoImage, R.drawable.take_picture_down);
                    backDelImage.setVisibility(View.VISIBLE);
                }
                break;

            case 3:// 相册选择返回
                // A cancelled pick gives no data and leaves the slot unchanged; any earlier front
                // bitmap is recycled first to free its memory.
                if (data != null) {
                    if (frontPhoto != null && frontPhoto.bitmap != null && !frontPhoto.bitmap.isRecycled()) {
                        frontPhoto.bitmap.recycle();
                        frontPhoto.bitmap = null;
                        frontPhoto = null;
                    }
                    Uri uri = data.getData();
                    String mimeType = context.getContentResolver().getType(uri);
                    // When the content resolver gives no image type, the URI path is tested as a
                    // file: it must exist and, for a file scheme, be an image; an image type is
                    // also confirmed through the URI.
                    if (StringUtils2.isNullOrEmpty(mimeType) || !mimeType.contains("image/")) {//mimetype无法判断时按文件验证
                        File f = new File(uri.getPath());
                        if (!f.exists() || (data.getScheme().equals("file") && !ImageFiles.isImageFile(f))) {
                            ToastUtils.showText(context, context.getResources().getString(R.string.toast_add_card_wrong_mime_type));
                            return;
                        }
                    } else if (!ImageFiles.isImageUri(context, uri)) {
                        ToastUtils.showText(context, context.getResources().getString(R.string.toast_add_card_error_file));
                        return;
                    }
                    frontPhoto = new ImageItem();
                    // The stored name is the path resolved from the URI, and UploadTask later
                    // uploads it as the file name.
                    String path = ImageFiles.getFilePath(context, uri);
                    frontPhoto.setName(path);
                    pictures.put("picture_up_iv", frontPhoto);
                    ImageLoader.INSTANCE.loadImage(uri.toString(), upPhotoImage, R.drawable.take_picture_up);
                    upDelImage.setVisibility(View.VISIBLE);
                }
                break;

            case 4:// 相册选择返回
                if (data != null) {
                    // Same checks as the front case, but the result fills the back slot and its
                    // own delete button.
                    if (backPhoto != null) {
                        backPhoto = null;
                    }
                    Uri uri = data.getData();
                    String mimeType = context.getContentResolver().getType(uri);
                    if (StringUtils2.isNullOrEmpty(mimeType) || !mimeType.contains("image/")) {//mimetype无法判断时按文件验证
                        File f = new File(uri.getPath());
                        if (!f.exists() || (data.getScheme().equals("file") && !ImageFiles.isImageFile(f))) {
                            ToastUtils.showText(context, context.getResources().getString(R.string.toast_add_card_wrong_mime_type));
                            return;
                        }
                    } else if (!ImageFiles.isImageUri(context, uri)) {
                        ToastUtils.showText(context, context.getResources().getString(R.string.toast_add_card_error_file));
                        return;
                    }
                    backPhoto = new ImageItem();
                    String path = ImageFiles.getFilePath(context, uri);
                    backPhoto.setName(path);
                    pictures.put("picture_back_iv", backPhoto);
                    ImageLoader.INSTANCE.loadImage(uri.toString(), backPhotoImage,
                            R.drawable.take_picture_down);
                    backDelImage.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        clearPhotoCache();
        super.onDestroy();
    }

    private void deleteInsuranceDir() {
        // Removes every photo the camera wrote during this screen, since all of them were saved
        // under this directory.
        CacheUtils.deleteDirectory(FileUtils.tempDirPath + "insurance/");
    }

    /**
     * 清除缓存
     */
    private void clearPhotoCache() {
        deleteInsuranceDir();
        // Resets the shared ItemStore counters so the next screen using it starts empty.
        ItemStore.count = 0;
        ItemStore.pendingItems.clear();
    }

    /**
     * 主要是处理物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key press after clearing the photo cache; other keys and key-up events
        // go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            clearPhotoCache();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Uploads the pending photos off the main thread while a progress dialog blocks the screen;
     * submitting the card is started from the completion handler, not from onPostExecute.
     */
    class UploadTask extends AsyncTask<String, Integer, Integer> {
        int imageIndex = 0;

        @Override
        protected Integer doInBackground(String... imageFiles) {
            return uploadImages(imageFiles);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUploadDone(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgressDialog(progress);
        }

        @Override
        protected void onPreExecute() {
            // The maximum is 100 per pending photo, e.g. 2 photos give 200, the same scale as
            // (frontProgress + backProgress) * 100.
            uploadProgressDialog = new UploadProgressDialog(context, ItemStore.pendingItems.size() * 100);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.show();
        }

        final AddInsuranceCardActivity getOuterActivity() {
            return AddInsuranceCardActivity.this;
        }

        protected Integer uploadImages(String... imageFiles) {
            // execute() is called with no arguments, so the files come from
            // ItemStore.pendingItems; item i is uploaded with ticket i.
            for (int i = 0; i < ItemStore.pendingItems.size(); i++) {
                String fileName = ItemStore.pendingItems.get(i).getName();
                final int imageIndex = i;
                UpProgressHandler progressHandler = new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // The first pending item (front) feeds frontProgress and every other
                        // item feeds backProgress. Each value only moves upward, so a late, lower
                        // percent cannot pull the bar back.
                        if (imageIndex == 0 && percent >= frontProgress) {
                            frontProgress = percent;
                        } else if (imageIndex != 0 && percent >= backProgress) {
                            backProgress = percent;
                        }
                        // Example: front at 1.0 and back at 0.5 give (1.0 + 0.5) * 100 = 150 of
                        // the 200 maximum.
                        int total = (int) ((frontProgress + backProgress) * 100);
                        AddInsuranceCardActivity.UploadTask.this.publishProgress(total);
                        LogUtils.warn("dev", "total-----" + total);
                    }
                };
                // Only the progress handler is set here; the other options are left null or false.
                UploadOptions opt = new UploadOptions(null, null, false, progressHandler, null);
                // A new manager is built for each photo from the app's upload configuration, and
                // the field keeps the last one.
                uploadManager = new UploadManager(ApiUrls.uploadConfiguration());
                final AddInsuranceCardActivity.UploadTask task = this;
                UpCompletionHandler completionHandler = new UpCompletionHandler() {

                    @Override
                    public void complete(final String key, final ResponseInfo info, final JSONObject res) {
                        // The SDK calls back on the main thread with an answer, but on its HTTP
                        // thread after a network failure and on this task's thread for a refused
                        // ticket; the toasts and the dialog below need the main thread.
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    complete(key, info, res);
                                }
                            });
                            return;
                        }
                        // Either completion can run the check, but submitInsurance is called only
                        // when the sum equals expectedTotal, that is when both uploads have
                        // reported 100 percent.
                        if (info.isOK()) {
                            if (task.getOuterActivity().frontProgress + task.getOuterActivity().backProgress == task.getOuterActivity().expectedTotal) {
                                LogUtils.warn("dev", "finish");
                                task.getOuterActivity().submitInsurance();
                            }
                        } else {
                            // Network and server failures show the network toast; other failures
                            // show a text only when the SDK gave an error message.
                            if (info.isNetworkBroken() || info.isServerError()) {
                                ToastUtils.showNetFailToast(task.getOuterActivity().context);
                            } else {
                                if (!StringUtils2.isNullOrEmpty(info.error)) {
                                    ToastUtils.showText(task.getOuterActivity().context, task.getOuterActivity()
                                            .context.getString(R.string.empty_view_no_net_work_button));
                                }
                            }
                            if (task.getOuterActivity().uploadProgressDialog.isShowing()) {
                                task.getOuterActivity().uploadProgressDialog.dismiss();
                            }
                            // Resetting both fractions lets the next submit tap start the bar from
                            // zero.
                            frontProgress = 0;
                            backProgress = 0;
                        }
                        task.getOuterActivity().uploadLatch.countDown();
                    }

                };
                // The local path is the source, and the ticket's key and token decide where the
                // file is stored and authorise the upload.
                uploadManager.put(fileName, uploadedImages.get(i).key, uploadedImages.get(i).token, completionHandler, opt);
            }
            // Returns the task's imageIndex field, which the loop does not change; the loop's
            // final local of the same name is a separate variable captured by the progress
            // handler.
            return imageIndex;
        }

        protected void updateProgressDialog(Integer... progress) {
            // Runs on the main thread through publishProgress and onProgressUpdate, so the dialog
            // can be updated directly.
            uploadProgressDialog.setProgress(progress[0]);
        }

        protected void onUploadDone(Integer result) {
        }
    }
}
