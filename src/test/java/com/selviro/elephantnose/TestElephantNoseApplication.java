package com.selviro.elephantnose;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.selviro.PhoneRetrofit;
import com.selviro.ai.standin.AiCloudStandIn;
import com.selviro.claw.standin.ClawPluginServerStandIn;
import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.manager.DeviceManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import standin.PhoneBluetooth;
import vendorserver.VendorServer;

/**
 * The app as the tests run it (Robolectric picks this class by its name): the vendor server, the
 * AI module's clouds and the Claw plugin server are loopback stand-ins, set before the app starts,
 * Retrofit answers on the main thread as on a phone, and Robolectric's Bluetooth adapter records
 * the simulated earphones' links as a phone's does.
 */
public class TestElephantNoseApplication extends ElephantNoseApplication {
    private static VendorServer vendorServer;

    public static synchronized VendorServer vendorServer() {
        if (vendorServer == null) {
            vendorServer = new VendorServer();
            try {
                vendorServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return vendorServer;
    }

    @Override
    public void onCreate() {
        PhoneRetrofit.setUp();
        ElephantNoseApi.setBaseUrl(vendorServer().url());
        try {
            AiCloudStandIn.shared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ClawPluginServerStandIn.install();
        PhoneBluetooth.setHost(TestElephantNoseApplication::earphoneLink);
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        super.onCreate();
        // The saved devices load from the database on a thread of their own (DeviceManager.init);
        // a test's app starts with an empty database, so it ends soon. Left running into the next
        // test, it would reach Bluetooth while that test's app starts: a deadlock in Robolectric.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (running.contains(thread) || !thread.getName().startsWith("Thread-")) continue;
            try {
                thread.join(30_000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * An earphone the app links to is bonded and connected on the phone under its name (the
     * product saved at its address), and stays bonded, no longer connected, once the link closes.
     */
    private static void earphoneLink(String address, boolean connected) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Product product = DeviceManager.getInstance().getProduct(address);
        if (product != null) shadowOf(device).setName(product.getProductName());
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setConnected(connected);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices() == null ? Set.of() : adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
    }
}
