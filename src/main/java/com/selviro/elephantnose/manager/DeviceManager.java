/*
 * Keeps the app's known devices in a static map keyed by MAC address and loads that map from the
 * Room database at init. As classic Bluetooth connection events arrive from BluetoothManager, it
 * keeps each entry's connected flag and last location up to date. When the current device connects
 * and auto-reconnect is on, its DeviceChip picks a transport: delayed QUALCOMM SPP, AIROHA SPP,
 * Bluetrum SPP or BLE, or RCSP. The matching transport is torn down on disconnect or when the
 * adapter turns off. Bluetrum links sit in per-MAC maps, each paired with a
 * DefaultDeviceCommManager whose packet size starts at SPP_MTU and is then replaced by the MTU the
 * device reports. Listeners derived from IDeviceEventListener receive connection changes, Bluetrum
 * link changes and RCSP custom data.
 */
package com.selviro.elephantnose.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import androidx.room.Room;

import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.payloadhandler.MtuPayloadHandler;
import com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest;
import com.bluetrum.devicemanager.models.ABDevice;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.bean.response.CustomResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.selviro.claw.FeatureClaw;
import com.selviro.elephantnose.bluetrum.BluetrumBleDevice;
import com.selviro.elephantnose.bluetrum.BluetrumDevice;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.database.AppDatabase;
import com.selviro.elephantnose.database.entity.DeviceInfoEntity;
import com.selviro.elephantnose.gtcmd.gtcomm.GattBleTransport;
import com.selviro.elephantnose.gtcmd.gtcomm.GtCommManager;
import com.selviro.elephantnose.helper.XbzReminderRuntime;
import com.selviro.lib.util.BluetoothUtil;
import com.selviro.lib.util.ByteUtil;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.HandlerUtil;
import com.selviro.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends BluetoothManager's listener class so the constructor can register the singleton for
 * adapter-state and connection callbacks; only onConnectionChange and onBluetoothState are
 * overridden.
 */
public class DeviceManager extends BluetoothManager.IBluetoothEventListener {

    private static final String TAG = "DeviceManager";

    /**
     * Static, so the list is shared by every lookup. Entries are added by addDevice, including
     * those loaded from the database, and removed only by removeDevice. Entries are mutable
     * DeviceInfo objects that connection and location callbacks update in place.
     */
    private static final Map<String, DeviceInfo> deviceInfoMap = new HashMap<>();// <mac, DeviceInfo>
    /**
     * Time limit handed to LocationManager.startLocation for each location request made by
     * getLocation.
     */
    private static final long GET_LOCATION_TIMEOUT = 5000;
    /**
     * A HashSet, so registering the same listener twice keeps one copy. The notify methods iterate
     * it directly, so a listener must not add or remove listeners from inside its own callback.
     */
    private static final Set<IDeviceEventListener> deviceEventListeners = new HashSet<>();

    /**
     * Delay handed to runDelayTaskOnMainThread before opening QUALCOMM SPP after the classic link
     * reports connected.
     */
    private static final long GAIA_CONNECT_DELAY = 500;

    /**
     * Bluetrum link objects per MAC. The comm-manager map is shared by SPP and BLE, so one MAC
     * holds at most one DefaultDeviceCommManager whichever transport is used.
     */
    private final Map<String, BluetrumDevice> bluetrumDeviceMap = new HashMap<>();
    private final Map<String, BluetrumBleDevice> bluetrumBleDeviceMap = new HashMap<>();
    private final Map<String, DefaultDeviceCommManager> bluetrumCommManagerMap = new HashMap<>();

    /**
     * Initial maximum packet size given to every new or reinitialized comm manager; it is used
     * until initMaxPacketSize receives the device's reported MTU.
     */
    private static final int SPP_MTU = 255;

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, so the instance
     * is created lazily and once, without explicit locking.
     */
    private static final class Singleton {
        private static final DeviceManager instance = new DeviceManager();
    }

    /**
     * Registers with BluetoothManager at construction, so connection callbacks can arrive before
     * init() has run; such events are dropped if their MAC is not yet in deviceInfoMap.
     */
    private DeviceManager() {

        // 监听蓝牙连接变化
        BluetoothManager.getInstance().addBluetoothEventListener(this);
    }

    public static DeviceManager getInstance() {
        return DeviceManager.Singleton.instance;
    }

    /**
     * The database load is asynchronous, and each device enters deviceInfoMap only when its
     * main-thread addDevice task runs. A connect event that arrives before that is ignored by
     * onConnectionChange.
     */
    public void init() {

        RCSPController.getInstance().addBTRcspEventCallback(btRcspEventCallback);

        getDatabaseDeviceInfoList();

        autoReConnect = true;
    }

