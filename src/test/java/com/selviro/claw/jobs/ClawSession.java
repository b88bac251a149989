package com.selviro.claw.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.mobile.framework.service.common.MpaasRpcServiceFactory;
import com.calrira.business.rpc.AiWorkServiceClient;
import com.calrira.business.rpc.ELRpcClient;
import com.selviro.PhoneRetrofit;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessBackend;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessOptions;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.standin.ClawPluginServerStandIn;
import com.selviro.claw.standin.ClawRpcGatewayStandIn;
import com.selviro.claw.viewmodel.UserViewModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * A signed-in assistant user against the stand-in servers (used under a plain Application, with
 * Claw's own account): the plugin server on VOLCANO, and the RPC gateway when ALIBABA is chosen.
 */
final class ClawSession {
    final Application app = RuntimeEnvironment.getApplication();
    final ClawPluginServerStandIn plugin = ClawPluginServerStandIn.install();
    ClawRpcGatewayStandIn gateway;

    /** Initialises the assistant (onboarding done) and logs a WeChat account in. */
    ClawSession signIn(String openId) {
        PhoneRetrofit.setUp();
        FeatureClaw.getInstance().init(app);
        SettingsManager.getInstance().setClawOnboardingCompleted(true);
        new UserViewModel().thirdLogin(openId, "wechat", openId, "", new retrofit2.Callback<com.selviro.claw.data.response.LoginResponse>() {
            @Override public void onResponse(retrofit2.Call<com.selviro.claw.data.response.LoginResponse> call,
                                             retrofit2.Response<com.selviro.claw.data.response.LoginResponse> response) { }
            @Override public void onFailure(retrofit2.Call<com.selviro.claw.data.response.LoginResponse> call, Throwable t) { }
        });
        // The login answers on the main thread, which stores the token and then the user.
        await(() -> ClawAuthManager.getInstance().hasAccount() && LoginManager.getInstance().getUserInfo() != null);
        return this;
    }

    /** Chooses the ALIBABA backend with the gateway stand-in and opens its session. */
    ClawSession alibaba() {
        gateway = new ClawRpcGatewayStandIn();
        try {
            String url = gateway.start();
            com.mpaas.core.MP.init(app, com.mpaas.core.MPInitParam.obtain());
            ELRpcClient.INSTANCE.init(app);
            MpaasRpcServiceFactory.getInstance()
                    .getRpcInvokeContext(ELRpcClient.INSTANCE.getProxy(AiWorkServiceClient.class)).setGwUrl(url);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ClawAuthManager.getInstance().getElagentAuth().configure(true, null);
        ClawBusinessManager.configure(ClawBusinessBackend.ALIBABA,
                new ClawBusinessOptions("t1", "SN1", "", "", "", false));
        Object[] ready = {null, null};
        ClawBusinessManager.ensureSession((ok, detail) -> { ready[1] = detail; ready[0] = ok; });
        await(() -> ready[0] != null);
        assertTrue(String.valueOf(ready[1]), Boolean.TRUE.equals(ready[0]));
        return this;
    }

    void close() {
        ClawBusinessManager.configure(ClawBusinessBackend.VOLCANO, ClawBusinessOptions.EMPTY);
        LoginManager.getInstance().logout();
        if (gateway != null) {
            try {
                gateway.stop();
            } catch (IOException ignored) {
            }
        }
    }

    /** Runs the main looper until the condition holds (the servers answer on other threads). */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    Intent next() {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Whether a text view under root (a window's decor, where the in-window toasts go) shows text (or contains it). */
    static boolean shows(View root, String text) {
        ShadowLooper.idleMainLooper();
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Lays a list out so its rows exist, and returns the row at position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }
}
