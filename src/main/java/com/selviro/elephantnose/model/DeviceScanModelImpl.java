/*
 * Lists Bluetooth devices found by LE scans and by polling bonded classic connections, filters
 * them by product id for one listener, and connects to a chosen device through the SDK that
 * matches its chip. startBleScan registers this object for scan events and starts a repeating
 * poll; each accepted discovery is rebuilt as a DeviceInfo, put into deviceInfoMap, and the
 * filtered list is pushed to the listener. connectDevice stores the caller's IConnectCallBack in
 * connectCallBackMap under the address the chosen SDK will later report, then starts that SDK's
 * connection. The SDK listeners registered in the constructor look that entry up, mark the
 * DeviceInfo connected, hand it to DeviceManager, and complete and remove the callback once.
 * onClean must be called to undo the constructor's registrations.
 */
package com.selviro.elephantnose.model;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import androidx.lifecycle.Observer;

import com.airoha.sdk.AirohaConnector;
import com.airoha.sdk.AirohaSDK;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.Request;
import com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.QTILConnectionRequest;
import com.selviro.elephantnose.bluetrum.AuthInfo;
import com.selviro.elephantnose.bluetrum.BluetrumBleDevice;
import com.selviro.elephantnose.bluetrum.BluetrumDevice;
import com.selviro.elephantnose.constant.Constant;
import com.selviro.elephantnose.constant.DeviceType;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.BleAdvMsg;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.gtcmd.gtcomm.GattBleTransport;
import com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager;
import com.selviro.elephantnose.manager.BluetoothManager;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.BluetoothUtil;
import com.selviro.lib.util.ByteUtil;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.HandlerUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the scan event listener type so it can pass itself to BluetoothManager; it is added in
 * startBleScan and removed in stopBleScan, which is how onBleDiscovery starts and stops receiving
 * adverts.
 */
public class DeviceScanModelImpl extends BluetoothManager.IBluetoothEventListener implements DeviceScanModel {

    private static final String TAG = "DeviceScanModelImpl";

    /**
     * Delay in milliseconds for the bonded-device poll: the first run comes 5000 ms after
     * startBleScan, and each run schedules the next 5000 ms later.
     */
    private static final int FETCH_TIME = 5 * 1000;

    /**
     * Milliseconds to wait after the AIROHA success status before asking BluetoothManager to
     * connect the same address.
     */
    private static final long CONNECTED_DELAY = 100;


    private final RequestManager requestManager = GaiaClientService.getRequestManager();

    private final BluetoothManager bluetoothManager;

    /**
     * A Handler built without a Looper binds to the looper of the constructing thread, so the
     * constructor must run on a thread that has one.
     */
    private final Handler mHandler = new Handler();

    private IDeviceListChangeCallback deviceListChangeCallback;

    /**
     * Zero means no filter; any other value limits both which adverts are stored and which stored
     * entries notifyDeviceListChange reports.
     */
    private int pidFilter;

    /**
     * Keyed by DeviceInfo.getMac: the advertised EDR address for most scanned devices, the BLE
     * address for toothbrushes and for entries added after a connection. Single puts and gets are
     * synchronized by the wrapper, but iteration must hold the map's own lock, as
     * fetchConnectedDevice and notifyDeviceListChange do. Insertion order sets list order, and
     * putting an existing key again keeps its original position.
     */
    private final Map<String, DeviceInfo> deviceInfoMap = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Set only for AIROHA connects, because the AIROHA status callback carries no address and uses
     * this to find the pending callback.
     */
    private String connectingMac;

    /**
     * Pending connect callbacks keyed by the address each SDK reports back; every completion path
     * removes its entry so a callback fires at most once, and a second connect to the same address
     * replaces the earlier callback.
     */
    private final HashMap<String, IConnectCallBack> connectCallBackMap = new HashMap<>();

    /**
     * The three listeners added here stay registered for the life of this object until onClean
     * removes them.
     */
    public DeviceScanModelImpl() {
        bluetoothManager = BluetoothManager.getInstance();
        pidFilter = 0;
        DeviceManager.getInstance().addDeviceEventListener(deviceEventListener);
        RCSPController.getInstance().addBTRcspEventCallback(btRcspEventCallback);
        AirohaSDK.getInst().getAirohaDeviceConnector().registerConnectionListener(airohaConnectionListener);
    }

