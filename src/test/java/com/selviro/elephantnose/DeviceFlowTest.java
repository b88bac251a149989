/*
 * Robolectric tests that walk a freshly logged-in user through the host app, with each screen
 * built from the intent the previous screen started and checked by that intent's component class
 * name. setUp registers a new account and grants location and Bluetooth permissions, with the
 * adapter on and GPS enabled. Each test stores a device under one fixed MAC through saveDevice
 * before the splash leads to the device list, so the list has a row to open. The second test also
 * follows the device page's Claw entry into the Claw module and checks that its home tracks the
 * earphone's link.
 */
package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;


import com.selviro.claw.ui.ClawHomeActivity;
import com.selviro.claw.ui.ClawOnboardingActivity;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.ui.AboutActivity;
import com.selviro.elephantnose.ui.DeviceActivity;
import com.selviro.elephantnose.ui.DeviceListActivity;
import com.selviro.elephantnose.ui.EditNickNameActivity;
import com.selviro.elephantnose.ui.SettingsActivity;
import com.selviro.elephantnose.ui.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * A logged-in user from the start: the device list, opening a saved device, its settings, the
 * about page, the user page and the nickname editor, the Claw entry of the device page through
 * Claw's onboarding to its home, which sees the connected earphone (adding a device:
 * DeviceScanTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFlowTest {
    /**
     * Both saveDevice and the Claw test's disconnect use this address, so the link that gets
     * closed is the one the page opened for the saved device.
     */
    private static final String MAC = "12:34:56:78:9A:BC";

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix gives every run a new account, so no user left by an earlier test is
        // reused.
        HostSession.loginNewUser("owner" + System.nanoTime() + "@example.com", "secret1");
        // This permission, adapter and GPS state is set before any activity is built, so screens
        // created later in the test see it when they start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * The name is the enum constant plus " test", which gives the "D19 test" the device page is
     * checked against.
     */
    private static void saveDevice(Product product) {
        DeviceInfo device = new DeviceInfo();
        device.setMac(MAC);
        device.setProductId(product.getProductId());
        device.setDeviceName(product.name() + " test");
        device.setImageResId(product.getProductImage());
        device.setImageOverallResId(product.getProductOverallImage());
        DeviceManager.getInstance().addDevice(device);
    }

    /**
     * peekNextStartedActivity leaves the intent queued for the getNextStartedActivity call that
     * follows. Asserting the device list as the splash's target confirms that the logged-in user
     * skips any sign-in screen.
     */
    private Activity startToDeviceList() throws Exception {
        Activity splash = HostSession.launch();
        HostSession.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
    }

    @Test
    public void savedDeviceOpensDevicePageThenSettingsAboutAndUser() throws Exception {
        saveDevice(Product.D19);

        Activity list = startToDeviceList();
        // Pending main-thread work runs before row 0 is read, so the list's rows are in place.
        HostSession.idle();
        HostSession.row(list, R.id.rv_device_list, 0).performClick();
        HostSession.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent pageIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), pageIntent.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(DeviceActivity.class, pageIntent).setup().get();
        assertEquals("D19 test", ((TextView) page.findViewById(R.id.tv_device_name)).getText().toString());
        // getNextStartedActivity consumes the intent, so each hop is read from the shadow of the
        // screen that was clicked.
        page.findViewById(R.id.iv_settings).performClick();
        Intent settingsIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

        Activity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.ll_about).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The About page and the nickname editor are only set up, which checks that they open from
        // their intents without failing.
        Robolectric.buildActivity(AboutActivity.class, about).setup();

        settings.findViewById(R.id.iv_user).performClick();
        Intent user = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        Activity userPage = Robolectric.buildActivity(UserActivity.class, user).setup().get();
        userPage.findViewById(R.id.ll_nickname).performClick();
        Intent edit = shadowOf(userPage).getNextStartedActivity();
        assertEquals(EditNickNameActivity.class.getName(), edit.getComponent().getClassName());
        Robolectric.buildActivity(EditNickNameActivity.class, edit).setup();
    }

    @Test
    public void clawEntryOfDevicePageHandsOverThroughOnboardingToClawHome() throws Exception {
        saveDevice(Product.D110);
        // The returned list goes unused here; HostSession.openFirstDevice carries on from it to
        // the device page.
        startToDeviceList();
        Activity page = HostSession.openFirstDevice();
        HostSession.tap(page, R.id.ll_claw);
        // The Claw entry takes three hops before onboarding, and each activity is started from the
        // intent the one before it left.
        Activity entry = HostSession.start(shadowOf(page).getNextStartedActivity());
        Activity clawEntry = HostSession.start(shadowOf(entry).getNextStartedActivity());
        Activity onboarding = HostSession.start(shadowOf(clawEntry).getNextStartedActivity());
        assertEquals(ClawOnboardingActivity.class, onboarding.getClass());
        Intent homeIntent = HostSession.passClawOnboarding(onboarding);
        assertEquals(ClawHomeActivity.class.getName(), homeIntent.getComponent().getClassName());

        // The D110 the page connected is the phone's connected earphone; once the host closes its
        // link, Claw home, shown again, no longer counts it.
        ActivityController<ClawHomeActivity> home = Robolectric.buildActivity(ClawHomeActivity.class, homeIntent).setup();
        assertEquals("Earphones connected", earphoneStatus(home.get()));
        // The host's SPP link to the saved MAC is closed, and idling lets the disconnect reach its
        // listeners.
        DeviceManager.getInstance().disconnectSpp(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        HostSession.idle();
        // Cycling the screen out and back to resumed makes the status a value the home reads on
        // its return, not the value it showed after its first setup.
        home.pause().stop().restart().start().resume();
        assertEquals("Earphones not connected", earphoneStatus(home.get()));
    }

    /**
     * The view id comes from the Claw module's R class, not the host's.
     */
    private static String earphoneStatus(Activity clawHome) {
        return ((TextView) clawHome.findViewById(com.selviro.claw.R.id.tvDeviceStatus)).getText().toString();
    }
}
