// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): the one simulated GAIA earbud
// pair the stand-in requests talk to. It keeps its state (connection, name, battery, EQ, ANC, audio
// curation, LDAC, motion switches, gestures, find state, voice prompts, firmware version, upgrade) and
// reports each change through the PublicationManager, as the device's notifications would.
package com.qualcomm.qti.gaiaclient.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link;
import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.CommandResult;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EQState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.FilterType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSetType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UIInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceGuideLanguage;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.anc.ANCState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.Feature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.FeatureState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.Mode;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.State;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.BatteryLevel;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ANCSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioCurationSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.BatterySubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ConnectionSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.CustomAncSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceFindSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceInformationSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceMotionSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceUISubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.MusicProcessingSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.UpgradeSubscriber;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions;
import com.qualcomm.qti.libraries.upgrade.data.EndType;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.PhoneBluetooth;

/**
 * Simulates one GAIA earbud pair in memory: callers use its setters and publish methods, and each
 * answer goes out through the shared PublicationManager, built from fields held here. Connecting
 * only checks the phone's adapter and the address, then records a Link. The firmware upgrade reads
 * the file and reports progress in timed steps on the main-thread handler, then walks through the
 * TRANSFER_COMPLETE, COMMIT and end confirmations. The single instance keeps its state across
 * connections until reset is called.
 */
public final class SimulatedGaiaDevice {
    private static final int[] BAND_FREQUENCIES = {60, 230, 910, 3600, 14000};
    private static final int PRESET_COUNT = 6;
    private static final int DEFAULT_CHUNK = 256;
    private static final long REBOOT_MS = 1500;
    private static final long CHUNK_MS = 20;

    private static final SimulatedGaiaDevice INSTANCE = new SimulatedGaiaDevice();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Link link;
    private String name;
    private int leftLevel, rightLevel, caseLevel;
    private PreSet selectedSet;
    private double[] userGains;
    private ANCState customAnc;
    private int acMode;
    private boolean acAncEnabled;
    private SwitchState ldac;
    private final Map<DeviceMotion, SwitchState> motions = new EnumMap<>(DeviceMotion.class);
    private UIInfo ui;
    private final Map<DeviceSide, DeviceFindState> find = new EnumMap<>(DeviceSide.class);
    private VoiceGuideLanguage voiceGuide;
    private String applicationVersion = "1.0.0";
    private byte[] image;
    private int sent;
    private int chunk;
    private boolean uploading;

    private SimulatedGaiaDevice() {
        reset();
    }

    public static SimulatedGaiaDevice get() {
        return INSTANCE;
    }

    private static PublicationManager publications() {
        return GaiaClientService.getPublicationManager();
    }

    /** Factory state: what ResetDeviceRequest restores. */
    public void reset() {
        name = null;
        // Fixed battery levels: nothing in this class lowers them, so reports always show 90, 85
        // and 60 after reset.
        leftLevel = 90;
        rightLevel = 85;
        caseLevel = 60;
        selectedSet = new PreSet(0);
        userGains = new double[BAND_FREQUENCIES.length];
        customAnc = ANCState.DISABLE;
        acMode = 1;
        acAncEnabled = false;
        ldac = SwitchState.OFF;
        for (DeviceMotion motion : DeviceMotion.values()) motions.put(motion, SwitchState.OFF);
        ui = new UIInfo();
        for (DeviceSide side : DeviceSide.values()) {
            ui.setFunction(side, UiAction.CLICK, UiFunction.PLAY_OR_PAUSE);
            ui.setFunction(side, UiAction.DOUBLE_CLICK, side == DeviceSide.LEFT ? UiFunction.PREVIOUS_SONG : UiFunction.NEXT_SONG);
            ui.setFunction(side, UiAction.TRIPLE_HIT, UiFunction.VOICE_ASSISTANT);
            ui.setFunction(side, UiAction.LONG_PRESS, UiFunction.ANC_OR_PASS);
            find.put(side, DeviceFindState.NORMAL);
        }
        voiceGuide = VoiceGuideLanguage.ENGLISH;
    }

    // ---- connection ----

    public boolean isConnected() {
        return link != null;
    }

    public Link getLink() {
        return link;
    }

