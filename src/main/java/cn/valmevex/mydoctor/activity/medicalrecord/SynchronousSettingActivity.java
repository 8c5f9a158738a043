/*
 * Lets the user turn medical record syncing on or off for two targets, Valmevex and OneDrive, and
 * shows their sync progress. Each target has an enabled flag, and a refresh method for that target
 * reads the flag to swap the tag icon and to show or hide the target's detail rows and info text.
 * Every click goes through a dialog that first checks the stored service_server_start_key flag;
 * while that flag is set, the dialog only informs and changes nothing. Turning a target on sends a
 * start broadcast carrying syncType. Turning a target off can first delete its server data, and
 * the flag flips only after the deletion succeeds. A receiver registered in initListeners and
 * removed in onDestroy rewrites the info texts from progress broadcasts.
 */
package cn.valmevex.mydoctor.activity.medicalrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.cloud.ApiCallback;
import cn.valmevex.mydoctor.cloud.CloudSync;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.DeleteRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.cloud.sdk.core.CloudException;
import com.cloud.sdk.model.CloudClient;
import com.c.a.d.q;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.io.File;

/**
 * 病历--我的同步
 *
 */
public class SynchronousSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 育果是否开启
     */
    private boolean valmeVexEnabled = false;
    /**
     * onedrive是否开启
     */
    private boolean oneDriveEnabled = false;
    /**
     * 服务器是否处理运行中(同步)状态
     */
    private boolean serverRunning = false;

    /**
     * Client handle taken from the application. A null value, or an UnsupportedOperationException
     * from getService, sends the OneDrive paths to login instead.
     */
    private CloudClient cloudClient;
    /**
     * 已完成的删除请求数
     */
    private int deletedCount = 0;
    /**
     * 需要完成的删除请求数
     */
    private int expectedDeleteCount = 0;
    /**
     * Application singleton, read once when the activity is built; it supplies the cloud client
     * and performs login.
     */
    private ValmevexApplication valmevexApp = ValmevexApplication.getInstance();
    /**
     * 同步开始类型
     */
    private int syncType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.a_synchronous_setting;
    }

    /**
     * Only sets up the navigation bar; the rows and icons are looked up later, in initData.
     */
    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_synchronous_setting));
    }

    /**
     * 育果行和onedrive行
     */
    TableRow valmeVexRow, oneDriveRow;
    /**
     * 育果行下边线
     */
    TableRow valmeVexUnderLine;
    /**
     * 育果同步信息行
     */
    TableRow valmeVexSyncingRow;
    /**
     * 育果立即同步
     */
    TextView valmeVexSyncingText;
    /**
     * 服务器显示图标
     */
    ImageView valmeVexImage, oneDriveImage;
    /**
     * 选中标签
     */
    ImageView valmeVexTagImage, oneDriveTagImage;

    /**
     * onedrive行下边线
     */
    TableRow oneDriveUnderLine;

    /**
     * onedrive同步文件夹
     */
    TableRow oneDriveFolderRow;
    /**
     * onedrive同步文件夹下边线
     */
    TableRow oneDriveFolderUnderLine;
    /**
     * onedrive同步中
     */
    TableRow oneDriveSyncingRow;

    /**
     * onedrive文件夹
     */
    TextView oneDriveFolderText;
    /**
     * onedrive立即同步
     */
    TextView oneDriveSyncingText;

    /**
     * 育果同步信息
     */
    private TextView valmeVexInfoText;
    /**
     * onedrive同步信息
     */
    private TextView oneDriveInfoText;

    /**
     * Looks up every row, icon and text view that the refresh methods touch. Only the two tag
     * icons and the two sync-now texts get onClick, so the rows themselves ignore taps.
     * initListeners uses these views, so it must run after this method.
     */
    @Override
    protected void initData() {
        valmeVexRow = (TableRow) findViewById(R.id.tr_yu_guo);
        oneDriveRow = (TableRow) findViewById(R.id.tr_one_drive);

        valmeVexUnderLine = (TableRow) findViewById(R.id.tr_under_yu_guo_line);
        valmeVexSyncingRow = (TableRow) findViewById(R.id.tr_yu_guo_synchronous_ing);
        valmeVexSyncingText = (TextView) findViewById(R.id.tv_yu_guo_synchronous_ing);

        valmeVexImage = (ImageView) findViewById(R.id.iv_yu_guo);
        oneDriveImage = (ImageView) findViewById(R.id.iv_one_drive);

        valmeVexTagImage = (ImageView) findViewById(R.id.iv_tag_yu_guo);
        oneDriveTagImage = (ImageView) findViewById(R.id.iv_tag_one_drive);

        oneDriveUnderLine = (TableRow) findViewById(R.id.tr_under_one_drive_line);

        oneDriveFolderRow = (TableRow) findViewById(R.id.tr_one_drive_folder);
        oneDriveFolderUnderLine = (TableRow) findViewById(R.id.tr_under_one_drive_folder_line);

        oneDriveSyncingRow = (TableRow) findViewById(R.id.tr_one_drive_synchronous_ing);

        oneDriveFolderText = (TextView) findViewById(R.id.tv_one_drive_folder);
        oneDriveSyncingText = (TextView) findViewById(R.id.tv_one_drive_synchronous_ing);

        valmeVexInfoText = (TextView) findViewById(R.id.tv_synchronous_yu_guo_info);
        oneDriveInfoText = (TextView) findViewById(R.id.tv_synchronous_one_drive_info);

        valmeVexTagImage.setOnClickListener(this);
        oneDriveTagImage.setOnClickListener(this);

        oneDriveSyncingText.setOnClickListener(this);
        valmeVexSyncingText.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // The screen always opens with Valmevex on; OneDrive follows the stored server_one_drive_key.
        valmeVexEnabled = true;
        oneDriveEnabled = SpUtils.getConfigBoolean(context, "server_one_drive_key", false);
        // The folder label is set only when loadCurrentUser returns true; otherwise it keeps the
        // text from the layout.
        if (loadCurrentUser()) {
            // With "/" as the separator on Android, the folder shows as "/ValmeVexForOneDrive".
            oneDriveFolderText.setText(File.separator + "ValmeVexForOneDrive");
        }
        // Both refreshes run after the flags are set, because each one reads its flag to choose
        // between the on layout and the off layout.
        refreshValmeVexState();
        refreshOneDriveState();
        // Registered only after the views are ready, so a progress broadcast that arrives later
        // always finds its text views; onDestroy removes it.
        registerSyncReceiver();
    }

    private void registerSyncReceiver() {
        IntentFilter filter = new IntentFilter();
        // The highest priority only affects the order among receivers of an ordered broadcast; for
        // a normal broadcast it has no effect.
        filter.setPriority(Integer.MAX_VALUE);
        // Listens for progress from the sync side, which is a different action from the
        // MEDICAL_RECORD one this screen sends.
        filter.addAction("cn.valmevex.mydoctor.SERVER_BROADCAST_SYNCHRONOUS_ACTION");
        registerReceiver(syncReceiver, filter);
    }

    /**
     * 刷新育果同步状态显示
     */
    private void refreshValmeVexState() {
        // When the flag is on, shows the selected tag, the underline, the sync-now row and the
        // last finish time. An empty stored time hides the info text through setSyncTimeText.
        if (valmeVexEnabled) {
            showValmeVexOn();
            showValmeVexDetails();
            setSyncTimeText(valmeVexInfoText, readConfig("yu_guo_synchronous_finish_time_key"));
        } else {
            showValmeVexOff();
            hideValmeVexDetails();
            //不同步时不显示我的同步信息
            setValmeVexInfoVisible(false);
        }
    }

    /**
     * Same pattern as the Valmevex refresh, but the on state shows four rows, because OneDrive
     * also has a folder row and its own underline.
     */
    private void refreshOneDriveState() {
        if (oneDriveEnabled) {
            showOneDriveOn();
            showOneDriveDetails();
            setSyncTimeText(oneDriveInfoText, readConfig("one_drive_synchronous_finish_time_key"));
        } else {
            showOneDriveOff();
            hideOneDriveDetails();
            //不同步时不显示我的同步信息
            setOneDriveInfoVisible(false);
        }
    }

    /**
     * The off and on states differ only in the tag drawable; the server icon uses the same normal
     * image in both states.
     */
    private void showValmeVexOff() {
        valmeVexImage.setImageResource(R.drawable.medical_record_synchronous_setting_server_yu_guo_normal);
        valmeVexTagImage.setImageResource(R.drawable.medical_record_synchronous_setting_tag_normal);
    }

    private void showValmeVexOn() {
        valmeVexImage.setImageResource(R.drawable.medical_record_synchronous_setting_server_yu_guo_normal);
        valmeVexTagImage.setImageResource(R.drawable.medical_record_synchronous_setting_tag_chooose);
    }

    private void showValmeVexDetails() {
        valmeVexUnderLine.setVisibility(View.VISIBLE);
        valmeVexSyncingRow.setVisibility(View.VISIBLE);
    }

    private void hideValmeVexDetails() {
        valmeVexUnderLine.setVisibility(View.GONE);
        valmeVexSyncingRow.setVisibility(View.GONE);
    }

    /**
     * As with Valmevex, only the tag image tells the off state apart from the on state.
     */
    private void showOneDriveOff() {
        oneDriveImage.setImageResource(R.drawable.medical_record_synchronous_setting_server_one_drive_normal);
        oneDriveTagImage.setImageResource(R.drawable.medical_record_synchronous_setting_tag_normal);
    }

    private void showOneDriveOn() {
        oneDriveImage.setImageResource(R.drawable.medical_record_synchronous_setting_server_one_drive_normal);
        oneDriveTagImage.setImageResource(R.drawable.medical_record_synchronous_setting_tag_chooose);
    }

    /**
     * Shows the folder row and its underline, which Valmevex does not have, along with the
     * underline and the sync-now row.
     */
    private void showOneDriveDetails() {
        oneDriveUnderLine.setVisibility(View.VISIBLE);
        oneDriveFolderRow.setVisibility(View.VISIBLE);
        oneDriveFolderUnderLine.setVisibility(View.VISIBLE);
        oneDriveSyncingRow.setVisibility(View.VISIBLE);
    }

    private void hideOneDriveDetails() {
        oneDriveUnderLine.setVisibility(View.GONE);
        oneDriveFolderRow.setVisibility(View.GONE);
        oneDriveFolderUnderLine.setVisibility(View.GONE);
        oneDriveSyncingRow.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tag_yu_guo:
                // Type 0 marks a switch-on or switch-off, and 1 or 2 mark a sync-now request for
                // Valmevex or OneDrive. sendSyncBroadcast reads the value that the last click stored
                // here.
                syncType = 0;
                // Passes the current flag. When the flag is off, the enable dialog opens; when it
                // is on, the remove-or-keep dialog opens.
                confirmToggle(valmeVexEnabled, 1);
                break;
            case R.id.tv_yu_guo_synchronous_ing:
                syncType = 1;
                // Sync-now skips the on/off check and goes straight to the enable dialog.
                // serverRunning is refreshed first so that the dialog sees the stored busy flag as
                // it stands at click time.
                refreshServerRunning();
                showSyncConfirmDialog(1);
                break;
            case R.id.iv_tag_one_drive:
                syncType = 0;
                confirmToggle(oneDriveEnabled, 2);
                break;
            case R.id.tv_one_drive_synchronous_ing:
                syncType = 2;
                refreshServerRunning();
                showSyncConfirmDialog(2);
                break;
            default:
                break;
        }
    }

    /**
     * 确认同步状态
     *
     * @param enabled 当前是否已开启
     * @param server 服务器类型
     */
    public void confirmToggle(boolean enabled, int server) {
        // Reloaded on every click rather than once at startup, so each dialog acts on the busy
        // flag as it is stored at that moment.
        refreshServerRunning();
        if (!enabled) {
            showSyncConfirmDialog(server);
        } else {
            showDeleteServerDialog(server);
        }
    }

    /**
     * 服务器同步操作弹出框
     *
     * @param server 服务器类型
     */
    private void showSyncConfirmDialog(final int server) {
        String cancel = context.getResources().getString(R.string.dialog_cancel);
        String sure = context.getResources().getString(R.string.dialog_true);
        // While a sync runs, only a dialog with one confirm button appears, and its listener is
        // empty, so no flag changes and no broadcast goes out.
        if (serverRunning) {
            String msg = context.getResources().getString(R.string.medical_record_synchronous_setting_in_sync_open);
            DialogHelper.showOrdinaryDialog(context, "", msg, "", sure, false, new DialogHelper.ActionListener() {

                @Override
                public void onAction(int action) {
                }
            });
        } else {
            // The string takes one placeholder, filled with the target's name. A server value
            // other than 1 or 2 leaves the string unformatted and records no stats event.
            String msg = context.getResources().getString(R.string.medical_record_synchronous_setting_server_info);
            switch (server) {
                case 1:
                    msg = String.format(msg, context.getResources().getString(R.string.medical_record_synchronous_setting_server_yu_guo));
                    // Records the click as an analytics event before the dialog appears, so the
                    // event is counted even when the user then cancels.
                    StatService.onEvent(context, "Case", "点击开启育果同步");
                    break;
                case 2:
                    msg = String.format(msg, context.getResources().getString(R.string.medical_record_synchronous_setting_server_one_drive));
                    StatService.onEvent(context, "Case", "点击开启onedrive同步");
                    break;
            }
           // The cancel label is the first button and the confirm label is the second, which
           // matches action 1 being handled as confirm below.
           DialogHelper.showOrdinaryDialog(context, "", msg, cancel, sure, false, new DialogHelper.ActionListener() {

                @Override
                public void onAction(int action) {
                    // Only action 1, the second button, does anything here; any other action
                    // leaves both flags as they are.
                    if (action == 1) {
                        switch (server) {
                            case 1:
                                // Valmevex turns on locally with no login and no stored flag. For
                                // sync-now the flag is already true, so this line only refreshes
                                // the screen before the broadcast is sent.
                                valmeVexEnabled = true;
                                refreshValmeVexState();
                                // 后台操作
                                sendSyncBroadcast();
                                break;
                            case 2:
                                // OneDrive has to go through switchOneDrive, which may log in
                                // first, so the flag is set and the broadcast is sent only after
                                // login succeeds.
                                switchOneDrive();
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 关闭服务器同步弹出框
     *
     * @param server 服务器类型
     */
    private void showDeleteServerDialog(final int server) {
        String sure = context.getResources().getString(R.string.dialog_true);
        // Same busy check as the enable dialog, but with the close-specific message; again nothing
        // changes when the user confirms.
        if (serverRunning) {
            String msg = context.getResources().getString(R.string.medical_record_synchronous_setting_in_sync_close);
            DialogHelper.showOrdinaryDialog(context, "", msg, "", sure, false, new DialogHelper.ActionListener() {
                @Override
                public void onAction(int action) {
                }
            });
        } else {
            String cancel = context.getResources().getString(R.string.dialog_retain);
            String delete = context.getResources().getString(R.string.dialog_remove);
            String msg = context.getResources().getString(R.string.medical_record_synchronous_setting_delete_server_data);
            // The first button is labelled remove and reports action 0; the second button keeps
            // the data and reports action 1. So remove deletes before switching off, and keep
            // switches off at once.
            DialogHelper.showOrdinaryDialog(context, "", msg, delete, cancel, false, new DialogHelper.ActionListener() {
                @Override
                public void onAction(int action) {
                    switch (server) {
                        case 1:
                            // Action 0 deletes the records and then switches Valmevex sync off
                            // through checkDeleteComplete; action 1 switches it off at once and
                            // leaves the server data in place.
                            switch (action) {
                                case 0:
                                    deleteValmeVexData();
                                    break;
                                case 1:
                                    toggleValmeVexSync();
                                    break;
                            }
                            break;
                        case 2:
                            switch (action) {
                                case 0:
                                    // OneDrive deletion needs a cloud client. The flag turns off
                                    // only in the onDeleted callback, or it stays on if the
                                    // deletion fails.
                                    deleteOneDriveData();
                                    break;
                                case 1:
                                    toggleOneDriveSync();
                                    break;
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Copies the stored flag into serverRunning, with false when it is unset. Both dialog methods
     * read this field rather than the store, so it must be refreshed before each dialog opens.
     */
    public void refreshServerRunning() {
        serverRunning = SpUtils.getConfigBoolean(
                context, "service_server_start_key", false);
    }

    /**
     * 开关onedrive同步
     */
    public void switchOneDrive() {
        // After a successful login, or at once when a service already exists, the OneDrive flag is
        // set on, the screen refreshes, the flag is stored under server_one_drive_key, and a sync
        // broadcast goes out.
        ApiCallback<Object> callback = new ApiCallback<Object>(this) {
            @Override
            public void onSuccess(Object result) {
                oneDriveEnabled = true;
                refreshOneDriveState();
                SpUtils.putConfigBoolean(
                        context, "server_one_drive_key", oneDriveEnabled);
                sendSyncBroadcast();
            }

            @Override
            public void onFailure(CloudException error) {
                // Failure runs only the base ApiCallback handling. The flag stays off and nothing
                // is stored or broadcast.
                super.onFailure(error);
            }
        };
        // If getService throws UnsupportedOperationException, the case is handled like a null
        // client: login runs with the same callback.
        try {
            cloudClient = valmevexApp.getService();
            if (cloudClient == null) {
                valmevexApp.login(this, callback);
            } else {
                // Calling onSuccess directly with null reuses the enable path when a client
                // already exists, so the same four steps run with or without a login.
                callback.onSuccess(null);
            }
        } catch (UnsupportedOperationException e) {
            valmevexApp.login(this, callback);
        }
    }

    /**
     * 删除育果服务器数据
     */
    public void deleteValmeVexData() {
        // Both counters reset before each deletion. Because expectedDeleteCount stays 0, the first
        // successful response gives 1 >= 0 in checkDeleteComplete, and the switch-off follows.
        deletedCount = 0;
        expectedDeleteCount = 0;
        // The loading dialog stays up until the request either succeeds, through
        // checkDeleteComplete, or fails, in onErrorResponse.
        showLoadingMessage(R.string.medical_record_deleting);
        deleteServerRecords();
    }

    public void deleteServerRecords() {
        RequestParams params = new RequestParams();
        params.put("isPending", false);
        // One DELETE on the medical record endpoint with isPending set to false. On error the
        // loading dialog closes and a failure toast shows, and Valmevex sync stays on.
        new DeleteRequest("/user/medicalRecord", params, new HttpResponseHandler() {
            @Override
            public void handleData(Object result) {
                // Counts this response, then lets checkDeleteComplete decide whether every
                // expected deletion has finished.
                deletedCount++;
                checkDeleteComplete();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                dismissLoading();
                showDeleteResult(false);

            }
        });
    }

    public void checkDeleteComplete() {
        // When this passes, the loading dialog is closed, success is shown and Valmevex sync is
        // flipped; since deletion starts only while Valmevex is on, the flip turns it off.
        if (deletedCount >= expectedDeleteCount) {
            dismissLoading();
            showDeleteResult(true);
            toggleValmeVexSync();
        }
    }

    /**
     * With a client present, deletion starts at once. With a null client or
     * UnsupportedOperationException, the app logs in first and deletes from the callback's
     * onSuccess. A login failure only closes the loading dialog, so OneDrive stays on.
     */
    public void deleteOneDriveData() {
        showLoadingMessage(R.string.medical_record_deleting);
        ApiCallback<Object> callback = new ApiCallback<Object>(this) {

            @Override
            public void onSuccess(Object result) {
                syncOneDriveFiles();
            }

            @Override
            public void onFailure(CloudException error) {
                dismissLoading();
            };
        };
        try {
            cloudClient = valmevexApp.getService();
            if (cloudClient != null) {
                syncOneDriveFiles();
            } else {
                valmevexApp.login(this, callback);
            }
        } catch (UnsupportedOperationException e) {
            valmevexApp.login(this, callback);
        }
    }

    public void syncOneDriveFiles() {
        // Reaching onDeleted counts as a successful deletion and switches OneDrive sync off. onError
        // shows failure and leaves it on. Individual items passed to onFile are ignored.
        CloudSync.deleteUserFolder("", new CloudSync.RecordCallback() {

            @Override
            public void onDeleted() {
                dismissLoading();
                // showDeleteResult posts its own toast to the UI thread as well, so this outer
                // post adds one more hop before the toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDeleteResult(true);
                    }
                });
                // Flips OneDrive from on to off, because this path starts only from the close
                // dialog while the flag is on, and it stores the new value.
                toggleOneDriveSync();
            }

            @Override
            public void onError() {
                dismissLoading();
                showDeleteResult(false);
            }

            @Override
            public void onFile(q file) {
            }
        });
    }

    /**
     * 切换onedrive同步开关
     */
    public void toggleOneDriveSync() {
        // The new flag is stored so it survives the screen; Valmevex's toggle below stores nothing.
        oneDriveEnabled = !oneDriveEnabled;
        // Refreshes before storing, so the screen changes even if the write to the preferences is
        // slow.
        refreshOneDriveState();
        SpUtils.putConfigBoolean(
                context, "server_one_drive_key", oneDriveEnabled);
    }

    /**
     * 切换育果同步开关
     */
    public void toggleValmeVexSync() {
        // Only the field flips. Because initListeners always sets it to true, reopening the screen
        // shows Valmevex on again.
        valmeVexEnabled = !valmeVexEnabled;
        refreshValmeVexState();
    }

    /**
     * Posts through runOnUiThread so that network and cloud callbacks can call it from any thread.
     * The success flag picks between the delete-success string and the delete-fail string.
     */
    public void showDeleteResult(final boolean success) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (success) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.showText(context,
                                    context.getResources().getString(R.string.medical_record_toast_delete_success));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.showText(context,
                                    context.getResources().getString(R.string.medical_record_toast_delete_fail));
                        }
                    });
                }
            }
        });
    }

    private void setValmeVexInfoVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden text takes no space in the table.
        valmeVexInfoText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setOneDriveInfoVisible(boolean visible) {
        oneDriveInfoText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the text and the visibility together, because a refresh may have hidden the view when
     * no finish time was stored.
     */
    private void showValmeVexInfo(String info) {
        valmeVexInfoText.setText(info);
        setValmeVexInfoVisible(true);
    }

    private void setOneDriveInfo(String info) {
        oneDriveInfoText.setText(info);
        setOneDriveInfoVisible(true);
    }

    /**
     * 同步广播接收器
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // server_type picks the row: 1 is Valmevex, 2 is OneDrive, and any other value, including
            // a missing extra (-1), is ignored.
            int server = intent.getIntExtra("server_type", -1);
            // Under service_type 1, an operation_type of 1 formats the download string and 2
            // formats the upload string; any other value, including a missing extra (-1), changes
            // nothing.
            int operatorType = intent.getIntExtra("operation_type_key",
                    -1);
            // A service_type of 1, which is also the default when the extra is missing, shows a
            // count. A value of -1 shows the failure string, and any other value re-reads the
            // stored finish time.
            int serviceType = intent.getIntExtra("service_type",
                    1);
            // Used as the single format argument. For example, a value of 5 goes into the download
            // or upload string, and a missing extra gives 0.
            int serviceData = intent.getIntExtra("synchronous_progress_data", 0);
            switch (server) {
                case 1:
                    if (serviceType == 1) {
                        switch (operatorType) {
                            case 1:
                                String downloadValmeVexInfo = String.format(context.getResources()
                                        .getString(R.string.medical_record_synchronous_download), serviceData);
                                showValmeVexInfo(downloadValmeVexInfo);
                                LogUtils.error("SynchronousDownload", "--ValmeVex--" + downloadValmeVexInfo);
                                break;
                            case 2:
                                String uploadValmeVexInfo = String.format(context.getResources()
                                        .getString(R.string.medical_record_synchronous_upload), serviceData);
                                showValmeVexInfo(uploadValmeVexInfo);
                                LogUtils.error("SynchronousUpload", "--ValmeVex--" + uploadValmeVexInfo);
                                break;
                        }
                    } else if (serviceType == -1) {
                        // Only the text is set here, not the visibility, so a failure message
                        // stays hidden if the info view is GONE at that moment.
                        valmeVexInfoText.setText(context.getResources().getString(R.string.medical_record_synchronous_fail));
                    } else {
                        // Any other service_type, for example 0, reloads the finish time. If that
                        // time is empty, the info text is hidden.
                        setSyncTimeText(valmeVexInfoText, readConfig("yu_guo_synchronous_finish_time_key"));
                    }
                    break;
                case 2:
                    if (serviceType == 1) {
                        switch (operatorType) {
                            case 1:
                                String downloadOneDrive = String.format(context.getResources()
                                        .getString(R.string.medical_record_synchronous_download), serviceData);
                                setOneDriveInfo(downloadOneDrive);
                                LogUtils.error("SynchronousDownload", "--OneDrive--" + downloadOneDrive);
                                break;
                            case 2:
                                String uploadOneDrive = String.format(context.getResources()
                                        .getString(R.string.medical_record_synchronous_upload), serviceData);
                                setOneDriveInfo(uploadOneDrive);
                                LogUtils.error("SynchronousDownload", "--OneDrive--" + uploadOneDrive);
                                break;
                        }
                    } else if (serviceType == -1) {
                        oneDriveInfoText.setText(context.getResources().getString(R.string.medical_record_synchronous_fail));
                    } else {
                        // Mirrors the Valmevex branch with the OneDrive finish-time key, so the
                        // two rows update independently.
                        setSyncTimeText(oneDriveInfoText, readConfig("one_drive_synchronous_finish_time_key"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The field is nulled after unregistering, so a second call skips the unregister;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 开启同步广播
     */
    private void sendSyncBroadcast() {
        // Sent as a normal broadcast. The start type is read when the broadcast is sent, so a
        // OneDrive enable that waits for login sends whatever syncType the latest click stored.
        Intent intent = new Intent();
        intent.setAction("cn.valmevex.mydoctor.MEDICAL_RECORD_SYNCHRONOUS_ACTION");
        intent.putExtra("synchronous_start_type", syncType);
        context.sendBroadcast(intent);
    }


    /**
     * 显示同步时间
     */
    private void setSyncTimeText(TextView textView, String time) {
        // A null or empty time hides the view instead of putting an empty value into the time
        // string.
        if (StringUtils2.isNullOrEmpty(time)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(String.format(context.getResources()
                    .getString(R.string.medical_record_synchronous_time_str), time));
            textView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 读取onedrive或育果的同步信息
     */
    private String readConfig(String key) {
        // Both finish times live in the yg_config store. A missing key returns an empty string,
        // which makes setSyncTimeText hide the matching info text.
        return SpUtils.getString2(context, "yg_config",
                key, "");
    }

}
