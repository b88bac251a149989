package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.data.UserInfoResponse;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.ui.EditNickNameActivity;
import com.selviro.elephantnose.ui.RegisterLoginActivity;
import com.selviro.elephantnose.ui.SettingsActivity;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.SecretUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Account jobs of a logged-in user against the stand-in server: a new nickname is saved on the
 * server, and logging out ends the session and returns to the login screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    @Test
    public void editNicknameIsSavedOnServer() throws Exception {
        HostSession.loginNewUser("nick" + System.nanoTime() + "@example.com", "secret1");
        LoginManager.getInstance().restoreSession(result -> { });
        HostSession.waitFor(() -> LoginManager.getInstance().isLogin());
        FragmentActivity edit = Robolectric.buildActivity(EditNickNameActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_nick_name)).setText("Robin");
        edit.findViewById(R.id.tv_save).performClick();
        HostSession.waitFor(() -> dialog(edit) != null);
        dialog(edit).getDialog().findViewById(R.id.tv_ok).performClick();
        HostSession.idle();
        assertTrue(edit.isFinishing());

        String uid = LoginManager.getInstance().getUserInfo().getUid();
        UserInfoResponse info = ElephantNoseApi.create().getUserInfo(uid).execute().body();
        assertEquals("Robin", info.getData().getUserInfo().getNickName());
        assertEquals("Robin", LoginManager.getInstance().getUserInfo().getNickName());
    }

    @Test
    public void logoutEndsSessionAndOpensLogin() throws Exception {
        HostSession.loginNewUser("out" + System.nanoTime() + "@example.com", "secret1");
        LoginManager.getInstance().restoreSession(result -> { });
        HostSession.waitFor(() -> LoginManager.getInstance().isLogin());
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_logout).performClick();
        HostSession.idle();
        dialog(settings).getDialog().findViewById(R.id.tv_ok).performClick();
        HostSession.idle();

        assertFalse(LoginManager.getInstance().isLogin());
        assertEquals("", LoginManager.getInstance().getUserToken());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(RegisterLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void languageChangeAppliesAndReachesModules() throws Exception {
        HostSession.loginNewUser("lang" + System.nanoTime() + "@example.com", "secret1");
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_language_setting).performClick();
        HostSession.idle();
        android.app.Dialog picker = dialog(settings).getDialog();
        ((com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout) picker.findViewById(R.id.wheel_option))
                .getWheelView().setDefaultPosition(1);
        picker.findViewById(R.id.tv_ok).performClick();
        HostSession.idle();

        assertEquals("zh", MultiLanguageUtils.getSaveLanguage().getLanguage());
        assertEquals("zh", com.selviro.ai.manager.SettingsManager.getInstance().getLocale().getLanguage());
        FragmentActivity rebuilt = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(MultiLanguageUtils.isChinese(rebuilt));
    }

    @Test
    public void passwordsTravelAsHmacSha1() {
        // RFC 2202 test case 2.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                SecretUtil.genHmacSha1("what do ya want for nothing?", "Jefe"));
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) return (DialogFragment) fragment;
        }
        return null;
    }
}