    /**
     * Starts false, so no transport is opened automatically until init() or setAutoReConnect(true)
     * runs.
     */
    private boolean autoReConnect = false;

    public void setAutoReConnect(boolean autoReConnect) {
        this.autoReConnect = autoReConnect;
    }

    /**
     * MAC of the device the UI is working with. It may be null or absent from deviceInfoMap, and
     * the current-device getters then return null.
     */
    private String currentMac;

    public String getCurrentMac() {
        return currentMac;
    }

    public void setCurrentMac(String mac) {

        // An invalid address is ignored and the previous current MAC stays in place; the reminder
        // refresh runs only after a valid address is stored.
        if (!BluetoothUtil.isBluetoothAddress(mac)) return;

        this.currentMac = mac;
        XbzReminderRuntime.refreshDeviceConnection();
    }

    /**
     * Resolves the chip through current MAC, then DeviceInfo, then Product id. Returns null if
     * either lookup finds nothing, which onConnectionChange treats as no transport to open or
     * close.
     */
    public DeviceChip getCurrentDeviceChip() {
        DeviceInfo info = getCurrentDeviceInfo();
        if (info == null) return null;

        Product product = Product.getProductById(info.getProductId());
        if (product == null) return null;

        return product.getDeviceChip();
    }

    public DeviceChip getDeviceChip(String mac) {

        DeviceInfo info = getDeviceInfo(mac);
        if (info == null) return null;

        Product product = Product.getProductById(info.getProductId());
        if (product == null) return null;

        return product.getDeviceChip();
    }

    /**
     * Replaces any existing entry with the same MAC and does not persist it. A device already
     * marked connected gets a fresh location fix, and saveLocationToDevice then writes that device
     * to the database.
     */
    public void addDevice(DeviceInfo deviceInfo) {

        if (deviceInfo == null) return;
        if (!BluetoothUtil.isBluetoothAddress(deviceInfo.getMac())) return;

        LogUtil.debug(TAG, "addDevice " + deviceInfo);
        deviceInfoMap.put(deviceInfo.getMac(), deviceInfo);
        XbzReminderRuntime.refreshDeviceConnection();

        if (deviceInfo.isConnected()) {
            getLocation(deviceInfo.getMac());
        }
    }

    /**
     * Writes on a new thread because Room rejects database queries on the main thread by default.
     * Each call builds and closes its own AppDatabase instance, and deviceInfoMap is left as it
     * is.
     */
    public void saveDevice(DeviceInfo deviceInfo) {

        if (deviceInfo == null) return;

        new Thread(() -> {
            AppDatabase db = Room.databaseBuilder(ContextUtil.getAppContext(), AppDatabase.class, "app_database").build();

            DeviceInfoEntity deviceInfoEntity = new DeviceInfoEntity(deviceInfo);

            db.deviceInfoDao().addDevice(deviceInfoEntity);

            db.close();
        }).start();
    }

    /**
     * Removes the entry from memory right away, then deletes it from the database on a background
     * thread using an entity that carries only the MAC. Any Bluetrum link objects for the MAC stay
     * in their maps.
     */
    public void removeDevice(String mac) {

        deviceInfoMap.remove(mac);
        XbzReminderRuntime.refreshDeviceConnection();

        new Thread(() -> {
            AppDatabase db = Room.databaseBuilder(ContextUtil.getAppContext(), AppDatabase.class, "app_database").build();

            DeviceInfoEntity deviceInfoEntity = new DeviceInfoEntity();
            deviceInfoEntity.setMac(mac);

            db.deviceInfoDao().removeDevice(deviceInfoEntity);

            db.close();
        }).start();
    }

    /**
     * Returns null for a null or unknown MAC.
     */
    public DeviceInfo getDeviceInfo(String mac) {
        return deviceInfoMap.get(mac);
    }

    public DeviceInfo getCurrentDeviceInfo() {
        return getDeviceInfo(currentMac);
    }

    /**
     * Returns a copy, so callers can keep it while deviceInfoMap changes; order follows HashMap
     * iteration and is not stable.
     */
    public List<DeviceInfo> getDeviceInfoList() {
        return new ArrayList<>(deviceInfoMap.values());
    }

    public Product getCurrentProduct() {
        return getProduct(getCurrentMac());
    }

    /**
     * Null for an unknown MAC or for a product id that Product does not recognize.
     */
    public Product getProduct(String mac) {
        DeviceInfo info = getDeviceInfo(mac);
        if (info == null) return null;

        Product product = Product.getProductById(info.getProductId());
        if (product == null) return null;

        return product;
    }

    public boolean isEmptyList() {
        return deviceInfoMap.isEmpty();
    }