    @Override
    public void startBleScan(IDeviceListChangeCallback change) {
        // Starting a scan drops every previously listed device, so the list is rebuilt from fresh
        // adverts and polls only.
        deviceInfoMap.clear();
        this.deviceListChangeCallback = change;
        // Removing before scheduling keeps repeated starts from running two polling chains at
        // once.
        HandlerUtil.getInstance().removeTaskOnHandlerThread(fetchConnectedDeviceTask);
        HandlerUtil.getInstance().runDelayTaskOnHandlerThread(fetchConnectedDeviceTask, FETCH_TIME);
        // The listener is added before scanning begins so the first adverts are not missed.
        bluetoothManager.addBluetoothEventListener(this);
        bluetoothManager.scanLeDevice();
    }

    @Override
    public void stopBleScan() {
        bluetoothManager.stopLeScan();
        bluetoothManager.removeBluetoothEventListener(this);
        // Clearing here means connectDevice finds no DeviceInfo after a stop until a new scan
        // lists the device again.
        deviceInfoMap.clear();
        HandlerUtil.getInstance().removeTaskOnHandlerThread(fetchConnectedDeviceTask);
    }

    @Override
    public void connectDevice(String mac, IConnectCallBack callBack) {
        // An address that fails the format check fails at once, before any lookup or scan change.
        if (!BluetoothUtil.isBluetoothAddress(mac)) {
            callBack.onFail();
            return;
        }

        // Only devices already present in the current scan's map can be connected; the entry's
        // product id picks the connection path below.
        DeviceInfo deviceInfo = deviceInfoMap.get(mac);
        if (deviceInfo == null) {
            return;
        }
        Product product = Product.getProductById(deviceInfo.getProductId());
        if (product == null) {
            return;
        }
        // Polling and scanning are stopped before connecting and are not restarted by any connect
        // path.
        HandlerUtil.getInstance().removeTaskOnHandlerThread(fetchConnectedDeviceTask);
        bluetoothManager.stopLeScan();
        // Each chip type has its own path that returns early; a chip not matched by any of these
        // checks falls through to the RCSP path at the end.
        if (product.getDeviceChip() == DeviceChip.QUALCOMM) {
            connectQualcommDevice(mac, callBack);
            return;
        }

        if (product.getDeviceChip() == DeviceChip.AIROHA) {
            // Recorded before connecting so the AIROHA status listener can match the status to
            // this address.
            connectingMac = mac;
            connectAirohaDevice(mac, callBack);
            return;
        }

        if (product.getDeviceChip() == DeviceChip.BLUETRUM_5656C3 || product.getDeviceChip() == DeviceChip.BLUETRUM) {
            // Keyed by the classic address, which is what onSppConnection reports for these chips.
            connectCallBackMap.put(mac, callBack);
            DeviceManager.getInstance().connectSpp(BluetoothUtil.getBluetoothDevice(mac));
            return;
        }

        if (product.getDeviceChip() == DeviceChip.BLUETRUM_BLE) {
            // Keyed by the BLE address because onBleConnection reports the BLE device address
            // rather than the listed classic one.
            connectCallBackMap.put(deviceInfo.getBleMac(), callBack);
            DeviceManager.getInstance().connectBle(BluetoothUtil.getBluetoothDevice(deviceInfo.getBleMac()));
            return;
        }

        if (product.getDeviceChip() == DeviceChip.GT_BLE) {
            // GT_BLE devices are reached over GATT, so the BLE address is used both for the
            // transport and as the callback key.
            String finalMac = deviceInfo.getBleMac();
            GtCommManager gtCommManager = GtCommManager.getInstance();
            GattBleTransport bleTransport = gtCommManager.getTransport();

            BluetoothDevice bluetoothDevice = BluetoothUtil.getBluetoothDevice(finalMac);
            // If the shared transport is already connected to this same address, the device is
            // registered and the caller succeeds at once without reconnecting.
            if (finalMac != null && bleTransport.isConnected() && bleTransport.getDevice() != null && finalMac.equalsIgnoreCase(bleTransport.getDevice().getAddress())) {
                DeviceInfo info = deviceInfoMap.get(finalMac);
                if (info != null) {
                    info.setConnected(true);
                    DeviceManager.getInstance().addDevice(info);
                    DeviceManager.getInstance().saveDevice(info);
                    DeviceManager.getInstance().getLocation(info.getMac());
                }
                callBack.onSuccess();
            } else {
                connectCallBackMap.put(finalMac, callBack);
                // The connect callback is set on the singleton GtCommManager, replacing any
                // earlier one; both handlers remove the pending entry, so only the first connect
                // or disconnect event completes the caller.
                gtCommManager.setConnectCallback(new GtCommManager.ConnectCallback() {
                    @Override
                    public void onConnected() {
                        DeviceInfo info = deviceInfoMap.get(finalMac);
                        if (info != null) {
                            info.setConnected(true);
                            DeviceManager.getInstance().addDevice(info);
                            DeviceManager.getInstance().saveDevice(info);
                            DeviceManager.getInstance().getLocation(info.getMac());
                        }
                        IConnectCallBack iConnectCallBack = connectCallBackMap.remove(finalMac);
                        if (iConnectCallBack != null) {
                            iConnectCallBack.onSuccess();
                        }
                    }

                    @Override
                    public void onDisconnected() {
                        IConnectCallBack iConnectCallBack = connectCallBackMap.remove(finalMac);
                        if (iConnectCallBack != null) {
                            iConnectCallBack.onFail();
                        }
                    }
                });
                // The connection result arrives only through the callback set above.
                bleTransport.connect(bluetoothDevice);
            }
            return;
        }

        BluetoothOption bluetoothOption;
        // Toothbrushes are connected by their BLE address with priority 0; other products keep the
        // classic address with priority 1, and both enable device authentication.
        if (product.getType() == DeviceType.DEVICE_TYPE_TOOTHBRUSH) {
            mac = deviceInfo.getBleMac();
            bluetoothOption = BluetoothOption.createDefaultOption().setPriority(0).setUseDeviceAuth(true);
        } else {
            bluetoothOption = BluetoothOption.createDefaultOption().setPriority(1).setUseDeviceAuth(true);
        }
        RCSPController rcspController = RCSPController.getInstance();
        rcspController.getBluetoothManager().configure(bluetoothOption);
        BluetoothDevice usingDevice = rcspController.getUsingDevice();
        // A different device already held by RCSPController is disconnected first; if the same
        // address is already in use, it is left connected.
        if (usingDevice != null && !usingDevice.getAddress().equals(mac)) {
            rcspController.disconnectDevice(usingDevice);
        }
        // The key is the address the RCSP onConnection event reports, which for toothbrushes is
        // the BLE address set above.
        connectCallBackMap.put(mac, callBack);

        BluetoothDevice bluetoothDevice = BluetoothUtil.getBluetoothDevice(mac);
        // connect way: 2 for JIE_LI_GATT, 1 otherwise
        if (product.getDeviceChip() == DeviceChip.JIE_LI_GATT) {
            // The same connect way is saved for the device and then passed to connectDevice, so
            // both always agree.
            DeviceAddrManager.getInstance().saveDeviceConnectWay(bluetoothDevice, 2);
            rcspController.connectDevice(bluetoothDevice, 2);
        } else {
            DeviceAddrManager.getInstance().saveDeviceConnectWay(bluetoothDevice, 1);
            rcspController.connectDevice(bluetoothDevice, 1);
        }
    }

