/*
 * Wires saved simultaneous interpretations into SavedListActivity by supplying four pieces: the
 * screen's view binding, a descending load through DatabaseManager, a conversion of each
 * SimulInterpInfoEntity into a CardRecordListItem, and removal by id.
 * SimulInterpShowActivity.class is handed to the superclass through the constructor as the screen
 * a row opens.
 */
package com.selviro.ai.ui;

import com.selviro.ai.data.CardRecordListItem;
import com.selviro.ai.database.entity.SimulInterpInfoEntity;
import com.selviro.ai.databinding.AiActivitySimulInterpListBinding;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.util.StringUtil;

import java.util.List;

/**
 * 同声传译记录：saved interpretations, newest first; a row opens it in SimulInterpShowActivity.
 */
public class SimulInterpListActivity extends SavedListActivity<AiActivitySimulInterpListBinding, SimulInterpInfoEntity> {

    public SimulInterpListActivity() {
        super(SimulInterpShowActivity.class);
    }

    @Override
    protected AiActivitySimulInterpListBinding getViewBinding() {
        return AiActivitySimulInterpListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void load(DatabaseManager.IDataCallback<List<SimulInterpInfoEntity>> callback) {
        // The query runs in descending order and hands its result to the callback rather than
        // returning it.
        DatabaseManager.getInstance().getSimulInterpInfoListDesc(callback);
    }

    @Override
    protected CardRecordListItem toItem(SimulInterpInfoEntity entity) {
        CardRecordListItem item = new CardRecordListItem();
        item.setId(entity.getId());
        // Interpretations are saved without a title; the language pair names them.
        String title = entity.getTitle();
        // Both language names are resolved once and used for the title fallback and for the tag.
        String src = LanguageConstant.getLanguageStr(this, entity.getSrcLanguage());
        String tran = LanguageConstant.getLanguageStr(this, entity.getTranLanguage());
        if (StringUtil.isNullOrEmpty(title)) {
            // Example: if getLanguageStr gives "English" and "Deutsch" and the title is null or
            // empty, the title becomes "English → Deutsch" while the tag reads "English/Deutsch".
            title = src + " → " + tran;
        }
        item.setTitle(title);
        item.setTag(src + "/" + tran);
        // The session's start time fills the item's add time.
        item.setAddTime(entity.getStartTime());
        return item;
    }

    @Override
    protected void remove(long id, DatabaseManager.IDataCallback<Boolean> callback) {
        DatabaseManager.getInstance().removeSimulInterpInfo(id, callback);
    }
}
