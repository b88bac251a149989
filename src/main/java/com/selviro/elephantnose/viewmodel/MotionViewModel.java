/*
 * Links the head-motion switches (nod, shake, turn) between the UI and a MotionModel chosen by
 * chip. Replies from the model are routed into three per-motion LiveData, and each getter asks the
 * model for the current state before returning its LiveData. Product lookups from DeviceManager
 * decide which motions are offered and whether the usage or TWS connection tips are shown.
 */
package com.selviro.elephantnose.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.MotionModel;
import com.selviro.elephantnose.model.MotionModelImpl;
import com.selviro.elephantnose.model.MotionModelJLImpl;

import java.util.ArrayList;
import java.util.List;

public class MotionViewModel extends ViewModel {

    private final MotionModel model;

    /**
     * Receives nod states; like the other two switch LiveData it is created eagerly, because the
     * constructor's listener can post to it straight away.
     */
    private final MutableLiveData<SwitchState> motionNodSwitchLiveData = new MutableLiveData<>();

    // 摇头
    private final MutableLiveData<SwitchState> motionShakeSwitchLiveData = new MutableLiveData<>();

    // 转头
    private final MutableLiveData<SwitchState> motionTurnSwitchLiveData = new MutableLiveData<>();

    /**
     * The chip is read once at construction; any chip outside the first two branches, including
     * null, gets the last model.
     */
    public MotionViewModel() {

        DeviceChip currentDeviceChip = DeviceManager.getInstance().getCurrentDeviceChip();

        if (currentDeviceChip == DeviceChip.QUALCOMM) {
            model = new MotionModelImpl();
        } else if (currentDeviceChip == DeviceChip.AIROHA) {
            model = new MotionModelImpl();
        } else {
            model = new MotionModelJLImpl();
        }

        // A single listener sends each (motion, state) pair to the LiveData for that motion.
        // Motions other than NOD, SHAKE and TURN (or none) are dropped.
        model.setMotionSwitchListener((pair) -> {

            DeviceMotion first = pair.first;
            if (first == null) return;

            switch (first) {

                case NOD:
                    motionNodSwitchLiveData.postValue(pair.second);
                    break;
                case SHAKE:
                    motionShakeSwitchLiveData.postValue(pair.second);
                    break;
                case TURN:
                    motionTurnSwitchLiveData.postValue(pair.second);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        model.onClean();
    }

    /**
     * Each call sends a fresh request for the nod switch; the reply arrives later through the
     * constructor's listener, not as a return value.
     */
    public MutableLiveData<SwitchState> getMotionNodSwitchLiveData() {
        model.getMotionSwitch(DeviceMotion.NOD);
        return motionNodSwitchLiveData;
    }

    public MutableLiveData<SwitchState> getMotionShakeSwitchLiveData() {
        model.getMotionSwitch(DeviceMotion.SHAKE);
        return motionShakeSwitchLiveData;
    }

    public MutableLiveData<SwitchState> getMotionTurnSwitchLiveData() {
        model.getMotionSwitch(DeviceMotion.TURN);
        return motionTurnSwitchLiveData;
    }

    public void setMotionSwitch(DeviceMotion deviceMotion, SwitchState switchState) {
        model.setMotionSwitch(deviceMotion, switchState);
    }

    /**
     * Returns an empty list when no product is current, so callers need no null check.
     */
    public List<DeviceMotion> getSupportMotion() {

        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();

        if (currentProduct == null)
            return new ArrayList<>();

        return currentProduct.getDeviceMotionList();
    }


    /**
     * True for a single product constant only; no device query is made.
     */
    public boolean isNeedShowUseTip() {

        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();
        return currentProduct == Product.D13_PRO;
    }

    /**
     * Asks the model about the TWS link only for the two listed products; any other product, or
     * none, returns false without a query.
     */
    public boolean isNeedShowTwsConnectTip() {

        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();
        if (currentProduct == Product.D79 || currentProduct == Product.D30) {
            if (!model.isTwsConnected()) {
                return true;
            }
        }

        return false;
    }

}
