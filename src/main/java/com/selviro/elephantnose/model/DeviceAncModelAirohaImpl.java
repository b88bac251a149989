/*
 * Maps the AncMode contract onto the Airoha SDK's device control. Read replies, set replies and
 * status changes the device pushes all go through reportAncStatus. It turns the filter number of
 * the first AirohaAncSettings entry into an AncMode and hands it to the single stored listener.
 * The global listener is registered in setAncModeListener and removed in onClean, so those calls
 * belong together. Until a listener is set, every status report is dropped.
 */
package com.selviro.elephantnose.model;

import com.airoha.sdk.AirohaSDK;
import com.airoha.sdk.api.control.AirohaDeviceListener;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaAncStatusMsg;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.selviro.elephantnose.constant.AncMode;
import com.selviro.lib.util.GsonUtil;
import com.selviro.lib.util.LogUtil;

public class DeviceAncModelAirohaImpl implements DeviceAncModel {

    private static final String TAG = "DeviceAncModelAirohaImpl";

    private IDataCallback<AncMode> ancModeListener;

    /**
     * Receives pushed notifications once registered globally. Only messages whose command name
     * equals ANC_STATUS are forwarded, and reads are ignored here.
     */
    private final AirohaDeviceListener airohaDeviceListener = new AirohaDeviceListener() {
        @Override
        public void onRead(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {

        }

        @Override
        public void onChanged(AirohaStatusCode status, AirohaBaseMsg msg) {
            if (msg.getMsgID().getCmdName().equals(AirohaMessageID.ANC_STATUS.toString())) {
                AirohaAncStatusMsg message = (AirohaAncStatusMsg) msg;
                reportAncStatus(message);
            }
        }
    };

    @Override
    public void onClean() {
        // 取消全局监听器
        AirohaSDK.getInst().getAirohaDeviceControl().unregisterGlobalListener(airohaDeviceListener);
    }

    @Override
    public AncMode[] getSupportAncMode() {
        // Offers every AncMode constant whatever device is connected.
        return AncMode.values();
    }

    @Override
    public void getCurrentAncMode() {
        // The answer comes back later through onRead. A status other than success produces no
        // callback at all.
        AirohaSDK.getInst().getAirohaDeviceControl().getAncSetting(new AirohaDeviceListener() {
            @Override
            public void onRead(AirohaStatusCode status, AirohaBaseMsg msg) {
                if (status == AirohaStatusCode.STATUS_SUCCESS) {
                    AirohaAncStatusMsg message = (AirohaAncStatusMsg) msg;
                    LogUtil.info(TAG, "getCurrentAncMode " + GsonUtil.toJson(message));
                    reportAncStatus(message);
                }
            }

            @Override
            public void onChanged(AirohaStatusCode airohaStatusCode, AirohaBaseMsg airohaBaseMsg) {

            }
        });
    }

    /**
     * Maps filter numbers to modes: 0 gives OFF; 1, 2, 3 and 7 give ANC; 4, 5 and 6 give PASS. Any
     * other value, an empty content list or a null first entry reports nothing. For example, a
     * message whose first setting has filter 5 reports PASS.
     */
    private void reportAncStatus(AirohaAncStatusMsg ancStatusMessage) {
        if (ancModeListener == null) return;
        if (ancStatusMessage == null || ancStatusMessage.getMsgContent() == null || ancStatusMessage.getMsgContent().isEmpty())
            return;
        AirohaAncSettings ancSettings = ancStatusMessage.getMsgContent().get(0);
        if (ancSettings == null) return;
        int mode = ancSettings.getFilter();
        switch (mode) {
            case 0:
                this.ancModeListener.onResult(AncMode.OFF);
                break;
            case 1:
            case 2:
            case 3:
            case 7:
                this.ancModeListener.onResult(AncMode.ANC);
                break;
            case 4:
            case 5:
            case 6:
                this.ancModeListener.onResult(AncMode.PASS);
                break;
        }
    }

    @Override
    public void setAncModeListener(IDataCallback<AncMode> listener) {
        // Once this is registered, device-pushed ANC changes reach the listener.
        this.ancModeListener = listener;
        // 注册全局监听器
        AirohaSDK.getInst().getAirohaDeviceControl().registerGlobalListener(airohaDeviceListener);
    }

    @Override
    public void setAncMode(AncMode ancMode) {
        // Turns the mode into a filter number and an on/off flag: ANC sends filter 1 with anc mode
        // 1, PASS sends filter 4 with 0, and OFF sends filter 0 with 0. Filters 1 and 4 fall into
        // the ANC and PASS groups of reportAncStatus, so the echoed status maps back to the
        // requested mode.
        int mode = 0;
        boolean onoff = false;
        switch (ancMode) {
            case ANC:
                mode = 1;
                onoff = true;
                break;
            case PASS:
                mode = 4;
                onoff = false;
                break;
            case OFF:
                mode = 0;
                onoff = false;
                break;
        }
        AirohaAncSettings ancSettings = new AirohaAncSettings();
        ancSettings.setAncMode(onoff ? 1 : 0);
        ancSettings.setFilter(mode);
        // Both the read reply and any change notification for this request are reported, each only
        // on success.
        AirohaSDK.getInst().getAirohaDeviceControl().setAncSetting(ancSettings, false, new AirohaDeviceListener() {
            @Override
            public void onRead(AirohaStatusCode status, AirohaBaseMsg msg) {
                if (status == AirohaStatusCode.STATUS_SUCCESS) {
                    AirohaAncStatusMsg message = (AirohaAncStatusMsg) msg;
                    LogUtil.info(TAG, "setAncSetting " + GsonUtil.toJson(message));
                    reportAncStatus(message);
                }
            }

            @Override
            public void onChanged(AirohaStatusCode status, AirohaBaseMsg msg) {
                if (status == AirohaStatusCode.STATUS_SUCCESS) {
                    AirohaAncStatusMsg message = (AirohaAncStatusMsg) msg;
                    LogUtil.info(TAG, "setAncSetting " + GsonUtil.toJson(message));
                    reportAncStatus(message);
                }
            }
        });
    }
}
