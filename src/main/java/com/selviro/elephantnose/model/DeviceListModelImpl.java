/*
 * Keeps the device list and connects or removes devices, choosing a connection path by each
 * device's chip as reported by DeviceManager. For most chips, a connect request is parked in
 * connectCallBackMap under its MAC. One of the three listeners registered in the constructor
 * (DeviceManager events, RCSPController events or the Airoha connection listener) later settles it
 * and removes the entry. Qualcomm connects settle through their own request listener instead, and
 * GT_BLE connects through a GtCommManager connect callback. The list callback stored by
 * getDeviceInfoList is re-sent on every connection change and after each delete.
 */
package com.selviro.elephantnose.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import com.airoha.sdk.AirohaConnector;
import com.airoha.sdk.AirohaSDK;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.QTILConnectionRequest;
import com.selviro.elephantnose.bluetrum.BluetrumBleDevice;
import com.selviro.elephantnose.bluetrum.BluetrumDevice;
import com.selviro.elephantnose.constant.DeviceType;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.manager.BluetoothManager;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.BluetoothUtil;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.HandlerUtil;
import com.selviro.lib.util.LogUtil;

import java.util.HashMap;

public class DeviceListModelImpl implements DeviceListModel {

    private static final String TAG = "DeviceListModelImpl";
    /**
     * Delay in milliseconds between an Airoha success status and the follow-up BluetoothManager
     * connect.
     */
    private static final long CONNECTED_DELAY = 100L;
    private final PublicationManager publicationManager;
    private final RequestManager requestManager;
    private IDeviceListChangeCallback deviceListChangeCallback;
    /**
     * new Handler() binds to the Looper of the creating thread, so this object must be built on a
     * thread that has a Looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * Pending connect callbacks keyed by the MAC string passed to connectDevice. Listeners look
     * them up by getAddress(), so the two strings must match exactly, case included. A second
     * connect to the same MAC replaces the earlier callback.
     */
    private final HashMap<String, IConnectCallBack> connectCallBackMap = new HashMap<>();
    /**
     * The latest Airoha target. The Airoha status carries no address, so the listener finds its
     * callback through this field.
     */
    private String connectingMac;

    public DeviceListModelImpl() {
        publicationManager = GaiaClientService.getPublicationManager();
        requestManager = GaiaClientService.getRequestManager();
        // These three registrations stay active until onClean; they settle entries in
        // connectCallBackMap and drive the list refresh.
        DeviceManager.getInstance().addDeviceEventListener(deviceEventListener);
        RCSPController.getInstance().addBTRcspEventCallback(btRcspEventCallback);
        AirohaSDK.getInst().getAirohaDeviceConnector().registerConnectionListener(airohaConnectionListener);
    }

    @Override
    public void getDeviceInfoList(IDeviceListChangeCallback deviceListChangeCallback) {
        this.deviceListChangeCallback = deviceListChangeCallback;
        // Sends the current list at once, and again on each later connection change or delete.
        refreshDeviceList();
    }

