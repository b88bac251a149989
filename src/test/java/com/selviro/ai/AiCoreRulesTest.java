/*
 * Checks the rules beneath the AI jobs without any network: language tables and the pairs they
 * allow, how old a cached licence may be, when the usage quota blocks a feature, the VAD gate's
 * frame timing and chat-row redraws after a reorder. Most tests work directly on the module's
 * singletons or small objects and assert synchronously. The chat list test idles the main looper
 * until its list diff is committed.
 */
package com.selviro.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.DSChatListAdapter;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.webrtc.VadSpeechGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Rules the AI jobs rest on: language tables, licence cache expiry, usage quota, VAD gate.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCoreRulesTest {

    /**
     * Device id used by the managers and, through SpConstant, in the preference keys of the
     * licence cache.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * One day in seconds, the same unit as now and the stored active time.
     */
    private static final long DAY = 24 * 60 * 60;

    @Test
    public void languageTables_pickEngineCodesAndPairs() {
        // Domestic iFly tables: recognition parameters and voices come from the table entry.
        LanguageListItem cantonese = IflyLanguageConstant.getLanguageListItem("cn_cantonese", IflyLanguageConstant.getRtasrLanguageList());
        // The cantonese entry of the recognition list carries its accent parameter.
        assertEquals("cantonese", cantonese.getAccent());
        assertFalse(IflyLanguageConstant.getLanguageSpokesman("en").isEmpty());
        // cn_uyghur has no speaker and no ASR entry, while cn_tibetan has no TTS support.
        assertTrue(IflyLanguageConstant.getLanguageSpokesman("cn_uyghur").isEmpty());
        assertFalse(LanguageConstant.isTtsSupported("cn_tibetan"));
        assertNull(IflyLanguageConstant.getLanguageListItem("cn_uyghur", IflyLanguageConstant.getAsrLanguageList()));
        assertEquals("cn", LanguageConstant.getDefaultChineseLang());

        // Microsoft mode switches every list and default to BCP-47 tags.
        SettingsManager.getInstance().setUseMicrosoftTranslation(true);
        // setUseMicrosoftTranslation is process-wide, so it is switched back off even when an
        // assertion fails.
        try {
            assertEquals("zh-CN", LanguageConstant.getDefaultChineseLang());
            assertNotNull(LanguageConstant.getLanguageListItem("ja-JP", LanguageConstant.getRtasrLanguageList()));
            assertEquals("en-US-JennyNeural", LanguageConstant.getLanguageSpokesman("en-US"));
        } finally {
            SettingsManager.getInstance().setUseMicrosoftTranslation(false);
        }

        // Tibetan and Uyghur translate only to and from Chinese.
        assertTrue(StringUtil.isValidExclusivePair("cn_tibetan", "cn", "cn_tibetan", "cn"));
        // With cn_tibetan and cn as the last two arguments: cn_tibetan to cn passes, en to
        // cn_tibetan fails because cn_tibetan may pair only with cn, and en to ja passes because
        // neither side is cn_tibetan.
        assertFalse(StringUtil.isValidExclusivePair("en", "cn_tibetan", "cn_tibetan", "cn"));
        assertTrue(StringUtil.isValidExclusivePair("en", "ja", "cn_tibetan", "cn"));
    }

    @Test
    public void licenceCache_expiresAfterThirtyDaysOrOneDayForPayTypes() {
        AuthManager authManager = AuthManager.getInstance();
        authManager.setDeviceId(MAC);
        authManager.setFeatureType(0);
        // One licence, LIC-1, for feature 0 only.
        String licenses = "[{\"feature_type\":0,\"license\":\"LIC-1\",\"license_type\":\"1\"}]";
        // In seconds, to match the active time that saveCache stores.
        long now = System.currentTimeMillis() / 1000;

        // Auth type 1 accepts a 29-day-old cache, which is within its 30 days.
        authManager.setAuthType(1);
        saveCache(licenses, now - 29 * DAY);
        assertTrue(authManager.isAuth());
        assertEquals("LIC-1", authManager.getLicense());

        // A pay type keeps the same cache for one day only.
        authManager.setAuthType(2);
        // Type 2 rejects the same 29-day cache as older than one day and also removes the stored
        // list, so the read falls back to its default.
        assertFalse(authManager.isAuth());
        assertEquals("", SpUtil.getInstance().getString(SpConstant.getLicenseSpList(MAC), ""));

        authManager.setAuthType(1);
        // 31 days is past the 30-day limit, even for type 1.
        saveCache(licenses, now - 31 * DAY);
        assertFalse(authManager.isAuth());

        // A fresh cache without the requested feature is no licence.
        saveCache(licenses, now);
        // The cache is fresh, but it holds feature 0 only, so feature 3 finds no licence.
        authManager.setFeatureType(3);
        assertFalse(authManager.isAuth());
    }

    @Test
    public void usageQuota_blocksOnlyMeteredDevicesAtTheirThreshold() {
        AuthHub.getInstance().setDeviceId(MAC);
        UserDeviceUsageManager usage = UserDeviceUsageManager.getInstance();
        List<String> results = new ArrayList<>();
        UserDeviceUsageManager.SafeDeviceUsageCallback callback = new UserDeviceUsageManager.SafeDeviceUsageCallback() {
            @Override
            public void onNeedPay() {
                results.add("pay");
            }

            @Override
            public void onPass() {
                results.add("pass");
            }
        };

        // Auth type 3 is the metered one. The five checks add to results in order, and the list is
        // compared right after with no waiting, so each check answers synchronously.
        AuthManager.getInstance().setAuthType(3);
        // No usage known yet: the safe check lets the feature run.
        usage.checkDeviceUsageSafe(3, callback);
        // Duration left 0 of threshold 0: conversation (duration) needs a top-up, chat (token) does not.
        usage.updateDeviceUsageInfo(1, MAC, "buds", 0, 500, 3, 0, 0, 0, 1, 0);
        usage.checkDeviceUsageSafe(3, callback);
        usage.checkDeviceUsageSafe(6, callback);
        // Billing model 0 is not metered.
        usage.updateDeviceUsageInfo(1, MAC, "buds", 0, 500, 3, 0, 0, 0, 0, 0);
        usage.checkDeviceUsageSafe(3, callback);
        // Other auth types are never metered.
        usage.updateDeviceUsageInfo(1, MAC, "buds", 0, 500, 3, 0, 0, 0, 1, 0);
        AuthManager.getInstance().setAuthType(1);
        usage.checkDeviceUsageSafe(3, callback);

        // Traced in order: no usage known gives pass, feature 3 at zero duration gives pay,
        // feature 6 gives pass, billing model 0 gives pass, auth type 1 gives pass.
        assertEquals(List.of("pass", "pay", "pass", "pass", "pass"), results);
    }

    @Test
    public void vadGate_opensOnTwoSpeechFramesAndClosesAfterFourSilentOnes() {
        VadSpeechGate gate = new VadSpeechGate();
        // Frames are 320 samples; silence is all zeros.
        short[] silence = new short[320];
        short[] speech = new short[320];
        // Speech alternates between +6000 and -6000, a loud square wave.
        for (int i = 0; i < speech.length; i++) {
            speech[i] = (short) (i % 2 == 0 ? 6000 : -6000);
        }

        assertNull(gate.process(silence));
        // The first speech frame is held back, because the gate needs two in a row before it
        // opens.
        assertNull(gate.process(speech));
        // The second speech frame opens the gate and comes back faded in, ramping from 0 at its
        // first sample to near full level at its last.
        short[] first = gate.process(speech);
        // The opening frame is faded in.
        assertEquals(0, first[0]);
        assertTrue(Math.abs(first[319]) > 5000);
        // Once the gate is open it returns the very same array, since assertEquals on arrays
        // compares references.
        assertEquals(speech, gate.process(speech));
        // Short pauses inside speech still pass.
        for (int i = 0; i < 3; i++) {
            // The first three silent frames after speech also come back as the same array.
            assertEquals(silence, gate.process(silence));
        }
        // The fourth silent frame is the faded tail; after it the gate is shut.
        assertNotNull(gate.process(silence));
        assertNull(gate.process(silence));
        assertNull(gate.process(silence));
        gate.release();
    }

    @Test
    public void chatList_playStateRedrawsTheRowOfTheSidAfterTheListIsReordered() throws Exception {
        DSChatListAdapter adapter = new DSChatListAdapter();
        List<Integer> changed = new ArrayList<>();
        // Only change notifications are recorded; the inserts and moves from the submits do not
        // count, so the list holds just the play-state redraw.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });
        AIChatListItem a = new AIChatListItem("a", 1, "hello");
        AIChatListItem b = new AIChatListItem("b", 1, "world");
        adapter.submitList(List.of(a, b));
        AtomicBoolean committed = new AtomicBoolean();
        // The second submit reorders the rows to b, a; its commit runs later, so the loop idles
        // the main looper until the callback flags it.
        adapter.submitList(List.of(b, a), () -> committed.set(true));
        while (!committed.get()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        // a now sits at position 1, so the redraw must target row 1 rather than a's earlier row 0.
        adapter.updateItemPlayState("a");
        assertEquals(List.of(1), changed);
    }

    /**
     * Stores the licence JSON and its active time in seconds under the MAC's keys, the cache that
     * isAuth reads.
     */
    private void saveCache(String licenses, long activeTime) {
        SpUtil.getInstance().putString(SpConstant.getLicenseSpList(MAC), licenses);
        SpUtil.getInstance().putLong(SpConstant.getLicenseSpActiveTime(MAC), activeTime);
    }
}
