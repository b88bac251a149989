/*
 * Reads and changes a JieLi earbud's spatial audio and light settings. Light mode, light colour
 * and (when the product uses RCSP custom commands) spatial audio are sent as two-byte payloads:
 * the first byte is a key (0 light mode, 1 light colour, 2 spatial audio) and the second is the
 * value. Replies arrive either as custom data from DeviceManager or as raw SPP frames.
 * dealCustomData and the SPP callback decode them and pass the result to the one listener stored
 * for that setting. The constructor registers both inbound listeners and onClean removes them, so
 * each instance must be cleaned before it is dropped.
 */
package com.selviro.elephantnose.model;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceGuideLanguage;
import com.selviro.elephantnose.constant.CoupleTeamMode;
import com.selviro.elephantnose.constant.DeviceType;
import com.selviro.elephantnose.constant.LightMode;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.util.AppUtil;
import com.selviro.lib.util.ByteUtil;
import com.selviro.lib.util.LogUtil;

public class SettingsModelJLImpl implements SettingsModel {

    public static final String TAG = "SettingsModelJLImpl";
    /**
     * Shared RCSP singleton; every raw send targets whatever device it reports as in use at call
     * time.
     */
    private final RCSPController controller = RCSPController.getInstance();
    /**
     * One listener per setting: a later setter call replaces the earlier one, and while a field is
     * null the decoded replies for it are dropped.
     */
    private IDataCallback<SwitchState> spatialAudioCallback;
    private IDataCallback<LightMode> lightModeCallback;
    private IDataCallback<Integer> lightColorCallback;


    /**
     * Registration here is undone only by onClean; until then the SDK and DeviceManager keep this
     * instance reachable and keep feeding it data.
     */
    public SettingsModelJLImpl() {
        controller.getBtOperation().registerBluetoothCallback(bluetoothCallback);
        DeviceManager.getInstance().addDeviceEventListener(deviceEventListener);
    }

    /**
     * Routes JieLi custom payloads from DeviceManager into the same decoder used for every other
     * custom reply.
     */
    private final DeviceManager.IDeviceEventListener deviceEventListener = new DeviceManager.IDeviceEventListener() {

        @Override
        public void onJieLiCustomData(BluetoothDevice device, byte[] data) {
            super.onJieLiCustomData(device, data);
            dealCustomData(data);
        }
    };

    @Override
    public void onClean() {
        controller.getBtOperation().unregisterBluetoothCallback(bluetoothCallback);
        DeviceManager.getInstance().removeDeviceEventListener(deviceEventListener);
    }

    /**
     * 设置空间音频状态
     * @param switchState 是否启用
     */
    @Override
    public void setSpatialAudio(SwitchState switchState) {
        // Without a current product there is no way to choose a transport, so the call does
        // nothing.
        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();
        if (currentProduct == null) {
            return;
        }
        // The product flag picks the transport: a keyed custom command, or a raw framed packet
        // written straight to the device.
        if (currentProduct.isUseRcspCustom()) {
            // Key 2 marks spatial audio; for a state value of 1 the payload is {2, 1}.
            byte[] data = {2, (byte) switchState.getValue()};
            sendCustomCmd(data);
        } else {
            // Frame layout is 0xFF, command index, 2, 1, state, 0xAA. The SPP callback below
            // checks the same markers and reads the state from index 4.
            byte[] bytes = new byte[]{(byte) 0xFF, AppUtil.getCmdIndex(), (byte) 2, (byte) 1, (byte) switchState.getValue(), (byte) 0xAA};
            controller.sendDataToDevice(controller.getUsingDevice(), bytes);
        }

    }

    /**
     * 获取 3D空间音频状态
     */
    @Override
    public void fetchSpatialAudio() {
        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();
        if (currentProduct == null) {
            return;
        }
        if (currentProduct.isUseRcspCustom()) {
            sendCustomCmd(new byte[]{});
        } else {
            controller.sendDataToDevice(controller.getUsingDevice(), new byte[]{});
        }
    }

    /**
     * 3D空间音频 监听器
     */
    @Override
    public void setSpatialAudioListener(IDataCallback<SwitchState> listener) {
        this.spatialAudioCallback = listener;
    }

    /**
     * 获取耳机灯光模式
     */
    @Override
    public void fetchLightMode() {
        sendCustomCmd(new byte[]{});
    }

    /**
     * 设置耳机灯光模式
     */
    @Override
    public void setLightMode(LightMode lightMode) {
        // Key 0 marks light mode; dealCustomData decodes a reply of the same shape back into a
        // LightMode.
        byte[] data = {0, (byte) lightMode.getValue()};
        sendCustomCmd(data);
    }

    /**
     * 耳机灯光模式 监听器
     */
    @Override
    public void setLightModeListener(IDataCallback<LightMode> listener) {
        this.lightModeCallback = listener;
    }

    /**
     * 获取耳机灯光颜色
     */
    @Override
    public void fetchLightColor() {
        sendCustomCmd(new byte[]{});
    }

    /**
     * 设置耳机灯光颜色
     */
    @Override
    public void setLightColor(int color) {
        // The cast keeps only the low 8 bits, so 0x1FF is sent as 0xFF. When a reply is decoded,
        // the byte widens with its sign, so colours 128 to 255 reach the listener as negative ints
        // (200 arrives as -56).
        byte[] data = {1, (byte) color};
        sendCustomCmd(data);
    }

    /**
     * 耳机灯光颜色 监听器
     */
    @Override
    public void setLightColorListener(IDataCallback<Integer> listener) {
        this.lightColorCallback = listener;
    }

