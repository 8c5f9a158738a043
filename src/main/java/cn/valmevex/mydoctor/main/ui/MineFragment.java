/*
 * Builds the "mine" tab, showing the current user's avatar and nick name, the app version, and a
 * set of entries that open other screens. onCreateView inflates the layout and prepares an error
 * dialog and a preferences helper. onActivityCreated then finds the views, routes their clicks to
 * onClick and fills them through initData, which onResume repeats so the header follows logins and
 * logouts made on other screens. Most entries open their screen only when the application holds a
 * user and open LoginActivity otherwise. The update entry runs checkVersion, which fetches
 * "/version" and, when the server's "current" version differs from the installed one, offers a
 * download with a progress dialog.
 */
package cn.valmevex.mydoctor.main.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.UserInfoActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.DownloadProgress;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SharePreHelper;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.base.utils.UpgradeHelper;
import cn.valmevex.mydoctor.cases.ui.MyCaseActivity;
import cn.valmevex.mydoctor.activity.MyInsuranceActivity;
import cn.valmevex.mydoctor.main.entity.User;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.orders.ui.MyOrderActivity;
import cn.valmevex.mydoctor.view.widget.MessageDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.chinaway.framework.swordfish.util.PackageInfoUtils;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
	/**
	 * Fetched once when the fragment is created. The exit branch clears the user through this
	 * field, while the other click branches ask ValmevexApplication.getApplication() again.
	 */
	private ValmevexApplication app = ValmevexApplication.getApplication();
	private TextView titleTextView; // 最上面的textview
	private FragmentManager fm;
	/**
	 * Location of the cached avatar. initData decodes it only when the file exists and falls back
	 * to the default drawable otherwise.
	 */
	private String path = FileUtils.path + "user/user_head.png";
	private TextView version_name_tv;// 版本号
	private TextView file_percentage_tv; // 已上传文件百分比

	private LinearLayout schedule_layout;// 我的日程
	private LinearLayout case_layout;// 我的病例
	private LinearLayout insurance_layout; // 我的保险
	private LinearLayout collect_layout; // 我的收藏

	private LinearLayout settings_layout;
	private LinearLayout update_layout;// 版本更新
	private LinearLayout news_layout;// 我的消息
	private Context mContext;
	private TextView exit_btn;// 退出账号按钮
	private ImageView userAvatar_iv; // 用户头像
	private TextView user_name_tv; // 用户名
	private User user; // 用户
	private SharePreHelper spHelper; // 偏好助手
	private MessageDialog mMessageDialog;

	/**
	 * Kept so that onActivityCreated can look up views inside the layout inflated here; each
	 * onCreateView replaces it.
	 */
	private View rootView; // 缓存Fragment view

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Lets the Umeng update agent check on any network, not only on Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.activity_mine, container, false);
		// The download error callback in checkVersion reuses this dialog with its own message. Its
		// one button only dismisses it.
		mMessageDialog = new MessageDialog(getActivity(), "错误", false,
				new View.OnClickListener() {

					// 错误dialog的方法
					@Override
					public void onClick(View v) {
						mMessageDialog.dismiss();
					}
				}, null);
		// With cancelling off, the back key does not close the dialog, so its button is the only
		// way to dismiss it.
		mMessageDialog.setCancelable(false);
		fm = getFragmentManager();
		// Built from the application context. It clears saved state on logout and stores the
		// version code that checkVersion receives.
		spHelper = SharePreHelper.getSpHelper(getActivity()
				.getApplicationContext());

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleTextView = (TextView) rootView.findViewById(R.id.tvTop);
		titleTextView.setText("我的");
		titleTextView.getPaint().setFakeBoldText(true);
		file_percentage_tv = (TextView) rootView
				.findViewById(R.id.file_percentage_tv);
		userAvatar_iv = (ImageView) rootView.findViewById(R.id.user_avatar_iv);
		user_name_tv = (TextView) rootView.findViewById(R.id.user_name_tv);

		schedule_layout = (LinearLayout) rootView
				.findViewById(R.id.schedule_layout);
		case_layout = (LinearLayout) rootView.findViewById(R.id.case_layout);
		insurance_layout = (LinearLayout) rootView
				.findViewById(R.id.insurance_layout);
		settings_layout = (LinearLayout) rootView
				.findViewById(R.id.settings_layout);
		news_layout = (LinearLayout) rootView.findViewById(R.id.news_layout);
		collect_layout = (LinearLayout) rootView
				.findViewById(R.id.collect_layout);
		update_layout = (LinearLayout) rootView
				.findViewById(R.id.update_layout);
		exit_btn = (TextView) rootView.findViewById(R.id.exit_btn);
		version_name_tv = (TextView) rootView
				.findViewById(R.id.version_name_tv);

		// Every clickable view shares this one listener, and onClick tells them apart by view id.
		userAvatar_iv.setOnClickListener(this);
		schedule_layout.setOnClickListener(this);
		case_layout.setOnClickListener(this);
		settings_layout.setOnClickListener(this);
		insurance_layout.setOnClickListener(this);

		news_layout.setOnClickListener(this);
		collect_layout.setOnClickListener(this);
		update_layout.setOnClickListener(this);
		exit_btn.setOnClickListener(this);

		// This runs only after every findViewById above, because initData writes into those views.
		initData();
	}

	/**
	 * Reads the user anew on each call. With a user, it shows the avatar file if present and the
	 * nick name, and makes the exit button visible. Without one, it shows a login hint and the
	 * default avatar and hides the exit button.
	 */
	private void initData() {
		user = app.getUser_2(); // 拿到user
		if (user != null) {
			File fi = new File(path);
			if (fi.exists()) {
				userAvatar_iv
						.setImageBitmap(BitmapFactory.decodeFile(fi.getPath()));
			} else {
				userAvatar_iv.setImageResource(R.drawable.default_head);
			}
			user_name_tv.setText(user.getNickName());
			// The button is shown for a logged-in user and hidden otherwise.
			exit_btn.setVisibility(View.VISIBLE);
		} else {
			exit_btn.setVisibility(View.GONE);
			user_name_tv.setText("您还没有登录哦");
			userAvatar_iv.setImageResource(R.drawable.default_head);
		}
		// Shown whether or not a user is logged in. It also undoes any server version that
		// checkVersion wrote into this label, so the next resume shows the installed version
		// again.
		version_name_tv.setText(PackageInfoUtils.getVersionName(mContext));
	}

	@Override
	public void onClick(View view) {
		// Each branch that needs a login checks getUser_2() at click time rather than the cached
		// user field, so a login completed elsewhere counts at once.
		switch (view.getId()) {
		case R.id.schedule_layout:
			if (ValmevexApplication.getApplication().getUser_2() != null) {
				Intent intent = new Intent(mContext, MyOrderActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.case_layout:
			if (ValmevexApplication.getApplication().getUser_2() != null) {
				Intent intent = new Intent(mContext, MyCaseActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.insurance_layout:
			if (ValmevexApplication.getApplication().getUser_2() != null) {
				Intent intent = new Intent(mContext, MyInsuranceActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;

		// Logging out clears the in-memory user and the saved preferences state, then opens
		// LoginActivity. Finishing the host activity means the back key cannot return to this
		// logged-out screen.
		case R.id.exit_btn: { // 退出账户
			app.setUser(null);
			spHelper.clearState();
			ToastUtils.show(mContext, "您已退出登录~");
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
			break;
		}
		case R.id.news_layout: // 我的消息
			if (ValmevexApplication.getApplication().getUser_2() != null) {
				Intent intent = new Intent(mContext, NewsActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.update_layout:
			// Without a network connection, the user sees a toast and no request is sent.
			if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
				checkVersion();
			} else {
				ToastUtils.show(mContext, "联网失败，请重试~");
			}
			break;
		case R.id.collect_layout:
			// Only a logged-out user gets a reaction here (the login screen); for a logged-in user
			// the click does nothing.
			if (ValmevexApplication.getApplication().getUser_2() == null) {
				Intent intent1 = new Intent(mContext, LoginActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.user_avatar_iv:
			if (ValmevexApplication.getApplication().getUser_2() != null) {
				Intent intent1 = new Intent(mContext, UserInfoActivity.class);
				startActivity(intent1);
			} else {
				Intent intent1 = new Intent(mContext, LoginActivity.class);
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}

	// 检查新版本
	private void checkVersion() {
		// Expects a JSON body whose "data" field is itself parsed as a JSON object holding
		// "current" and "min".
		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object object) {
				try {
					String data = new JSONObject((String) object)
							.getString("data");
					JSONObject dajs = new JSONObject(data);
					String vercode = dajs.getString("current");
					// The server version is saved and shown before the comparison, so it is stored
					// even when no update is offered.
					spHelper.saveVersionCode(vercode);
					version_name_tv.setText(vercode);
					// The value is discarded. If "min" is missing, getString throws and the check
					// ends in the catch, which shows a toast.
					dajs.getString("min");
					// This is plain string equality against the installed version name, so any
					// difference, including an older server version, offers the update. For
					// example, installed "1.2.0" and current "1.3.0" show the dialog, while
					// "1.3.0" and "1.3.0" show the up-to-date toast.
					if (!String.valueOf(
							PackageInfoUtils.getVersionName(mContext)).equals(
							vercode)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("发现新版本，是否更新？");
						builder.setMessage("自动更新检测");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// 下载最新apk
										UpgradeHelper upgradeHelper = new UpgradeHelper(
												mContext,
												new DownloadProgress() {
													// Created lazily on the first progress callback.
													// That is why error and complete check it for null:
													// a download that ends before reporting any progress
													// never created the dialog.
													public ProgressDialog pd;

													@Override
													public void progress(
															int percent) {
														if (pd == null) {
															pd = new ProgressDialog(mContext);
															pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
															pd.setMessage("正在下载更新");
															pd.show();
														}
														// The percent goes straight to the dialog, whose
														// default maximum is 100, so 42 fills 42 percent of
														// the bar.
														pd.setProgress(percent);
													}

													@Override
													public void error() {
														if (pd != null) {
															pd.dismiss();
														}
														// Reuses the fragment's error dialog, so its only
														// button just closes it.
														mMessageDialog
																.setMsg("升级失败");
														mMessageDialog.show();
														// 升级失败
													}

													@Override
													public void complete() {
														if (pd != null) {
															pd.dismiss();
														}
														// 升级完成
													}
												});
										upgradeHelper.downloadInBackground("");
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					} else {
						// 已经是最新版本
						ToastUtils.show(mContext, "已经是最新版本");
					}

				} catch (JSONException e) {
					// Reached when "data", "current" or "min" is missing or the body is not JSON.
					// The user then sees a retry toast instead of a dialog.
					e.printStackTrace();
					ToastUtils.show(mContext, "检查更新失败，请重试~");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network failures are logged and reported to the user with a toast.
				volleyError.printStackTrace();
				ToastUtils.show(mContext, "联网失败，请重试~");
			}
		};
		// GET to "/version" on the host from Urls. The reply is handled only in the listener or
		// errorListener above.
		RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(),
				"/version", false, "", "", listener, errorListener);
	}

	@Override
	public void onResume() {
		// Repeats the fill from onActivityCreated, so changes made on other screens, such as a new
		// avatar or a login state, appear on return.
		initData();
		super.onResume();
	}
}
