/*
 * Plays one audio item given by url, name and id, with a play/pause button, a seek bar, time
 * labels and a spectrum wave view. initData sets up the views, reads the arguments, builds the
 * AudioPlayer, then attaches a Visualizer to the player's audio session once record-audio
 * permission is available. Audio is prepared at creation only when Wi-Fi is connected; otherwise
 * the first click asks the user to accept metered use, and the wifiConfirmed, playOnWifi and
 * prepareRequested flags keep prepare from being requested twice. The becoming-noisy receiver
 * lives between onResume and onPause, onPause also pauses playback, and onDestroy releases the
 * player and visualizer.
 */
package cn.valmevex.mydoctor.fragment;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.utils.tools.AudioPlayer;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.VisualizerWaveView;

import com.hyphenate.util.NetUtils;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

public class WeClassReviewMediaPlayerFragment extends BaseFragment implements View.OnClickListener {

    private Button playButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView fullTimeView;
    private TextView titleView;
    private VisualizerWaveView waveView;

    /**
     * wifiConfirmed becomes true once the user accepts the metered-network dialog or playback
     * starts; playOnWifi records that preparing was triggered because Wi-Fi was connected;
     * prepareRequested is set by every prepare path and by onDurationChanged.
     */
    private boolean wifiConfirmed = false;
    private boolean playOnWifi = false;
    private boolean prepareRequested = false;
    private boolean pendingPlay = false;

    private String url;
    private String name;
    private String id;

    private AudioPlayer player;
    private AudioPlayer.PlaybackListener playerListener;
    private Visualizer visualizer;

    /**
     * The keys written here must match the ones loadArguments reads back.
     */
    public static WeClassReviewMediaPlayerFragment newInstance(String url, String name, String id) {
        WeClassReviewMediaPlayerFragment f = new WeClassReviewMediaPlayerFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("name", name);
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    public WeClassReviewMediaPlayerFragment() {
        super(R.layout.f_we_class_review_media_player);
    }

    /**
     * Order matters: the views must exist before loadArguments sets the title and initPlayer
     * passes the seek bar, and the player must exist before checkRecordPermission, because
     * startVisualizer does nothing while player is null.
     */
    @Override
    protected void initData() {
        initLayout();
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initPlayerViews();
        loadArguments();
        initPlayer();
        checkRecordPermission();
    }

    private void initPlayerViews() {
        playButton = (Button) findView(R.id.music_media_btn);
        seekBar = (SeekBar) findView(R.id.we_class_sb);
        currentTimeView = (TextView) findView(R.id.current_time_tv);
        fullTimeView = (TextView) findView(R.id.full_time_tv);
        titleView = (TextView) findView(R.id.music_title_tv);
        waveView = (VisualizerWaveView) findView(R.id.media_animation_iv);

        playButton.setOnClickListener(this);

        // Stays disabled until onDurationChanged reports a duration after prepare.
        seekBar.setEnabled(false);
    }

    private void loadArguments() {
        Bundle args = getArguments();
        url = args.getString("url");
        name = args.getString("name");
        id = args.getString("id");

        // A null or empty name leaves the title blank.
        if (!StringUtils2.isNullOrEmpty((CharSequence) name)) {
            titleView.setText(name);
        } else {
            titleView.setText("");
        }
    }

    private static final String[] recordAudioPermissions = {Manifest.permission.RECORD_AUDIO};

    /**
     * Below Android M the permission is granted at install, so the visualizer starts at once. The
     * visualizer == null check stops a second Visualizer from being created. Request code 4098 is
     * the one onRequestPermissionsResult matches.
     */
    public void checkRecordPermission() {
        // 6.0以下的 or 已经申请到权限的
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtil.hasAllPermissions(activity, recordAudioPermissions)) {
            if (visualizer == null) {
                startVisualizer();
            }
        } else {
            // 申请权限
            requestPermissions(recordAudioPermissions, 4098);
        }
    }

