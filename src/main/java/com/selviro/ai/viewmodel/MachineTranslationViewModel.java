package com.selviro.ai.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.TranslateData;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.model.MTModel;
import com.selviro.ai.model.MTModelImplIf;
import com.selviro.ai.model.MTModelImplIfOversea;
import com.selviro.ai.model.MTModelImplMs;

/**
 * Text (machine) translation. The translation backend is picked once, when constructed:
 * Microsoft translation first, then the oversea or the domestic iFly one.
 */
public class MachineTranslationViewModel extends ViewModel {

    public static final String TAG = "MachineTranslationViewModel";
    /**
     * Feature id of text translation for usage checks and statistics.
     */
    private static final int FEATURE_ID = 5;
    private final MTModel mtModel;
    private final MutableLiveData<TranslateData> translateDataLiveData = new MutableLiveData<>();
    private final MutableLiveData<ErrorMsg> errorMsgLiveData = new MutableLiveData<>();

    public MachineTranslationViewModel() {
        if (SettingsManager.getInstance().isUseMsTranslation()) {
            mtModel = new MTModelImplMs();
        } else if (SettingsManager.getInstance().isOversea()) {
            mtModel = new MTModelImplIfOversea();
        } else {
            mtModel = new MTModelImplIf();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mtModel.onClean();
    }

    public MutableLiveData<TranslateData> getTranslateDataLiveData() {
        return translateDataLiveData;
    }

    public MutableLiveData<ErrorMsg> getErrorMsgLiveData() {
        return errorMsgLiveData;
    }

    public void checkDeviceUsageSafe(int featureId, final UserDeviceUsageManager.SafeDeviceUsageCallback callback) {
        UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(featureId, callback);
    }

    /**
     * Translates one text; the result (or an error when the backend gives none) is posted to the
     * LiveData, and each successful translation counts as one use.
     */
    public void translate(String tag, String srcLang, String outLang, String text) {
        mtModel.translate(tag, srcLang, outLang, text, translateData -> {
            if (translateData == null) {
                errorMsgLiveData.postValue(new ErrorMsg(tag, -1, "translate failed"));
                return;
            }
            translateDataLiveData.postValue(translateData);
            UsageStatisticsManager.getInstance().recordCount(FEATURE_ID);
        });
    }
}
