/*
 * Loads the saved call transcripts through the database manager and turns each entity into a small
 * list item that carries only its id, title, add time and duration. The items are posted to one
 * LiveData for the list screen. Deleting a record waits for the database callback and then runs
 * the same fetch again.
 */
package com.selviro.ai.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selviro.ai.data.CallTransInfoListItem;
import com.selviro.ai.database.entity.CallTransInfoEntity;
import com.selviro.ai.manager.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved call transcripts, newest first.
 */
public class CallTransInfoListViewModel extends ViewModel {

    /**
     * Each fetch posts a new list, which may be empty but is never null, so observers can read it
     * without a null check.
     */
    private final MutableLiveData<List<CallTransInfoListItem>> callTransInfoListLiveData = new MutableLiveData<>();

    public MutableLiveData<List<CallTransInfoListItem>> getCallTransInfoListLiveData() {
        return callTransInfoListLiveData;
    }

    public void fetchCallTransInfoList() {
        DatabaseManager.getInstance().getCallTransInfoListDesc(entities -> {
            List<CallTransInfoListItem> items = new ArrayList<>();
            // A null result from the database becomes an empty list, so the screen still gets an
            // update and can show its empty state.
            if (entities != null) {
                for (CallTransInfoEntity entity : entities) {
                    CallTransInfoListItem item = new CallTransInfoListItem();
                    item.setId(entity.getId());
                    item.setTitle(entity.getTitle());
                    item.setAddTime(entity.getAddTime());
                    item.setDuration(entity.getDuration());
                    items.add(item);
                }
            }
            // postValue can be called from any thread, which matters if the database callback runs
            // off the main thread.
            callTransInfoListLiveData.postValue(items);
        });
    }

    /**
     * Removes the record and reloads the list once it is gone.
     */
    public void deleteRecord(long id) {
        // The delete result is not checked, so the list is reloaded whatever the removal reports.
        DatabaseManager.getInstance().removeCallTransInfo(id, result -> fetchCallTransInfoList());
    }
}
