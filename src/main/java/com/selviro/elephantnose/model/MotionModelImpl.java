/*
 * Turns motion functions on the device on or off and reads their state through Gaia requests,
 * passing state reports from the device to a single listener. Requests go out through
 * requestManager, and answers come back through motionSubscriber, which stays subscribed from
 * construction until onClean.
 */
package com.selviro.elephantnose.model;

import android.util.Pair;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.CommandResult;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceMotionSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetMotionStateRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetMotionSwitchRequest;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.LogUtil;

public class MotionModelImpl implements MotionModel {
    private static final String TAG = "SomatosensoryModelImpl";

    private final PublicationManager publicationManager;
    private final RequestManager requestManager;
    private IDataListener<Pair<DeviceMotion, SwitchState>> switchStateListener;
    public MotionModelImpl(){
        this.publicationManager = GaiaClientService.getPublicationManager();
        this.requestManager = GaiaClientService.getRequestManager();
        // Field initializers run before the constructor body, so motionSubscriber, declared
        // further down, is already set here.
        publicationManager.subscribe(motionSubscriber);
    }

    @Override
    public void onClean() {
        publicationManager.unsubscribe(motionSubscriber);
    }

    @Override
    public void setMotionSwitch(DeviceMotion motionFunction, SwitchState switchState) {
        SetMotionSwitchRequest smsr = new SetMotionSwitchRequest(motionFunction,switchState);
        // No result is returned here; the device's answer arrives in motionSubscriber.
        requestManager.execute(ContextUtil.getAppContext(),smsr);
    }

    @Override
    public void getMotionSwitch(DeviceMotion motionFunction){
        GetMotionStateRequest gmsr = new GetMotionStateRequest(motionFunction);
        requestManager.execute(ContextUtil.getAppContext(),gmsr);
    }

    @Override
    public void setMotionSwitchListener(IDataListener<Pair<DeviceMotion, SwitchState>> switchStateListener) {
        this.switchStateListener = switchStateListener;
    }

    @Override
    public boolean isTwsConnected() {
        // Reports connected in every case in this model.
        return true;
    }

    private final DeviceMotionSubscriber motionSubscriber = new DeviceMotionSubscriber() {
        @Override
        public void onMotionSwitchChange(DeviceMotion deviceMotion, SwitchState switchState) {
            LogUtil.info(TAG, "onMotionSwitchChange = " + switchState.name());
            if(switchStateListener != null){
                switchStateListener.onResult(new Pair<>(deviceMotion,switchState));
            }
        }

        @Override
        public void onSwitchResult(DeviceMotion deviceMotion, CommandResult commandResult) {
            LogUtil.info(TAG, "onSwitchResult = " + commandResult.name());
            // After a switch command the state is read again, whatever the command result, so a
            // fresh state report can follow through onMotionSwitchChange.
            getMotionSwitch(deviceMotion);
        }
    };
}
