/*
 * Connects the shared summary logic to call transcript records. The record is loaded by the
 * inherited id and its JSON message list is decoded into chat items. The title, items, text,
 * summary, mind map and file path are then passed to onRecordLoaded. Renames, deletions, summaries
 * and mind maps are written back through the database manager under the same id.
 */
package com.selviro.ai.viewmodel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of a saved call transcript (CallTransInfoEntity); its parts are the call's messages.
 */
public class CallTransSummaryViewModel extends SummaryViewModel<ChatListItem> {

    @Override
    public void fetchRecordInfo() {
        DatabaseManager.getInstance().getCallTransInfo(id, info -> {
            // A missing record returns without calling onRecordLoaded, so whatever was shown
            // before stays on screen.
            if (info == null) {
                return;
            }
            List<ChatListItem> parts = null;
            if (!StringUtil.isNullOrEmpty(info.getListData())) {
                parts = GsonUtil.fromJson(info.getListData(), new TypeToken<List<ChatListItem>>() {
                }.getType());
            }
            // Null or empty list data becomes an empty list here, so onRecordLoaded is never given
            // null parts.
            onRecordLoaded(info.getTitle(), parts == null ? new ArrayList<>() : parts, info.getTextData(), info.getSummaryData(), info.getMindMapData(), info.getFilePath());
        });
    }

    @Override
    public void editRecordName(String name) {
        DatabaseManager.getInstance().saveCallTransInfoName(id, name);
        // The new name is posted right away, without waiting for the database save to finish.
        postRecordName(name);
    }

    @Override
    public void deleteRecord() {
        // The completion result is ignored and nothing is reloaded afterwards; the caller decides
        // what to show next.
        DatabaseManager.getInstance().removeCallTransInfo(id, result -> {
        });
    }

    @Override
    protected void saveSummary(String summary) {
        DatabaseManager.getInstance().saveCallTransInfoSummary(id, summary);
    }

    @Override
    protected void saveMindMap(String mindMap) {
        DatabaseManager.getInstance().saveCallTransInfoMindMap(id, mindMap);
    }
}
