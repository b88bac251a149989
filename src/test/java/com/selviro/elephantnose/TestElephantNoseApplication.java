package com.selviro.elephantnose;

import com.selviro.ai.standin.AiCloudStandIn;
import com.selviro.claw.standin.ClawPluginServerStandIn;
import com.selviro.elephantnose.api.ElephantNoseApi;

import java.io.IOException;

import vendorserver.VendorServer;

/**
 * The app as the tests run it (Robolectric picks this class by its name): the vendor server, the
 * AI module's clouds and the Claw plugin server are loopback stand-ins, set before the app starts,
 * and Retrofit answers on the main thread as on a phone.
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
        // On a phone Retrofit calls back on the main thread. It tells a phone by the VM's name, read
        // once when its Platform class is set up (first Retrofit built): set up here as on a phone.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestElephantNoseApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        ElephantNoseApi.setBaseUrl(vendorServer().url());
        try {
            AiCloudStandIn.shared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ClawPluginServerStandIn.install();
        super.onCreate();
    }
}
