/*
 * Loads saved recordings from the database and posts them as list items that carry id, add time,
 * title and tag. While building the list, any entry whose file is a .pcm gets a background thread
 * that converts it to AAC, saves the AAC path and deletes the PCM. An entry whose PCM file is
 * missing or empty has its path cleared and saved. A static set shared by all instances keeps the
 * same PCM path from being converted by two threads at once. deleteRecord removes a row and
 * reloads the list only when the removal succeeded.
 */
package com.selviro.ai.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.CardRecordListItem;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;
import com.selviro.ai.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CardRecordListViewModel extends ViewModel {

    public static final String TAG = "CardRecordListViewModel";

    private MutableLiveData<Boolean> isRecordingLiveData = new MutableLiveData<>(false);
    private MutableLiveData<List<CardRecordListItem>> cardRecordListLiveData;
    /**
     * Static and synchronized because conversion threads remove paths while later fetches,
     * possibly from other instances, add them.
     */
    private static final Set<String> convertingPcmPaths = Collections.synchronizedSet(new HashSet<>());

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public MutableLiveData<List<CardRecordListItem>> getCardRecordListLiveData() {
        if (cardRecordListLiveData == null) {
            cardRecordListLiveData = new MutableLiveData<>();
        }
        return cardRecordListLiveData;
    }

    public MutableLiveData<Boolean> getIsRecordingLiveData() {
        if (isRecordingLiveData == null) {
            isRecordingLiveData = new MutableLiveData<>(false);
        }
        return isRecordingLiveData;
    }

    public void setIsRecording(boolean isRecording) {
        if (isRecordingLiveData == null) {
            isRecordingLiveData = new MutableLiveData<>(false);
        }
        // Uses setValue, so it must be called on the main thread.
        isRecordingLiveData.setValue(isRecording);
    }

    /**
     * 获取卡片录音列表
     */
    public void fetchCardRecordList() {
        DatabaseManager.getInstance().getRecordInfoListDesc(recordInfoEntities -> {
            List<CardRecordListItem> itemList = new ArrayList<>();
            for (RecordInfoEntity recordInfoEntity : recordInfoEntities) {
                String filePath = recordInfoEntity.getFilePath();
                // 如果是 PCM 文件，就转码
                if (!StringUtil.isNullOrEmpty(filePath) && filePath.endsWith(".pcm")) {
                    File pcmFile = new File(filePath);
                    if (pcmFile.exists() && pcmFile.length() > 0) {
                        // The AAC name comes from the record's add time, formatted by DateUtil,
                        // under the app files directory and RECORD_AUDIO_PATH.
                        String mergeAacPath = ContextUtil.getAppContext().getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(recordInfoEntity.getAddTime()) + ".aac";
                        File mergeAacFile = new File(mergeAacPath);
                        if (!mergeAacFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            mergeAacFile.getParentFile().mkdirs();
                        }
                        // 后台转码
                        if (convertingPcmPaths.add(filePath)) {
                            new Thread(() -> {
                                try {
                                    // On failure nothing is saved and the database keeps the PCM
                                    // path, so the next fetch tries again.
                                    boolean convert = PcmToAacUtil.convertAudioFiles(filePath, mergeAacPath, 16000, 1);
                                    if (convert) {
                                        recordInfoEntity.setFilePath(mergeAacPath);
                                        DatabaseManager.getInstance().addRecordInfo(recordInfoEntity, orderId -> {
                                        });
                                        pcmFile.delete();
                                    }
                                } finally {
                                    // Removing the path in finally lets a later fetch retry even
                                    // if the conversion throws.
                                    convertingPcmPaths.remove(filePath);
                                }
                            }).start();
                        }
                        // The entity in this pass takes the AAC path straight away, even while
                        // conversion is still running or was started by an earlier fetch.
                        recordInfoEntity.setFilePath(mergeAacPath);
                    } else {
                        // A PCM file that is missing or has zero length is replaced by an empty
                        // path, and that change is saved.
                        recordInfoEntity.setFilePath("");
                        DatabaseManager.getInstance().addRecordInfo(recordInfoEntity, orderId -> {
                        });
                    }
                }

                CardRecordListItem recordListItem = new CardRecordListItem();
                recordListItem.setId(recordInfoEntity.getId());
                recordListItem.setAddTime(recordInfoEntity.getAddTime());
                String title = recordInfoEntity.getTitle();
                // A record with an empty title is shown under its formatted add time.
                if (TextUtils.isEmpty(title)) {
                    title = DateUtil.convertAbsoluteTime(recordInfoEntity.getAddTime());
                }
                recordListItem.setTitle(title);
                recordListItem.setTag(recordInfoEntity.getTag());
                itemList.add(recordListItem);
            }
            getCardRecordListLiveData().postValue(itemList);
        });
    }

    /**
     * 删除录音
     *
     * @param id id
     */
    public void deleteRecord(long id) {
        // The list is reloaded only when the removal reports true.
        DatabaseManager.getInstance().removeRecordInfo(id, result -> {
            LogUtil.debug(TAG, "deleteRecord result " + result);
            if (result) {
                fetchCardRecordList();
            }
        });
    }

}
