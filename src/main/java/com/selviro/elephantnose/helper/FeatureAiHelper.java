/*
 * Connects the AI feature SDK (FeatureAi, AiOpenInterface) to the connected earphone, both for
 * opening the AI home and for call translation. openAI checks the device and product, sets the SDK
 * flags from the product's abilities, and then either registers the call-translation bridge or
 * removes it before launching the home screen. Call translation runs on static state. LiveData
 * observers on the device comm manager deliver the device MACs and the on/off state, and
 * callMacObserver opens one or two SPP links. sppListener reports link events back through the
 * SDK's state callback, and sendCallData pushes audio to the open links on one background thread.
 */
package com.selviro.elephantnose.helper;

import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import androidx.lifecycle.Observer;

import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.Request;
import com.bluetrum.devicemanager.cmd.request.CallTransModeRequest;
import com.bluetrum.devicemanager.cmd.request.CallTransRequest;
import com.bluetrum.devicemanager.cmd.request.CallTransSwitchRequest;
import com.bluetrum.devicemanager.models.BluetoothState;
import com.bluetrum.devicemanager.models.CallTransDeviceMac;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.FeatureAi;
import com.selviro.ai.constant.CallTransModeConstant;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.data.TransDeviceConfig;
import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.lib.util.ByteUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.StringUtil;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.Constant;
import com.selviro.elephantnose.constant.DeviceType;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.spp.AutoPairingReceiver;
import com.selviro.elephantnose.spp.SppDevice;
import com.selviro.lib.util.BluetoothUtil;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.ToastUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeatureAiHelper {
    /**
     * PIN handed to AutoPairingReceiver for answering the pairing requests of the SPP devices.
     */
    private static final String FIXED_PIN = "0712";
    private static final String TAG = "FeatureAiHelper";
    /**
     * Both links are created or swapped only in callMacObserver and dropped in clearSppDevice;
     * sendCallData reads them from the executor thread.
     */
    private static SppDevice primaryDevice;         // 第一主设备
    private static SppDevice secondaryDevice;       // 第二主设备
    /**
     * Set by the SDK through setStateListener. Results of device requests, SPP link events and the
     * device's on/off state are all pushed through it.
     */
    private static ICallTransDevice.IDataCallback<StateInfo> stateInfoCallback;
    /**
     * Receives SPP payloads with their header removed, from onDataReceived.
     */
    private static ICallTransDevice.IDataCallback<byte[]> dataCallback;
    /**
     * Last non-null MAC pair from the earphone; onDataReceived forwards data only while it holds a
     * non-empty primary MAC.
     */
    private static CallTransDeviceMac mCallTransDeviceMac;

    /**
     * One thread keeps audio chunks written in the order sendCallData queued them and keeps socket
     * writes off the caller's thread.
     */
    private static final ExecutorService sendExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AudioSendThread");
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    });

    /**
     * Set by the SDK. When its low-bit mode is 2, audio goes over two links; any other value means
     * single link. It is volatile because the send executor reads it.
     */
    private static volatile int callTransMode = 0;

    // 配对接收器，只应答通话翻译 SPP 正在连接的设备
    private static final AutoPairingReceiver pairingReceiver = new AutoPairingReceiver(
            FIXED_PIN,
            device -> (primaryDevice != null && device.equals(primaryDevice.getDevice()))
                    || (secondaryDevice != null && device.equals(secondaryDevice.getDevice()))
    );

    /**
     * Disconnects and forgets both links so the next MAC update builds fresh ones; runs when
     * translation is stopped or cleaned up.
     */
    private static void clearSppDevice() {
        if (primaryDevice != null) {
            primaryDevice.disconnect();
            primaryDevice = null;
        }
        if (secondaryDevice != null) {
            secondaryDevice.disconnect();
            secondaryDevice = null;
        }
    }

    /**
     * The checks run in order. A missing device or an unknown product id shows a toast and stops,
     * and a missing app context only logs. Only then is the SDK configured and the home screen
     * started.
     */
    public static void openAI(int authType, DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            showAiEntryTip(R.string.ai_entry_device_missing);
            return;
        }
        Product product = Product.getProductById(deviceInfo.getProductId());
        if (product == null) {
            showAiEntryTip(R.string.ai_entry_product_missing);
            return;
        }

        if (ContextUtil.getAppContext() == null) {
            LogUtil.error(TAG, "AI entry: app context not available");
            return;
        }

        // Pay info comes first, built from the app's fixed company and brand ids plus the
        // product's id and name.
        FeatureAi.getInstance().setDevicePayInfo(String.valueOf(Constant.COMPANY_ID), String.valueOf(Constant.BRAND_ID), String.valueOf(product.getProductId()), product.getProductName());

        //ai授权参数，1为设备授权
        if (authType == 1) {
            // Device authorization (type 1) also needs the device license; any other type sets
            // only the type.
            FeatureAi.getInstance()
                    .setAuthType(authType)
                    .setDeviceAuthInfo("39", "33", deviceInfo.getLicense());
        } else {
            FeatureAi.getInstance().setAuthType(authType);
        }

        // The discover tab holds call translation, role chat, image understanding and video translation.
        FeatureAi.getInstance().setShowDiscovery(true).setShowVideoTranslation(true);

        //判断是否支持通话翻译
        boolean supportCallTrans = product.isSupportCallTrans();
        // Call recording runs over the same call audio link as call translation.
        FeatureAi.getInstance().setEnableCallTranslation(supportCallTrans).isShowCallChat(supportCallTrans);

        //设备不支持设备唤醒时播放唤醒词
        FeatureAi.getInstance().setPlayWakeUpWord(!product.isSupportDeviceWakeUp());

        //判断是否是通话设备
        if (supportCallTrans) {//有通话翻译的设备
            FeatureAi.getInstance()
                    //关闭音频输出设置
                    .setEnableAudioOutputSettings(false)
                    //启用通话翻译
                    .setEnableCallTranslation(true);
            // Attaches the state and MAC observers and installs the ICallTransDevice bridge; does
            // nothing when no device comm manager exists.
            initCallTrans(deviceInfo);
        } else { //非通话设备
            FeatureAi.getInstance()
                    //开启音频输出设置
                    .setEnableAudioOutputSettings(true)
                    .setEnableCallTranslation(false);
            // Non-call products detach the observers and the pairing receiver, in case an earlier
            // call-capable device left them attached.
            unInitCallTrans();
        }

        //有线耳机以外的设备强制使用耳机录音
        boolean forceUseEarphone = product.getType() != DeviceType.DEVICE_TYPE_WIRED_EARPHONES;
        // Only wired earphones leave forceUseEarphone false; every other product type forces
        // earphone recording, for the device with this MAC.
        FeatureAi.getInstance()
                // 设置录音设备
                .setDeviceId(deviceInfo.getMac())
                .setForceUseEarphone(
                        forceUseEarphone
                )
                .startAIHome();
    }

    /**
     * Both the string lookup and the toast use ContextUtil.getAppContext(), so it must be non-null
     * here.
     */
    private static void showAiEntryTip(int messageResId) {
        String message = ContextUtil.getAppContext().getString(messageResId);
        LogUtil.error(TAG, "AI entry: " + message);
        ToastUtil.showToast(ContextUtil.getAppContext(), message);
    }

    public static void finishAllAiActivity() {
        FeatureAi.getInstance().finishAll();
    }

    private static void initCallTrans(DeviceInfo deviceInfo) {
        DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance()
                .getDeviceCommManager();
        if (deviceCommManager == null) {//未连接设备
            return;
        }
        deviceCommManager.getCallTransState().observeForever(stateObserver);
        deviceCommManager.getCallTransMac().observeForever(callMacObserver);
        AiOpenInterface.getInstance().setCallTransDeviceImpl(callTransDeviceImpl);
    }

    /**
     * Public so callers can detach call translation directly. It also unregisters the pairing
     * receiver.
     */
    public static void unInitCallTrans() {
        DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance()
                .getDeviceCommManager();
        if (deviceCommManager == null) {//未连接设备
            return;
        }
        deviceCommManager.getCallTransState().removeObserver(stateObserver);
        deviceCommManager.getCallTransMac().removeObserver(callMacObserver);
        unregisterAutoPairReceiver();
    }

    // 若需要停止监听，可在合适的位置调用
    private static void unregisterAutoPairReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so repeated exits or uninit calls only log.
        try {
            ContextUtil.getAppContext().unregisterReceiver(pairingReceiver);
        } catch (Exception e) {
            LogUtil.error("unInitCallTrans", e.toString());
        }
    }


    /**
     * Callbacks the SDK drives during call translation. Start, stop and mode go to the earphone as
     * requests, audio leaves over SPP, and uiEnter/uiExit bracket the pairing receiver.
     */
    private static final ICallTransDevice callTransDeviceImpl = new ICallTransDevice() {


        @Override
        public TransDeviceConfig getTransDeviceConfig() {
            // Every query returns device type 0.
            return new TransDeviceConfig()
                    .setDeviceType(0);
        }

        // The command listener is ignored; the earphone is driven only through the methods below.
        @Override
        public void setDeviceCmdListener(IDeviceCmd iDeviceCmd) {
        }

        //停止翻译
        @Override
        public void stopCallTrans() {
            DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance()
                    .getDeviceCommManager();
            if (deviceCommManager == null) {
                return;
            }
            // Byte 0 stops translation on the earphone and byte 1 starts it. STOPPED is reported
            // only on acknowledgement; a timeout is just logged.
            deviceCommManager.sendRequest(new CallTransRequest((byte) 0), new DeviceCommManager.RequestCallback() {
                @Override
                public void onComplete(Request request, Object result) {
                    LogUtil.debug(TAG, "stopCallTrans onComplete");
                    stateInfoCallback.onResult(new StateInfo(State.STOPPED));
                }

                @Override
                public void onTimeout(Request request) {
                    LogUtil.debug(TAG, "stopCallTrans onTimeout");
                }
            });
            // The links are dropped at once, without waiting for the acknowledgement.
            clearSppDevice();
        }

        //开始翻译
        @Override
        public void startCallTrans() {
            DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance()
                    .getDeviceCommManager();
            if (deviceCommManager == null) {
                return;
            }
            // STARTING is reported on acknowledgement; RUNNING comes later from
            // sppListener.onConnected.
            deviceCommManager.sendRequest(new CallTransRequest((byte) 1), new DeviceCommManager.RequestCallback() {
                @Override
                public void onComplete(Request request, Object result) {
                    LogUtil.debug(TAG, "startCallTrans onComplete");
                    stateInfoCallback.onResult(new StateInfo(State.STARTING));
                }

                @Override
                public void onTimeout(Request request) {
                    LogUtil.debug(TAG, "startCallTrans onTimeout");
                }
            });
        }

        @Override
        public void setCallTransMode(int mode) {
            // Stored before the connection check, so sendCallData and callMacObserver follow the
            // SDK's mode even while no device is connected.
            callTransMode = mode;
            LogUtil.debug(TAG,"setCallTransMode = " + mode);
            DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance()
                    .getDeviceCommManager();
            if (deviceCommManager == null) {//未连接设备
                return;
            }
            // Sent without a callback; the cast keeps only the low 8 bits of mode.
            deviceCommManager.sendRequest(new CallTransModeRequest((byte) mode));
        }

        @Override
        public void setStateListener(IDataCallback<StateInfo> listener) {
            stateInfoCallback = listener;
        }

        @Override
        public void setCallDataListener(IDataCallback<byte[]> listener) {
            dataCallback = listener;
        }

        //传输数据
        @Override
        public boolean sendCallData(byte[] audioData, int type) {
            // Returns true once the chunk is queued; the result of the writes never reaches the
            // caller.
            sendExecutor.execute(() -> {
                // 低位模式为2时双设备传输
                boolean dual = CallTransModeConstant.getLowBitMode(callTransMode) == 2;
                // The fields are read once into locals, so a link swapped by callMacObserver
                // cannot change between the check and the write.
                SppDevice primary = primaryDevice;
                SppDevice secondary = secondaryDevice;
                boolean hasPrimary = primary != null && primary.isConnected();
                boolean hasSecondary = dual && secondary != null
                        && secondary.isConnected();
                // With low-bit mode 2 and both links up, audio goes to both. In dual mode with
                // primary down, it goes only to secondary. Outside dual mode only primary is
                // written, so nothing is sent when primary is down.
                if (hasPrimary && hasSecondary) {
                    primary.write(audioData);
                    secondary.write(audioData);
                } else if (hasPrimary) {
                    primary.write(audioData);
                } else if(hasSecondary){
                    secondary.write(audioData);
                }
            });
            return true;
        }

        @Override
        public boolean isCalling() {
            DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance()
                    .getDeviceCommManager();
            if (deviceCommManager == null) {//未连接设备
                return false;
            }
            // Calling means the earphone reports BT_STA_INCALL; a null LiveData value gives false.
            return deviceCommManager.getBluetoothState().getValue() == BluetoothState.BT_STA_INCALL;
        }

        @Override
        public void uiEnter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // The high priority lets this receiver take the ordered pairing broadcast early, where
            // it answers with FIXED_PIN for the two SPP devices only.
            intentFilter.setPriority(1000);
            // Stays registered until uiExit or unInitCallTrans removes it.
            ContextUtil.getAppContext().registerReceiver(pairingReceiver, intentFilter);
        }

        @Override
        public void uiExit() {
            unregisterAutoPairReceiver();
        }

        // Like stopCallTrans but with no callback, so no state is reported back to the SDK.
        @Override
        public void onClean() {
            // 发送 CallTransRequest（stop）
            DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance().getDeviceCommManager();
            if (deviceCommManager == null) {
                return;
            }
            deviceCommManager.sendRequest(
                    new CallTransRequest((byte) 0),
                    null
            );
            clearSppDevice();
        }
    };


    /**
     * Reacts to each MAC pair from the earphone. An empty or all-zero address counts as absent.
     * With low-bit mode 2 and both addresses present, both links are set up; otherwise only the
     * primary is managed.
     */
    private static final Observer<CallTransDeviceMac> callMacObserver = new Observer<CallTransDeviceMac>() {
        @Override
        public void onChanged(CallTransDeviceMac o) {
            if (o != null) {
                LogUtil.debug(TAG,"callTransMac = " + o);
                mCallTransDeviceMac = o;
                String primaryMac = o.getPrimaryMac();
                String secondary = o.getSecondaryMac();
                    // 双设备模式下，两个地址都不为空、都不等于"00:00:00:00:00:00"时才初始化双设备
                    if (CallTransModeConstant.getLowBitMode(callTransMode) == 2
                            && !StringUtil.isNullOrEmpty(primaryMac) 
                            && !primaryMac.equals("00:00:00:00:00:00")
                            && !StringUtil.isNullOrEmpty(secondary)
                            && !secondary.equals("00:00:00:00:00:00")
                            ) {
                        // A link whose address matches but is down gets reconnected; a link to
                        // another address is left alone in this branch.
                        if (primaryDevice == null) {
                            primaryDevice = new SppDevice(BluetoothUtil.getBluetoothDevice(primaryMac));
                            primaryDevice.setListener(sppListener);
                            primaryDevice.connect();
                        } else if (!primaryDevice.isConnected() && primaryMac.equals(primaryDevice.getDevice().getAddress())) {
                            primaryDevice.connect();
                        }
                        if (secondaryDevice == null) {
                            // Unlike the primary, this link gets no listener, so its events are
                            // not passed on to the SDK.
                            secondaryDevice = new SppDevice(BluetoothUtil.getBluetoothDevice(secondary));
                            secondaryDevice.connect();
                        } else if (!secondaryDevice.isConnected() && secondary.equals(secondaryDevice.getDevice().getAddress())) {
                            secondaryDevice.connect();
                        }
                    } else {
                        // 只有primaryMac有效时的处理
                        if (!StringUtil.isNullOrEmpty(primaryMac) && !primaryMac.equals("00:00:00:00:00:00")) {
                            LogUtil.debug(TAG, "primaryDevice "+ primaryDevice);
                            
                            // 如果primary为空，创建并连接primary
                            if (primaryDevice == null) {
                                primaryDevice = new SppDevice(BluetoothUtil.getBluetoothDevice(primaryMac));
                                primaryDevice.setListener(sppListener);
                                primaryDevice.connect();                                
                                return;
                            }

                            // Same address but down: the existing object reconnects instead of a
                            // new one being built.
                            if (!primaryDevice.isConnected() && primaryMac.equals(primaryDevice.getDevice().getAddress())) {
                                primaryDevice.connect();
                                return;
                            }

                            // Reached when the current link is connected or points at another
                            // address; a connected link to the same address needs nothing.
                            // Example: connected to A and new primary B makes A the secondary and
                            // connects a new link to B. Down at A with new primary B replaces the
                            // link with a new one to B.
                            if (!(primaryDevice.isConnected() && primaryMac.equals(primaryDevice.getDevice().getAddress()))){
                                // 已连接的是其他设备时，将其转为secondary
                                if ((primaryDevice.isConnected() && !primaryMac.equals(primaryDevice.getDevice().getAddress()))){
                                    if (secondaryDevice != null) {
                                        secondaryDevice.disconnect();
                                    }
                                    secondaryDevice = primaryDevice;
                                    // The demoted link stops reporting through sppListener, so
                                    // only the new primary's events reach the SDK.
                                    primaryDevice.setListener(null);
                                    // 再赋值新的primary
                                    primaryDevice = new SppDevice(BluetoothUtil.getBluetoothDevice(primaryMac));
                                    primaryDevice.setListener(sppListener);
                                    // 连接primary
                                    primaryDevice.connect();
                                    return;
                                }
                                //只连接primary
                                primaryDevice = new SppDevice(BluetoothUtil.getBluetoothDevice(primaryMac));
                                primaryDevice.setListener(sppListener);
                                primaryDevice.connect();
                            }
                        }
                    }
            }
        }
    };

    /**
     * Turns SPP link events of the primary into SDK states and audio callbacks.
     */
    private static final SppDevice.Listener sppListener = new SppDevice.Listener() {
        @Override
        public void onConnected(BluetoothDevice device) {
            // 回传连接成功状态给 AI SDK
            LogUtil.debug(TAG, "onConnected "+ device);
            // Outside dual mode, a secondary that is still connected means a demoted link is open.
            // A switch request goes to the earphone, and STOPPED is reported on acknowledgement
            // instead of RUNNING.
            if (CallTransModeConstant.getLowBitMode(callTransMode) != 2
             && secondaryDevice != null && secondaryDevice.isConnected()) {
                DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance().getDeviceCommManager();
                if (deviceCommManager != null) {
                    deviceCommManager.sendRequest(new CallTransSwitchRequest(), new DeviceCommManager.RequestCallback() {
                        @Override
                        public void onComplete(Request request, Object result) {
                            LogUtil.debug(TAG, "switchCallTransDevice onComplete");
                            stateInfoCallback.onResult(new StateInfo(State.STOPPED));
                        }

                        @Override
                        public void onTimeout(Request request) {
                            LogUtil.debug(TAG, "switchCallTransDevice onTimeout");
                        }
                    });
                }
            } else if (stateInfoCallback != null){
                stateInfoCallback.onResult(new StateInfo(State.RUNNING));
            }
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            // 回传断开状态给 AI SDK
            if (stateInfoCallback == null) {
                return;
            }
            stateInfoCallback.onResult(new StateInfo(State.STOPPED));
        }

        @Override
        public void onDataReceived(byte[] data) {
            // 处理从 SPP 收到的数据
            // 去掉前7个字节的头部
            if (dataCallback != null && mCallTransDeviceMac != null && !StringUtil.isNullOrEmpty(mCallTransDeviceMac.getPrimaryMac())) {
                dataCallback.onResult(ByteUtil.sliceByteArray(data,7,data.length - 7));
            }
        }

        // Errors are ignored here.
        @Override
        public void onError(Exception e) {
        }
    };

    /**
     * Only a false state reports STOPPED; a true state is left to the start request and the SPP
     * connect callback.
     */
    private static final Observer<Boolean> stateObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean o) {
            // Null values from the LiveData are skipped.
            if (o != null) {
                LogUtil.debug(TAG,"callTransState = " + o);
                if (stateInfoCallback == null) {
                    return;
                }
                if (!o) {
                    stateInfoCallback.onResult(new StateInfo(State.STOPPED));
                }
            }
        }
    };
}
