package com.selviro.elephantnose;

import com.selviro.elephantnose.api.ElephantNoseApi;

import java.io.IOException;

import vendorserver.VendorServer;

/**
 * The app as the tests run it (Robolectric picks this class by its name): the vendor server is
 * the loopback stand-in, set before the app starts.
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
        ElephantNoseApi.setBaseUrl(vendorServer().url());
        super.onCreate();
    }
}
