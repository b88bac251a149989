/*
 * Plays one of two bundled audio clips, picked by an integer extra, with a play/pause toggle, a
 * reset and a once-a-second countdown and progress bar. initData reads the type first, then uses
 * it to choose the title, the hint and the clip. The start button's label doubles as the play
 * state. Playing requests audio focus and pausing abandons it, while the focus listener pauses or
 * releases the player. mHandler runs on the main looper and carries both the progress loop and the
 * focus callbacks.
 */
package com.selviro.elephantnose.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.selviro.elephantnose.util.DebounceListener;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.ActivityQhPsBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.lib.util.DateUtil;
import com.selviro.lib.util.ThemeUtil;

public final class QhPsActivity extends BaseActivity<ActivityQhPsBinding> {

    /** 清洗 */
    public static final int TYPE_QH = 0;
    /** 排水 */
    public static final int TYPE_PS = 1;

    /**
     * Read from the "qh_ps_type" extra, defaulting to TYPE_QH; any other value selects the drain
     * strings and clip.
     */
    private int type;

    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private AudioFocusRequest audioFocusRequest;
    /**
     * Its handleMessage adds nothing; the handler only runs posted progress ticks and delivers
     * focus-change callbacks on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Callers pass TYPE_QH or TYPE_PS as the type.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, QhPsActivity.class);
        intent.putExtra("qh_ps_type", type);
        context.startActivity(intent);
    }

    @Override
    protected ActivityQhPsBinding getViewBinding() {
        return ActivityQhPsBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        ThemeUtil.setStatusBarTransparent(getWindow());
    }

    @Override
    protected void initData() {
        // Must be set before initMediaPlay, which reads type to pick the raw clip.
        type = getIntent().getIntExtra("qh_ps_type", TYPE_QH);
        binding.tvTitle.setText(type == TYPE_QH ? R.string.cleaning : R.string.drain);
        binding.tvHint.setText(type == TYPE_QH ? R.string.cleaning_tip : R.string.drain_tip);
        initMediaPlay();
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.btnStart.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                QhPsActivity.this.clickStart();
            }
        });
        binding.tvReset.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                QhPsActivity.this.reset();
            }
        });
    }

    /**
     * On completion the player rewinds and the label returns to play. The progress loop starts
     * here once and keeps rescheduling while a player exists.
     */
    private void initMediaPlay() {
        mAudioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = MediaPlayer.create(Utils.getApp(), type == TYPE_QH ? R.raw.qh : R.raw.ps);
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reset();
            }
        });
        updateProgress();
    }

    private void clickStart() {
        // The label is compared against the localized strings, so a label matching neither play
        // nor pause does nothing.
        if (binding.btnStart.getText().toString().equals(getString(R.string.play))) {
            play();
        } else if (binding.btnStart.getText().toString().equals(getString(R.string.pause))) {
            pause();
        }
    }

    private void play() {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
            // Built once on first play and reused, so pause can abandon the same request that was
            // granted.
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
        binding.btnStart.setText(R.string.pause);
    }

    private void updateProgress() {
        // Reschedules itself every 1000 ms until mMediaPlayer becomes null. For example, with a
        // duration of 60000 ms and a position of 15000 ms, the text shows 45000 ms remaining and
        // the bar is set to round(0.25 × 100) = 25.
        mHandler.postDelayed(() -> {
            if (mMediaPlayer != null) {
                int currentPosition = mMediaPlayer.getCurrentPosition();
                int duration = mMediaPlayer.getDuration();
                binding.tvProgress.setText(DateUtil.ms2TimeStr(duration - currentPosition, 2));
                binding.progress.setProgress(Math.round(((float) currentPosition / (float) duration) * 100f));
                updateProgress();
            }
        }, 1000L);
    }

    private void pause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            if (mAudioManager != null && audioFocusRequest != null) {
                mAudioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        }
        binding.btnStart.setText(R.string.play);
    }

    /**
     * Seeks to 0 before pausing so the clip restarts from the beginning. Exceptions from a player
     * in an unusable state are caught and printed.
     */
    private void reset() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(0);
                pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the field after release turns play, pause, reset and the progress loop into no-ops
     * on the player, though play and pause still relabel the button.
     */
    private void stop() {
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pause runs before stop so focus is abandoned while the player still exists, since pause
        // skips everything once the field is null.
        pause();
        stop();
    }

    // Releases the player when audio focus is lost permanently and pauses it when lost transiently
    private final AudioManager.OnAudioFocusChangeListener mListener = focusChange -> {
        // Other focus changes, including regaining focus, fall through without action, so playback
        // does not resume on its own.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                stop();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                break;
        }
    };
}
