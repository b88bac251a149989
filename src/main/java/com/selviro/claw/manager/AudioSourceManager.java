/*
 * Routes the device's audio output between speakerphone, the non-speaker path, the earpiece and
 * Bluetooth SCO by setting AudioManager mode and speakerphone flags, and requests media audio
 * focus. init must run first: it stores the context, fetches the AudioManager and registers a
 * receiver for SCO audio state and headset connection broadcasts. Most switching methods do
 * nothing unless the audio-output setting is on or the temporary enable flag is set. The NoLimit
 * variants and the focus methods skip that check. When SCO audio connects, the receiver applies
 * the broadcast preference through openSco; when it disconnects, it reapplies autoSwitchOutput and
 * then clears the temporary flag.
 */
package com.selviro.claw.manager;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.permissionx.guolindev.PermissionX;
import com.selviro.claw.constant.Constant;
import com.selviro.claw.utils.ContextUtil;
import com.selviro.claw.utils.LogUtil;

/**
 * One shared instance, created by the holder class the first time getInstance is called.
 */
public class AudioSourceManager {

    public static final String TAG = "AudioSourceManager";

    private AudioManager mAudioManager;

    private Context context;

    /**
     * Set only by the receiver from SCO audio state broadcasts and false until the first connected
     * state arrives.
     */
    private boolean isScoConnected;

    private AudioSourceManager() {

    }

    private static final class SingleTon {
        public static final AudioSourceManager instance = new AudioSourceManager();
    }

    public static AudioSourceManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * Must run before any method that reaches mAudioManager, since the field stays null until
     * here.
     */
    public void init(Context context) {
        this.context = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        IntentFilter bt_intent_filter = new IntentFilter();
        bt_intent_filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        bt_intent_filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        bt_intent_filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // A2DP connection broadcasts are delivered too, but onReceive has no branch for them, so
        // they change nothing.
        context.registerReceiver(mBluetoothScoReceiver, bt_intent_filter);
    }

    public boolean isScoConnected() {
        return isScoConnected;
    }

    /**
     * Cached result shared by isConnected() and the headset branch of the receiver, so either can
     * leave the latest value here.
     */
    private boolean isConnected;

