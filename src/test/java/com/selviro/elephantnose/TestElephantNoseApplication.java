package com.selviro.elephantnose;

import com.selviro.PhoneRetrofit;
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
        PhoneRetrofit.setUp();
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
