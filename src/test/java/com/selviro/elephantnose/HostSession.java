package com.selviro.elephantnose;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.api.ElephantNoseService;
import com.selviro.elephantnose.data.LoginResponse;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.ui.DeviceListActivity;
import com.selviro.elephantnose.viewmodel.UserViewModel;
import com.selviro.lib.util.HandlerUtil;
import com.selviro.lib.util.SecretUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import vendorserver.VendorServer;

/**
 * A returning user for the tests: an account on the stand-in server, the consent given and the
 * session saved, as a former run of the app leaves them.
 */
final class HostSession {
    private HostSession() {
    }

    /** An account on the stand-in server, as one registered earlier. */
    static void registerNewUser(String email, String password) throws IOException {
        VendorServer server = TestElephantNoseApplication.vendorServer();
        ElephantNoseService service = ElephantNoseApi.create();
        service.sendVerifyCode("1", email, "1", "2").execute();
        service.registerUser("1", email, server.lastCode("1", email), SecretUtil.genHmacSha1(password, "YOUR_HMAC_KEY")).execute();
    }

    static void loginNewUser(String email, String password) throws IOException {
        registerNewUser(email, password);
        LoginResponse login = ElephantNoseApi.create().login("1", "1", email, SecretUtil.genHmacSha1(password, "YOUR_HMAC_KEY")).execute().body();
        LoginManager.getInstance().setUserToken(login.getData().getToken());
        LoginManager.getInstance().setUserInfo(login.getData().getUserInfo());
        new UserViewModel().saveAgreement(true);
    }

    /** Starts the app through its launcher intent. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The buttons ignore taps within a second of the last one (DebounceListener). */
    static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        activity.findViewById(id).performClick();
        idle();
    }

    /** The row at this position of a list, laid out as on a phone screen. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView rv = activity.findViewById(listId);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the page an intent names, as startActivity does, and lets it settle for 2 s. */
    static Activity start(Intent next) {
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return opened;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the first saved device in the device list and opens the page the list starts. */
    static Activity openFirstDevice() {
        Activity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        idle();
        row(list, R.id.rv_device_list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return start(shadowOf(list).getNextStartedActivity());
    }

    /** Goes through Claw's onboarding with its default answers and "Enter"; returns what it opens next. */
    static Intent passClawOnboarding(Activity onboarding) {
        for (int step = 0; step < 7; step++) tap(onboarding, com.selviro.claw.R.id.tvNext);
        waitFor(() -> onboarding.findViewById(com.selviro.claw.R.id.tvNext).isEnabled());
        tap(onboarding, com.selviro.claw.R.id.tvNext);
        waitFor(onboarding::isFinishing);
        return shadowOf(onboarding).getNextStartedActivity();
    }

    /**
     * Waits until the app's handler thread (HandlerUtil) has run what is queued on it, e.g. a
     * device model building its database: Robolectric drops what is still queued when a test ends.
     */
    static void awaitHandlerThread() {
        CountDownLatch done = new CountDownLatch(1);
        HandlerUtil.getInstance().runTaskOnHandlerThread(done::countDown);
        try {
            if (!done.await(30, TimeUnit.SECONDS)) throw new AssertionError("handler thread busy");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the loopback server answer: real time passes while the main looper runs. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
