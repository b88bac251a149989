/*
 * Connects the shared summary screen logic to the recording table in DatabaseManager, and every
 * override reads or writes the RecordInfo row whose id was set before. Loading parses the stored
 * part list and passes the row's fields to onRecordLoaded. Renames, deletes, converted audio
 * paths, summaries and mind maps are all written back to that same row.
 */
package com.selviro.ai.viewmodel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.data.RecordPartListItem;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of a saved recording (RecordInfoEntity).
 */
public class RecordSummaryViewModel extends SummaryViewModel<RecordPartListItem> {

    @Override
    public void fetchRecordInfo() {
        DatabaseManager.getInstance().getRecordInfo(id, info -> {
            if (info == null) {
                return;
            }
            List<RecordPartListItem> parts = null;
            if (!StringUtil.isNullOrEmpty(info.getListData())) {
                // The part list is stored as a JSON array. When the column is null or empty, or
                // parsing yields null, an empty list is posted instead, so observers never receive
                // null.
                parts = GsonUtil.fromJson(info.getListData(), new TypeToken<List<RecordPartListItem>>() {
                }.getType());
            }
            onRecordLoaded(info.getTitle(), parts == null ? new ArrayList<>() : parts, info.getTextData(),
                    info.getSummaryData(), info.getMindMapData(), info.getFilePath());
        });
    }

    @Override
    protected void onAudioConverted(String aacPath) {
        // The row is read again so that only its file path changes. The whole entity is then
        // written back through addRecordInfo, and the id it reports is not used.
        DatabaseManager.getInstance().getRecordInfo(id, info -> {
            if (info != null) {
                info.setFilePath(aacPath);
                DatabaseManager.getInstance().addRecordInfo(info, newId -> {
                });
            }
        });
    }

    @Override
    public void editRecordName(String name) {
        DatabaseManager.getInstance().saveRecordInfoName(id, name);
        // The new name is posted right away, without waiting for the database write to finish.
        postRecordName(name);
    }

    @Override
    public void deleteRecord() {
        DatabaseManager.getInstance().removeRecordInfo(id, result -> {
        });
    }

    @Override
    protected void saveSummary(String summary) {
        DatabaseManager.getInstance().saveRecordInfoSummary(id, summary);
    }

    @Override
    protected void saveMindMap(String mindMap) {
        DatabaseManager.getInstance().saveRecordInfoMind(id, mindMap);
    }
}
