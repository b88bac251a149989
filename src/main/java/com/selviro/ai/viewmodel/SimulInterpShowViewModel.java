package com.selviro.ai.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.data.SimulInterpListItem;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One saved simultaneous interpretation: its rows are kept as JSON in the entity's data column.
 */
public class SimulInterpShowViewModel extends ViewModel {

    private final MutableLiveData<List<SimulInterpListItem>> simulInterpListLiveData = new MutableLiveData<>();

    public MutableLiveData<List<SimulInterpListItem>> getSimulInterpListLiveData() {
        return simulInterpListLiveData;
    }

    /**
     * Loads the record with this id; a missing record or empty data posts an empty list.
     */
    public void fetchData(long id) {
        DatabaseManager.getInstance().getSimulInterpInfo(id, entity -> {
            List<SimulInterpListItem> items = null;
            if (entity != null && !TextUtils.isEmpty(entity.getData())) {
                items = GsonUtil.fromJson(entity.getData(), new TypeToken<List<SimulInterpListItem>>() {
                }.getType());
            }
            simulInterpListLiveData.postValue(items == null ? new ArrayList<>() : items);
        });
    }

    public void deleteData(long id) {
        DatabaseManager.getInstance().removeSimulInterpInfo(id, result -> {
        });
    }
}