    /** Opens the GAIA link to the device with this address, through the phone's Bluetooth adapter. */
    public BluetoothStatus connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) return BluetoothStatus.NO_BLUETOOTH;
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return BluetoothStatus.DEVICE_NOT_FOUND;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // Connecting again to the current address publishes nothing and returns null, the same
        // value as success; a different address first disconnects the old link.
        if (link != null && link.getBluetoothAddress().equals(address)) return null;
        if (link != null) disconnect();
        if (name == null) {
            String deviceName = device.getName();
            name = deviceName != null ? deviceName : "GAIA " + address.substring(address.length() - 5);
        }
        link = new Link(address);
        PhoneBluetooth.link(address, true);
        Link connected = link;
        // CONNECTED is published right after the Link is recorded, with no CONNECTING step before
        // it.
        publications().publish(ConnectionSubscriber.class, s -> s.onConnectionStateChanged(connected, ConnectionState.CONNECTED));
        return null;
    }

    public void disconnect() {
        if (link == null) return;
        Link old = link;
        link = null;
        PhoneBluetooth.link(old.getBluetoothAddress(), false);
        stopUpload();
        publications().publish(ConnectionSubscriber.class, s -> s.onConnectionStateChanged(old, ConnectionState.DISCONNECTED));
    }

    /** The device drops the link, restarts and comes back. */
    public void reboot() {
        Link old = link;
        disconnect();
        // A reboot is imitated by reconnecting to the same address after REBOOT_MS (1.5 s) on the
        // main thread; the result of that connect is ignored.
        if (old != null) handler.postDelayed(() -> connect(old.getBluetoothAddress()), REBOOT_MS);
    }

    // ---- name, battery, information ----

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Battery getBattery() {
        Battery battery = new Battery();
        battery.setLeft(leftLevel);
        battery.setRight(rightLevel);
        battery.setCaseBattery(caseLevel);
        return battery;
    }

    public void publishBatteryLevels(Set<com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery> batteries) {
        Set<BatteryLevel> levels = new HashSet<>();
        for (com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery battery : batteries) {
            switch (battery) {
                case LEFT_DEVICE: levels.add(new BatteryLevel(battery, leftLevel)); break;
                case RIGHT_DEVICE: levels.add(new BatteryLevel(battery, rightLevel)); break;
                case CHARGER_CASE: levels.add(new BatteryLevel(battery, caseLevel)); break;
                // A single device reports the lower of the two bud levels, which is 85 with the
                // reset values.
                case SINGLE_DEVICE: levels.add(new BatteryLevel(battery, Math.min(leftLevel, rightLevel))); break;
            }
        }
        publications().publish(BatterySubscriber.class, s -> s.onBatteryLevels(levels));
    }

    public void publishDeviceInformation(DeviceInfo info) {
        if (info == DeviceInfo.APPLICATION_VERSION) {
            String version = applicationVersion;
            publications().publish(DeviceInformationSubscriber.class, s -> s.onInfo(info, version));
        }
    }

    public void setVoiceGuideLanguage(VoiceGuideLanguage language) {
        voiceGuide = language;
    }

    public VoiceGuideLanguage getVoiceGuideLanguage() {
        return voiceGuide;
    }

    // ---- EQ ----

    public void publishMusicProcessing(MusicProcessingInfo info) {
        Object data;
        switch (info) {
            case EQ_STATE: data = EQState.PRESENT; break;
            case AVAILABLE_PRE_SETS:
                List<PreSet> sets = new ArrayList<>();
                for (int i = 0; i < PRESET_COUNT; i++) sets.add(new PreSet(i));
                sets.add(new PreSet(PreSetType.USER.getValue()));
                data = sets;
                break;
            case SELECTED_SET: data = selectedSet; break;
            case USER_SET_BANDS_NUMBER: data = userGains.length; break;
            default: data = bands(0, userGains.length - 1); break;
        }
        publications().publish(MusicProcessingSubscriber.class, s -> s.onEQInfo(info, data));
    }

    public void publishUserBands(int start, int end) {
        List<BandInfo> bands = bands(start, end);
        publications().publish(MusicProcessingSubscriber.class, s -> s.onEQInfo(MusicProcessingInfo.USER_SET_CONFIGURATION, bands));
    }

    private List<BandInfo> bands(int start, int end) {
        List<BandInfo> bands = new ArrayList<>();
        for (int i = Math.max(0, start); i <= Math.min(end, userGains.length - 1); i++) {
            bands.add(new BandInfo(i, BAND_FREQUENCIES[i], 0.7, FilterType.PEAKING, userGains[i]));
        }
        return bands;
    }

    public void selectSet(PreSet set) {
        if (set.getType() == PreSetType.PRE_SET && (set.getValue() < 0 || set.getValue() >= PRESET_COUNT)) {
            publications().publish(MusicProcessingSubscriber.class,
                    s -> s.onEQError(MusicProcessingInfo.SELECTED_SET, com.qualcomm.qti.gaiaclient.core.data.Reason.MALFORMED_REQUEST));
            return;
        }
        selectedSet = set;
        publishMusicProcessing(MusicProcessingInfo.SELECTED_SET);
    }

    /** Sets the gains of bands start..end (dB, -12..12) and makes the user set the selected one. */
    public void setUserGains(int start, int end, double[] gains) {
        for (int i = Math.max(0, start); i <= Math.min(end, userGains.length - 1) && i - start < gains.length; i++) {
            // Gains are clamped to ±12 dB; for example, setUserGains(1, 2, {20, -3}) stores 12 at
            // band 1 and -3 at band 2.
            userGains[i] = Math.max(-12, Math.min(12, gains[i - start]));
        }
        publishUserBands(start, end);
        if (selectedSet.getType() != PreSetType.USER) selectSet(new PreSet(PreSetType.USER.getValue()));
    }

    // ---- ANC and audio curation ----

    public void publishCustomAnc() {
        ANCState state = customAnc;
        publications().publish(CustomAncSubscriber.class, s -> s.getAncStateResult(state));
    }

    public void setCustomAnc(ANCState state) {
        customAnc = state;
        publications().publish(CustomAncSubscriber.class, s -> s.setAncCommandResult(CommandResult.OK));
    }

    public void publishAncInfo(ANCInfo info) {
        Object data;
        switch (info) {
            case ANC_STATE: data = customAnc; break;
            case ANC_MODE: data = acMode; break;
            default: data = 2; break;
        }
        publications().publish(ANCSubscriber.class, s -> s.onANCInfo(info, data));
    }

    public void publishAudioCuration(ACInfo info) {
        Object data = info == ACInfo.MODE ? new Mode(acAncEnabled ? acMode : 0)
                : new FeatureState(Feature.ANC, State.valueOf(acAncEnabled));
        publications().publish(AudioCurationSubscriber.class, s -> s.onInfo(info, data));
    }

    public void setAudioCuration(ACInfo info, Object value) {
        if (info == ACInfo.MODE && value instanceof Mode) {
            acMode = ((Mode) value).getValue();
        } else if (info == ACInfo.AC_FEATURE_STATE && value instanceof FeatureState
                && ((FeatureState) value).getFeature() == Feature.ANC && ((FeatureState) value).getState() != null) {
            acAncEnabled = ((FeatureState) value).getState() == State.ENABLE;
        } else {
            publications().publish(AudioCurationSubscriber.class,
                    s -> s.onError(info, com.qualcomm.qti.gaiaclient.core.data.Reason.MALFORMED_REQUEST));
            return;
        }
        publishAudioCuration(info);
    }

    // ---- LDAC, motion, gestures, find ----

    public SwitchState getLdac() {
        return ldac;
    }

    public void setLdac(SwitchState state) {
        ldac = state;
    }

    public void publishMotion(DeviceMotion motion) {
        SwitchState state = motions.get(motion);
        publications().publish(DeviceMotionSubscriber.class, s -> s.onMotionSwitchChange(motion, state));
    }

    public void setMotion(DeviceMotion motion, SwitchState state) {
        motions.put(motion, state);
        publications().publish(DeviceMotionSubscriber.class, s -> s.onSwitchResult(motion, CommandResult.OK));
    }

    public void publishUi() {
        UIInfo info = new UIInfo();
        for (DeviceSide side : DeviceSide.values()) {
            for (UiAction action : UiAction.values()) info.setFunction(side, action, ui.getFunction(side, action));
        }
        publications().publish(DeviceUISubscriber.class, s -> s.onUIInfo(info));
    }

    public void setUi(DeviceSide side, UiAction action, UiFunction function, SwitchState state) {
        boolean valid = side != null && action != null && action != UiAction.NONE && function != null;
        if (valid) ui.setFunction(side, action, state == SwitchState.OFF ? UiFunction.NONE : function);
        CommandResult result = valid ? CommandResult.OK : CommandResult.FAIL;
        publications().publish(DeviceUISubscriber.class, s -> s.onSetUIResult(result));
    }

    public void publishFind() {
        DeviceFindInfo info = new DeviceFindInfo(new byte[]{(byte) find.get(DeviceSide.LEFT).getValue(),
                (byte) find.get(DeviceSide.RIGHT).getValue()});
        publications().publish(DeviceFindSubscriber.class, s -> s.onDeviceFindInfo(info));
    }

    public void setFind(DeviceSide side, DeviceFindState state) {
        find.put(side, state);
        publishFind();
    }

    // ---- firmware upgrade ----

    /** Reads the image and starts sending it in chunks; false when the file can't be read. */
    public boolean startUpgrade(Context context, UpdateOptions options) {
        try (InputStream in = context.getContentResolver().openInputStream(options.getFileLocation())) {
            image = in.readAllBytes();
        } catch (Exception e) {
            publications().publish(UpgradeSubscriber.class, s -> s.onError(UpgradeFail.FILE_ERROR));
            return false;
        }
        chunk = options.getChunkSize() > 0 ? options.getChunkSize() : DEFAULT_CHUNK;
        int size = chunk;
        publications().publish(UpgradeSubscriber.class,
                s -> s.onChunkSize(options.getChunkSize() > 0 ? ChunkSizeType.REQUESTED : ChunkSizeType.DEFAULT, size));
        // With either bud below 20 percent the upload does not start; only the
        // BATTERY_LOW_ON_DEVICE confirmation is sent, while the image stays loaded.
        if (Math.min(leftLevel, rightLevel) < 20) {
            publishProgress(UpgradeProgress.confirmation(UpgradeConfirmation.BATTERY_LOW_ON_DEVICE));
            return true;
        }
        sent = 0;
        uploading = true;
        handler.post(this::sendChunk);
        return true;
    }

    private final Runnable chunkTask = this::sendChunk;

    private void sendChunk() {
        if (!uploading) return;
        // Each step sends at least chunk bytes and at least a fiftieth of the image: a 100000-byte
        // image with chunk 256 advances 2000 bytes every 20 ms, so it finishes in about 50 steps.
        sent = Math.min(image.length, sent + Math.max(chunk, image.length / 50));
        publishProgress(UpgradeProgress.upload(image.length == 0 ? 100 : sent * 100.0 / image.length));
        if (sent < image.length) {
            handler.postDelayed(chunkTask, CHUNK_MS);
        } else {
            uploading = false;
            publishProgress(UpgradeProgress.confirmation(UpgradeConfirmation.TRANSFER_COMPLETE));
        }
    }

    private void stopUpload() {
        uploading = false;
        handler.removeCallbacks(chunkTask);
    }

    public boolean confirmUpgrade(UpgradeConfirmation confirmation, ConfirmationOptions option) {
        if (image == null) return false;
        if (option == ConfirmationOptions.ABORT) {
            abortUpgrade();
        } else if (confirmation == UpgradeConfirmation.TRANSFER_COMPLETE) {
            // the device restarts on the new image and asks for the commit
            publishProgress(UpgradeProgress.confirmation(UpgradeConfirmation.COMMIT));
        } else if (confirmation == UpgradeConfirmation.COMMIT) {
            // the device runs the image it took, or refuses one that carries no version
            String version = imageVersion(image);
            // The image is dropped before the version is checked, so a refused COMMIT ends the
            // upgrade and any later confirmation returns false.
            image = null;
            if (version == null) {
                publications().publish(UpgradeSubscriber.class, s -> s.onError(UpgradeFail.FILE_ERROR));
                return true;
            }
            applicationVersion = version;
            publishProgress(UpgradeProgress.end(EndType.COMPLETE));
        } else if (confirmation == UpgradeConfirmation.IN_PROGRESS || confirmation == UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT) {
            uploading = true;
            handler.post(chunkTask);
        } else {
            return false;
        }
        return true;
    }

    public void abortUpgrade() {
        if (image == null) return;
        stopUpload();
        image = null;
        publishProgress(UpgradeProgress.end(EndType.ABORTED));
    }

    /** The version a firmware image carries: its text up to the first zero byte ("9.1.0"), or null. */
    private static String imageVersion(byte[] image) {
        for (int i = 0; i < image.length; i++) {
            if (image[i] != 0) continue;
            // Only digits and dots before the first zero byte count: "9.1.0" followed by a zero
            // gives 9.1.0, "v9" followed by a zero gives null, and an image with no zero byte
            // gives null.
            String version = new String(image, 0, i, StandardCharsets.US_ASCII);
            return version.matches("\\d+(\\.\\d+)*") ? version : null;
        }
        return null;
    }

    private void publishProgress(UpgradeProgress progress) {
        publications().publish(UpgradeSubscriber.class, s -> s.onProgress(progress));
    }
}