    @Override
    public void setPidFilter(int pid) {
        // The new filter is applied to the stored entries right away; entries already rejected at
        // discovery under an earlier filter are not restored until new adverts arrive.
        pidFilter = pid;

        // D71 lists devices without a pid filter
        if (pid == Product.D71.getProductId()) {
            pidFilter = 0;
        }

        notifyDeviceListChange();
    }

    private void fetchConnectedDevice() {
        // Polling does nothing unless the current filter resolves to a product that asks for
        // connected-device fetching.
        Product product = Product.getProductById(pidFilter);
        if (product == null) {
            return;
        }
        if (!product.isNeedFetchConnectedDevice()) {
            return;
        }
        List<BluetoothDevice> bondedDeviceList = BluetoothUtil.getBondedDeviceList();
        // The map lock is held across the containsKey check and the put, so no other synchronized
        // user sees the map between them.
        synchronized (deviceInfoMap) {
            for (BluetoothDevice device : bondedDeviceList) {
                String address = device.getAddress();
                // Only bonded devices that are currently connected over classic Bluetooth and not
                // already listed are added, so scanned entries are never overwritten here.
                if (BluetoothUtil.isConnectClassicBT(address)) {
                    if (!deviceInfoMap.containsKey(address)) {
                        // The filter product's chip decides which product the polled device is
                        // listed as.
                        dealBluetoothDevice(device, product.getDeviceChip());
                    }
                }
            }
        }
        notifyDeviceListChange();
    }

