/*
 * Builds the user profile screen: the header with avatar, name, login platform and score; a grid
 * of rows that open other screens; red dots; and an advertisement banner. onCreateView inflates
 * the layout only once and initData binds views, loads ads and shows new-feature icons. onResume
 * then refreshes the header and dots on every return. Clicks go through one onClick switch. Most
 * rows there check a remote feature switch, log one event to both analytics services through the
 * shared eventParams map, and then open the screen directly when logged in or through
 * navigateToName or gotoLogin when not. The appointments row may ask for a runtime permission and
 * finish in onRequestPermissionsResult.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.CouponActivity;
import cn.valmevex.mydoctor.activity.FavoriteActivity;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.MyInsuranceActivity;
import cn.valmevex.mydoctor.activity.SystemSettingActivity;
import cn.valmevex.mydoctor.activity.appointment.MultiAppointmentsActivity;
import cn.valmevex.mydoctor.activity.chunyu.ChunYuMaskLauncher;
import cn.valmevex.mydoctor.activity.insurance.InsuranceSaleOrderListActivity;
import cn.valmevex.mydoctor.activity.integral.IntegralIntroduceActivity;
import cn.valmevex.mydoctor.activity.integral.IntegralTaskListActivity;
import cn.valmevex.mydoctor.activity.integral.SignInActivity;
import cn.valmevex.mydoctor.activity.medicalrecord.MedicalRecordActivity;
import cn.valmevex.mydoctor.activity.message.MessageListActivity;
import cn.valmevex.mydoctor.activity.patient.PatientListActivity;
import cn.valmevex.mydoctor.activity.user.UserInfoActivity;
import cn.valmevex.mydoctor.activity.web.DuiBarActivity;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.DoubleClickChecker;
import cn.valmevex.mydoctor.utils.LoginChecker;
import cn.valmevex.mydoctor.utils.MemberCardHelper;
import cn.valmevex.mydoctor.utils.NewFeatureUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.SwitchConfigUtils;
import cn.valmevex.mydoctor.utils.UserSession;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.widget.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own click listener, so a new row needs a setOnClickListener call in
 * bindViews and a matching case in onClick.
 */
