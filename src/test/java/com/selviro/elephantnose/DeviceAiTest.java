package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.ui.AIHomeActivity;
import com.selviro.ai.ui.MachineTranslationActivity;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.ui.DeviceActivity;
import com.selviro.elephantnose.ui.DeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The AI module as a user reaches it: the device page's AI entry opens the AI home, whose features
 * stay behind the licence check (the stand-in licence server refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAiTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostSession.loginNewUser("ai" + System.nanoTime() + "@example.com", "secret1");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        // Bluetooth on, the earphone connected for audio, and a network with internet access.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** From the app's start: the saved device of this product on the device list, then its page. */
    private Activity openDevicePage(Product product, String mac) throws Exception {
        DeviceInfo device = new DeviceInfo();
        device.setMac(mac);
        device.setProductId(product.getProductId());
        device.setDeviceName(product.getProductName());
        DeviceManager.getInstance().addDevice(device);
        Activity splash = HostSession.launch();
        HostSession.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_device_list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        HostSession.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(DeviceActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aiEntryOpensTheAiHome_whoseFeaturesStayBehindTheLicence() throws Exception {
        Activity page = openDevicePage(Product.D19, "12:34:56:78:9A:D1");
        HostSession.tap(page, R.id.ll_ai);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(AIHomeActivity.class.getName(), home.getComponent().getClassName());

        AIHomeActivity ai = Robolectric.buildActivity(AIHomeActivity.class, home).setup().get();
        ai.findViewById(com.selviro.ai.R.id.bt_mt).performClick();
        String[] message = new String[1];
        HostSession.waitFor(() -> (message[0] = dialogMessage(ai)) != null);
        assertEquals(ai.getString(com.selviro.ai.R.string.ysai_auth_code_tip), message[0]);
        Intent next;
        while ((next = shadowOf(ai).getNextStartedActivity()) != null) {
            assertNotEquals(MachineTranslationActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    private static String dialogMessage(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                TextView msg = ((DialogFragment) fragment).getDialog().findViewById(com.selviro.ai.R.id.tv_msg);
                if (msg != null) return msg.getText().toString();
            }
        }
        return null;
    }
}
