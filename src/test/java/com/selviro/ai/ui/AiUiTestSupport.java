package com.selviro.ai.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.iflytek.sparkchain.core.SimSpeech;
import com.selviro.ai.R;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.SpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Steps the AI module's tests share: the device as the AI screens expect it (permissions, network,
 * keys, licence, recorder, microphone), opening a screen, waiting on the main looper and tapping
 * debounced buttons. Like the test classes it is not instrumented: its clock (deadlines, licence
 * times) is the real one, not the looper's.
 */
@DoNotInstrument
public final class AiUiTestSupport {

    private AiUiTestSupport() {
    }

    /** Grants the permissions the AI screens ask for and gives the device a network with internet access. */
    public static void grantPermissionsAndNetwork(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT);
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Fetches the module's secret keys; whether that succeeded. */
    public static boolean awaitKeys() {
        AtomicReference<Boolean> keys = new AtomicReference<>();
        KeyManager.getInstance().checkInit(new KeyManager.IKeyCallback() {
            @Override
            public void onSuccess() {
                keys.set(true);
            }

            @Override
            public void onFail() {
                keys.set(false);
            }
        });
        awaitIdle(() -> keys.get() != null);
        return keys.get();
    }

    /** An activated licence of the device in the cache, as left by a successful activation. */
    public static void cacheActivatedLicence(String mac, String licence) {
        SpUtil.getInstance().putString(SpConstant.getLicenseSpList(mac), "[{\"feature_type\":0,\"license\":\"" + licence + "\",\"license_type\":\"0\"}]");
        SpUtil.getInstance().putLong(SpConstant.getLicenseSpActiveTime(mac), System.currentTimeMillis() / 1000);
    }

    /** The recorder service binds as on a device. */
    public static AudioRecordService bindRecorderService(Application app) {
        AudioRecordService recorder = Robolectric.buildService(AudioRecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, AudioRecordService.class), recorder.onBind(null));
        return recorder;
    }

    /** The microphone hears the words once, then silence. */
    public static void speakIntoMicrophone(String words) {
        byte[] spoken = SimSpeech.encode(words);
        int[] position = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    int p = position[0];
                    audioData[offsetInShorts + i] = p + 1 < spoken.length ? (short) ((spoken[p] & 0xFF) | (spoken[p + 1] << 8)) : 0;
                    position[0] = Math.min(p + 2, spoken.length);
                }
                return sizeInShorts;
            }

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                int n = Math.max(0, Math.min(sizeInBytes, spoken.length - position[0]));
                System.arraycopy(spoken, position[0], audioData, offsetInBytes, n);
                java.util.Arrays.fill(audioData, offsetInBytes + n, offsetInBytes + sizeInBytes, (byte) 0);
                position[0] += n;
                return sizeInBytes;
            }
        });
    }

    public static <T extends Activity> T open(Class<T> activityClass) {
        return open(new Intent(RuntimeEnvironment.getApplication(), activityClass), activityClass);
    }

    public static <T extends Activity> T open(Intent intent, Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a button that ignores taps within a second of the last one (the clock starts at 0). */
    public static void tapAfterDebounce(View view) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        view.performClick();
    }

    /** Taps a view once the debounce has passed and runs what the tap posted. */
    public static void tap(Activity activity, int id) {
        tapAfterDebounce(activity.findViewById(id));
        ShadowLooper.idleMainLooper();
    }

    /** The message of the message dialog on the screen, once one shows. */
    public static String awaitDialogMessage(FragmentActivity activity) {
        String[] message = new String[1];
        await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    View msg = ((DialogFragment) fragment).getDialog().findViewById(R.id.tv_msg);
                    if (msg != null && msg.isShown()) {
                        message[0] = ((TextView) msg).getText().toString();
                    }
                }
            }
            return message[0] != null;
        });
        return message[0];
    }

    /** Runs the main looper, its clock moving on 100 ms a round, until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) {
        await(condition, 100, () -> "timed out");
    }

    /** Runs what is due on the main looper, its clock standing, until the condition holds (30 s at most). */
    public static void awaitIdle(BooleanSupplier condition) {
        await(condition, 0, () -> "timed out");
    }

    public static void awaitIdle(BooleanSupplier condition, Supplier<String> message) {
        await(condition, 0, message);
    }

    private static void await(BooleanSupplier condition, long clockStepMillis, Supplier<String> message) {
        // Generous: the tests share a busy machine.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(message.get());
            }
            ShadowLooper.idleMainLooper(clockStepMillis, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
