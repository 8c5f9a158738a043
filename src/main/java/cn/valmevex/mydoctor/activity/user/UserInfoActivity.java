/*
 * Shows the signed-in user's profile (avatar, nickname, gender, birthday, phone and linked social
 * accounts) and lets each row be edited, either in place through dialogs or by opening another
 * screen. onResume resets the social icons and refetches the user. That fetch result, like the
 * reply to every successful profile update, replaces currentUser and goes through
 * updateViewsOnUiThread, which marks bound accounts, saves the user to UserSession and redraws the
 * rows. Changing the avatar runs as a chain: the click requests an upload token, the user picks a
 * gallery image or takes a photo, a crop activity cuts it square, the cropped bitmap is written to
 * avatarFilePath, and UploadAvatarTask uploads it and saves the new avatar key through
 * updateUserInfo. Request codes 1, 2 and 3 in onActivityResult link the camera, crop and gallery
 * steps.
 */
package cn.valmevex.mydoctor.activity.user;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.model.PlatformTypeEnum;
import cn.valmevex.mydoctor.model.YGPassport;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.FileUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.UserSession;
import cn.valmevex.mydoctor.utils.tools.AppItem;
import cn.valmevex.mydoctor.utils.tools.AppListAdapter;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.UploadProgressDialog;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ImageFiles;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;
import com.valmevex.yuguolibrary.widget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for every row and social button; onClick routes each click by
 * view id.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row views and their value labels, all looked up in initData; the phone row gets its click
     * listener only from updatePhone, not from setClickListeners.
     */
    CircleImageView avatarImage;
    TextView nicknameText;
    TextView genderText;
    TextView birthdayText;
    TextView phoneNumberText;
    LinearLayout avatarLayout;
    LinearLayout nicknameLayout;
    LinearLayout genderLayout;
    LinearLayout birthdayLayout;
    LinearLayout phoneLayout;
    LinearLayout changePwdLayout;
    View changePwdDivider;

    /**
     * Social account row and its three icons, whose backgrounds switch between a default and a
     * bound drawable.
     */
    LinearLayout otherAccountLayout;
    ImageButton wechatButton;
    ImageButton weiboButton;
    ImageButton qqButton;

    /**
     * Created by UploadAvatarTask before each upload; dismissed when the task finishes or when the
     * profile update that follows it answers, whichever comes first.
     */
    private UploadProgressDialog uploadProgressDialog;
    private String cdnUrl;  // 七牛的cdn路径
    /**
     * uploadKey and uploadToken, like cdnUrl, are filled by fetchUploadToken and stay null until
     * its response parses; UploadAvatarTask passes both to the upload.
     */
    private String uploadKey;
    private String uploadToken;
    /**
     * Source for the crop step: the gallery result's URI, or a file URI for avatarFilePath when
     * the camera is used; cancelling the crop chooser clears it.
     */
    private Uri imageUri;
    /**
     * The same path serves as the camera output, the saved crop and the upload source, so each new
     * avatar overwrites the previous one.
     */
    private String avatarFilePath = FileUtils.tempDirPath + "user/user_head.png"; // 图片文件保存路径
    /**
     * Set to the uploaded key in the upload completion handler, then copied into
     * currentUser.avatar when the upload succeeded.
     */
    private String avatarUrl = "";

    // upload avatar
    private ResponseInfo uploadInfo;
    /**
     * Counted down in the upload completion handler; with a count of one it opens after the first
     * finished upload and stays open.
     */
    private final CountDownLatch uploadLatch = new CountDownLatch(1);
    /**
     * Reused for every analytics event; each click handler clears it first so an event carries
     * only its own single key.
     */
    private HashMap<String, String> eventParams = new HashMap<String, String>();

    /**
     * Overriden Methods
     */

    @Override
    protected int getLayoutId() {
        return R.layout.a_user_info;
    }

    /**
     * Order matters: initData looks up the views that setClickListeners then registers, so running
     * setClickListeners first would call it on null views.
     */
    @Override
    protected void initComponents() {
        initViews();
        initData();
        setClickListeners();
        initListeners();
    }

    /**
     * Only configures the navigation bar; the view lookups live in initData.
     */
    @Override
    protected void initViews() {
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_user_info));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        avatarLayout = (LinearLayout) findViewById(R.id.ll_avatar);
        avatarImage = (CircleImageView) findViewById(R.id.user_avatar_iv);
        nicknameLayout = (LinearLayout) findViewById(R.id.ll_nickname);
        nicknameText = (TextView) findViewById(R.id.tv_nickname_value);
        genderLayout = (LinearLayout) findViewById(R.id.ll_gender);
        genderText = (TextView) findViewById(R.id.tv_gender_value);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
        birthdayText = (TextView) findViewById(R.id.tv_birthday_value);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone_num);
        phoneNumberText = (TextView) findViewById(R.id.tv_phone_num_value);
        changePwdLayout = (LinearLayout) findViewById(R.id.ll_change_pwd);
        changePwdDivider = findViewById(R.id.v_below_change_pwd);
        otherAccountLayout = (LinearLayout) findViewById(R.id.ll_other_account);
        wechatButton = (ImageButton) findViewById(R.id.iv_we_chat);
        weiboButton = (ImageButton) findViewById(R.id.iv_sina_weibo);
        qqButton = (ImageButton) findViewById(R.id.iv_qq);

    }

    @Override
    protected void initListeners() {
    }

    /**
     * The phone row is left out here on purpose of the flow in updatePhone, which registers it
     * depending on the bound phone and passports.
     */
    private void setClickListeners() {
        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        otherAccountLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
    }

    /**
     * Fetches only when loadCurrentUser returns true, since fetchUserInfo reads currentUser.id.
     */
    protected void refreshUser() {
        if (loadCurrentUser()) {
            fetchUserInfo();
        }
    }

    /**
     * Fetch User Info
     */
    private void fetchUserInfo() {
        // Loads the user by id; the handler swaps in the server copy, logs it as JSON and redraws
        // through updateViewsOnUiThread.
        new ApiRequest("/user", currentUser.id, new HttpResponseHandler<YGUser>() {
            @Override
            public void handleData(YGUser user) {
                currentUser = user;
                LogUtils.error("UserInfoActivity", JsonEntityMapper.toDateJson(user));
                UserInfoActivity.this.updateViewsOnUiThread();
            }
        });
    }

    /**
     * Action Methods
     */

    @Override
    public void onClick(View v) {
        // Every action is gated on checkOnlineOrWarn; when it returns false no case runs. The
        // three social buttons and the other-account row all open the same binding screen.
        if (PermissionUtils.checkOnlineOrWarn()) {
            switch (v.getId()) {
                case R.id.iv_we_chat:
                    onOtherAccountClick();
                    break;
                case R.id.iv_qq:
                    onOtherAccountClick();
                    break;
                case R.id.iv_sina_weibo:
                    onOtherAccountClick();
                    break;
                case R.id.ll_avatar:
                    onAvatarClick();
                    break;
                case R.id.ll_nickname:
                    onNicknameClick();
                    break;
                case R.id.ll_gender:
                    onGenderClick();
                    break;
                case R.id.ll_birthday:
                    onBirthdayClick();
                    break;
                case R.id.ll_phone_num:
                    onPhoneClick();
                    break;
                case R.id.ll_change_pwd:
                    onPasswordClick();
                    break;
                case R.id.ll_other_account:
                    onOtherAccountClick();
                    break;
            }
        }
    }

    private void onAvatarClick() {
        //----------Stats 修改用户个人信息之图像更新------
        eventParams.clear();
        // Each click logs the same Information event to both analytics libraries: a one-key map
        // for one, a label for the other.
        eventParams.put("Avater_Mine", "Avater_Mine");
        MobclickAgent.onEvent(context, "Information", eventParams);
        StatService.onEvent(context, "Information", "头像");
        // The upload token is requested before the chooser opens so its key and token can arrive
        // while the user picks, crops and saves the image; UploadAvatarTask reads them only later.
        fetchUploadToken();
        showAvatarChooser();
    }

    private void onNicknameClick() {
        //----------Stats 修改用户个人信息之昵称------
        eventParams.clear();
        eventParams.put("Nick_Name_Mine", "Nick_Name_Mine");
        MobclickAgent.onEvent(context, "Information", eventParams);
        StatService.onEvent(context, "Information", "昵称");
        // Passes the current nickname so ChangeNameActivity can start from it; any change made
        // there shows up after onResume refetches the user.
        String displayName = currentUser.nickName;
        Intent intent = new Intent(this, ChangeNameActivity.class);
        intent.putExtra("username", displayName);
        startActivity(intent);
    }

    private void onGenderClick() {
        //----------Stats 修改用户个人信息之性别------
        eventParams.clear();
        eventParams.put("Gender_Mine", "Gender_Mine");
        MobclickAgent.onEvent(context, "Information", eventParams);
        StatService.onEvent(context, "Information", "性别");
        showGenderDialog();
    }

    private void showGenderDialog() {
        // Code 1 sets gender to true, which updateGender shows as male; any other code sets false,
        // shown as female. Both paths send the whole currentUser through updateUserInfo, then
        // report the sex mission as done.
        DialogHelper.showGenderDialog(context, currentUser.gender, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int code) {
                if (code == 1) {
                    currentUser.gender = true;
                    updateUserInfo();
                } else {
                    currentUser.gender = false;
                    updateUserInfo();
                }
                MissionUi.fetchMissionResult("sex", true);
            }
        });
    }

    private void onBirthdayClick() {
        //----------Stats 修改用户个人信息之出生日期------
        eventParams.clear();
        eventParams.put("Birthday_Mine", "Birthday_Mine");
        MobclickAgent.onEvent(context, "Information", eventParams);
        StatService.onEvent(context, "Information", "出生日期");
        // With no saved birthday the picker opens on 1985-07-01, because GregorianCalendar months
        // start at 0 and 6 is July. Choices are bounded from 1900-01-01 to the present moment.
        Date dateBirth = currentUser.birthday != null ? currentUser.birthday : (new GregorianCalendar(1985, 6, 1)).getTime();
        Calendar calendarMin = new GregorianCalendar(1900, 0, 1);
        DialogHelper.showDatePickerDialog(context, calendarMin.getTime(), new Date(), dateBirth, new DialogHelper.DateListener() {
            @Override
            public void onDateSelected(Date date) {
                // The local user changes first; on success updateUserInfo replaces it with the
                // server's reply and reports the birth mission.
                currentUser.birthday = date;
                updateUserInfo();
                MissionUi.fetchMissionResult("birth", true);
            }
        });
    }

    private void onPhoneClick() {
        //----------Stats 绑定手机号码------
        eventParams.clear();
        eventParams.put("Phone_Mine", "Phone_Mine");
        MobclickAgent.onEvent(context, "Information", eventParams);
        StatService.onEvent(context, "Information", "手机号");
        // The bind flow is chosen when there are no passports or no phone number; only a user with
        // at least one passport and a phone goes to the change-binding screen.
        if (currentUser.passports == null || currentUser.passports.size() <= 0 || StringUtils2.isNullOrEmpty(currentUser.phoneNumber)) {
            startActivity(new Intent(this, BindPhoneNumberActivity.class));
        } else {
            startActivity(new Intent(this, ChangeBindPhoneNumberActivity.class));
        }
    }

    private void onPasswordClick() {
        //----------Stats 修改密码------
        eventParams.clear();
        eventParams.put("PassWord_Mine", "PassWord_Mine");
        MobclickAgent.onEvent(context, "Information", eventParams);
        StatService.onEvent(context, "Information", "修改密码");
        // A user flagged noPassword sets a first password, with the phone number passed along;
        // everyone else goes to the reset screen.
        if (currentUser.noPassword) {
            Intent intent = new Intent(this, SetPwdWithoutPasswordActivity.class);
            intent.putExtra("phoneNum", currentUser.phoneNumber);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, ResetPwdActivity.class));
        }
    }

    private void onOtherAccountClick() {
        // Unlike the other handlers, logs only to StatService, with no map event.
        StatService.onEvent(context, "Information", "第三方账号");
        Intent intent = new Intent(this, BindOtherAccountActivity.class);
        // The whole user travels as a JSON string extra, so the binding screen sees the same
        // passports list as this one.
        intent.putExtra("userJsonStr", JsonEntityMapper.toJson(currentUser));
        startActivity(intent);
    }

    /**
     * Update Views
     */

    public void updateViewsOnUiThread() {
        // Runs on the main thread so request handlers can call it. Binding icons are updated
        // first, then the user is saved to UserSession, then the rows redraw.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBindingState();
                persistUser();
                updateViews();
            }
        });
    }

    public void updateViews() {
        updateAvatar();
        updateNickname();
        updateGender();
        updatePhone();
        updateBirthday();
    }

    private void updateAvatar() {
        // An empty or null avatar leaves whatever image is already shown.
        if (!StringUtils2.isNullOrEmpty(currentUser.avatar)) {
            ImageLoader.INSTANCE.display(currentUser.avatar, avatarImage);
        }
    }

    private void updateNickname() {
        // Shortens long nicknames by a width budget of 10: each character with code 33 to 126
        // counts 1, any other character, space included, counts 2, and s counts characters taken.
        // Once the budget reaches 10, later iterations show the first s characters plus "...".
        // Example: "abcdefghijkl" reaches 10 at "j" and shows "abcdefghij..."; four CJK characters
        // then "ab" total exactly 10 and show whole, while six CJK characters show five plus
        // "...".
        String displayName = currentUser.nickName;
        if (!StringUtils2.isNullOrEmpty(displayName)) {
            int num = 0;
            int s = 0;
            for (int i = 0; i < displayName.length(); i++) {
                if (num < 10) {
                    if (displayName.charAt(i) > 32 && displayName.charAt(i) < 127) {
                        num += 1;
                        s += 1;
                    } else {
                        num += 2;
                        s += 1;
                    }
                    // Setting the full name at every step means a name that never exceeds the
                    // budget ends up shown whole.
                    nicknameText.setText(displayName);
                } else {
                    String new_displayName = displayName.substring(0, s) + "...";
                    nicknameText.setText(new_displayName);
                }
            }
        }
    }

    public void updateGender() {
        // Display
        if (currentUser.gender == null) {
            // null means unset and shows the choose prompt; true shows male and false female,
            // matching showGenderDialog.
            genderText.setText(context.getResources().getString(R.string.user_info_choose));
        } else if (currentUser.gender) {
            genderText.setText(context.getResources().getString(R.string.male));
        } else {
            genderText.setText(context.getResources().getString(R.string.female));
        }
    }

    public void persistUser() {
        UserSession.saveUser(currentUser);
    }

    private void updatePhone() {
        String phoneNumber = currentUser.phoneNumber;
        // No phone: the row offers binding, is made clickable, and the password row and its
        // divider are hidden, so a password change is reachable only with a bound phone.
        if (StringUtils2.isNullOrEmpty(phoneNumber) || "".equals(phoneNumber)) {
            phoneLayout.setOnClickListener(this);
            phoneNumberText.setText(getString(R.string.user_info_bind_phone));
            changePwdLayout.setVisibility(View.GONE);
            changePwdDivider.setVisibility(View.GONE);
        } else {
            // All but the last four characters are starred, e.g. 13812345678 becomes *******5678;
            // numbers of four characters or fewer show unchanged.
            if (phoneNumber.length() > 4) {
                int num = phoneNumber.length() - 4;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < num; i++) {
                    sb.append("*");
                }
                String new_phoneNumber = sb.toString() + phoneNumber.substring(num, phoneNumber.length());
                phoneNumberText.setText(new_phoneNumber);
            }else phoneNumberText.setText(phoneNumber);
            changePwdLayout.setVisibility(View.VISIBLE);
            changePwdDivider.setVisibility(View.VISIBLE);
            // With a phone, the row is made clickable here only when the user also has at least
            // one passport.
            if (currentUser.passports != null && currentUser.passports.size() > 0)
                phoneLayout.setOnClickListener(this);
        }
    }

    private void updateBirthday() {
        Date birthday = currentUser.birthday;
        if (birthday != null) {
            // Shown as year-month-day, e.g. 1985-07-01; an unset birthday shows the choose prompt.
            birthdayText.setText(DateUtils.formatDateWithPattern(birthday, "yyyy-MM-dd"));
        } else {
            birthdayText.setText(context.getResources().getString(R.string.user_info_choose));
        }
    }

    protected void updateBindingState() {
        // Only moves icons to the bound state; the reset to default happens in onResume, so an
        // account unbound elsewhere returns to default only on the next resume. Providers other
        // than the three known ones are ignored.
        if (currentUser == null || currentUser.passports == null) return;
        for (int i = 0; i < currentUser.passports.size(); i++) {
            YGPassport passport = currentUser.passports.get(i);
            if (passport.provider.equals(PlatformTypeEnum.Wechat.getValue())) {
                setWechatBound();
            } else if (passport.provider.equals(PlatformTypeEnum.QQ.getValue())) {
                setQqBound();
            } else if (passport.provider.equals(PlatformTypeEnum.Weibo.getValue())) {
                setWeiboBound();
            }
        }
    }

    private void updateThirdPartyIcons() {
        // Resets all three icons to unbound so that updateBindingState only has to mark the bound
        // ones.
        setWechatDefault();
        setQqDefault();
        setWeiboDefault();
    }

    /**
     * Each setter swaps one icon's background between its default and bound drawable.
     */
    private void setWechatDefault() {
        wechatButton.setBackgroundResource(R.drawable.bind_3rd_we_chat_default);
    }

    private void setWechatBound() {
        wechatButton.setBackgroundResource(R.drawable.bind_3rd_we_chat_bind);
    }

    private void setQqDefault() {
        qqButton.setBackgroundResource(R.drawable.bind_3rd_qq_default);
    }

    private void setQqBound() {
        qqButton.setBackgroundResource(R.drawable.bind_3rd_qq_bind);
    }

    private void setWeiboDefault() {
        weiboButton.setBackgroundResource(R.drawable.bind_3rd_sina_default);
    }

    private void setWeiboBound() {
        weiboButton.setBackgroundResource(R.drawable.bind_3rd_sina_bind);
    }

    @Override
    protected void onResume() {
        // Icons are reset before refreshUser so that the fetch result marks only the accounts
        // still bound.
        updateThirdPartyIcons();
        refreshUser();
        super.onResume();
    }

    /**
     * Dialogs
     */

    // 保存裁剪的头像图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the camera shot, 2 the crop result, 3 the gallery pick. The camera
        // path crops from imageUri, which openCamera set to avatarFilePath.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    cropImage();
                }
                break;
            case 2:
                // handleCropResult itself returns early when the extras or the bitmap are missing.
                if (data != null) {
                    handleCropResult(data);
                }
                break;
            case 3:
                if (data != null) {
                    imageUri = data.getData();
                    // 根据返回的URI获取对应的MIME类型
                    String mimeType = context.getContentResolver().getType(imageUri);
                    if (StringUtils2.isNullOrEmpty(mimeType)
                            || !mimeType.contains("image/")) {
                        // 如果contentResolver中没有记录，则直接用URI生成文件查看
                        File file = new File(imageUri.getPath());
                        // A missing file is rejected whatever the scheme; an existing file-scheme
                        // URI must also pass the image check.
                        if (!file.exists() || (data.getScheme().equals("file") && !ImageFiles.isImageFile(file))) {
                            // 是文件但不是图片
                            ToastUtils.showText(context, context.getResources().getString(R.string.toast_add_card_wrong_mime_type));
                            return;
                        }
                    } else {
                        if (!ImageFiles.isImageUri(context, imageUri)) {
                            // 内容提供者标记为图片但校验失败
                            ToastUtils.showText(context, context.getResources().getString(R.string.toast_add_card_error_file));
                            return;
                        }
                    }
                    // The type checks run before the resultCode check, so a rejected pick shows
                    // its toast and stops before any crop.
                    if (resultCode == RESULT_OK) {
                        cropImage();
                    }
                }
                break;
        }
    }

    // 显示选择头像操作框

    private void showAvatarChooser() {
        // Option 1 picks from the gallery and option 2 uses the camera; both results come back
        // through onActivityResult.
        String title = context.getResources().getString(R.string.dialog_choose_image_title);
        String firstBtn = context.getResources().getString(R.string.dialog_choose_image_first_item);
        String secondBtn = context.getResources().getString(R.string.dialog_choose_image_second_item);
        final String chooserTitle = context.getResources().getString(R.string.dialog_choose_image_intent_title);
        DialogHelper.showImageDialog(context, title, firstBtn, secondBtn, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int code) {
                switch (code) {
                    case 1:
                        // 相册
                        if (Build.VERSION.SDK_INT < 19) {
                            // Below API 19 a GET_CONTENT chooser is used, from 19 on an
                            // ACTION_PICK on the external media store; both report with request
                            // code 3.
                            Intent lastContentIntent = new Intent();
                            lastContentIntent.setAction(Intent.ACTION_GET_CONTENT);
                            lastContentIntent.setType("image/*");
                            startActivityForResult(Intent.createChooser(lastContentIntent, chooserTitle), 3);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK,  // 这里选中的是KitKat以上的图片处理方式
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, chooserTitle), 3);
                        }
                        break;
                    case 2:
                        // 拍照
                        checkCameraPermission();
                        break;
                }
            }
        });
    }

    private void checkCameraPermission() {
        // The runtime permission is needed only from API 23; older versions, or an existing grant,
        // open the camera at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionUtil.hasAllPermissions(this, cameraPermissions)) {
            requestPermissions(cameraPermissions, REQUEST_PERMISSION_CAMERA);
        } else {
            openCamera();
        }
    }

    /**
     * Matched in onRequestPermissionsResult; kept apart from the activity result codes 1 to 3.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 4099;
    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a denial, showPermissionDialog from the base activity explains why the camera is
        // needed; any other request code is passed to the base class.
        boolean allGranted = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA: {
                if (allGranted) {
                    openCamera();
                } else {
                    showPermissionDialog(cameraPermissions, getString(R.string.permission_request_camera_info), true);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void openCamera() {
        String sdPath = context.getResources().getString(R.string.dialog_choose_image_sd_error);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The avatar folder is created only when external storage is mounted. The camera is then
        // told to write the full photo to avatarFilePath, and result code 1 starts the crop.
        boolean isSDPresent = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            ensureAvatarDir();
        }
        if (StringUtils.isEmpty(avatarFilePath)) {
            ToastUtils.showText(context, sdPath);
            return;
        } else {
            imageUri = Uri.fromFile(new File(avatarFilePath));
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * 获取avatar上传权限
     */
    private void fetchUploadToken() {
        // Asks the server for an upload grant under the user prefix and stores its cdn, key and
        // token. The body is read as a string and its data field is parsed as a second JSON
        // object; on a parse error the fields keep their earlier values.
        RequestParams params = new RequestParams();
        params.put("prefix", "user");
        new ApiRequest("/upload/request", params, "", new HttpResponseHandler() {
            @Override
            public void handleData(Object response) {
                try {
                    String mRespBody = (String) response;
                    JSONObject obj = new JSONObject(mRespBody);
                    String data = obj.getString("data");
                    JSONObject newObj = new JSONObject(data);
                    cdnUrl = newObj.getString("cdn");
                    uploadKey = newObj.getString("key");
                    uploadToken = newObj.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void cropImage() {
        final ArrayList<AppItem> apps = new ArrayList<AppItem>();
        // Looks up activities that handle the generic crop action for images: none shows a toast,
        // one is started directly, several are listed in a chooser.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setType("image/*");
        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(cropIntent, 0);

        int length = appList.size();
        if (length == 0) {
            ToastUtils.showText(context, context.getResources().getString(R.string.user_info_cannot_find_crop_app));
        } else {
            cropIntent.setData(imageUri); //设置数据来源
            // A 300 by 300 square crop; return-data asks for the bitmap in the result extras under
            // data, which handleCropResult reads.
            cropIntent.putExtra("outputX", 300);  //裁剪截图宽度
            cropIntent.putExtra("outputY", 300);   //裁剪截图高度
            cropIntent.putExtra("aspectX", 1);  //裁剪框宽度
            cropIntent.putExtra("aspectY", 1);   //裁剪款高度
            cropIntent.putExtra("scale", true); // 确保取出的区域为中间区域，使用scale设置窗口为等比率
            cropIntent.putExtra("return-data", true);
            if (length == 1){
                // Each launched intent is a copy of cropIntent with an explicit component, so it
                // goes to that one app and reports with result code 2.
                Intent intent = new Intent(cropIntent);
                ResolveInfo info = appList.get(0);
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                startActivityForResult(intent, 2);
            } else {
                for (ResolveInfo info : appList) {
                    AppItem appInfo = new AppItem();
                    appInfo.label = getPackageManager().getApplicationLabel(info.activityInfo.applicationInfo);
                    appInfo.icon = getPackageManager().getApplicationIcon(info.activityInfo.applicationInfo);

                    appInfo.intent = new Intent(cropIntent);
                    appInfo.intent.setComponent(new ComponentName(info.activityInfo.packageName,
                            info.activityInfo.name));
                    apps.add(appInfo);
                }

                // Labels and icons come from each app's ApplicationInfo; the adapter is built from
                // apps, so the clicked row index matches apps.get(which).
                AppListAdapter appListAdapter = new AppListAdapter(getApplicationContext(), apps);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(context.getResources().getString(R.string.user_info_choose_crop_app));
                builder.setAdapter(appListAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(apps.get(which).intent, 2);
                    }

                });
                // 取消选择时删除待裁剪的文件，避免占用存储空间
                final UserInfoActivity activity = this;
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the chooser deletes only a camera shot at avatarFilePath and
                        // clears imageUri. A picked gallery image is kept.
                        if (activity.imageUri != null) {
                            if (Uri.fromFile(new File(avatarFilePath)).equals(imageUri)) new File(avatarFilePath).delete();
                            imageUri = null;
                        }
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Overwrites avatarFilePath with the cropped bitmap, then uploads only if online. Without
     * extras or a bitmap nothing is saved or uploaded, and nothing is uploaded if saving fails.
     */
    private void handleCropResult(Intent data) {
        // Returns quietly when the crop sent no extras or no data bitmap.
        Bundle extras = data.getExtras();
        if (extras == null) return;
        Bitmap photo = extras.getParcelable("data");
        if (photo == null) return;
        saveBitmap(avatarFilePath, photo);
        // saveBitmap deletes the file on any failure, so its presence here means the write
        // finished.
        if (!new File(avatarFilePath).exists()) return;
        // Offline, a network toast shows and the saved file stays at avatarFilePath.
        if (PermissionUtils.checkOnlineOrWarn()) new UploadAvatarTask(UserInfoActivity.this).execute();
        else{
            ToastUtils.showNetFailToast(this.context);
        }
    }

    /**
     * 保存头像图片
     */
    public void saveBitmap(String path, Bitmap bm) {
        // Makes sure the parent folder exists first; createNewFile does nothing when the file is
        // already there, and the stream then truncates it.
        ensureAvatarDir();
        File f = new File(path);
        FileOutputStream fOut = null;
        try {
            f.createNewFile();
            fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 has no effect. On an error the file is
            // deleted, so no partial or empty file is left for the upload.
            if (!bm.compress(Bitmap.CompressFormat.PNG, 100, fOut)) throw new IOException();
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            f.delete();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    f.delete();
                }
            }
        }
    }

    /**
     * Holds the activity only weakly; onPreExecute resolves it once into the activity field, which
     * the other callbacks and the upload handlers then use.
     */
    private static class UploadAvatarTask extends AsyncTask<String, Integer, Integer> {

        private WeakReference<UserInfoActivity> activityRef;
        private UserInfoActivity activity;

        public UploadAvatarTask(UserInfoActivity activity) {
            activityRef = new WeakReference<UserInfoActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            // If the activity is already gone, no dialog is created.
            if (activityRef != null) activity = activityRef.get();
            if (activity != null) {
                activity.uploadProgressDialog = new UploadProgressDialog(this.activity, 100);
                activity.uploadProgressDialog.setCancelable(false);
                activity.uploadProgressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread for each published step and reports the avatar mission each
            // time.
            activity.uploadProgressDialog.setProgress(progress[0]);
            MissionUi.fetchMissionResult("avator", true);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs once doInBackground returns, which is after the upload completes;
            // updateUserInfo may have dismissed the dialog already.
            activity.uploadProgressDialog.dismiss();
        }

        /**
         * Uploads avatarFilePath with the key and token from fetchUploadToken and waits for it. On
         * success the uploaded key becomes currentUser.avatar and the profile is saved through
         * updateUserInfo.
         */
        @Override
        protected Integer doInBackground(String... params) {
            UploadAvatarTask task = this;
            final CountDownLatch done = new CountDownLatch(1);
            final ArrayList<Double> progresses = new ArrayList<Double>();
            // One entry because only one file is uploaded; progress is the sum of entries times
            // 100, so 0.42 becomes 42.
            progresses.add(0.0); // single avatar file

            String localFile = activity.avatarFilePath;

            UpProgressHandler progressHandler = new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    progresses.set(0, percent);
                    double allProgress = 0;
                    for (double p : progresses) {
                        allProgress += p;
                    }
                    activity.uploadProgressDialog.setProgress((int) (allProgress * 100));
                    UploadAvatarTask.this.publishProgress((int) (allProgress * 100));
                }
            };

            // Only the progress handler is given; the other options are null or false.
            UploadOptions options = new UploadOptions(null, null, false, progressHandler, null);

            UploadManager uploadManager = new UploadManager(ApiUrls.uploadConfiguration());
            // Uploads the local file under the key and token from fetchUploadToken, with settings
            // from ApiUrls.uploadConfiguration; the completion handler gets the stored key and the
            // response info.
            uploadManager.put(localFile, activity.uploadKey, activity.uploadToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            //response包含hash、key等信息，具体字段取决于上传策略的设置
                            task.activity.avatarUrl = key;
                            task.activity.uploadInfo = info;
                            // Only a successful response writes the key into currentUser.avatar
                            // and sends the profile; a failure leaves the old avatar and just
                            // releases the latches.
                            if (activity.uploadInfo.isOK()) {
                                activity.currentUser.avatar = "" + activity.avatarUrl;
                                // send updates
                                activity.updateUserInfo();
                            }
                            activity.uploadLatch.countDown();
                            done.countDown();
                        }
                    }, options);
            try {
                // Blocks the background thread until the completion handler counts down, so
                // onPostExecute runs only after the upload finishes; an interrupt ends the wait
                // early.
                done.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    private void updateUserInfo() {
        // Sends the whole currentUser, not only the changed field. On success the server reply
        // replaces currentUser and the views redraw; on error the base handler runs first and then
        // any open upload dialog is closed.
        new ApiUpdateRequest("/user", currentUser, new HttpResponseHandler<YGUser>() {
            @Override
            public void handleData(YGUser updated) {
                if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) uploadProgressDialog.dismiss();
                currentUser = updated; // 使用服务器更新后的数据
                updateViewsOnUiThread();
                ToastUtils.showSuccessToast(context, context.getResources().getString(R.string.user_info_update_success));
            }

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) uploadProgressDialog.dismiss();
            }
        });
    }

    protected void ensureAvatarDir() {
        // Removes a directory sitting at the avatar file path so the file can be created there,
        // then creates the parent folders when absent.
        File file = new File(avatarFilePath);
        if (file.exists() && file.isDirectory()) {
            file.delete();
        }
        file = file.getParentFile();
        if (!file.exists()) file.mkdirs();
    }

}
