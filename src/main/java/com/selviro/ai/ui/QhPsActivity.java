/*
 * Shows a cleaning or drain screen and toggles playback of an optional media player under audio
 * focus. The launch intent picks the variant, which sets the title and hint. The start button runs
 * play or pause according to its current label, and each of those methods rewrites the label, so
 * the label carries the play state between clicks. Play requests transient audio focus and pause
 * gives it up, and the focus listener pauses on any loss. Reset rewinds and pauses, and onDestroy
 * pauses before it releases the player.
 */
package com.selviro.ai.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selviro.ai.R;
import com.selviro.ai.databinding.AiActivityQhPsBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.claw.utils.DateUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.ThemeUtil;

public final class QhPsActivity extends BaseActivity<AiActivityQhPsBinding> {

    // cleaning
    public static final int TYPE_QH = 0;
    // drain
    public static final int TYPE_PS = 1;

    /**
     * Screen variant read from the launch intent. Only TYPE_QH selects the cleaning texts, and
     * every other value gets the drain texts.
     */
    private int type;
    private MediaPlayer mMediaPlayer;
    /**
     * Built on the first play and then kept, so pause abandons focus with the same request object
     * that play used to request it.
     */
    private AudioFocusRequest audioFocusRequest;
    private AudioManager mAudioManager;
    /**
     * Main-looper handler passed to the focus request, so focus-change callbacks arrive on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    //焦点改变时回调函数
    private final AudioManager.OnAudioFocusChangeListener mListener = focusChange -> {
        // Both kinds of focus loss pause and give up focus. Regaining focus does nothing, so
        // playback does not resume by itself after a transient loss.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            default:
                break;
        }
    };

    /**
     * Launch helper. The type goes under the qh_ps_type extra, which initData reads back.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, QhPsActivity.class);
        intent.putExtra("qh_ps_type", type);
        context.startActivity(intent);
    }

    @Override
    protected AiActivityQhPsBinding getViewBinding() {
        return AiActivityQhPsBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        ThemeUtil.setStatusBarTransparent(getWindow());
    }

    @Override
    protected void initData() {
        // A missing extra defaults to TYPE_QH. Example: start(context, TYPE_PS) stores 1, so the
        // title and hint both take the drain strings.
        type = getIntent().getIntExtra("qh_ps_type", TYPE_QH);
        binding.tvTitle.setText(type == TYPE_QH ? R.string.ysai_cleaning : R.string.ysai_drain);
        binding.tvHint.setText(type == TYPE_QH ? R.string.ysai_cleaning_tip : R.string.ysai_drain_tip);
        initMediaPlay();
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(view -> finish());
        binding.btnStart.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                clickStart();
            }
        });
        binding.llReset.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                reset();
            }
        });
    }

    private void clickStart() {
        // The label is compared with the localized play and pause strings. play() sets it to the
        // pause text and pause() sets it back to the play text, so a click runs whichever action
        // the label currently shows. A label matching neither string does nothing.
        if (binding.btnStart.getText().toString().equals(getString(R.string.ysai_play))) {
            play();
        } else if (binding.btnStart.getText().toString().equals(getString(R.string.ysai_pause))) {
            pause();
        }
    }

    private void play() {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
            // Transient gain is requested. Because delayed gain is accepted, the builder needs the
            // listener set below, or build() throws.
            if (audioFocusRequest == null) {
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setWillPauseWhenDucked(true)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(mListener, mHandler)
                        .build();
            }
            mAudioManager.requestAudioFocus(audioFocusRequest);
        }
        // The label switches to the pause text even when no player exists.
        binding.btnStart.setText(R.string.ysai_pause);
    }

    private void updateProgress() {
        mHandler.postDelayed(() -> {
            if (mMediaPlayer != null) {
                int currentPosition = mMediaPlayer.getCurrentPosition();
                int duration = mMediaPlayer.getDuration();
                binding.tvProgress.setText(DateUtil.ms2TimeStr(duration - currentPosition, 2));
                binding.progress.setProgress(Math.round(currentPosition / (float) duration * 100));
                updateProgress();
            }
        }, 1000);
    }

    private void pause() {
        if (mMediaPlayer != null) {
            //暂停
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            // Focus is abandoned only after play() has built a request.
            if (mAudioManager != null && audioFocusRequest != null) {
                mAudioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        }
        binding.btnStart.setText(R.string.ysai_play);
    }


    private void reset() {
        try {
            if (mMediaPlayer != null) {
                // Rewinds first, then pause() halts playback and resets the label, so the next
                // start plays from the beginning. A player error is logged instead of thrown.
                mMediaPlayer.seekTo(0);
                pause();
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "reset error:" + e.getMessage());
        }
    }

    private void stop() {
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                // The player is released whether or not it was playing, then nulled so that every
                // later method skips it.
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "stop error:" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pause() runs first to give up audio focus while the player still exists, and stop() then
        // releases the player.
        pause();
        stop();
    }

    private void initMediaPlay() {
    }


}