    /**
     * Disconnects whatever device RCSPController is using and unregisters the callback added in
     * init(). Bluetrum links and deviceInfoMap are not touched.
     */
    public void onClean() {

        RCSPController instance = RCSPController.getInstance();
        instance.disconnectDevice(instance.getUsingDevice());

        instance.removeBTRcspEventCallback(btRcspEventCallback);
    }

    /**
     * Reads all stored rows on a worker thread and skips rows whose product id no longer maps to a
     * Product. Fills the display fields from the Product and hands each entry to addDevice on the
     * main thread, so all map writes from this path happen there.
     */
    private void getDatabaseDeviceInfoList() {

        new Thread(() -> {
            AppDatabase db = Room.databaseBuilder(ContextUtil.getAppContext(), AppDatabase.class, "app_database").build();

            List<DeviceInfoEntity> deviceInfoEntityList = db.deviceInfoDao().getDeviceInfoList();

            db.close();

            for (DeviceInfoEntity entity : deviceInfoEntityList) {

                DeviceInfo deviceInfo = new DeviceInfo(entity);

                Product product = Product.getProductById(deviceInfo.getProductId());
                if (product == null) continue;

                deviceInfo.setProductName(product.getProductName());
                deviceInfo.setImageOverallResId(product.getProductOverallImage());
                deviceInfo.setImageResId(product.getProductImage());
                deviceInfo.setIconResId(product.getProductIcon());
                deviceInfo.setDeviceName(deviceInfo.getDeviceName());

                // Taken from the live classic Bluetooth state at load time; a device found
                // connected also triggers a location fix inside addDevice.
                deviceInfo.setConnected(BluetoothUtil.isConnectClassicBT(deviceInfo.getMac()));

                // 添加设备
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> addDevice(deviceInfo), 0);
            }
        }).start();
    }

    /**
     * Requests one location fix and stores it on the device with this MAC. Both connect and
     * disconnect call it, so the record holds where the device was in its latest state change.
     */
    public void getLocation(String mac) {

        LocationManager locationManager = LocationManager.getInstance();
        locationManager.startLocation(new LocationManager.ILocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {

                saveLocationToDevice(mac, bdLocation);
            }
        }, GET_LOCATION_TIMEOUT);
    }

    /**
     * Skips a MAC that was removed from deviceInfoMap between the request and the result.
     * Coordinates are stored as strings, and the record time is when the fix arrived, not when it
     * was requested.
     */
    private void saveLocationToDevice(String mac, BDLocation bdLocation) {

        DeviceInfo deviceInfo = getDeviceInfo(mac);
        if (deviceInfo == null) return;

        deviceInfo.setLocation(bdLocation.getAddrStr());
        deviceInfo.setLongitude(String.valueOf(bdLocation.getLongitude()));
        deviceInfo.setLatitude(String.valueOf(bdLocation.getLatitude()));
        deviceInfo.setLastRecordTime(System.currentTimeMillis());

        DeviceManager.getInstance().saveDevice(deviceInfo);
    }

    /**
     * Null is ignored. Registration is static, so a listener stays registered until
     * removeDeviceEventListener is called with it.
     */
    public void addDeviceEventListener(IDeviceEventListener deviceEventListener) {

        if (deviceEventListener == null) return;

        DeviceManager.deviceEventListeners.add(deviceEventListener);
    }

    public void removeDeviceEventListener(IDeviceEventListener deviceEventListener) {

        if (deviceEventListener == null) return;

        DeviceManager.deviceEventListeners.remove(deviceEventListener);
    }

    @Override
    public void onConnectionChange(BluetoothDevice device, int status) {

        // Only devices already in deviceInfoMap are tracked; events for any other Bluetooth device
        // are neither recorded nor forwarded to listeners.
        DeviceInfo deviceInfo = deviceInfoMap.get(device.getAddress());
        if (deviceInfo == null) return;

        // Chip of the current device, not necessarily of the device in this event. It is used only
        // in branches that first check that the event's MAC equals the current MAC.
        DeviceChip deviceChip = getCurrentDeviceChip();

        if (status == BluetoothProfile.STATE_CONNECTED) {

            deviceInfo.setConnected(true);

            // Transport setup runs only for the current device with a known product; other known
            // devices just get their flag and location updated. Example: the current MAC maps to a
            // Product whose chip is AIROHA and auto-reconnect is on, so connectAirohaSPP runs at
            // once.
            if (deviceInfo.getMac().equals(getCurrentMac()) && deviceChip != null){

                if (autoReConnect) {
                    if (deviceChip == DeviceChip.QUALCOMM) {

                        // Opening QUALCOMM SPP is deferred by GAIA_CONNECT_DELAY on the main
                        // thread rather than started inside this callback.
                        HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                            BluetoothManager.getInstance().connectQualcommSPP(device.getAddress());
                        }, GAIA_CONNECT_DELAY);

                    }else if (deviceChip == DeviceChip.AIROHA) {
                        BluetoothManager.getInstance().connectAirohaSPP(device.getAddress());

                    } else if (deviceChip == DeviceChip.BLUETRUM_5656C3 ||
                            deviceChip == DeviceChip.BLUETRUM) {
                        connectSpp(device);

                    } else if (deviceChip == DeviceChip.BLUETRUM_BLE) {
                        connectBle(device);

                    } else {
                        // Any chip not matched above, GT_BLE among them, falls back to an RCSP
                        // connection.
                        BluetoothManager.getInstance().connectRcsp(device.getAddress());
                    }
                }
            }

            // 获取位置信息
            getLocation(device.getAddress());

        } else if (status == BluetoothProfile.STATE_DISCONNECTED) {

            deviceInfo.setConnected(false);

            // 获取位置信息
            getLocation(device.getAddress());

            // Teardown for the current device runs whether or not autoReConnect is set; other
            // devices only have their flag cleared.
            if (deviceInfo.getMac().equals(getCurrentMac())){

                // 关闭所有界面
                FeatureClaw.getInstance().finishAll();

                // Chips with no branch here, such as those that used the RCSP fallback, have no
                // transport closed by this method.
                if (deviceChip != null) {
                    if (deviceChip == DeviceChip.AIROHA) {
                        BluetoothManager.getInstance().disconnectAirohaSPP();

                    } else if (deviceChip == DeviceChip.QUALCOMM) {
                        BluetoothManager.getInstance().disconnectQualcommSPP();

                    } else if (deviceChip == DeviceChip.BLUETRUM_BLE) {
                        disconnectBle(device);

                    } else if (deviceChip == DeviceChip.BLUETRUM_5656C3 ||
                            deviceChip == DeviceChip.BLUETRUM) {
                        disconnectSpp(device);

                    } else if (deviceChip == DeviceChip.GT_BLE) {
                        GattBleTransport transport = GtCommManager.getInstance().getTransport();
                        if (transport != null) {
                            transport.disconnect();
                        }
                    }
                }
            }
        }

        // 通知监听者
        notifyConnectionChange(deviceInfo, status);
    }

    @Override
    public void onBluetoothState(int state) {
        // Calls the base implementation first so whatever the base listener does still runs.
        super.onBluetoothState(state);

        // When the adapter turns off, every known device is marked disconnected and listeners get
        // a DISCONNECTED event for each. Only the current device's transport is then closed by
        // chip; a GT_BLE transport is not touched here.
        if (state == BluetoothAdapter.STATE_OFF) {

            // 关闭所有界面
            FeatureClaw.getInstance().finishAll();

            // 处理所有已连接设备状态
            for (DeviceInfo deviceInfo : deviceInfoMap.values()) {

                deviceInfo.setConnected(false);

                // 通知监听者
                notifyConnectionChange(deviceInfo, BluetoothProfile.STATE_DISCONNECTED);
            }

            // The loop already cleared every flag. This lookup is needed to reach the current
            // device for the location fix and transport teardown, and the method stops here when
            // there is no current device.
            DeviceInfo deviceInfo = getCurrentDeviceInfo();
            if (deviceInfo == null) return;

            deviceInfo.setConnected(false);

            // 获取位置信息
            getLocation(deviceInfo.getMac());

            DeviceChip deviceChip = getCurrentDeviceChip();

            // Builds a BluetoothDevice from the stored MAC because an adapter-state callback
            // carries no device.
            BluetoothDevice bluetoothDevice = BluetoothUtil.getBluetoothDevice(deviceInfo.getMac());

            if (deviceInfo.getMac().equals(getCurrentMac()) && deviceChip != null){
                if (deviceChip == DeviceChip.AIROHA) {
                    BluetoothManager.getInstance().disconnectAirohaSPP();
                    return;

                } else if (deviceChip == DeviceChip.QUALCOMM) {
                    BluetoothManager.getInstance().disconnectQualcommSPP();
                    return;

                } else if (deviceChip == DeviceChip.BLUETRUM_BLE) {
                    disconnectBle(bluetoothDevice);
                    return;

                } else if (deviceChip == DeviceChip.BLUETRUM_5656C3 ||
                        deviceChip == DeviceChip.BLUETRUM) {
                    disconnectSpp(bluetoothDevice);
                }
            }
        }
    }

    // 通知监听者
    private void notifyConnectionChange(DeviceInfo deviceInfo, int status) {
        // 刷新连接设备提醒通知
        XbzReminderRuntime.refreshDeviceConnection();
        // Iterates the static set in hash order, so listeners have no guaranteed call order.
        for (IDeviceEventListener deviceEventListener : deviceEventListeners) {
            deviceEventListener.onConnectionChange(deviceInfo, status);
        }
    }

    /**
     * Carries Bluetrum SPP link state. CONNECTED comes from connectSpp when the device is already
     * linked, or from the delayed task after connecting. DISCONNECTED comes from the device
     * callback.
     */
    private void notifySppConnection(BluetrumDevice bluetrumDevice, int status) {
        // 刷新连接设备提醒通知
        XbzReminderRuntime.refreshDeviceConnection();
        for (IDeviceEventListener deviceEventListener : deviceEventListeners) {
            deviceEventListener.onSppConnection(bluetrumDevice, status);
        }
    }

    /**
     * BLE counterpart of notifySppConnection, fed by connectBle and the callbacks set in
     * initBluetrumBleDevice.
     */
    private void notifyBleConnection(BluetrumBleDevice bluetrumDevice, int status) {
        // 刷新连接设备提醒通知
        XbzReminderRuntime.refreshDeviceConnection();
        for (IDeviceEventListener deviceEventListener : deviceEventListeners) {
            deviceEventListener.onBleConnection(bluetrumDevice, status);
        }
    }

    /**
     * Only forwards the payload; unlike the other notify methods it does not refresh the reminder.
     */
    private void notifyJieLiCustomData(BluetoothDevice device, byte[] data) {

        for (IDeviceEventListener deviceEventListener : deviceEventListeners) {
            deviceEventListener.onJieLiCustomData(device, data);
        }
    }

    /**
     * Abstract class with empty default methods, so a listener overrides only the events it needs.
     */
    public static abstract class IDeviceEventListener {

        public void onConnectionChange(DeviceInfo deviceInfo, int status) {

        }

        public void onSppConnection(BluetrumDevice bluetrumDevice, int status) {

        }

        public void onBleConnection(BluetrumBleDevice bluetrumDevice, int status) {

        }

        public void onJieLiCustomData(BluetoothDevice device, byte[] data) {

        }
    }

    //--------------------------------
    // SPP
    //--------------------------------

    private final BTRcspEventCallback btRcspEventCallback = new BTRcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);

            // Statuses 1 and 4 for a known device lead to stopAdvNotify; other statuses and
            // unknown devices are ignored.
            if (status == 1 || status == 4) {
                DeviceInfo deviceInfo = DeviceManager.deviceInfoMap.get(device.getAddress());
                if (deviceInfo != null) {
                    stopAdvNotify(device.getAddress());
                }
            }
        }

        /**
         * 杰理设备的手机控件自定义数据（只支持杰理设备）
         * @param device 蓝牙设备类
         * @param cmd 命令基类
         */
        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase cmd) {
            super.onDeviceCommand(device, cmd);

            // The cast to CustomCmd relies on this id check; commands with any other id are passed
            // only to the base callback.
            if(cmd.getId() == 255){//杰理自定义数据
                CustomCmd customCmd = (CustomCmd)cmd;

                CustomParam param = customCmd.getParam();
                // A custom command without a parameter is neither forwarded nor answered.
                if(null == param) return;

                byte[] data = param.getData();

                LogUtils.d(TAG, "CustomCmd", data, ConvertUtils.bytes2HexString(data));

                // A null or empty payload is not forwarded, but a reply is still sent below when
                // the command type asks for one.
                if (data != null && data.length > 0) {
                    DeviceManager.getInstance().notifyJieLiCustomData(device, data);
                }

                // 设备需要回复时，回复空数据
                if(cmd.getType() == 2 || cmd.getType() == 0){
                    // Reuses the incoming command object as the response, with an empty payload
                    // and status 0.
                    customCmd.setParam(new CustomParam(new byte[0]));
                    customCmd.setStatus(0);
                    RCSPController.getInstance().sendRcspResponse(device, customCmd);
                }
            }
        }
    };

    /**
     * Asks RCSPController to switch off the advertising broadcast for this MAC. Both outcomes are
     * only logged, so a failure is not retried or reported to listeners.
     */
    public void stopAdvNotify(String mac) {

        BluetoothDevice device = BluetoothUtil.getBluetoothDevice(mac);

        RCSPController.getInstance().controlAdvBroadcast(device, false, new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice device, Boolean message) {
                LogUtil.info(TAG, "stopAdvNotify onSuccess");
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                LogUtil.info(TAG, "stopAdvNotify onError");
            }
        });
    }

    /**
     * If an SPP object exists, it returns while that object is connecting, reports CONNECTED if it
     * is already linked, and otherwise reinitializes and connects it. With no SPP object, every
     * Bluetrum state for the MAC is cleared first, so a leftover BLE object is released before SPP
     * starts.
     */
    public void connectSpp(BluetoothDevice device) {

        if (device == null) return;

        LogUtil.info(TAG, "connectSpp " + device.getAddress());

        BluetrumDevice bluetrumDevice = bluetrumDeviceMap.get(device.getAddress());
        if (bluetrumDevice != null) {
            LogUtil.debug(TAG, "bluetrumDevice " + bluetrumDevice.isConnected());
            if (bluetrumDevice.isConnecting()) {
                // 正在连接中
                LogUtil.info(TAG, "isConnecting");
                return;
            }
            if (bluetrumDevice.isConnected()) {
                // 已连接
                notifySppConnection(bluetrumDevice, BluetoothProfile.STATE_CONNECTED);
                return;
            }
            // 去连接
            initBluetrumDevice(device).connect();
            return;
        }

        resetBluetrumDevice(device.getAddress());
        initBluetrumDevice(device).connect();
    }

    /**
     * Same decision steps as connectSpp, applied to the BLE object map.
     */
    public void connectBle(BluetoothDevice device) {

        if (device == null) return;

        LogUtil.info(TAG, "connectBle " + device.getAddress());

        BluetrumBleDevice bluetrumBleDevice = bluetrumBleDeviceMap.get(device.getAddress());
        if (bluetrumBleDevice != null) {

            if (bluetrumBleDevice.isConnecting()) {
                // 正在连接中
                LogUtil.info(TAG, "isConnecting");
                return;
            }
            if (bluetrumBleDevice.isConnected()) {
                // 已连接
                notifyBleConnection(bluetrumBleDevice, BluetoothProfile.STATE_CONNECTED);
                return;
            }
            // 去连接
            initBluetrumBleDevice(device).connect();
            return;

        }
        // Clearing also drops any SPP object for this MAC, so the BLE link starts without a
        // leftover SPP object or comm manager.
        resetBluetrumDevice(device.getAddress());
        BluetrumBleDevice bleDevice = initBluetrumBleDevice(device);
        bleDevice.connect();
    }

    /**
     * Releases both the SPP and the BLE object for the MAC but keeps them in the maps; a later
     * connect call finds them and reinitializes them.
     */
    public void disconnectSpp(BluetoothDevice device) {

        if (device == null) return;

        BluetrumDevice bluetrumDevice = bluetrumDeviceMap.get(device.getAddress());
        if (bluetrumDevice != null) {
            bluetrumDevice.release();
        }

        BluetrumBleDevice bleDevice = bluetrumBleDeviceMap.get(device.getAddress());
        if (bleDevice != null) {
            bleDevice.release();
        }
    }

    /**
     * Releases only the BLE object; the map entries and the comm manager stay.
     */
    public void disconnectBle(BluetoothDevice device) {

        if (device == null) return;

        BluetrumBleDevice bluetrumBleDevice = bluetrumBleDeviceMap.get(device.getAddress());
        if (bluetrumBleDevice != null) {
            bluetrumBleDevice.release();
        }
    }

    /**
     * Gets or creates the SPP object and the shared comm manager for the MAC, releasing or
     * resetting old ones, then wires them both ways. Callers must call connect() on the result,
     * which is null only for a null device.
     */
    private BluetrumDevice initBluetrumDevice(BluetoothDevice device) {

        if (device == null) return null;

        BluetrumDevice bluetrumDevice = bluetrumDeviceMap.get(device.getAddress());
        if (bluetrumDevice != null) {
            bluetrumDevice.release();
        } else {
            bluetrumDevice = new BluetrumDevice(device);
        }

        DefaultDeviceCommManager deviceCommManager = bluetrumCommManagerMap.get(device.getAddress());
        if (deviceCommManager != null) {
            deviceCommManager.reset();
        } else {
            deviceCommManager = new DefaultDeviceCommManager();
        }

        bluetrumDeviceMap.put(device.getAddress(), bluetrumDevice);
        bluetrumCommManagerMap.put(device.getAddress(), deviceCommManager);

        DefaultDeviceCommManager finalDeviceCommManager = deviceCommManager;
        BluetrumDevice finalBluetrumDevice = bluetrumDevice;

        bluetrumDevice.setConnectionStateCallback(new ABDevice.ConnectionStateCallback() {

            @Override
            public void onConnected(BluetoothDevice device) {
                LogUtil.info(TAG, "mac = " + device.getAddress() + " onConnected");
                // The MTU query is scheduled with delay 300 on the handler thread and the listener
                // notice with delay 500 on the main thread. The request therefore goes out before
                // listeners are told, though its reply may arrive later.
                HandlerUtil.getInstance().runDelayTaskOnHandlerThread(() -> initMaxPacketSize(finalDeviceCommManager), 300);
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                    notifySppConnection(finalBluetrumDevice, BluetoothProfile.STATE_CONNECTED);
                }, 500);
            }

            @Override
            public void onDisconnected() {
                LogUtil.info(TAG, "mac = " + device.getAddress() + " onDisconnected");
                // Disconnect is reported at once, without the delay used for connect.
                notifySppConnection(finalBluetrumDevice, BluetoothProfile.STATE_DISCONNECTED);
            }

            @Override
            public void onReceiveAuthResult(ABDevice device, boolean passed) {

            }
        });

        bluetrumDevice.setDataDelegate(new ABDevice.DataDelegate() {

            @Override
            public void onReceiveData(byte[] data) {
                // Every received chunk goes to the comm manager, and the MTU callback registered
                // in initMaxPacketSize depends on this path.
                finalDeviceCommManager.handleData(data);

                LogUtil.debug(TAG, "onReceiveData " + ByteUtil.bytesToHexString(data));
            }

            @Override
            public void onWriteData(byte[] data) {
                LogUtil.debug(TAG, "onWriteData " + ByteUtil.bytesToHexString(data));
            }
        });

        // The comm manager sends its requests through this device object, which completes the loop
        // with the data delegate above.
        deviceCommManager.setCommDelegate(bluetrumDevice);

        // Set on every init, so an MTU learned on an earlier connection is discarded until the
        // next query is answered.
        deviceCommManager.setMaxPacketSize(SPP_MTU);
        return bluetrumDevice;
    }

    public BluetrumDevice getBluetrumDevice(String mac) {
        return bluetrumDeviceMap.get(mac);
    }

    /**
     * Current-MAC variant; null when no current MAC is set or no SPP object exists for it.
     */
    public BluetrumDevice getBluetrumDevice() {
        return bluetrumDeviceMap.get(getCurrentMac());
    }

    /**
     * BLE counterpart of initBluetrumDevice with the same wiring. It shares the comm-manager map,
     * so a MAC moving between SPP and BLE reuses one comm manager unless resetBluetrumDevice
     * removed it.
     */
    private BluetrumBleDevice initBluetrumBleDevice(BluetoothDevice device) {

        if (device == null) return null;

        BluetrumBleDevice bluetrumDevice = bluetrumBleDeviceMap.get(device.getAddress());
        if (bluetrumDevice != null) {
            bluetrumDevice.release();
        } else {
            bluetrumDevice = new BluetrumBleDevice(device);
        }

        DefaultDeviceCommManager deviceCommManager = bluetrumCommManagerMap.get(device.getAddress());
        if (deviceCommManager != null) {
            deviceCommManager.reset();
        } else {
            deviceCommManager = new DefaultDeviceCommManager();
        }

        bluetrumBleDeviceMap.put(device.getAddress(), bluetrumDevice);
        bluetrumCommManagerMap.put(device.getAddress(), deviceCommManager);

        DefaultDeviceCommManager finalDeviceCommManager = deviceCommManager;
        BluetrumBleDevice finalBluetrumBleDevice = bluetrumDevice;
        bluetrumDevice.setConnectionStateCallback(new ABDevice.ConnectionStateCallback() {

            @Override
            public void onConnected(BluetoothDevice device) {
                LogUtil.info(TAG, "mac = " + device.getAddress() + " onConnected");
                HandlerUtil.getInstance().runDelayTaskOnHandlerThread(() -> initMaxPacketSize(finalDeviceCommManager), 300);
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                    notifyBleConnection(finalBluetrumBleDevice, BluetoothProfile.STATE_CONNECTED);
                }, 500);
            }

            @Override
            public void onDisconnected() {
                LogUtil.info(TAG, "mac = " + device.getAddress() + " onDisconnected");
                notifyBleConnection(finalBluetrumBleDevice, BluetoothProfile.STATE_DISCONNECTED);
            }

            @Override
            public void onReceiveAuthResult(ABDevice device, boolean passed) {

            }
        });

        bluetrumDevice.setDataDelegate(new ABDevice.DataDelegate() {

            @Override
            public void onReceiveData(byte[] data) {
                finalDeviceCommManager.handleData(data);

                LogUtil.debug(TAG, "onReceiveData " + ByteUtil.bytesToHexString(data));
            }

            @Override
            public void onWriteData(byte[] data) {
                LogUtil.debug(TAG, "onWriteData " + ByteUtil.bytesToHexString(data));
            }
        });

        deviceCommManager.setCommDelegate(bluetrumDevice);

        // BLE links also start at SPP_MTU, which changes only when the device reports its MTU.
        deviceCommManager.setMaxPacketSize(SPP_MTU);
        return bluetrumDevice;
    }

    public BluetrumBleDevice getBluetrumBleDevice(String mac) {
        return bluetrumBleDeviceMap.get(mac);
    }

    public BluetrumBleDevice getBluetrumBleDevice() {
        return bluetrumBleDeviceMap.get(getCurrentMac());
    }

    /**
     * Removes and releases both link objects and resets the comm manager for the MAC. The getters
     * then return null for it until a connect call creates new objects.
     */
    public void resetBluetrumDevice(String mac) {

        BluetrumDevice bluetrumDevice = bluetrumDeviceMap.remove(mac);
        if (bluetrumDevice != null) {
            bluetrumDevice.release();
        }

        BluetrumBleDevice bluetrumBleDevice = bluetrumBleDeviceMap.remove(mac);
        if (bluetrumBleDevice != null) {
            bluetrumBleDevice.release();
        }

        DefaultDeviceCommManager deviceCommManager = bluetrumCommManagerMap.remove(mac);
        if (deviceCommManager != null) {
            deviceCommManager.reset();
        }
    }

    // 向设备查询MTU，收到后更新最大包长
    private void initMaxPacketSize(DeviceCommManager deviceCommManager) {
        // Registers a callback under key -1, with MtuPayloadHandler parsing the reply. On the
        // first non-null value it unregisters itself and applies that value as the packet size; a
        // null value leaves it registered and the size unchanged.
        deviceCommManager.registerDeviceInfoCallback((byte) -1, MtuPayloadHandler.class, maxPacketSize -> {
            if (maxPacketSize != null) {
                LogUtil.info(TAG, "MTU = " + String.valueOf(maxPacketSize));
                deviceCommManager.unregisterDeviceInfoCallback((byte) -1);
                deviceCommManager.setMaxPacketSize(maxPacketSize);
            }
        });
        // Sent only after the callback is registered, so a fast reply is not missed.
        DeviceInfoRequest request = new DeviceInfoRequest((byte) -1);
        deviceCommManager.sendRequest(request);
    }

    public DefaultDeviceCommManager getDeviceCommManager(String mac) {
        return bluetrumCommManagerMap.get(mac);
    }

    /**
     * Current-MAC variant; null when no current MAC is set or no Bluetrum link was ever set up for
     * it.
     */
    public DefaultDeviceCommManager getDeviceCommManager() {
        return bluetrumCommManagerMap.get(getCurrentMac());
    }

    /**
     * True only when an SPP object exists and reports connected; a BLE link for the same MAC does
     * not count.
     */
    public boolean isSppConnected(String mac) {
        BluetrumDevice bluetrumDevice = bluetrumDeviceMap.get(mac);
        return bluetrumDevice != null && bluetrumDevice.isConnected();
    }

    public boolean isSppConnected() {
        BluetrumDevice bluetrumDevice = bluetrumDeviceMap.get(getCurrentMac());
        return bluetrumDevice != null && bluetrumDevice.isConnected();
    }

    public boolean isBleConnected(String mac) {
        BluetrumBleDevice bluetrumDevice = bluetrumBleDeviceMap.get(mac);
        return bluetrumDevice != null && bluetrumDevice.isConnected();
    }

    public boolean isBleConnected() {
        BluetrumBleDevice bluetrumDevice = bluetrumBleDeviceMap.get(getCurrentMac());
        return bluetrumDevice != null && bluetrumDevice.isConnected();
    }

    /**
     * Sends the bytes as an RCSP custom command to the device RCSPController is currently using,
     * and does nothing if there is none. The reply is only logged and never reaches listeners.
     */
    public void sendCustomCmdByJieLi(byte[] data) {

        CommandBase cmd = CommandBuilder.buildCustomCmd(data);

        BluetoothDevice device = RCSPController.getInstance().getUsingDevice();

        if (device == null) return;

        RCSPController.getInstance().sendRcspCommand(device, cmd, new RcspCommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDevice bluetoothDevice, CommandBase commandBase) {

                // A non-zero status becomes a BaseError with opcode 255, routed to this callback's
                // own onErrCode, which only logs it.
                if(commandBase.getStatus() != 0){
                    BaseError error = new BaseError(12296, "Device response an bad status : " + commandBase.getStatus());
                    error.setOpCode(255);
                    onErrCode(device, error);
                    return;
                }

                // Types 2 and 3 are logged as carrying response data; a missing response is logged
                // with null data.
                boolean hasResponseData = commandBase.getType() == 2 ||
                        commandBase.getType() == 3;
                CustomCmd customCmd = (CustomCmd) commandBase;
                CustomResponse response = customCmd.getResponse();
                LogUtil.debug(TAG, "sendCustomCmd onCommandResponse: hasResponse = " + hasResponseData + " responseData = " + ConvertUtils.bytes2HexString(response == null ? null : response.getData()));
            }

            @Override
            public void onErrCode(BluetoothDevice bluetoothDevice, BaseError baseError) {
                LogUtil.debug(TAG, "sendCustomCmd baseError: " + baseError);
            }
        });
    }
}
