/*
 * Key bindings through the GAIA client library: writes and reads are sent as requests on the
 * RequestManager with the app context, and replies come back to a DeviceUISubscriber on the
 * PublicationManager. The subscriber is registered in the constructor and removed in onClean.
 * Incoming UIInfo gets the current product's action and function lists before reaching the
 * listener. An OK result from a set request triggers getUIInfo, so every successful write is
 * followed by a fresh read.
 */
package com.selviro.elephantnose.model;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.CommandResult;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UIInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceUISubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetUIInfoRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetUIRequest;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.KeySettingsData;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.ContextUtil;

import java.util.List;

public class UIModelImpl implements UIModel {

    private final PublicationManager publicationManager;
    private final RequestManager requestManager;
    private IDataListener<UIInfo> uiInfoListener;

    /**
     * Shares the listener field with the outer object; replies that arrive while it is null are
     * dropped.
     */
    private final DeviceUISubscriber subscriber = new DeviceUISubscriber() {
        @Override
        public void onUIInfo(UIInfo info) {
            Product product = DeviceManager.getInstance().getCurrentProduct();
            if (product != null) {
                // The product's lists are written into the received info object itself before it
                // is passed on; with no product the update is dropped.
                info.setUiActionList(product.getUiActions());
                info.setUiFunctionList(product.getUiFunction());
                if (uiInfoListener != null) {
                    uiInfoListener.onResult(info);
                }
            }
        }

        @Override
        public void onSetUIResult(CommandResult result) {
            // Only OK leads to a re-read; any other result reaches no listener.
            if (CommandResult.OK == result) {
                getUIInfo();
            }
        }
    };

    public UIModelImpl() {
        publicationManager = GaiaClientService.getPublicationManager();
        requestManager = GaiaClientService.getRequestManager();
        // Subscribing here means events can arrive before setUIInfoListener is called.
        publicationManager.subscribe(subscriber);
    }

    @Override
    public void onClean() {
        publicationManager.unsubscribe(subscriber);
    }

    @Override
    public void getUIInfo() {
        GetUIInfoRequest request = new GetUIInfoRequest();
        requestManager.execute(ContextUtil.getAppContext(), request);
    }

    @Override
    public void setUIInfoListener(IDataListener<UIInfo> uiInfoListener) {
        // Unlike the other two models, setting the listener starts nothing, since the subscription
        // already exists from the constructor.
        this.uiInfoListener = uiInfoListener;
    }

    @Override
    public void setUI(DeviceSide deviceSide, UiAction uiAction, UiFunction uiFunction, SwitchState switchState) {
        // The switch state is passed through to the request here.
        SetUIRequest request = new SetUIRequest(deviceSide, uiAction, uiFunction, switchState);
        requestManager.execute(ContextUtil.getAppContext(), request);
    }

    @Override
    public void resetUI(DeviceSide deviceSide) {
        // Without a product nothing is sent; each supported reset entry for this side becomes its
        // own set request.
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product != null) {
            List<UiAction> uiActions = product.getUiActions();
            List<UiFunction> uiFunctions = product.getUiFunction();
            List<KeySettingsData> resetUi = product.getResetUi();
            for (KeySettingsData keySettings : resetUi) {
                if (keySettings.getDeviceSide() == deviceSide && uiActions.contains(keySettings.getUiAction()) && uiFunctions.contains(keySettings.getUiFunction())) {
                    setUI(deviceSide, keySettings.getUiAction(), keySettings.getUiFunction(), SwitchState.ON);
                }
            }
        }
    }

}
