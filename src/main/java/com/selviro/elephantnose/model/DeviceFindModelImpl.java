/*
 * Implements DeviceFindModel through the GaiaClientService request and publication managers.
 * Device-find updates are pushed to deviceFindSubscriber, which forwards each one to the listener
 * last stored by setDeviceFindInfoListener. getDeviceFindInfo only fires a request, and callers
 * rely on that same subscriber path for any answer. Ring changes are sent as SetDeviceFindRequest,
 * and the completion or error is mapped to the caller's IResultCallback. The subscription starts
 * in the constructor and ends in onClean, which also sends NORMAL to both sides.
 */
package com.selviro.elephantnose.model;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceFindSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetDeviceFindInfoRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetDeviceFindRequest;
import com.selviro.lib.util.ContextUtil;

public class DeviceFindModelImpl implements DeviceFindModel {

    private static final String TAG = "DeviceFindModelImpl";
    /**
     * Fetched once in the constructor and used for every later call.
     */
    private final PublicationManager publicationManager;
    private final RequestManager requestManager;
    private IDataCallback<DeviceFindInfo> deviceFindInfoCallback;

    public DeviceFindModelImpl() {
        publicationManager = GaiaClientService.getPublicationManager();
        requestManager = GaiaClientService.getRequestManager();
        // Although it is declared below, deviceFindSubscriber is already set here, because field
        // initializers run before the constructor body. Updates that arrive before a listener is
        // set are dropped by the null check in the subscriber.
        publicationManager.subscribe(deviceFindSubscriber);
    }

    private final DeviceFindSubscriber deviceFindSubscriber = new DeviceFindSubscriber() {
        @Override
        public void onDeviceFindInfo(DeviceFindInfo deviceFindInfo) {
            // Reads the field at delivery time, so replacing or clearing the listener takes effect
            // for the next update.
            if (null != deviceFindInfoCallback) {
                deviceFindInfoCallback.onResult(deviceFindInfo);
            }
        }
    };

    @Override
    public void onClean() {
        // Unsubscribes first, then asks both sides to stop ringing. The empty callbacks mean the
        // outcome of the two stop requests is ignored.
        publicationManager.unsubscribe(deviceFindSubscriber);
        setDeviceFindRing(DeviceSide.LEFT, DeviceFindState.NORMAL,
                new IResultCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail() {

                    }
                });
        setDeviceFindRing(DeviceSide.RIGHT, DeviceFindState.NORMAL,
                new IResultCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    @Override
    public void getDeviceFindInfo() {
        // The request is built with a null argument, so nothing in this method observes its
        // completion.
        GetDeviceFindInfoRequest getDeviceFindInfoRequest = new GetDeviceFindInfoRequest(null);
        requestManager.execute(ContextUtil.getAppContext(), getDeviceFindInfoRequest);
    }

    @Override
    public void setDeviceFindInfoListener(IDataCallback<DeviceFindInfo> deviceFindInfoIDataCallback) {
        this.deviceFindInfoCallback = deviceFindInfoIDataCallback;
    }

    @Override
    public void setDeviceFindRing(DeviceSide side, DeviceFindState state, final IResultCallback resultCallback) {
        // Both side and target state go into the request. Progress is ignored, and only completion
        // or error reaches the caller.
        SetDeviceFindRequest setDeviceFindRequest = new SetDeviceFindRequest(side, state, new RequestListener<Void, Void, Reason>() {

            @Override
            public void onComplete(Void unused) {
                resultCallback.onSuccess();
            }

            @Override
            public void onProgress(Void unused) {

            }

            @Override
            public void onError(Reason reason) {
                resultCallback.onFail();
            }
        });
        // The request is handed to the request manager with the application context, not an
        // Activity context.
        requestManager.execute(ContextUtil.getAppContext(), setDeviceFindRequest);
    }
}
