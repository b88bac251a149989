/*
 * Implements the ANC contract over the Gaia client's publication and request managers. Requests
 * are sent through the RequestManager without waiting. Answers arrive on three subscribers that
 * are registered in the constructor and removed in onClean, and those that recognise an ANC state
 * report it to the single stored listener. Products D33 and D68 use the audio-curation path, which
 * is a feature on/off state plus a separate mode. Every other product, including an unknown one,
 * uses the custom ANC request, which only knows enabled or disabled. isAncEnable is the shared
 * state that lets setAncMode skip the enable step when the feature is already on.
 */
package com.selviro.elephantnose.model;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.CommandResult;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.anc.ANCState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.Feature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.FeatureState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.FeatureType;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.Mode;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.State;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ANCSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioCurationSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.CustomAncSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetACInfoRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetCustomAncRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetAudioCurationRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetCustomAncRequest;
import com.selviro.elephantnose.constant.AncMode;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.LogUtil;

public class DeviceAncModelImpl implements DeviceAncModel {

    private static final String TAG = "DeviceAncModelImpl";

    private final PublicationManager publicationManager = GaiaClientService.getPublicationManager();
    private final RequestManager requestManager = GaiaClientService.getRequestManager();

    private IDataCallback<AncMode> ancModeListener;

    /**
     * On the custom ANC path, ENABLE maps to ANC and any other state maps to OFF, so PASS is never
     * reported here. After a set command completes it reads the state again, so the listener sees
     * the device's actual value.
     */
    private final CustomAncSubscriber subscriber = new CustomAncSubscriber() {
        @Override
        public void getAncStateResult(ANCState ancState) {
            if (ancModeListener != null) {
                ancModeListener.onResult(ancState == ANCState.ENABLE ? AncMode.ANC : AncMode.OFF);
            }
        }

        @Override
        public void setAncCommandResult(CommandResult result) {
            getCurrentAncMode();
        }
    };

    /**
     * Only logs; it never calls the listener.
     */
    private final ANCSubscriber ancSubscriber = new ANCSubscriber() {
        @Override
        public void onANCInfo(ANCInfo info, Object o) {
            LogUtil.info(TAG, "ANCInfo " + info + " " + o);
        }

        @Override
        public void onANCError(ANCInfo info, Reason reason) {

        }
    };

    /**
     * Last ANC feature on/off value seen from the device. It starts false, so setAncMode on D33 or
     * D68 sends an enable request until a feature-state report says the feature is on.
     */
    private boolean isAncEnable = false;
    private final AudioCurationSubscriber audioCurationSubscriber = new AudioCurationSubscriber() {
        @Override
        public void onInfo(ACInfo info, Object o) {
            LogUtil.info(TAG, "ACInfo " + info + " " + o);
            // A MODE report maps STATIC_ANC to ANC, LEAKTHROUGH_ANC to PASS, and any other feature
            // type to OFF.
            if (info == ACInfo.MODE) {
                FeatureType type = ((Mode) o).getFeatureType();
                AncMode mode = AncMode.OFF;
                if (type == FeatureType.STATIC_ANC) {
                    mode = AncMode.ANC;
                } else if (type == FeatureType.LEAKTHROUGH_ANC) {
                    mode = AncMode.PASS;
                }
                if (ancModeListener != null) {
                    ancModeListener.onResult(mode);
                }
            } else if (info == ACInfo.AC_FEATURE_STATE) {
                // A feature-state report for ANC updates isAncEnable, where state value 1 means
                // on. It reports OFF only when the feature is off; when it turns on nothing is
                // reported here, because the active mode comes from MODE reports.
                FeatureState featureState = (FeatureState) o;
                if (featureState.getFeature() == Feature.ANC) {
                    isAncEnable = featureState.getState().getValue() == 1;
                    if (!isAncEnable && ancModeListener != null) {
                        ancModeListener.onResult(AncMode.OFF);
                    }
                }
            }
        }

        @Override
        public void onError(ACInfo info, Reason reason) {

        }
    };

    /**
     * Subscriptions start at construction, so each instance needs a matching onClean call to stop
     * receiving publications.
     */
    public DeviceAncModelImpl() {
        publicationManager.subscribe(subscriber);
        publicationManager.subscribe(ancSubscriber);
        publicationManager.subscribe(audioCurationSubscriber);
    }

    @Override
    public void onClean() {
        publicationManager.unsubscribe(subscriber);
        publicationManager.unsubscribe(ancSubscriber);
        publicationManager.unsubscribe(audioCurationSubscriber);
    }

    @Override
    public AncMode[] getSupportAncMode() {
        // Without a known product every AncMode is offered; otherwise the product's own list
        // decides.
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) {
            return AncMode.values();
        }
        return product.getAncModeList().toArray(new AncMode[]{});
    }

    @Override
    public void getCurrentAncMode() {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        // D33 and D68 issue two reads, one for the current mode and one for the ANC feature state.
        // Their answers come back as separate MODE and AC_FEATURE_STATE publications.
        if (product == Product.D33 || product == Product.D68) {
            requestManager.execute(ContextUtil.getAppContext(), new GetACInfoRequest(ACInfo.MODE));
            FeatureState state = new FeatureState(Feature.ANC);
            requestManager.execute(ContextUtil.getAppContext(), new GetACInfoRequest(ACInfo.AC_FEATURE_STATE, state));
        } else {
            // 通过不同设备来获取模式
            GetCustomAncRequest request = new GetCustomAncRequest(null);
            requestManager.execute(ContextUtil.getAppContext(), request);
        }
    }

    @Override
    public void setAncModeListener(IDataCallback<AncMode> listener) {
        this.ancModeListener = listener;
    }

    @Override
    public void setAncMode(AncMode ancMode) {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == Product.D33 || product == Product.D68) {
            // OFF only disables the feature and leaves the mode as it is.
            if (ancMode == AncMode.OFF) {
                // 关闭ANC
                SetAudioCurationRequest ancRequest = new SetAudioCurationRequest(null, ACInfo.AC_FEATURE_STATE, new FeatureState(Feature.ANC, State.valueOf(false)));
                requestManager.execute(ContextUtil.getAppContext(), ancRequest);
                return;
            }
            // The feature is enabled first when the cached flag says it is off. The mode request
            // below follows at once, without waiting for the enable reply.
            if (!isAncEnable) {
                // 打开ANC
                SetAudioCurationRequest ancRequest = new SetAudioCurationRequest(null, ACInfo.AC_FEATURE_STATE, new FeatureState(Feature.ANC, State.valueOf(true)));
                requestManager.execute(ContextUtil.getAppContext(), ancRequest);
            }
            if (ancMode == AncMode.ANC) {
                // 开启ANC模式
                SetAudioCurationRequest modeRequest = new SetAudioCurationRequest(null, ACInfo.MODE, new Mode(1));
                requestManager.execute(ContextUtil.getAppContext(), modeRequest);
            } else if (ancMode == AncMode.PASS) {
                // 开启通透模式
                SetAudioCurationRequest modeRequest = new SetAudioCurationRequest(null, ACInfo.MODE, new Mode(10));
                requestManager.execute(ContextUtil.getAppContext(), modeRequest);
            }
        } else {
            // Other products can only toggle: ANC sends ENABLE, while PASS and OFF both send
            // DISABLE.
            SetCustomAncRequest request = new SetCustomAncRequest(ancMode == AncMode.ANC ? ANCState.ENABLE : ANCState.DISABLE, null);
            requestManager.execute(ContextUtil.getAppContext(), request);
        }
    }
}
