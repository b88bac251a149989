/*
 * Runs FeatureClaw.init against a MockWebServer that holds one queued key response, with both
 * KeyApi and the plugin base URL pointed at it. The test checks the stored app context and the
 * entry intent, then checks the recorded key request's path and form body. The Config annotation
 * uses a plain Application, so init runs from the test.
 */
package com.selviro.claw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selviro.PhoneRetrofit;
import com.selviro.claw.api.KeyApi;
import com.selviro.claw.utils.ContextUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** FeatureClaw.init runs to its end (no native key library) and asks the app service for its keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // init from the test, before any request of the host app
public class FeatureClawInitTest {
    @Test
    public void initCompletesAndFetchesSecretKeysFromTheConfiguredServer() throws Exception {
        MockWebServer server = new MockWebServer();
        // The queued reply has errorCode 0, an app_config with a salt, and an empty
        // secret_key_list.
        server.enqueue(new MockResponse().setBody("{\"errorCode\":0,\"message\":\"ok\",\"data\":"
                + "{\"app_config\":{\"salt\":\"s\"},\"secret_key_list\":[]}}"));
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PhoneRetrofit.setUp();
            KeyApi.setBaseUrl(server.url("/").toString());
            FeatureClaw.getInstance().setPluginBaseUrl(server.url("/").toString()).init(app);
            assertEquals(app, ContextUtil.getAppContext());
            assertNotNull(FeatureClaw.getInstance().createClawEntryIntent(app));
            // Waits up to 10 seconds and returns null if no request came, so the next assertion
            // fails instead of the test hanging.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("/index.php/home/secretKey/getSecretKey", request.getPath());
            assertTrue(request.getBody().readUtf8().contains("key_os_type=1"));
        } finally {
            // Runs in finally, so the server is shut down even when an assertion fails.
            server.shutdown();
        }
    }
}
