/*
 * Opens AIHomeActivity with an auth type set on FeatureAi and follows one entry tap to its end.
 * For auth types 0 and 1 that end is the refusal dialog, checked by its fixed prefix, a bracketed
 * code and the licence text. For type 2 it is a login toast, then the purchase screen's intent.
 * awaitDialog polls the fragment manager until a showing dialog's tv_msg matches, and wraps it in
 * the local Dialog holder so a test can confirm it or read its text. assertNoScreenOpened drains
 * the started-activity queue to show that the feature screen never opened.
 */
package com.selviro.ai.ui;

import static com.selviro.ai.ui.AiUiTestSupport.await;
import static com.selviro.ai.ui.AiUiTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.king.camera.scan.CameraScan;
import com.selviro.ai.FeatureAi;
import com.selviro.ai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Licence activation as a new user meets it at an AI entry: by scanning the activation QR code,
 * by the device's own licence, and by buying one. The licence server stand-in refuses every
 * activation and nothing is paid, so each path ends at its refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.selviro.ai"})
public class AIActivationTest {

    // Passed to the shared support code in setUp so permissions and network are granted before any
    // screen opens.
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AiUiTestSupport.grantPermissionsAndNetwork(app);
    }

    /** The shown message dialog, once one with the message matching shows. */
    private static Dialog awaitDialog(FragmentActivity activity, java.util.function.Predicate<String> message) {
        // A one-element array, because the lambda passed to await cannot assign a local variable.
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // Fragments that are not dialogs, or whose dialog is not created yet, give null
                // and are skipped.
                android.app.Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                View msg = dialog == null ? null : dialog.findViewById(R.id.tv_msg);
                // Requires isShowing, so a dismissed dialog still held by the fragment manager
                // does not match. If several match, the last one in the list wins.
                if (msg != null && dialog.isShowing() && message.test(((TextView) msg).getText().toString())) {
                    found[0] = new Dialog(dialog, ((TextView) msg).getText().toString());
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    // This name hides android.app.Dialog in this class, which is why the framework type is written
    // fully qualified here and above.
    private static final class Dialog {
        final android.app.Dialog dialog;
        final String message;

        Dialog(android.app.Dialog dialog, String message) {
            this.dialog = dialog;
            this.message = message;
        }

        /**
         * Runs the main looper after the click so the work it posts, such as the next dialog or
         * the scanner start, happens before the caller's next wait.
         */
        void confirm() {
            dialog.findViewById(R.id.tv_ok).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void qrCodeActivation_fromHome_isRefusedByTheLicenceServer() {
        // Activation by code: the user scans the code that came with the earphone.
        FeatureAi.getInstance().setAuthType(0).setDeviceId("AA:BB:CC:DD:EE:31").setForceUseEarphone(false);
        AIHomeActivity home = open(AIHomeActivity.class);
        // bt_mt is the text translation entry; under auth type 0 it first asks for the activation
        // code.
        home.findViewById(R.id.bt_mt).performClick();
        // Confirming the code tip starts the QR scanner for a result, which Robolectric records
        // instead of running.
        awaitDialog(home, home.getString(R.string.ysai_auth_code_tip)::equals).confirm();

        // The scanner opens; it reads the activation code and hands it back.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());
        // Hands the scanner's text back as if the user had scanned it; the refusal below must
        // quote the licence part of this text.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CameraScan.SCAN_RESULT, "39,33,LIC-FROM-QR"));
        // A confirmation naming the device id comes before the licence request is sent.
        awaitDialog(home, m -> m.contains("AA:BB:CC:DD:EE:31")).confirm();

        String refusal = awaitDialog(home, m -> m.startsWith(home.getString(R.string.ysai_auth_fail))).message;
        // The bracket around the code and the colon after License are full-width characters, so
        // ASCII ones would not match.
        assertTrue(refusal, refusal.startsWith(home.getString(R.string.ysai_auth_fail) + "（3001）") && refusal.contains("License：LIC-FROM-QR"));
        assertNoScreenOpened(home, MachineTranslationActivity.class);
    }

    @Test
    public void deviceActivation_withTheHostsLicence_isRefusedByTheLicenceServer() {
        // Under auth type 1 the host supplies the licence, so no scan step comes before the
        // request.
        FeatureAi.getInstance().setAuthType(1).setDeviceAuthInfo("39", "33", "LIC-OF-DEVICE");
        FeatureAi.getInstance().setDeviceId("AA:BB:CC:DD:EE:32").setForceUseEarphone(false);
        AIHomeActivity home = open(AIHomeActivity.class);
        // bt_si is the simultaneous interpretation entry.
        home.findViewById(R.id.bt_si).performClick();
        String refusal = awaitDialog(home, m -> m.startsWith(home.getString(R.string.ysai_auth_fail))).message;
        assertTrue(refusal, refusal.startsWith(home.getString(R.string.ysai_auth_fail) + "（3001）") && refusal.contains("License：LIC-OF-DEVICE"));
        assertNoScreenOpened(home, SimulInterpActivity.class);
    }

    private static void assertNoScreenOpened(Activity activity, Class<?> screen) {
        Intent next;
        // Drains every recorded start. An empty queue passes, and because the queue is consumed,
        // later getNextStartedActivity calls only see starts made afterwards.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            assertNotEquals(screen.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void purchase_needsALogin_thenOpensThePurchasePageForTheDevice() {
        // A device activated by buying a licence; the host names it for the purchase.
        FeatureAi.getInstance().setAuthType(2).setDevicePayInfo("1", "39", "33", "Buds").setDeviceId("AA:BB:CC:DD:EE:33").setForceUseEarphone(false);
        // LoginManager is a singleton, so its login state is cleared here and the first tap meets
        // the logged-out path.
        com.selviro.ai.manager.LoginManager.getInstance().setLogin(false);
        AIHomeActivity home = open(AIHomeActivity.class);
        home.findViewById(R.id.bt_ct).performClick();
        // The refusal appears as a toast, not a dialog, so the latest toast text is polled.
        await(() -> home.getString(R.string.ysai_please_log_in).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Besides the check, this empties the start queue, so the wait below can only see the
        // start caused by the second tap.
        assertNoScreenOpened(home, AuthPayActivity.class);

        // Signed in, the same entry opens the purchase page for this device.
        com.selviro.ai.data.response.UserInfo user = new com.selviro.ai.data.response.UserInfo();
        user.setUid("7");
        com.selviro.ai.manager.LoginManager.getInstance().setUserInfo(user);
        com.selviro.ai.manager.LoginManager.getInstance().setLogin(true);
        // The same home screen is tapped again; only the login state changed between the two taps.
        home.findViewById(R.id.bt_ct).performClick();
        Intent[] pay = new Intent[1];
        await(() -> (pay[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(AuthPayActivity.class.getName(), pay[0].getComponent().getClassName());
        // The host's device name and MAC must reach the purchase page as extras.
        assertEquals("Buds", pay[0].getStringExtra("device_name"));
        assertEquals("AA:BB:CC:DD:EE:33", pay[0].getStringExtra("device_mac"));
    }
}