    /**
     * Granting starts the visualizer. Denial shows a dialog that can open the app settings. Other
     * request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isAllGranted = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case 4098:
                if (isAllGranted) {
                    startVisualizer();
                } else {
                    showPermissionDialog(recordAudioPermissions, activity.getResources().getString(R.string.permission_request_record_audio_play_info), true);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initPlayer() {
        playerListener = new AudioPlayer.PlaybackListener() {
            @Override
            public void onPositionChanged(String position) {
                currentTimeView.setText(position);
            }

            // Arrives once prepare has finished, so the seek bar and the button that prepareAudio
            // made unclickable become usable again.
            @Override
            public void onDurationChanged(String duration) {
                fullTimeView.setText(duration);
                seekBar.setEnabled(true);
                playButton.setClickable(true);
                // Marks prepare as already requested, so the click paths below will not prepare
                // again.
                prepareRequested = true;
            }

            @Override
            public void togglePlayback() {
                WeClassReviewMediaPlayerFragment.this.togglePlayback();
            }

            @Override
            public void onPlaybackCompleted() {
                playButton.setBackgroundResource(R.drawable.we_class_media_start);
            }
        };
        player = new AudioPlayer(activity, seekBar, url, playerListener);
        player.setFeedbackContent(id);
        // On Wi-Fi the audio is prepared right away and the button is blocked until
        // onDurationChanged. On any other network, preparing waits for the first click.
        playOnWifi = isWifiConnected();
        if (playOnWifi && !prepareRequested) {
            player.prepare();
            playButton.setClickable(false);
            prepareRequested = true;
        }
    }

    /**
     * Uses the smallest capture size and half the maximum capture rate, and asks for FFT data only
     * (waveform false, fft true), which is passed straight to the wave view. Any exception while
     * setting up the visualizer shows the special permission dialog instead.
     */
    private void startVisualizer() {
        try {
            if (player != null) {
                visualizer = new Visualizer(player.getAudioSessionId()); // 使用播放器的 audioSessionId
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
                visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        waveView.updateWave(bytes);
                    }
                }, Visualizer.getMaxCaptureRate() / 2, false, true);
                visualizer.setEnabled(true);
            }
        } catch (Exception e) {
            showPermissionDialog(recordAudioPermissions, activity.getResources().getString(R.string.permission_request_record_audio_play_special_info), true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_media_btn:
                onPlayClicked();
                break;
        }
    }

    /**
     * Off Wi-Fi with no earlier confirmation, the dialog appears. Action 1 remembers the choice
     * and prepares if needed, but it does not start playback, so the user must click again.
     * Otherwise, if Wi-Fi has come up since creation and nothing has been prepared yet, audio is
     * prepared just before togglePlayback runs.
     */
    private void onPlayClicked() {
        if (!isWifiConnected() && !wifiConfirmed) {
            DialogHelper.showOrdinaryDialog(activity, (String) null, (CharSequence) activity.getResources().getString(R.string.we_class_is_wifi), activity.getResources().getString(R.string.cancel), activity.getResources().getString(R.string.confirm), true, new DialogHelper.ActionListener() {
                @Override
                public void onAction(int id) {
                    if (id == 1) {
                        wifiConfirmed = true;
                        if (!prepareRequested) {
                            prepareAudio();
                        }
                    }
                }
            });
        } else {
            if (!playOnWifi && isWifiConnected() && !prepareRequested) {
                prepareAudio();
                playOnWifi = true;
            }
            togglePlayback();
        }
    }

    /**
     * Starting needs some network, checked by NetUtils.hasNetwork. With no network a toast is
     * shown and the state stays the same. If start() returns false, the button and the wave view
     * are left as they were. Pausing needs no network check.
     */
    private void togglePlayback() {
        if (!player.isPlaying()) {
            if (NetUtils.hasNetwork(activity)) {
                if (player.start()) {
                    // if user pressed the button before, we should not notify user of "using metered
                    // network" again.
                    if (!wifiConfirmed) {
                        // From now on onPlayClicked skips the metered-network dialog, even when
                        // Wi-Fi is off.
                        wifiConfirmed = true;
                    }
                    playButton.setBackgroundResource(R.drawable.we_class_media_pause);
                    waveView.setStart(true);
                }
            } else {
                ToastUtils.showNetFailToast(activity);
            }
        } else {
            player.pause();
            playButton.setBackgroundResource(R.drawable.we_class_media_start);
            waveView.setStart(false);
        }
    }

    /**
     * A null active network (no connection) gives false. Only TYPE_WIFI counts, so mobile data
     * takes the confirmation path in onPlayClicked.
     */
    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void prepareAudio() {
        prepareRequested = true;
        player.prepare();
        playButton.setClickable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerPlaybackReceiver();
    }

    /**
     * Pairs with unregisterPlaybackReceiver in onPause; the player's own receiver and filter are
     * used.
     */
    private void registerPlaybackReceiver() {
        if (player != null) {
            this.activity.registerReceiver(player.noisyReceiver, player.noisyFilter);
        }
    }

    @Override
    public void onPause() {
        unregisterPlaybackReceiver();
        super.onPause();
    }

    private void unregisterPlaybackReceiver() {
        if (player != null) {
            activity.unregisterReceiver(player.noisyReceiver);
            if (player.isPlaying()) {
                // A simulated button press sends pausing through onPlayClicked, so the button
                // image and the wave view are updated as they would be for a user click.
                playButton.performClick();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The player is released before the visualizer that is bound to its audio session.
        if (player != null) {
            player.release();
        }
        if (visualizer != null) {
            visualizer.release();
        }
        super.onDestroy();
    }

    /**
     * A null or empty permissions array shows nothing. The negative button label is an empty
     * string, and action 1 opens the app settings page.
     */
    protected void showPermissionDialog(String[] permissions, String message, final boolean isCancelable) {
        if (permissions == null || permissions.length <= 0) {
            return;
        }
        DialogHelper.showOrdinaryDialog(activity, getString(R.string.permission_request_title), (CharSequence) message, "", getString(R.string.permission_request_open_setting), isCancelable, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int id) {
                if (id == 1) {
                    PermissionUtil.openAppSettings(activity);
                }
            }
        });
    }
}