    @Override
    public void connectDevice(String mac, IConnectCallBack connectCallBack) {
        // An address that fails the format check fails at once, before any chip lookup.
        if (!BluetoothUtil.isBluetoothAddress(mac)) {
            connectCallBack.onFail();
            return;
        }
        DeviceChip deviceChip = DeviceManager.getInstance().getDeviceChip(mac);
        Product product = DeviceManager.getInstance().getProduct(mac);
        if (deviceChip == DeviceChip.QUALCOMM) {
            connectQualcommDevice(mac, connectCallBack);
        } else if (deviceChip == DeviceChip.AIROHA) {
            connectingMac = mac;
            connectAirohaDevice(mac, connectCallBack);
        } else if (deviceChip == DeviceChip.BLUETRUM || product.getDeviceChip() == DeviceChip.BLUETRUM_5656C3) {
            connectCallBackMap.put(mac, connectCallBack);
            // Settled later by onSppConnection.
            DeviceManager.getInstance().connectSpp(BluetoothUtil.getBluetoothDevice(mac));
        } else if (deviceChip == DeviceChip.BLUETRUM_BLE) {
            connectCallBackMap.put(mac, connectCallBack);
            // Settled later by onBleConnection.
            DeviceManager.getInstance().connectBle(BluetoothUtil.getBluetoothDevice(mac));
        } else if (deviceChip == DeviceChip.GT_BLE) {
            // GT 设备通过 GtCommManager 的 BLE 链路连接
            LogUtil.info(TAG, "GT_BLE connect via GtCommManager, bleMac=" + mac);
            final com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager gtComm =
                    com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager.getInstance();
            final com.selviro.elephantnose.gtcmd.gtcomm.GattBleTransport bleClient = gtComm.getTransport();
            final BluetoothDevice device = BluetoothUtil.getBluetoothDevice(mac);

            // 已连接同一设备时直接复用，视为连接成功
            if (bleClient.isConnected() && bleClient.getDevice() != null
                    && mac.equalsIgnoreCase(bleClient.getDevice().getAddress())) {
                LogUtil.info(TAG, "GT_BLE already connected, reuse: " + mac);
                // Marks the stored entry connected, re-adds and saves it, and requests its
                // location. These are the same steps as in onConnected below, so both paths leave
                // DeviceManager in the same state.
                DeviceInfo existing = DeviceManager.getInstance().getDeviceInfo(mac);
                if (existing != null) {
                    existing.setConnected(true);
                    DeviceManager.getInstance().addDevice(existing);
                    DeviceManager.getInstance().saveDevice(existing);
                    DeviceManager.getInstance().getLocation(existing.getMac());
                }
                connectCallBack.onSuccess();
                return;
            }

            // Stored before the connect starts so onConnected or onDisconnected can take it out.
            // Removing it makes the caller's callback fire at most once.
            connectCallBackMap.put(mac, connectCallBack);
            gtComm.setConnectCallback(new com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager.ConnectCallback() {
                @Override
                public void onConnected() {
                    DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo(mac);
                    if (deviceInfo != null) {
                        deviceInfo.setConnected(true);
                        DeviceManager.getInstance().addDevice(deviceInfo);
                        DeviceManager.getInstance().saveDevice(deviceInfo);
                        DeviceManager.getInstance().getLocation(deviceInfo.getMac());
                    }
                    IConnectCallBack cb = connectCallBackMap.remove(mac);
                    if (cb != null) {
                        cb.onSuccess();
                    }
                }

                @Override
                public void onDisconnected() {
                    // A disconnect while the entry is still pending counts as failure. After
                    // success the entry is gone, so later disconnects do nothing here.
                    IConnectCallBack cb = connectCallBackMap.remove(mac);
                    if (cb != null) {
                        cb.onFail();
                    }
                }
            });
            // 延迟一段时间后在主线程发起连接
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                    () -> bleClient.connect(device), 800);
        } else {
            // Remaining chips go through RCSPController. Toothbrushes get priority 0 and
            // everything else priority 1, both with device auth.
            BluetoothOption bluetoothOption;
            if (product.getType() == DeviceType.DEVICE_TYPE_TOOTHBRUSH) {
                bluetoothOption = BluetoothOption.createDefaultOption().setPriority(0).setUseDeviceAuth(true);
            } else {
                bluetoothOption = BluetoothOption.createDefaultOption().setPriority(1).setUseDeviceAuth(true);
            }
            RCSPController controller = RCSPController.getInstance();
            controller.getBluetoothManager().configure(bluetoothOption);
            BluetoothDevice connectedDevice = controller.getUsingDevice();
            // Only one RCSP device is kept: a different device in use is disconnected before the
            // new connect.
            if (connectedDevice != null && !connectedDevice.getAddress().equals(mac)) {
                controller.disconnectDevice(connectedDevice);
            }
            boolean isConnected = controller.isDeviceConnected(BluetoothUtil.getBluetoothDevice(mac));
            // An already connected device succeeds without a map entry, so btRcspEventCallback
            // will not call the callback again.
            if (isConnected) {
                connectCallBack.onSuccess();
            } else {
                // Settled later by btRcspEventCallback.
                connectCallBackMap.put(mac, connectCallBack);
                BluetoothDevice bluetoothDevice = BluetoothUtil.getBluetoothDevice(mac);
                // 连接方式：2 为 GATT，1 为 SPP
                if (product.getDeviceChip() == DeviceChip.JIE_LI_GATT) {
                    DeviceAddrManager.getInstance().saveDeviceConnectWay(bluetoothDevice, 2);
                    controller.connectDevice(bluetoothDevice, 2);
                } else {
                    DeviceAddrManager.getInstance().saveDeviceConnectWay(bluetoothDevice, 1);
                    controller.connectDevice(bluetoothDevice, 1);
                }
            }
        }
    }

    /**
     * Connects with a QTILConnectionRequest. On completion, BluetoothManager.connect starts at
     * once, while the caller's onSuccess runs 500 ms later on the main thread. An error calls
     * onFail immediately.
     */
    private void connectQualcommDevice(String mac, IConnectCallBack connectCallBack) {
        QTILConnectionRequest connectionRequest = new QTILConnectionRequest(mac, new RequestListener<Void, Void, BluetoothStatus>() {

            @Override
            public void onComplete(Void unused) {
                LogUtil.info(TAG, "ConnectionRequest onComplete");
                HandlerUtil.getInstance().runDelayTaskOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        connectCallBack.onSuccess();
                    }
                }, 500);
                BluetoothManager.getInstance().connect(BluetoothUtil.getBluetoothDevice(mac));
            }

            @Override
            public void onProgress(Void unused) {

            }

            @Override
            public void onError(BluetoothStatus bluetoothStatus) {
                LogUtil.info(TAG, "ConnectionRequest onError = " + bluetoothStatus.name());
                connectCallBack.onFail();
            }
        });
        requestManager.execute(ContextUtil.getAppContext(), connectionRequest);
    }

    /**
     * If the Airoha linker already holds the MAC, success is reported first and then the
     * BluetoothManager connect starts. Otherwise the callback waits in the map for
     * airohaConnectionListener, which runs the same connect after success.
     */
    private void connectAirohaDevice(String mac, IConnectCallBack connectCallBack) {
        boolean isConnected = AirohaSDK.getInst().getAirohaDeviceConnector().getAirohaLinker().isConnected(mac);
        if (isConnected) {
            connectCallBack.onSuccess();
            BluetoothManager.getInstance().connect(BluetoothUtil.getBluetoothDevice(mac));
        } else {
            connectCallBackMap.put(mac, connectCallBack);
            BluetoothManager.getInstance().connectAirohaSPP(mac);
        }
    }

    @Override
    public void deleteDevice(String mac) {
        DeviceChip deviceChip = DeviceManager.getInstance().getDeviceChip(mac);
        if (deviceChip == DeviceChip.QUALCOMM) {
            // QUALCOMM 设备不在此断开连接
        } else if (deviceChip == DeviceChip.BLUETRUM || deviceChip == DeviceChip.BLUETRUM_5656C3) {
            DeviceManager.getInstance().disconnectSpp(BluetoothUtil.getBluetoothDevice(mac));
        } else if (deviceChip == DeviceChip.BLUETRUM_BLE) {
            DeviceManager.getInstance().disconnectBle(BluetoothUtil.getBluetoothDevice(mac));
        } else if (deviceChip == DeviceChip.GT_BLE) {
            com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager.getInstance().getTransport().disconnect();
        } else {
            // Remaining chips are disconnected through RCSPController and dropped from its history
            // of devices.
            RCSPController.getInstance().disconnectDevice(BluetoothUtil.getBluetoothDevice(mac));
            DeviceAddrManager.getInstance().removeHistoryBluetoothDevice(mac);
        }
        // The device leaves DeviceManager whatever its chip, and the list is re-sent; neither step
        // waits for the disconnect to finish.
        DeviceManager.getInstance().removeDevice(mac);
        refreshDeviceList();
    }

    private void refreshDeviceList() {
        // Does nothing until getDeviceInfoList has stored a callback.
        if (deviceListChangeCallback != null) {
            deviceListChangeCallback.onResult(DeviceManager.getInstance().getDeviceInfoList());
        }
    }

    @Override
    public void onClean() {
        // Unregisters the three listeners added in the constructor.
        DeviceManager.getInstance().removeDeviceEventListener(deviceEventListener);
        RCSPController.getInstance().removeBTRcspEventCallback(btRcspEventCallback);
        AirohaSDK.getInst().getAirohaDeviceConnector().unregisterConnectionListener(airohaConnectionListener);
    }

    private final BTRcspEventCallback btRcspEventCallback = new BTRcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            LogUtil.info(TAG, "BTRcspEventCallback onConnection mac = " + device.getAddress() + " status = " + status);

            IConnectCallBack connectCallBack = connectCallBackMap.get(device.getAddress());
            if (connectCallBack != null) {
                // Statuses 1 and 4 settle the request as success and 2 as failure; any other
                // status leaves it pending.
                switch (status) {
                    case 1:
                    case 4:
                        // Stops adv notify for that address before the caller is told of success.
                        DeviceManager.getInstance().stopAdvNotify(device.getAddress());
                        connectCallBack.onSuccess();
                        connectCallBackMap.remove(device.getAddress());
                        break;
                    case 2:
                        connectCallBack.onFail();
                        connectCallBackMap.remove(device.getAddress());
                        break;
                }
            }
        }
    };

    private final AirohaConnector.AirohaConnectionListener airohaConnectionListener = new AirohaConnector.AirohaConnectionListener() {
        @Override
        public void onStatusChanged(int status) {
            LogUtil.info(TAG, "connecting mac = " + connectingMac);
            LogUtil.info(TAG, "airoha onStatusChanged = " + status);
            // Looks up by connectingMac because the status carries no address.
            IConnectCallBack connectCallBack = connectCallBackMap.get(connectingMac);
            if (connectCallBack != null) {
                // 1012 is success, 1001, 1021 and 1011 keep waiting, and any other code fails and
                // removes the entry. For example, 1011 followed by 1012 yields a single onSuccess.
                switch (status) {
                    case 1012:
                        connectCallBack.onSuccess();
                        connectCallBackMap.remove(connectingMac);
                        // The lambda reads connectingMac when it runs, 100 ms later, not when it
                        // is posted.
                        mHandler.postDelayed(() -> BluetoothManager.getInstance().connect(BluetoothUtil.getBluetoothDevice(connectingMac)), CONNECTED_DELAY);
                        break;
                    case 1001:
                    case 1021:
                    case 1011:
                        break;
                    default:
                        connectCallBack.onFail();
                        connectCallBackMap.remove(connectingMac);
                        break;
                }
            }
        }

        @Override
        public void onDataReceived(AirohaBaseMsg airohaBaseMsg) {

        }
    };

    private final DeviceManager.IDeviceEventListener deviceEventListener = new DeviceManager.IDeviceEventListener() {
        @Override
        public void onConnectionChange(DeviceInfo deviceInfo, int status) {
            // Any connection change of any device re-sends the whole list.
            refreshDeviceList();
        }

        @Override
        public void onSppConnection(BluetrumDevice device, int status) {
            super.onSppConnection(device, status);
            String mac = device.getAddress();
            LogUtil.info(TAG, "onSppConnection mac = " + mac + " state = " + status);
            IConnectCallBack connectCallBack = connectCallBackMap.get(mac);
            if (connectCallBack != null) {
                // Only CONNECTED and DISCONNECTED settle the entry; CONNECTING or DISCONNECTING
                // leave it pending.
                if (status == BluetoothProfile.STATE_CONNECTED) {
                    connectCallBack.onSuccess();
                    connectCallBackMap.remove(mac);
                } else if (status == BluetoothProfile.STATE_DISCONNECTED) {
                    connectCallBack.onFail();
                    connectCallBackMap.remove(mac);
                }
            }
        }

        @Override
        public void onBleConnection(BluetrumBleDevice device, int status) {
            super.onBleConnection(device, status);
            String mac = device.getAddress();
            LogUtil.info(TAG, "onBleConnection mac = " + mac + " state = " + status);
            IConnectCallBack connectCallBack = connectCallBackMap.get(device.getAddress());
            if (connectCallBack != null) {
                // Uses the same settle rule as onSppConnection, for BLE links.
                if (status == BluetoothProfile.STATE_CONNECTED) {
                    connectCallBack.onSuccess();
                    connectCallBackMap.remove(mac);
                } else if (status == BluetoothProfile.STATE_DISCONNECTED) {
                    connectCallBack.onFail();
                    connectCallBackMap.remove(mac);
                }
            }
        }
    };
}