    @Override
    public void fetchBattery() {

    }

    @Override
    public void pollBattery() {

    }

    @Override
    public void stopPollBattery() {

    }

    @Override
    public void setBatteryListener(IDataCallback<Battery> listener) {

    }

    @Override
    public void setConnectionListener(IDataCallback<Boolean> listener) {

    }

    @Override
    public void setVoiceGuideLanguage(VoiceGuideLanguage language) {

    }

    @Override
    public void resetDevice() {

    }

    @Override
    public void centeredSpatialAudio() {
        byte[] bytes = {};
        LogUtil.info(TAG, "centeredSpatialAudio " + ByteUtil.bytesToHexString(bytes));
        controller.sendDataToDevice(controller.getUsingDevice(), bytes);
    }

    @Override
    public void getAncInfo() {

    }

    @Override
    public void setLDAC(SwitchState switchState) {


    }

    @Override
    public void fetchLDAC() {

    }

    @Override
    public void setLDACListener(IDataCallback<SwitchState> listener) {
    }

    @Override
    public void setCoupleTeamMode(CoupleTeamMode coupleTeamMode) {

    }

    @Override
    public void fetchCoupleTeamMode() {

    }

    @Override
    public void setCoupleTeamModeListener(IDataCallback<CoupleTeamMode> listener) {

    }

    /**
     * A null product reports false. A headset-type product reports true without asking the device.
     * Every other type asks DeviceStatusManager about the device currently in use.
     */
    @Override
    public boolean isTwsConnected() {
        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();
        if (currentProduct == null) {
            return false;
        }
        if (currentProduct.getType() == DeviceType.DEVICE_TYPE_HEADSET) {
            return true;
        }
        boolean twsConnected = DeviceStatusManager.getInstance().isTwsConnected(controller.getUsingDevice());
        LogUtil.info(TAG, "isTwsConnected " + twsConnected);
        return twsConnected;
    }

    /**
     * 发送自定义cmd
     */
    private void sendCustomCmd(byte[] data) {
        // Every keyed payload goes through DeviceManager rather than directly through the
        // controller.
        DeviceManager.getInstance().sendCustomCmdByJieLi(data);
    }

    /**
     * 处理自定义数据
     */
    private void dealCustomData(byte[] data) {

        // Only exactly two bytes (key and value) are decoded; a null, shorter or longer payload is
        // ignored without notice.
        if (data == null || data.length != 2) {
            return;
        }
        // The keys are mutually exclusive, so at most one branch runs; a key outside 0 to 2
        // notifies no one.
        if (data[0] == 0) {                //灯光模式
            notifyLightMode(LightMode.valueOf(data[1]));
        }
        if (data[0] == 1) {                 //灯光颜色
            notifyLightColor(data[1]);
        }
        if (data[0] == 2) {                //空间音频
            notifySpatialState(SwitchState.valueOf(data[1]));
        }
    }

    /**
     * 回调灯光模式
     */
    private void notifyLightMode(LightMode mode) {
        // With no listener set, the decoded value is discarded.
        if (lightModeCallback == null) {
            return;
        }
        lightModeCallback.onResult(mode);
    }

    /**
     * 回调灯光颜色
     */
    private void notifyLightColor(int color) {
        if (lightColorCallback == null) {
            return;
        }
        lightColorCallback.onResult(color);
    }

    /**
     * 空间音频状态
     */
    private void notifySpatialState(SwitchState spatialState) {
        if (spatialAudioCallback != null) {
            spatialAudioCallback.onResult(spatialState);
        }
    }

    /**
     * Handles raw SPP frames, which carry only the spatial-audio state in the framed (non-custom)
     * format.
     */
    private final IBluetoothCallback bluetoothCallback = new BluetoothCallbackImpl() {

        @Override
        public void onSppDataNotification(BluetoothDevice device, byte[] value) {
            LogUtil.info(TAG, "" + ByteUtil.bytesToHexString(value));
            if (value == null) {
                return;
            }
            // Six bytes is the length of the frame setSpatialAudio builds, and index 4 is read
            // below, so shorter frames are dropped.
            if (value.length < 6) {
                return;
            }
            // Bytes are signed in Java, so 0xFF arrives as -1; masking with 0xff is what lets the
            // comparisons with 0xff and 0xaa match.
            if (((value[0] & 0xff) == 0xff && (value[value.length - 1] & 0xff) == 0xaa)
                    && value[3] == 1) {
                notifySpatialState(SwitchState.valueOf(value[4]));
            }
        }
    };

    private final BTRcspEventCallback btRcspEventCallback = new BTRcspEventCallback() {
        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            super.onDeviceCommand(device, command);
            if (command.getId() == 0xff) {
                CustomCmd cmd = (CustomCmd) command;
                CustomParam param = cmd.getParam();
                if (param == null) {
                    if (command.getType() == 2) {
                        cmd.setParam(new CustomParam(new byte[]{}));
                        cmd.setStatus(0);
                        controller.sendRcspResponse(device, cmd);
                    }
                    return;
                }
                byte[] data = param.getData();
                LogUtil.info(TAG, String.format("deviceMac = %s onDeviceCommand data = %s", device.getAddress(), ByteUtil.bytesToHexString(data)));
                if (command.getType() == 2) {
                    cmd.setParam(new CustomParam(new byte[]{}));
                    cmd.setStatus(0);
                    controller.sendRcspResponse(device, cmd);
                }

                dealCustomData(data);
            }
        }
    };
}
