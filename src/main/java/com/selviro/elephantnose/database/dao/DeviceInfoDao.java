/*
 * Declares the device_info operations of adding, removing, listing and looking up by mac;
 * DeviceInfoDao_Impl runs each as a blocking database call.
 */
package com.selviro.elephantnose.database.dao;

import com.selviro.elephantnose.database.entity.DeviceInfoEntity;

import java.util.List;

public interface DeviceInfoDao {

    void addDevice(DeviceInfoEntity deviceInfo);

    void removeDevice(DeviceInfoEntity deviceInfo);

    List<DeviceInfoEntity> getDeviceInfoList();

    DeviceInfoEntity getDeviceInfo(String mac);

}