    private void connectQualcommDevice(String mac, IConnectCallBack callBack) {
        // Runs a connection request through the shared request manager; this path completes the
        // caller directly from the listener and never uses connectCallBackMap.
        QTILConnectionRequest request = new QTILConnectionRequest(mac, new RequestListener<Void, Void, BluetoothStatus>() {
            @Override
            public void onError(BluetoothStatus response) {
                LogUtil.info(TAG, "ConnectionRequest onError = " + response.name());
                callBack.onFail();
            }

            @Override
            public void onComplete(Void response) {
                LogUtil.info(TAG, "ConnectionRequest onComplete");
                // Success is reported 500 ms later on the main thread, so the BluetoothManager
                // connect and DeviceManager registration below are issued before the caller hears
                // of it.
                HandlerUtil.getInstance().runDelayTaskOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess();
                    }
                }, 500);
                BluetoothManager.getInstance().connect(BluetoothUtil.getBluetoothDevice(mac));
                DeviceInfo info = deviceInfoMap.get(mac);
                if (info != null) {
                    info.setConnected(true);
                    DeviceManager.getInstance().addDevice(info);
                    DeviceManager.getInstance().saveDevice(info);
                    DeviceManager.getInstance().getLocation(info.getMac());
                }
            }

            @Override
            public void onProgress(Void progress) {
            }
        });
        requestManager.execute(ContextUtil.getAppContext(), request);
    }

    private void connectAirohaDevice(String mac, IConnectCallBack callBack) {
        // An address the AIROHA linker already reports as connected succeeds at once and only
        // opens the BluetoothManager connection.
        boolean isConnected = AirohaSDK.getInst().getAirohaDeviceConnector().getAirohaLinker().isConnected(mac);
        if (isConnected) {
            callBack.onSuccess();
            BluetoothManager.getInstance().connect(BluetoothUtil.getBluetoothDevice(mac));
            return;
        }

        // Completion arrives through airohaConnectionListener, which finds this entry through
        // connectingMac.
        connectCallBackMap.put(mac, callBack);
        BluetoothManager.getInstance().connectAirohaSPP(mac);
    }


    @Override
    public void onClean() {
        // Stops scanning and polling first, then removes every listener the constructor added, so
        // no SDK event reaches this object afterwards.
        stopBleScan();
        DeviceManager.getInstance().removeDeviceEventListener(deviceEventListener);
        RCSPController.getInstance().removeBTRcspEventCallback(btRcspEventCallback);
        AirohaSDK.getInst().getAirohaDeviceConnector().unregisterConnectionListener(airohaConnectionListener);
    }

    @Override
    public void onBleDiscovery(BluetoothDevice device, BleAdvMsg msg) {
        // Every advert, stored or rejected, triggers a full filtered list push to the listener.
        dealDiscoveryDevice(device, msg);
        notifyDeviceListChange();
    }

    private void dealDiscoveryDevice(BluetoothDevice device, BleAdvMsg msg) {
        if (device == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        // An advert is stored only if its pid is supported, resolves to a product, and passes the
        // filter.
        int pid = msg.getPid();
        boolean supported = Product.isSupportDevice(pid);
        if (!supported) {
            return;
        }
        Product product = Product.getProductById(pid);
        if (product == null) {
            return;
        }

        // With pidFilter 0 every supported product passes; with a nonzero filter only that product
        // id passes.
        if (pidFilter != 0 && pidFilter != product.getProductId()) {
            return;
        }

        String name = device.getName();
        if (StringUtil.isNullOrEmpty(name)) {
            name = product.getProductName();
        } else {
            // Suffixes are stripped for display, so a name such as "Brush_BLE" becomes "Brush" and
            // "Cup-APP" becomes "Cup"; an empty name falls back to the product name.
            name = name.replace("-APP", "").replace("-App", "").replace("_BLE", "");
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        // Toothbrush entries are keyed by their BLE address; all others use the EDR address
        // carried in the advert.
        if (product.getType() == DeviceType.DEVICE_TYPE_TOOTHBRUSH) {
            deviceInfo.setMac(device.getAddress());
        } else {
            deviceInfo.setMac(msg.getEdrMac());
        }
        deviceInfo.setBleMac(device.getAddress());
        deviceInfo.setDeviceName(name);
        deviceInfo.setProductId(product.getProductId());
        deviceInfo.setIconResId(product.getProductIcon());
        deviceInfo.setImageOverallResId(product.getProductOverallImage());
        deviceInfo.setImageResId(product.getProductImage());
        deviceInfo.setProductName(product.getProductName());
        // The entry shows as connected only when the advertised EDR state equals 1.
        deviceInfo.setConnected(msg.getEdrConnectState() == 1);
        deviceInfo.setLicense(msg.getLicense());

        LogUtil.debug(TAG, "dealDiscoveryDevice " + deviceInfo);
        // A fresh object replaces any earlier entry with the same key, so flags set on the old
        // one, such as connected, are dropped.
        deviceInfoMap.put(deviceInfo.getMac(), deviceInfo);
    }

    private void dealBluetoothDevice(BluetoothDevice device, DeviceChip deviceChip) {
        String name = device.getName();
        // Unlike the scan path, a bonded device with no name is skipped rather than given the
        // product name.
        if (StringUtil.isNullOrEmpty(name)) {
            return;
        }
        name = name.replace("-APP", "").replace("-App", "").replace("_BLE", "");

        DeviceInfo deviceInfo = new DeviceInfo();
        String address = device.getAddress();
        Product product;
        // The product is fixed by chip: JIE_LI_GATT maps to D102 and any other chip to
        // D73_BLUETRUM.
        if (deviceChip == DeviceChip.JIE_LI_GATT) {
            product = Product.D102;
        } else {
            product = Product.D73_BLUETRUM;
        }
        // Both addresses are set to the classic address, so the map key and the BLE address are
        // the same.
        deviceInfo.setMac(address);
        deviceInfo.setBleMac(address);
        deviceInfo.setDeviceName(name);
        deviceInfo.setProductId(product.getProductId());
        deviceInfo.setIconResId(product.getProductIcon());
        deviceInfo.setImageOverallResId(product.getProductOverallImage());
        deviceInfo.setImageResId(product.getProductImage());
        deviceInfo.setProductName(product.getProductName());
        deviceInfo.setConnected(BluetoothUtil.isConnectClassicBT(address));

        LogUtil.debug(TAG, "dealDiscoveryDevice " + deviceInfo);
        deviceInfoMap.put(deviceInfo.getMac(), deviceInfo);
    }

    /**
     * Builds a connected entry keyed by the SPP device address with the product taken from auth
     * info, replacing any scanned entry under that key; the license is set afterwards by the
     * caller.
     */
    private void updateBluetrumDeviceMap(Product product, BluetrumDevice device) {
        String name = device.getName();
        if (StringUtil.isNullOrEmpty(name)) {
            name = product.getProductName();
        } else {
            name = name.replace("-APP", "").replace("-App", "").replace("_BLE", "");
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setMac(device.getAddress());
        deviceInfo.setBleMac(device.getAddress());
        deviceInfo.setDeviceName(name);
        deviceInfo.setProductId(product.getProductId());
        deviceInfo.setIconResId(product.getProductIcon());
        deviceInfo.setImageOverallResId(product.getProductOverallImage());
        deviceInfo.setImageResId(product.getProductImage());
        deviceInfo.setProductName(product.getProductName());
        deviceInfo.setConnected(true);

        LogUtil.debug(TAG, "updateBluetrumDeviceMap " + deviceInfo);
        deviceInfoMap.put(deviceInfo.getMac(), deviceInfo);
    }

    /**
     * Same as updateBluetrumDeviceMap but for a platform BluetoothDevice; the entry is always
     * marked connected and the caller adds the license.
     */
    private void updateDeviceMap(Product product, BluetoothDevice device) {
        String name = device.getName();
        if (StringUtil.isNullOrEmpty(name)) {
            name = product.getProductName();
        } else {
            name = name.replace("-APP", "").replace("-App", "").replace("_BLE", "");
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setMac(device.getAddress());
        deviceInfo.setBleMac(device.getAddress());
        deviceInfo.setDeviceName(name);
        deviceInfo.setProductId(product.getProductId());
        deviceInfo.setIconResId(product.getProductIcon());
        deviceInfo.setImageOverallResId(product.getProductOverallImage());
        deviceInfo.setImageResId(product.getProductImage());
        deviceInfo.setProductName(product.getProductName());
        deviceInfo.setConnected(true);

        LogUtil.debug(TAG, "updateDeviceMap " + deviceInfo);
        deviceInfoMap.put(deviceInfo.getMac(), deviceInfo);
    }

    private void notifyDeviceListChange() {
        // With no listener set, for example before startBleScan, nothing is built or sent.
        if (deviceListChangeCallback == null) {
            return;
        }

        // A new list is filled under the map lock, so the listener gets a snapshot that later map
        // changes do not alter.
        List<DeviceInfo> infos = new ArrayList<>();
        synchronized (deviceInfoMap) {
            if (pidFilter == 0) {
                infos.addAll(deviceInfoMap.values());
            } else {
                for (DeviceInfo info : deviceInfoMap.values()) {
                    Product product = Product.getProductById(info.getProductId());
                    // Entries whose product id no longer resolves are skipped whatever the filter.
                    if (product == null) {
                        continue;
                    }

                    if (info.getProductId() == pidFilter) {
                        infos.add(info);
                    } else if (product.getDeviceChip() == DeviceChip.BLUETRUM_5656C3) {
                        // BLUETRUM_5656C3 devices are listed whatever the pid filter
                        infos.add(info);
                    }
                }
            }
        }
        deviceListChangeCallback.onDeviceListChange(infos);
    }

    // Periodically adds connected bonded classic devices to the list
    private final Runnable fetchConnectedDeviceTask = new Runnable() {
        @Override
        public void run() {
            fetchConnectedDevice();
            HandlerUtil.getInstance().runDelayTaskOnHandlerThread(this, FETCH_TIME);
        }
    };

    private final BTRcspEventCallback btRcspEventCallback = new BTRcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);

            LogUtil.info(TAG, "BTRcspEventCallback onConnection mac = " + device.getAddress() + " status = " + status);

            // Connection events for devices this class did not start connecting are ignored.
            IConnectCallBack callBack = connectCallBackMap.get(device.getAddress());
            if (callBack == null) {
                return;
            }

            // Status 2 fails and drops the pending entry; 1 and 4 are treated as connected; any
            // other status is ignored and the callback stays pending.
            switch (status) {
                case 2:
                    callBack.onFail();
                    connectCallBackMap.remove(device.getAddress());
                    return;
                case 1:
                case 4:
                    // The lookup uses the reported address, which matches the key used in
                    // connectDevice only when that address is also the map key.
                    DeviceInfo deviceInfo = deviceInfoMap.get(device.getAddress());
                    if (deviceInfo != null) {
                        Product product = Product.getProductById(deviceInfo.getProductId());
                        if (product == null) {
                            return;
                        }
                        // JIE_LI_GATT devices are not completed here: a fixed two-byte custom
                        // command is sent, and onJieLiCustomData completes the callback when a
                        // reply with the matching first byte arrives.
                        if (product.getDeviceChip() == DeviceChip.JIE_LI_GATT) {
                            byte[] bytes = new byte[2];
                            bytes[0] = (byte) 0x1c;
                            bytes[1] = (byte) 0xff;
                            DeviceManager.getInstance().sendCustomCmdByJieLi(bytes);
                            return;
                        }
                        deviceInfo.setConnected(true);
                        DeviceManager.getInstance().addDevice(deviceInfo);
                        DeviceManager.getInstance().saveDevice(deviceInfo);
                        DeviceManager.getInstance().getLocation(deviceInfo.getMac());
                        // After registering the device, its advert notifications are stopped
                        // before the caller is told of success.
                        DeviceManager.getInstance().stopAdvNotify(device.getAddress());
                        callBack.onSuccess();
                        connectCallBackMap.remove(device.getAddress());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final AirohaConnector.AirohaConnectionListener airohaConnectionListener = new AirohaConnector.AirohaConnectionListener() {

        @Override
        public void onDataReceived(AirohaBaseMsg airohaBaseMsg) {

        }

        @Override
        public void onStatusChanged(int status) {
            LogUtil.info(TAG, "connecting mac = " + connectingMac);
            LogUtil.info(TAG, "airoha onStatusChanged = " + status);

            // The status carries no address, so the pending callback is found through
            // connectingMac from the last AIROHA connect.
            IConnectCallBack callBack = connectCallBackMap.get(connectingMac);
            if (callBack == null) {
                return;
            }

            // Statuses 1001, 1021 and 1011 leave the callback pending, 1012 completes it, and any
            // other status fails and drops it.
            switch (status) {
                case 1001:
                case 1021:
                case 1011:
                    return;
                case 1012:
                    DeviceInfo info = deviceInfoMap.get(connectingMac);
                    if (info != null) {
                        info.setConnected(true);
                        DeviceManager.getInstance().addDevice(info);
                        DeviceManager.getInstance().saveDevice(info);
                        DeviceManager.getInstance().getLocation(info.getMac());
                    }
                    callBack.onSuccess();
                    connectCallBackMap.remove(connectingMac);
                    // The lambda reads connectingMac when it runs, 100 ms later, not when it is
                    // posted.
                    mHandler.postDelayed(() -> BluetoothManager.getInstance().connect(BluetoothUtil.getBluetoothDevice(connectingMac)), CONNECTED_DELAY);
                    break;
                default:
                    callBack.onFail();
                    connectCallBackMap.remove(connectingMac);
                    break;
            }
        }
    };

    private final DeviceManager.IDeviceEventListener deviceEventListener = new DeviceManager.IDeviceEventListener() {


        @Override
        public void onSppConnection(BluetrumDevice bluetrumDevice, int status) {
            super.onSppConnection(bluetrumDevice, status);

            String mac = bluetrumDevice.getAddress();
            LogUtil.info(TAG, "onSppConnection mac = " + mac + " state = " + status);

            // Only SPP connections started by connectDevice have a pending callback; others are
            // ignored.
            IConnectCallBack callBack = connectCallBackMap.get(bluetrumDevice.getAddress());
            if (callBack == null) {
                return;
            }

            // Status 2 completes BLUETRUM devices directly; any other or unlisted device is
            // completed only after auth info is read; status 0 fails, and other statuses keep the
            // callback pending.
            if (status == 2) {
                DeviceInfo info = deviceInfoMap.get(mac);
                if (info != null) {
                    Product product = Product.getProductById(info.getProductId());
                    if (product != null && product.getDeviceChip() == DeviceChip.BLUETRUM) {
                        info.setConnected(true);
                        DeviceManager.getInstance().addDevice(info);
                        DeviceManager.getInstance().saveDevice(info);
                        DeviceManager.getInstance().getLocation(info.getMac());

                        callBack.onSuccess();
                        connectCallBackMap.remove(mac);
                        return;
                    }

                    deal5656C3BluetrumConnected(bluetrumDevice, mac, callBack);
                } else {
                    deal5656C3BluetrumConnected(bluetrumDevice, mac, callBack);
                }
            } else if (status == 0) {
                callBack.onFail();
                connectCallBackMap.remove(mac);
            }
        }


        @Override
        public void onBleConnection(BluetrumBleDevice bluetrumBleDevice, int status) {
            super.onBleConnection(bluetrumBleDevice, status);

            String mac = bluetrumBleDevice.getAddress();
            LogUtil.info(TAG, "onBleConnection mac = " + mac + " state = " + status);

            // Matched by the BLE address stored in connectDevice.
            IConnectCallBack callBack = connectCallBackMap.get(bluetrumBleDevice.getAddress());
            if (callBack == null) {
                return;
            }

            // Status 2 succeeds only for a listed device whose chip is BLUETRUM_BLE or GT_BLE; any
            // other case with status 2 fails, as does status 0.
            if (status == 2) {
                DeviceInfo info = deviceInfoMap.get(mac);
                if (info != null) {
                    Product product = Product.getProductById(info.getProductId());
                    if (product != null && (product.getDeviceChip() == DeviceChip.BLUETRUM_BLE || product.getDeviceChip() == DeviceChip.GT_BLE)) {
                        info.setConnected(true);
                        DeviceManager.getInstance().addDevice(info);
                        DeviceManager.getInstance().saveDevice(info);
                        DeviceManager.getInstance().getLocation(info.getMac());
                        callBack.onSuccess();
                        connectCallBackMap.remove(mac);
                        return;
                    }

                    callBack.onFail();
                    connectCallBackMap.remove(mac);
                } else {
                    callBack.onFail();
                    connectCallBackMap.remove(mac);
                }
            } else if (status == 0) {
                callBack.onFail();
                connectCallBackMap.remove(mac);
            }
        }

        @Override
        public void onJieLiCustomData(BluetoothDevice bluetoothDevice, byte[] customData) {
            super.onJieLiCustomData(bluetoothDevice, customData);
            // Replies need at least the tag byte and one data byte; replies with another first
            // byte belong to other commands and are ignored.
            if (customData == null || customData.length < 2) {
                return;
            }

            if (customData[0] != ((byte) 0x1c)) {
                return;
            }

            // The bytes after the tag byte are parsed as the auth info.
            byte[] bytes = ByteUtil.sliceByteArray(customData, 1, customData.length - 1);
            AuthInfo authInfo = new AuthInfo(bytes);
            LogUtil.debug(TAG, "authInfo " + authInfo);

            IConnectCallBack callBack = connectCallBackMap.get(bluetoothDevice.getAddress());
            if (callBack == null) {
                return;
            }

            // The device must report the expected company id, a supported pid and a resolvable
            // product; the first check that fails ends the connect with onFail.
            if (authInfo.getCid() != Constant.COMPANY_ID) {
                callBack.onFail();
                connectCallBackMap.remove(bluetoothDevice.getAddress());
                return;
            }

            if (!Product.isSupportDevice(authInfo.getPid())) {
                callBack.onFail();
                connectCallBackMap.remove(bluetoothDevice.getAddress());
                return;
            }

            Product product = Product.getProductById(authInfo.getPid());
            if (product == null) {
                callBack.onFail();
                connectCallBackMap.remove(bluetoothDevice.getAddress());
                return;
            }

            // 增加到设备列表
            updateDeviceMap(product, bluetoothDevice);
            // The entry is read back because updateDeviceMap just replaced it under this address,
            // and the license from the auth reply is set on the new object.
            DeviceInfo infoLatest = deviceInfoMap.get(bluetoothDevice.getAddress());
            if (infoLatest != null) {
                infoLatest.setLicense(authInfo.getLicense());
                infoLatest.setConnected(true);
                DeviceManager.getInstance().addDevice(infoLatest);
                DeviceManager.getInstance().saveDevice(infoLatest);
                DeviceManager.getInstance().getLocation(infoLatest.getMac());
            }

            callBack.onSuccess();
            connectCallBackMap.remove(bluetoothDevice.getAddress());
        }
    };


    /**
     * Reads auth info after an SPP connection and completes the pending callback from it. The
     * observer is attached before the request is sent so the reply cannot be missed, and each
     * outcome removes both the observer and the pending entry.
     */
    private void deal5656C3BluetrumConnected(BluetrumDevice bluetrumDevice, String mac, IConnectCallBack connectCallBack) {
        // Requests the auth info on the main thread after a short delay
        HandlerUtil.getInstance().runDelayTaskOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The comm manager is looked up by the connected address only when the delayed
                // task runs.
                DefaultDeviceCommManager deviceCommManager = DeviceManager.getInstance().getDeviceCommManager(mac);
                Observer<byte[]> authInfoObserver = new Observer<byte[]>() {
                    @Override
                    public void onChanged(byte[] bytes) {
                        LogUtil.debug(TAG, "authInfo byte data " + ByteUtil.bytesToClearHexString(bytes));
                        // A null value leaves the observer attached so a later real value can
                        // still complete the connect.
                        if (bytes == null) {
                            return;
                        }
                        AuthInfo authInfo = new AuthInfo(bytes);
                        LogUtil.debug(TAG, "authInfo " + authInfo);

                        // Detached before the checks so a later auth value cannot run the
                        // completion a second time.
                        deviceCommManager.getAuthInfo().removeObserver(this);

                        if (authInfo.getCid() != Constant.COMPANY_ID) {
                            connectCallBack.onFail();
                            connectCallBackMap.remove(bluetrumDevice.getAddress());
                            return;
                        }
                        if (!Product.isSupportDevice(authInfo.getPid())) {
                            connectCallBack.onFail();
                            connectCallBackMap.remove(bluetrumDevice.getAddress());
                            return;
                        }
                        Product product = Product.getProductById(authInfo.getPid());
                        if (product == null) {
                            connectCallBack.onFail();
                            connectCallBackMap.remove(bluetrumDevice.getAddress());
                            return;
                        }

                        // 增加到设备列表
                        updateBluetrumDeviceMap(product, bluetrumDevice);
                        DeviceInfo infoLatest = deviceInfoMap.get(bluetrumDevice.getAddress());
                        if (infoLatest != null) {
                            infoLatest.setLicense(authInfo.getLicense());
                            infoLatest.setConnected(true);
                            DeviceManager.getInstance().addDevice(infoLatest);
                            DeviceManager.getInstance().saveDevice(infoLatest);
                            DeviceManager.getInstance().getLocation(infoLatest.getMac());
                        }

                        connectCallBack.onSuccess();
                        connectCallBackMap.remove(bluetrumDevice.getAddress());
                    }
                };
                // LiveData.observeForever may only be called on the main thread, and this task is
                // posted with runDelayTaskOnMainThread.
                deviceCommManager.getAuthInfo().observeForever(authInfoObserver);

                // onComplete only logs; the outcome is decided by the auth-info observer above or
                // by the timeout below.
                deviceCommManager.sendRequest(new DeviceInfoRequest((byte) 0xfa), new DeviceCommManager.RequestCallback() {

                    @Override
                    public void onComplete(Request request, Object o) {
                        LogUtil.debug(TAG, "auth onComplete");
                    }

                    @Override
                    public void onTimeout(Request request) {
                        LogUtil.debug(TAG, "auth onTimeout");

                        // A timeout fails the request and detaches the observer.
                        deviceCommManager.getAuthInfo().removeObserver(authInfoObserver);
                        // The caller fails even if no auth value ever arrived, and the pending
                        // entry is dropped.
                        connectCallBack.onFail();
                        connectCallBackMap.remove(bluetrumDevice.getAddress());
                    }
                });
            }
        }, 500);
    }
}
