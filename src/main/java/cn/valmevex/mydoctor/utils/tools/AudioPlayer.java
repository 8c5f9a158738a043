/*
 * Wraps a MediaPlayer that streams one audio source and keeps a SeekBar and a PlaybackListener in
 * step with it. The constructor sets the data source, hooks player and bar listeners, requests
 * audio focus and starts a one-second progress timer. Callers then call prepare(), wait for
 * onDurationChanged, and call start(), which refuses until preparation has finished. Noisy-output
 * broadcasts, focus changes and media buttons never pause or resume the player directly; they call
 * callback.togglePlayback() and leave the change to the owner. The timer thread and release() lock
 * the same object, so a tick never reads a released player.
 */
package cn.valmevex.mydoctor.utils.tools;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.SeekBar;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.weclass.WeClassMediaActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.utils.DateUtils;

import com.valmevex.yuguolibrary.text.ToastUtils;
import com.valmevex.yuguolibrary.text.UrlHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer {

    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private SeekBar seekBar;
    private Context context;
    private PlaybackListener callback;
    private boolean seeking = false;
    private boolean prepared = false;
    private boolean started = false;
    /**
     * Exposed together with its filter so the owner can register and unregister it; nothing in
     * this class registers it.
     */
    public NoisyReceiver noisyReceiver = new NoisyReceiver();
    public IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private Timer progressTimer = new Timer();
    private String source;
    /**
     * Runs on the timer thread and only posts message 0 to the handler. Ticks are skipped while a
     * seek is pending, while the bar is pressed, or while paused, so the thumb isn't moved under
     * the user's finger.
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            synchronized (AudioPlayer.this) {
                if (!seeking && mediaPlayer != null && mediaPlayer.isPlaying() && !seekBar.isPressed()) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };
    private ProgressHandler handler;
    private String feedbackContent;

    public class NoisyReceiver extends BroadcastReceiver {

        private NoisyReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When audio output is about to become noisy, such as headphones being unplugged, a
            // toggle is requested only if playback has been started and is running.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (isStarted() && isPlaying()) {
                    callback.togglePlayback();
                }
            }
        }
    }

    public interface PlaybackListener {
        void onDurationChanged(String duration);
        void onPositionChanged(String position);
        void onPlaybackCompleted();
        void togglePlayback();
    }

    public AudioPlayer(Context context, SeekBar seekBar, String source, PlaybackListener callback) {
        // Transient loss asks for a toggle while playing. Regaining focus asks for one only if
        // playback was started, is paused now and the media screen is on top. Permanent loss also
        // drops the media-button registration and the focus request before toggling.
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (isStarted() && isPlaying()) {
                        AudioPlayer.this.callback.togglePlayback();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (isStarted() && !isPlaying() && isMediaAppForeground()) {
                        AudioPlayer.this.callback.togglePlayback();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    audioManager.unregisterMediaButtonEventReceiver(new ComponentName(AudioPlayer.this.context, MediaButtonReceiver.class));
                    audioManager.abandonAudioFocus(focusListener);

                    if (isStarted() && isPlaying()) {
                        AudioPlayer.this.callback.togglePlayback();
                    }
                }
            }
        };

        this.context = context;
        this.seekBar = seekBar;
        this.callback = callback;
        this.source = source;


        // An IOException is only printed, and construction continues with the same player.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(UrlHelper.completeUrl(source)));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The handler holds the player, bar and listener through weak references, so queued
        // messages don't keep them reachable. It must be built after the player exists, because it
        // captures that reference.
        handler = new ProgressHandler(this.mediaPlayer, this.seekBar, this.callback);


        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Rewinding to zero leaves the completed player able to start again from the
                // beginning without preparing it again.
                player.seekTo(0);
                AudioPlayer.this.callback.onPlaybackCompleted();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Sets the flag that start() and the seek listener check. The duration is reported
                // in milliseconds, formatted to text.
                prepared = true;
                AudioPlayer.this.callback.onDurationChanged(DateUtils.formatDuration(mediaPlayer.getDuration()));
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                ToastUtils.showText(AudioPlayer.this.context, AudioPlayer.this.context.getString(R.string.we_class_audio_error) + what + ":" + extra);
                // reset() returns the player to idle and prepared is cleared, so start() returns
                // false from then on. Returning true keeps MediaPlayer from also calling the
                // completion listener.
                player.reset();
                prepared = false;
                sendFeedback();
                return true;
            }
        });

        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Media-button handling is set up only when focus is granted immediately. Any other result
        // leaves MediaButtonReceiver.player as it was.
        int result = audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        switch (result) {
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                MediaButtonReceiver.player = this;
                audioManager.registerMediaButtonEventReceiver(new ComponentName(context, MediaButtonReceiver.class));
                break;
        }

        // Ticks start at once, even before preparation, because the task's isPlaying check makes
        // early ticks do nothing.
        progressTimer.schedule(progressTask, 0, 1000);
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer player, int percent) {
                // percent is the buffered share from 0 to 100, written to the bar as is.
                seekBar.setSecondaryProgress(percent);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekListener());
    }

    /**
     * Static, so pending messages hold no implicit reference to the AudioPlayer itself.
     */
    private static class ProgressHandler extends Handler {

        WeakReference<MediaPlayer> playerRef;
        WeakReference<SeekBar> seekBarRef;
        WeakReference<PlaybackListener> callbackRef;

        public ProgressHandler(MediaPlayer mediaPlayer, SeekBar seekBar, PlaybackListener callback) {
            this.playerRef = new WeakReference<MediaPlayer>(mediaPlayer);
            this.seekBarRef = new WeakReference<SeekBar>(seekBar);
            this.callbackRef = new WeakReference<PlaybackListener>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlayer player = playerRef.get();
            SeekBar seekBar = seekBarRef.get();
            PlaybackListener callback = callbackRef.get();

            // Only what 0 is handled; progressTask is the only sender.
            switch (msg.what) {
                case 0:
                    int pos = player.getCurrentPosition();
                    int duration = player.getDuration();
                    if (duration > 0) {
                        // The position is scaled to the bar's range. For example, pos 30000 ms
                        // with duration 120000 ms and max 100 gives 30000*100/120000 = 25.
                        long pos_long = pos * seekBar.getMax() / duration;
                        seekBar.setProgress((int) pos_long);
                        callback.onPositionChanged(DateUtils.formatDuration(pos));
                    }
                    break;
            }
        }
    }

    /**
     * While the user drags, bar progress is turned into a millisecond target, and one seek is made
     * when the finger lifts. Before preparation, touches are ignored, because seeking never
     * becomes true.
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

        int seekTarget = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (prepared) {
                // For example, a duration of 200000 ms with progress 50 of max 100 gives a target
                // of 100000 ms.
                seekTarget = mediaPlayer.getDuration() * progress / seekBar.getMax();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (prepared) {
                seeking = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seeking) {
                mediaPlayer.seekTo(seekTarget);
                // The position is reported at once instead of waiting up to a second for the next
                // tick.
                callback.onPositionChanged(DateUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                seeking = false;
            }
        }
    }

    public void prepare() {
        mediaPlayer.prepareAsync();
    }

    /**
     * started is set only here, and the noisy and focus handlers require it before they toggle
     * anything.
     */
    public boolean start() {
        if (prepared) {
            mediaPlayer.start();
            started = true;
            return true;
        }

        return false;
    }

    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Teardown order matters. Outside triggers (media buttons, focus) stop first, then the timer,
     * then the player is released under the lock the timer task uses, and last any queued progress
     * messages are dropped. The player field is null afterwards, so no other method may be called.
     */
    public void release() {
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(context, MediaButtonReceiver.class));
        // The static field is cleared only when it still points to this player, so a newer
        // player's registration stays in place.
        if (MediaButtonReceiver.player == this) {
            MediaButtonReceiver.player = null;
        }
        audioManager.abandonAudioFocus(focusListener);


        progressTask.cancel();
        progressTimer.cancel();

        synchronized (this) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }

                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {

        return mediaPlayer.isPlaying();
    }

    public int getAudioSessionId() {

        return mediaPlayer.getAudioSessionId();
    }

    /**
     * This text is sent as the content of error reports and is null until set.
     */
    public void setFeedbackContent(String content) {
        this.feedbackContent = content;
    }

    // Reports a playback error to the server.
    private void sendFeedback() {
        RequestParams params = new RequestParams();
        params.put("type", "AUDIO");
        params.put("content", this.feedbackContent);

        // Both response callbacks are empty, so the outcome of the report is ignored.
        new ApiRequest3("/feedbacks", params.toObjectMap(), new HttpResponseHandler() {
            @Override
            public void handleData(Object result) {

            }

            @Override
            public void onResponse(final Object data) {

            }
        });
    }


    private boolean isStarted() {
        return started;
    }

    /**
     * Declared in the manifest, so the system can create it; player is the one that last took
     * focus, until it is released.
     */
    public static class MediaButtonReceiver extends BroadcastReceiver {
        static AudioPlayer player;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (player != null && Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                // The PLAY key requests a toggle only when paused, and PLAY_PAUSE only when
                // playing. Each key therefore moves playback in one direction only.
                if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
                    if (!player.isPlaying()) {
                        player.callback.togglePlayback();
                    }
                } else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()) {
                    if (player.isPlaying()) {
                        player.callback.togglePlayback();
                    }
                }
            }
        }
    }

    // True when the app is in the foreground with the media screen on top.
    private boolean isMediaAppForeground() {
        String playerPkg = "cn.valmevex.mydoctor";
        // A null context yields false.
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                // Matches by exact process name, so only a process named exactly like the package
                // counts.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(playerPkg)) {
                    if (ValmevexApplication.instance.getTopActivity() instanceof WeClassMediaActivity)
                        return true;
                }
            }
        }
        return false;
    }

}