    /**
     * Counts as connected when either the A2DP or the HEADSET profile reports STATE_CONNECTED.
     * Above API R, the query is made only if BLUETOOTH_CONNECT is granted. Without it, the
     * previous cached value is returned unchanged.
     */
    public boolean isConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if(PermissionX.isGranted(ContextUtil.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT)){
                isConnected = (BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(
                        BluetoothProfile.A2DP)) || (BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(
                        BluetoothProfile.HEADSET));
            }
        } else {
            isConnected = (BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(
                    BluetoothProfile.A2DP)) || (BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(
                    BluetoothProfile.HEADSET));
        }

        LogUtil.debug(TAG, "isConnected  = " + isConnected);
        return isConnected;
    }

    /**
     * Example: with preference FOLLOW and a headset profile connected, this calls changeToHeadset;
     * with nothing connected it calls changeToSpeaker. A preference value matching none of the
     * three constants leaves routing untouched.
     */
    public void autoSwitchOutput() {
        if (!SettingsManager.getInstance().isEnableAudioOutputSettings() && !isTempEnable) {
            return;
        }
        int target = SettingsManager.getInstance().getBroadcastPreference();
        if (target == Constant.BROADCAST_PREFERENCE_FOLLOW) {
            if (isConnected()) {
                changeToHeadset();
            } else {
                changeToSpeaker();
            }
        } else if (target == Constant.BROADCAST_PREFERENCE_EARPHONE) {
            changeToHeadset();
        } else if (target == Constant.BROADCAST_PREFERENCE_SPEAKER) {
            changeToSpeaker();
        }
    }

    public void changeToSpeaker() {
        if (!SettingsManager.getInstance().isEnableAudioOutputSettings() && !isTempEnable) {
            return;
        }
        boolean isConnected = isConnected();
        // With Bluetooth connected the mode becomes MODE_IN_COMMUNICATION, otherwise MODE_NORMAL;
        // speakerphone is turned on in both cases.
        mAudioManager.setMode(isConnected ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(true);
    }

    public void changeToHeadset() {
        if (!SettingsManager.getInstance().isEnableAudioOutputSettings() && !isTempEnable) {
            return;
        }
        LogUtil.debug(TAG, "changeToHeadset");
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(false);
    }

    /**
     * Speakerphone is turned off before the mode switches to MODE_IN_COMMUNICATION, which routes
     * sound to the earpiece.
     */
    public void changeToReceiver() {
        if (!SettingsManager.getInstance().isEnableAudioOutputSettings() && !isTempEnable) {
            return;
        }
        LogUtil.debug(TAG, "changeToReceiver");
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Does nothing while no A2DP or headset profile is connected. The SCO link comes up
     * asynchronously, and the receiver reacts to the resulting state broadcast by calling openSco.
     */
    public void startSco() {
        if (!SettingsManager.getInstance().isEnableAudioOutputSettings() && !isTempEnable) {
            return;
        }
        if (!AudioSourceManager.getInstance().isConnected()) {
            return;
        }
        LogUtil.info(TAG, "startSco");
        mAudioManager.startBluetoothSco();
    }

    private final BroadcastReceiver mBluetoothScoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                // A missing extra yields -1, which matches neither branch, so that broadcast and
                // any intermediate SCO state are ignored.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    //已连接
                    LogUtil.debug(TAG, "SCO_AUDIO_STATE_CONNECTED");
                    isScoConnected = true;
                    openSco();
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    //断开
                    LogUtil.debug(TAG, "SCO_AUDIO_STATE_DISCONNECTED");
                    isScoConnected = false;
                    // autoSwitchOutput runs before isTempEnable is cleared so that a temporarily
                    // enabled session still gets its output restored once.
                    autoSwitchOutput();
                    isTempEnable = false;
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Only explicit connected or disconnected states update the cache; other states
                // such as connecting leave it as it was.
                int connectionState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                if (connectionState == BluetoothHeadset.STATE_CONNECTED) {
                    LogUtil.debug(TAG, "BluetoothHeadset.STATE_CONNECTED");
                    isConnected = true;
                } else if (connectionState == BluetoothHeadset.STATE_DISCONNECTED) {
                    LogUtil.debug(TAG, "BluetoothHeadset.STATE_DISCONNECTED");
                    isConnected = false;
                }
            }
        }
    };

    /**
     * Turns SCO on and enters communication mode. It then sets speakerphone from the preference:
     * FOLLOW and EARPHONE keep audio on the Bluetooth link, SPEAKER forces the speaker.
     */
    private void openSco() {
        if (!SettingsManager.getInstance().isEnableAudioOutputSettings() && !isTempEnable) {
            return;
        }
        mAudioManager.setBluetoothScoOn(true);  //打开SCO
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        int target = SettingsManager.getInstance().getBroadcastPreference();
        if (target == Constant.BROADCAST_PREFERENCE_FOLLOW) {
            mAudioManager.setSpeakerphoneOn(false);
        } else if (target == Constant.BROADCAST_PREFERENCE_EARPHONE) {
            mAudioManager.setSpeakerphoneOn(false);
        } else if (target == Constant.BROADCAST_PREFERENCE_SPEAKER) {
            mAudioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * Checks the same profile connection as startSco, so SCO is not stopped when isConnected
     * reports no profile.
     */
    public void stopSco() {
        if (!SettingsManager.getInstance().isEnableAudioOutputSettings() && !isTempEnable) {
            return;
        }
        if (!AudioSourceManager.getInstance().isConnected()) {
            return;
        }
        LogUtil.info(TAG, "stopSco");
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);  //关闭SCO
    }

    private final AudioAttributes playbackAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build();

    private final android.media.AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> {
    };

    /**
     * Built once with the media attributes. Because delayed gain is accepted, the request can
     * return a delayed result, which requestAudioFocus reports as false. The listener is empty, so
     * later focus changes have no effect here.
     */
    private final AudioFocusRequest focusRequest = new AudioFocusRequest
            .Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(playbackAttributes)
            .setAcceptsDelayedFocusGain(true)
            .setOnAudioFocusChangeListener(audioFocusChangeListener, new Handler(Looper.getMainLooper()))
            .build();

    public boolean requestAudioFocus() {
        return mAudioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        mAudioManager.abandonAudioFocusRequest(focusRequest);
    }


    /**
     * Lets the gated methods run while the audio-output setting is off; it stays set until
     * setTempEnable(false) or an SCO disconnect clears it.
     */
    private boolean isTempEnable;

    public void setTempEnable(boolean enable) {
        isTempEnable = enable;
    }

    /**
     * Same calls as changeToSpeaker with Bluetooth connected, but with no setting check or
     * connection query.
     */
    public void changeToSpeakerNoLimit() {
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.setSpeakerphoneOn(true);
    }

    public void changeToHeadsetNoLimit() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(false);
    }

}