public class MyInformationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in initData to the host activity, so it is null until the first onCreateView has run
     * initData.
     */
    Context context;
    TextView loginInfoText;
    private CircleImageView userAvatar;
    private TextView userNameText;
    TextView integralText;
    private TextView attendanceText;
    private ImageView attendanceNotice;
    private View advertiseParent;
    private AdvertiseViewPager advertiseViewPager;
    private View belowAdvertiseView;
    private AdvertisePagerAdapter advertisePagerAdapter;
    /**
     * Shared by every analytics call: each handler clears it and then puts a single key, so an
     * event never carries a key left over from an earlier click.
     */
    private HashMap<String, String> eventParams = new HashMap<>();
    /**
     * Kept as a field because setMessageNoticeVisible, which is public, changes its visibility
     * after binding.
     */
    ImageView messageNotice;
    /**
     * The three new-feature icons are shown once by initNewFeatureTips and hidden by the click
     * that opens the matching feature.
     */
    ImageView medicalRecordNewIcon;
    ImageView ygCardNewIcon;
    ImageView integralTaskNewIcon;
    /**
     * Only phone state is requested, and only before the appointments screen opens on API 23 and
     * above.
     */
    private static final String[] permissions = {
        "android.permission.READ_PHONE_STATE"
    };

    /**
     * Hands the profile layout resource to BaseFragment.
     */
    public MyInformationFragment() {
        super(R.layout.f_my_information);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.layoutInflater = layoutInflater;
        // rootView is cached, so inflation and initData run only the first time. Later calls reuse
        // the same view, and its bindings, listeners and loaded banner stay in place.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(this.layoutId, viewGroup, false);
            // activity must be set before initData, because initNewFeatureTips and several click
            // handlers pass it on.
            this.activity = getActivity();
            this.initData();
        }
        // A view can have only one parent, and the cached root may still be attached to the
        // previous container. Returning it without removing it first makes the framework throw
        // IllegalStateException when it adds the view again.
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }
        return this.rootView;
    }

    @Override
    protected void initData() {
        // context is assigned first because loadAdvertises builds its adapter with it.
        this.context = this.getActivity();
        this.bindViews();
        // createAdvertiseView and initNewFeatureTips run after bindViews, since the icons passed
        // to NewFeatureUtils are fields that bindViews fills.
        this.createAdvertiseView();
        this.initNewFeatureTips();
    }

    /**
     * Looks up each row and registers this fragment as its listener. Only views that are changed
     * later are stored in fields; rows that only receive clicks stay local.
     */
    private void bindViews() {
        userAvatar = (CircleImageView) findView(R.id.civ_user_avatar);
        userNameText = (TextView) findView(R.id.tv_user_name);
        attendanceText = (TextView) findView(R.id.tv_attendance);
        attendanceNotice = (ImageView) findView(R.id.iv_attendance_notice);
        loginInfoText = (TextView) findView(R.id.tv_login_info);
        integralText = (TextView) findView(R.id.tv_integral_count);
        LinearLayout userInfoLayout = (LinearLayout) findView(R.id.ll_user_info);
        LinearLayout insuranceLayout = (LinearLayout) findView(R.id.ll_insurance);
        FrameLayout messageLayout = (FrameLayout) findView(R.id.fl_message);
        LinearLayout appointmentLayout = (LinearLayout) findView(R.id.ll_appointment);
        LinearLayout favoriteLayout = (LinearLayout) findView(R.id.ll_favorite);
        LinearLayout ygCardLayout = (LinearLayout) findView(R.id.ll_yg_card);
        ygCardNewIcon = (ImageView) findView(R.id.iv_new_icon_yg_card);
        LinearLayout couponLayout = (LinearLayout) findView(R.id.ll_coupon);
        TextView settingText = (TextView) findView(R.id.tv_setting);
        LinearLayout medicalLayout = (LinearLayout) findView(R.id.ll_medical);
        medicalRecordNewIcon = (ImageView) findView(R.id.iv_new_icon_medical_record);
        LinearLayout patientLayout = (LinearLayout) findView(R.id.ll_patient);
        messageNotice = (ImageView) findView(R.id.iv_message_notice);
        LinearLayout integralTaskLayout = (LinearLayout) findView(R.id.ll_integral_task);
        integralTaskNewIcon = (ImageView) findView(R.id.iv_new_icon_integral_task);
        RelativeLayout integralLayout = (RelativeLayout) findView(R.id.rl_integral);
        LinearLayout integralShopLayout = (LinearLayout) findView(R.id.ll_integral_shop);
        LinearLayout chunYuLayout = (LinearLayout) findView(R.id.ll_chun_yu);
        LinearLayout insuranceOrderLayout = (LinearLayout) findView(R.id.ll_insurance_order);
        userInfoLayout.setOnClickListener(this);
        insuranceLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        appointmentLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        ygCardLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        settingText.setOnClickListener(this);
        medicalLayout.setOnClickListener(this);
        patientLayout.setOnClickListener(this);
        attendanceText.setOnClickListener(this);
        integralTaskLayout.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
        integralShopLayout.setOnClickListener(this);
        chunYuLayout.setOnClickListener(this);
        insuranceOrderLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Refreshing on every resume lets the header, score and dots catch up after the user logs
        // in, signs in or reads messages on another screen.
        super.onResume();
        this.refreshUserInfo();
        this.refreshRedDots();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_integral_task:
                if (isLoggedIn()) {
                    // When the remote switch is closed, the break skips the hideNewFeature call,
                    // so the new icon stays visible. When the switch is open, the icon is hidden
                    // whether or not the user is logged in.
                    if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_integral_task))) {
                        SwitchConfigUtils.showSwitchClosedToast(context);
                        break;
                    } else {
                        eventParams.clear();
                        eventParams.put("Mine", "积分任务");
                        MobclickAgent.onEvent(context, "Mine", eventParams);
                        StatService.onEvent(context, "Mine", "积分任务");
                        navigateTo(IntegralTaskListActivity.class);
                    }
                } else {
                    // When logged out, no analytics event is logged and the class name is passed
                    // instead of the class.
                    navigateToName(IntegralTaskListActivity.class.getName());
                }
                NewFeatureUtils.hideNewFeature(activity, "new_features_me_integral_task", integralTaskNewIcon, 50);
                break;
            case R.id.tv_setting:
                // Settings needs no login, only its remote switch.
                if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_setting))) {
                    SwitchConfigUtils.showSwitchClosedToast(activity);
                } else {
                    openSettings();
                }
                break;
            case R.id.fl_message:
                // The message event is filed under the Home category even though it is raised from
                // this screen, and it is logged before the login check, so logged-out taps count
                // too.
                if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.user_message))) {
                    SwitchConfigUtils.showSwitchClosedToast(activity);
                } else {
                    eventParams.clear();
                    eventParams.put("Home", "查看消息");
                    MobclickAgent.onEvent(activity, "Home", eventParams);
                    StatService.onEvent(activity, "Home", "查看消息");
                    if (isLoggedIn()) {
                        navigateTo(MessageListActivity.class);
                    } else {
                        navigateToName(MessageListActivity.class.getName());
                    }
                }
                break;
            case R.id.ll_user_info:
                // This event is logged before the login check, so taps by logged-out users are
                // counted as well.
                eventParams.clear();
                eventParams.put("Avater_Drawer", "Avater_Drawer");
                MobclickAgent.onEvent(context, "Drawer", eventParams);
                StatService.onEvent(context, "Mine", "头像");
                if (isLoggedIn()) {
                    navigateTo(UserInfoActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.tv_attendance:
                if (isLoggedIn()) {
                    // Saves today's date in ISO form under check_attendance_key before opening
                    // sign-in. On the next resume, updateAttendanceNotice reads it back to decide
                    // whether the attendance dot shows.
                    SpUtils.putString(context, "yg_config", "check_attendance_key", DateUtils.formatDateIso(new Date()));
                    navigateTo(SignInActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_appointment:
                if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_schedules))) {
                    SwitchConfigUtils.showSwitchClosedToast(activity);
                } else {
                    eventParams.clear();
                    eventParams.put("Mine", "预约纪录");
                    MobclickAgent.onEvent(context, "Mine", eventParams);
                    StatService.onEvent(context, "Mine", "预约纪录");
                    this.openAppointments();
                }
                break;
            // openFreeConsult does its own switch check, analytics and login handling.
            case R.id.ll_chun_yu:
                this.openFreeConsult();
                break;
            case R.id.ll_insurance:
                if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_insurance))) {
                    SwitchConfigUtils.showSwitchClosedToast(activity);
                } else {
                    eventParams.clear();
                    eventParams.put("Mine", "我的保险");
                    MobclickAgent.onEvent(context, "Mine", eventParams);
                    StatService.onEvent(context, "Mine", "我的保险");
                    if (isLoggedIn()) {
                        navigateTo(MyInsuranceActivity.class);
                    } else {
                        navigateToName(MyInsuranceActivity.class.getName());
                    }
                }
                break;
            case R.id.ll_yg_card:
                // Rapid repeated taps are ignored, so the card opens at most once per burst. The
                // new-feature icon is hidden only when the switch is open.
                if (!DoubleClickChecker.isRapidClick(findView(R.id.ll_yg_card))) {
                    if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.valmevex_card))) {
                        SwitchConfigUtils.showSwitchClosedToast(activity);
                    } else {
                        if (isLoggedIn()) {
                            // A logged-out user goes to login instead, and the same openCard
                            // helper also runs on every logged-in refreshUserInfo.
                            MemberCardHelper.openCard(true, context, true);
                        } else {
                            gotoLogin();
                        }
                        NewFeatureUtils.hideNewFeature(activity, "new_features_me_yg_card", ygCardNewIcon, 50);
                    }
                }
                break;
            case R.id.ll_medical:
                this.openMedicalRecord();
                break;
            case R.id.ll_patient:
                // Analytics is logged only on the logged-in path, inside openPatientManagement.
                if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_patient))) {
                    SwitchConfigUtils.showSwitchClosedToast(activity);
                } else if (this.isLoggedIn()) {
                    openPatientManagement();
                } else {
                    navigateToName(PatientListActivity.class.getName());
                }
                break;
            case R.id.ll_favorite:
                if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_collection))) {
                    SwitchConfigUtils.showSwitchClosedToast(activity);
                } else {
                    eventParams.clear();
                    eventParams.put("Mine", "我的收藏");
                    MobclickAgent.onEvent(context, "Mine", eventParams);
                    StatService.onEvent(context, "Mine", "我的收藏");
                    if (isLoggedIn()) {
                        navigateTo(FavoriteActivity.class);
                    } else {
                        navigateToName(FavoriteActivity.class.getName());
                    }
                }
                break;
            case R.id.ll_coupon:
                if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_coupon))) {
                    SwitchConfigUtils.showSwitchClosedToast(activity);
                } else {
                    eventParams.clear();
                    eventParams.put("Mine", "兑换券");
                    MobclickAgent.onEvent(context, "Mine", eventParams);
                    StatService.onEvent(context, "Mine", "兑换券");
                    if (isLoggedIn()) {
                        navigateTo(CouponActivity.class);
                    } else {
                        navigateToName(CouponActivity.class.getName());
                    }
                }
                break;
            case R.id.ll_insurance_order:
                // This row shares the my_insurance switch with the insurance row, so closing that
                // switch turns off both rows.
                this.openInsuranceOrders();
                break;
            case R.id.rl_integral:
                // This row has no remote switch, and its event is logged only when the user is
                // logged in.
                if (isLoggedIn()) {
                    eventParams.clear();
                    eventParams.put("Mine", "积分查看");
                    MobclickAgent.onEvent(context, "Mine", eventParams);
                    StatService.onEvent(context, "Mine", "积分查看");
                    navigateTo(IntegralIntroduceActivity.class);
                } else {
                    navigateToName(IntegralIntroduceActivity.class.getName());
                }
                break;
            case R.id.ll_integral_shop:
                // This case ends without a break in the open branch, so control falls into
                // default, which only breaks.
                if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_integral_shop))) {
                    SwitchConfigUtils.showSwitchClosedToast(activity);
                    break;
                } else {
                    eventParams.clear();
                    eventParams.put("Mine", "积分商城");
                    MobclickAgent.onEvent(context, "Mine", eventParams);
                    StatService.onEvent(context, "Mine", "积分商城");
                    // LoginChecker gets the page address built by ApiUrls.onStoredHost and the
                    // activity to open, so any login check for this row happens there and not
                    // through isLoggedIn.
                    LoginChecker.checkLoginAndStart(context, ApiUrls.onStoredHost("https://app.clinic.example/integralstore/getSign"), false, DuiBarActivity.class);
                }
            default:
                break;
        }
    }

    // Request code 0x1001 is used when not logged in, 0x1002 when logged in
    private void openAppointments() {
        // Both branches differ only in the request code. Below API 23, permissions are granted at
        // install, so the screen opens at once. If the permission is already held, it also opens
        // at once. Otherwise the request result continues in onRequestPermissionsResult.
        if (!isLoggedIn()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionUtil.hasAllPermissions(getActivity(), MyInformationFragment.permissions)) {
                    requestPermissions(MyInformationFragment.permissions, 0x1001);
                } else {
                    MultiAppointmentsActivity.start(context, 0);
                }

            } else {
                MultiAppointmentsActivity.start(context, 0);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionUtil.hasAllPermissions(getActivity(), MyInformationFragment.permissions)) {
                    requestPermissions(MyInformationFragment.permissions, 0x1002);
                } else {
                    MultiAppointmentsActivity.start(context, 0);
                }

            } else {
                MultiAppointmentsActivity.start(context, 0);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Computed once for the grant array of this request and used only by the 0x1001 case.
        boolean result = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case 0x1001:
                // For a logged-out user who refuses the permission, the host activity's permission
                // dialog is shown and the method returns early, so super is not called.
                if (result) {
                    MultiAppointmentsActivity.start(context, 0);
                } else {
                    // Casts the host to MainActivity to reach showPermissionDialog.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showPermissionDialog(permissions, getString(R.string.permission_request_create_appointment_info), true);
                    return;
                }
                break;
            case 0x1002:
                // For the logged-in code, the appointments screen opens whatever the grant result
                // was.
                MultiAppointmentsActivity.start(context, 0);
                break;
            default:
                break;
        }
        // Reached for every other request code and for the granted or logged-in cases, so
        // BaseFragment also sees those results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void refreshUserInfo() {
        // slide_integral is a format pattern that takes the score when logged in and 0 when logged
        // out.
        String integralPattern = this.getResources().getString(R.string.slide_integral);
        if (this.isLoggedIn()) {
            this.attendanceText.setVisibility(View.VISIBLE);
            // An avatar that is empty or the literal text "null" is not loaded, so the image
            // already in the view stays.
            if (!TextUtils.isEmpty(this.currentUser.avatar) && !"null".equals(this.currentUser.avatar)) {
                ImageLoader.INSTANCE.loadImage(this.currentUser.avatar, this.userAvatar);
            }
            if (!StringUtils2.isNullOrEmpty((CharSequence) this.currentUser.nickName)) {
                this.userNameText.setText(this.currentUser.nickName);
            } else {
                this.userNameText.setText("");
            }
            // Shows the cached score at once. fetchUserInfo below then overwrites it when the
            // server replies.
            this.integralText.setText(String.format(integralPattern, new Object[]{this.currentUser.score}));
            // Starts a server refresh on every resume. Its reply replaces currentUser and the
            // saved session.
            this.fetchUserInfo();
            MemberCardHelper.openCard(false, this.activity, true);
            // An empty platform is shown as phone login. This check also keeps null out of the
            // string switch below, which would throw a NullPointerException.
            if (TextUtils.isEmpty(this.currentUser.ygPlatform)) {
                this.loginInfoText.setText(String.format(this.getResources().getString(R.string.user_info_login_plat), new Object[]{this.getResources().getString(R.string.user_info_plat_phone)}));
            } else {
                // Each known platform picks its own label for the user_info_login_plat pattern.
                // For example, "QQ" formats it with user_info_plat_qq. Any other value matches no
                // case and leaves the previous login text unchanged.
                switch (this.currentUser.ygPlatform) {
                    case "Phone":
                        this.loginInfoText.setText(String.format(this.getResources().getString(R.string.user_info_login_plat), new Object[]{this.getResources().getString(R.string.user_info_plat_phone)}));
                        break;
                    case "Wechat":
                        this.loginInfoText.setText(String.format(this.getResources().getString(R.string.user_info_login_plat), new Object[]{this.getResources().getString(R.string.user_info_plat_we_chat)}));
                        break;
                    case "QQ":
                        this.loginInfoText.setText(String.format(this.getResources().getString(R.string.user_info_login_plat), new Object[]{this.getResources().getString(R.string.user_info_plat_qq)}));
                        break;
                    case "SinaWeibo":
                        this.loginInfoText.setText(String.format(this.getResources().getString(R.string.user_info_login_plat), new Object[]{this.getResources().getString(R.string.user_info_plat_sina_webo)}));
                        break;
                    case "Phone_Quick":
                        this.loginInfoText.setText(String.format(this.getResources().getString(R.string.user_info_login_plat), new Object[]{this.getResources().getString(R.string.user_info_plat_phone_quick)}));
                        break;
                }
            }
        } else {
            // When logged out, the header is reset to the prompt, the default head image, a hidden
            // attendance button, the not-logged-in text and a score of 0.
            this.userNameText.setText(this.getResources().getString(R.string.login_toast_please_login));
            this.userAvatar.setImageResource(R.drawable.my_information_head);
            this.attendanceText.setVisibility(View.GONE);
            this.loginInfoText.setText(this.getResources().getString(R.string.user_info_not_login));
            this.integralText.setText(String.format(integralPattern, new Object[]{Integer.valueOf(0)}));
        }
    }

    private void fetchUserInfo() {
        if (this.isLoggedIn()) {
            // Posts the current user to /user. Only the success callback is handled here, so a
            // failed request leaves the header and session as they were.
            new ApiUpdateRequest<YGUser>("/user", this.currentUser, new HttpResponseHandler<YGUser>() {
                @Override
                public void handleData(YGUser user) {
                    // Only the score is updated from the reply here. Name, avatar and platform
                    // text show the new data on the next refreshUserInfo.
                    integralText.setText(String.format(getResources().getString(R.string.slide_integral), new Object[]{user.score}));
                    // Keep the login platform, which the server response does not carry over
                    if (MyInformationFragment.this.currentUser != null) {
                        user.ygPlatform = MyInformationFragment.this.currentUser.ygPlatform;
                    }

                    // The replacement user is also saved through UserSession, so other screens and
                    // the next resume read the refreshed data.
                    MyInformationFragment.this.currentUser = user;
                    UserSession.saveUser(user);
                }
            });
        }
    }

    private void openSettings() {
        // Settings opens with a plain Intent and no login check, and the event is logged first.
        this.eventParams.clear();
        this.eventParams.put("Mine", "设置");
        MobclickAgent.onEvent(this.context, "Mine", this.eventParams);
        StatService.onEvent(this.context, "Mine", "设置");
        this.startActivity(new Intent(this.context, SystemSettingActivity.class));
    }

    private void openPatientManagement() {
        // Called only from the logged-in branch of the patient row, so the event is logged only
        // for logged-in users.
        this.eventParams.clear();
        this.eventParams.put("Mine", "就诊人管理");
        MobclickAgent.onEvent(this.context, "Mine", this.eventParams);
        StatService.onEvent(this.context, "Mine", "就诊人管理");
        Intent intent = new Intent(this.context, PatientListActivity.class);
        intent.putExtra("key_type", 1);
        this.startActivity(intent);
    }

    private void openFreeConsult() {
        // The event is filed under the Home category and is logged before the login check, so
        // logged-out taps that go to login are counted.
        if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.chun_yu))) {
            SwitchConfigUtils.showSwitchClosedToast(activity);
        } else {
            eventParams.clear();
            eventParams.put("Home", "免费问专家_我的");
            MobclickAgent.onEvent(activity, "Home", eventParams);
            StatService.onEvent(activity, "Home", "免费问专家_我的");
            if (isLoggedIn()) {
                ChunYuMaskLauncher.launch(activity);
            } else {
                gotoLogin();
            }
        }
    }

    /**
     * Called from onResume, so both dots are re-evaluated every time the screen comes back.
     */
    private void refreshRedDots() {
        this.updateMessageNotice();
        this.updateAttendanceNotice();
    }

    private void updateMessageNotice() {
        // The message count is read only when the host is a MainActivity. With any other host the
        // dot keeps its current visibility.
        if (this.activity instanceof MainActivity) {
            this.setMessageNoticeVisible(((MainActivity) this.activity).hasMessages());
        }

    }

    /**
     * Public so the host can push a new unread state. The null check covers calls made before
     * bindViews has stored the icon.
     */
    public void setMessageNoticeVisible(boolean visible) {
        if (this.messageNotice != null) {
            this.messageNotice.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    private void openInsuranceOrders() {
        // Reuses the my_insurance switch and logs no analytics event. A logged-out user is sent to
        // login and not to navigateToName.
        if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_insurance))) {
            SwitchConfigUtils.showSwitchClosedToast(activity);
        } else {
            if (this.isLoggedIn()) {
                this.navigateTo(InsuranceSaleOrderListActivity.class);
            } else {
                this.gotoLogin();
            }
        }
    }

    private void updateAttendanceNotice() {
        if (this.isLoggedIn()) {
            // The dot shows when the user is logged in and either no check-in date is stored, or
            // DateUtils.getDateDiff on that date returns three values with one of them above 0.
            // Any other result hides it.
            String checkDateStr = SpUtils.getString2(this.context, "yg_config", "check_attendance_key", "");
            if (TextUtils.isEmpty(checkDateStr)) {
                this.attendanceNotice.setVisibility(View.VISIBLE);
            } else {
                // The stored text is written by DateUtils.formatDateIso in the attendance click,
                // so parseDate must read that same format.
                Date checkDate = DateUtils.parseDate(checkDateStr);
                int[] dateDiff = DateUtils.getDateDiff(checkDate);
                if (dateDiff.length == 3 && (dateDiff[0] > 0 || dateDiff[1] > 0 || dateDiff[2] > 0)) {
                    this.attendanceNotice.setVisibility(View.VISIBLE);
                } else {
                    this.attendanceNotice.setVisibility(View.GONE);
                }
            }
        } else {
            // When logged out the dot is always hidden, matching the attendance button that
            // refreshUserInfo hides.
            this.attendanceNotice.setVisibility(View.GONE);
        }

    }

    /**
     * Each key here must match the key of its hideNewFeature call: the yg_card and integral_task
     * keys in onClick, and the medical_record key in openMedicalRecord.
     */
    private void initNewFeatureTips() {
        NewFeatureUtils.showNewFeatureOnce(activity, "new_features_me_medical_record", medicalRecordNewIcon, 50);
        NewFeatureUtils.showNewFeatureOnce(activity, "new_features_me_yg_card", ygCardNewIcon, 50);
        NewFeatureUtils.showNewFeatureOnce(activity, "new_features_me_integral_task", integralTaskNewIcon, 50);
    }

    /**
     * Called once per cached root from initData. It looks up the pager and the spacer inside the
     * banner container, sets the pager ratio, and then starts the asynchronous load.
     */
    public View createAdvertiseView() {
        this.advertiseParent = this.findView(R.id.rl_advertise_parent);
        this.advertiseViewPager = (AdvertiseViewPager) this.advertiseParent.findViewById(R.id.avp_advertise);
        this.belowAdvertiseView = this.advertiseParent.findViewById(R.id.v_below_advertise);
        this.advertiseViewPager.setRatio(25, 4);
        this.loadAdvertises();
        return this.advertiseParent;
    }

    private void loadAdvertises() {
        AdvertisementManager.loadAdvertisements(16, "", new AdvertisementManager.LoadCallback() {
            @Override
            public void onDataLoaded(List<YGAdvertisement> ygAdvertisements) {
                // The adapter is created on the first successful load and reused after that, and
                // each load replaces its advertisement list.
                if (MyInformationFragment.this.advertisePagerAdapter == null) {
                    MyInformationFragment.this.advertisePagerAdapter = new AdvertisePagerAdapter(context);
                }
                MyInformationFragment.this.advertisePagerAdapter.setAdvertisements(ygAdvertisements);
                MyInformationFragment.this.advertiseViewPager.setAdapter(MyInformationFragment.this.advertisePagerAdapter);
                MyInformationFragment.this.advertiseParent.setVisibility(View.VISIBLE);
                MyInformationFragment.this.advertiseViewPager.setVisibility(View.VISIBLE);
                MyInformationFragment.this.belowAdvertiseView.setVisibility(View.VISIBLE);
                // Auto-scroll starts only when there is more than one advertisement. For example,
                // a single advertisement stays still, while two start to rotate.
                if (ygAdvertisements.size() > 1) {
                    MyInformationFragment.this.advertiseViewPager.startAutoScroll();
                }

            }

            @Override
            public void onNoData() {
                // With no data, the container, pager and spacer are all hidden, so the banner
                // takes no space.
                MyInformationFragment.this.advertiseParent.setVisibility(View.GONE);
                MyInformationFragment.this.advertiseViewPager.setVisibility(View.GONE);
                MyInformationFragment.this.belowAdvertiseView.setVisibility(View.GONE);
            }
        });
    }

    private void openMedicalRecord() {
        // The event is logged before the login check, and the new-feature icon is hidden whenever
        // the switch is open, whether or not the user is logged in.
        if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.medical_record))) {
            SwitchConfigUtils.showSwitchClosedToast(activity);
        } else {
            this.eventParams.clear();
            this.eventParams.put("Mine", "病历管理");
            MobclickAgent.onEvent(this.activity, "Mine", this.eventParams);
            StatService.onEvent(this.activity, "Mine", "病历管理");
            if (this.isLoggedIn()) {
                this.navigateTo(MedicalRecordActivity.class);
            } else {
                this.showMedicalRecordChoice();
            }

            NewFeatureUtils.hideNewFeature(activity, "new_features_me_medical_record", this.medicalRecordNewIcon, 50);
        }
    }

    private void showMedicalRecordChoice() {
        // Only action 1 is handled, and it checks the login state again when it fires. Any other
        // action closes nothing here and opens nothing.
        DialogHelper.showMedicalRecordDialog(this.activity, false, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int action) {
                switch (action) {
                    case 1:
                        if (MyInformationFragment.this.isLoggedIn()) {
                            MyInformationFragment.this.navigateTo(MedicalRecordActivity.class);
                        } else {
                            MyInformationFragment.this.navigateToName(MedicalRecordActivity.class.getName());
                        }
                        break;
                }

            }
        });
    }
}
