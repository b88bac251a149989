/*
 * Lists skills from the skills square under a horizontal strip of category tabs. On start it
 * requests the full skill list and the category list at the same time. Once categories are parsed,
 * an All tab with an empty category id is put first and selected, which requests the full list
 * again. Selecting a tab requests that category's skills, and each list reply is filtered to
 * market-visible items before display; listRequestSeq lets only the newest list request replace
 * the rows. Tapping a skill opens the detail screen with its id.
 */
package com.selviro.claw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.calrira.business.CalriRaBusinessInstance;
import com.calrira.business.rpc.request.ApiV1SkillCategoriesListGetReq;
import com.calrira.business.rpc.request.ApiV1SkillsListGetReq;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.databinding.ActivityClawSkillsSquareListBinding;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.helper.ClawElaitErrorText;
import com.selviro.claw.ui.skills_square.ClawSkillssItemAdapter;
import com.selviro.claw.ui.skills_square.ClawSkillssListEntity;
import com.selviro.claw.ui.skills_square.ClawSkillssTabAdapter;
import com.selviro.claw.ui.skills_square.ClawSkillssTabEntity;
import com.selviro.claw.utils.MultiLanguageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;

/**
 * 技能广场列表
 */
public class ClawSkillsSquareListActivity extends BaseActivity<ActivityClawSkillsSquareListBinding> {

    /**
     * Rebuilt from each category reply; after parseTabList, index 0 is the locally added All tab.
     */
    private List<ClawSkillssTabEntity> skillsTabList = new ArrayList<>();
    /**
     * Raw items from the last accepted reply, including ones hidden from the market; initDataList
     * filters them.
     */
    private List<ClawSkillssListEntity> skillsItemList = new ArrayList<>();
    private ClawSkillssTabAdapter skillsTabAdapter;
    private ClawSkillssItemAdapter skillsItemAdapter;
    // Incremented for every skill list request; only the latest one may update the list.
    private int listRequestSeq = 0;

    @Override
    protected ActivityClawSkillsSquareListBinding getViewBinding() {
        return ActivityClawSkillsSquareListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the square view only on a fresh start, not on recreation from saved state or
        // while closing.
        if (savedInstanceState == null && !isFinishing()) {
            DataReportManager.getInstance().reportClawSquare();
        }
    }

    @Override
    protected void initView() {
        // Horizontal strip; smoothScrollTabToCenter only scrolls when the layout manager is a
        // LinearLayoutManager.
        binding.rvListTab.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        skillsTabAdapter = new ClawSkillssTabAdapter();
        binding.rvListTab.setAdapter(skillsTabAdapter);

        binding.rvList.setLayoutManager(new LinearLayoutManager(this));
        skillsItemAdapter = new ClawSkillssItemAdapter();
        binding.rvList.setAdapter(skillsItemAdapter);
    }

    @Override
    protected void initData() {
        // Both requests go out together. The category reply later starts another full-list request
        // through initTabList or getAllDataList, which bumps listRequestSeq, so the first reply is
        // dropped if it has not been applied by then.
        getAllDataList();
        getTabList();
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> {
            finish();
        });

        // Selecting a tab reselects and recenters it in the strip and reloads skills for its
        // category; the All tab's empty id loads the full list.
        skillsTabAdapter.setOnItemClickListener(skillsTabEntity -> {
            initTabList(skillsTabEntity.getCategoryId());
        });

        skillsItemAdapter.setOnItemClickListener(skillsListEntity -> {
            Intent intent = new Intent(ClawSkillsSquareListActivity.this, ClawSkillsSquareDetailsActivity.class);
            // The detail screen closes itself if this id is null or blank.
            intent.putExtra(ClawSkillsSquareDetailsActivity.EXTRA_SKILLS_ID, skillsListEntity.getSkillId());
            startActivity(intent);
        });
    }

    /**
     * 获取分类数据
     */
    private void getTabList() {
        ApiV1SkillCategoriesListGetReq req = new ApiV1SkillCategoriesListGetReq();
        req.user_id = ClawBusinessManager.getResolvedUserId();
        req.language = getCalibratedLanguage();
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchSkillCategories(
                req,
                success -> {
                    Log.d("debug_now", success);
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        parseTabList(success);
                    });
                    return Unit.INSTANCE;
                }, error -> {
                    Log.d("debug_now", "error: rpc错误，技能广场分类数据获取失败");
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        Toast.makeText(ClawSkillsSquareListActivity.this,
                                ClawElaitErrorText.format(ClawSkillsSquareListActivity.this,
                                        R.string.ysclaw_memoc_error_ss2001, error),
                                Toast.LENGTH_SHORT).show();
                    });
                    return Unit.INSTANCE;
                });
    }

    /**
     * 解析分类数据
     */
    private void parseTabList(String data) {
        try {
            Gson gson = new Gson();
            JsonObject rootObj = gson.fromJson(data, JsonObject.class);
            // A reply without an object root or without an items array gives an empty category
            // list rather than an error.
            JsonArray itemsArr = rootObj == null ? null : rootObj.getAsJsonArray("items");
            Type type = new TypeToken<List<ClawSkillssTabEntity>>() {
            }.getType();
            List<ClawSkillssTabEntity> list = itemsArr == null ? null : gson.fromJson(itemsArr, type);
            skillsTabList = list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            Log.d("debug_now", "error: 解析错误，技能广场分类数据解析失败");
            Toast.makeText(this, getString(R.string.ysclaw_memoc_error_ss2002), Toast.LENGTH_SHORT).show();
            skillsTabList = new ArrayList<>();
        }
        // Added even when parsing failed, so the strip has at least this tab; its empty id is what
        // initTabList treats as no category.
        skillsTabList.add(0, new ClawSkillssTabEntity("", getString(R.string.ysclaw_skillss_tab_01), -1));

        // Only the All tab means no categories came back, so the strip is hidden and the full list
        // fetched. Otherwise the All tab is selected, which also fetches the full list.
        if (skillsTabList.size() <= 1) {
            binding.rvListTab.setVisibility(View.GONE);
            getAllDataList();
        } else {
            initTabList(skillsTabList.get(0).getCategoryId());
        }
    }

    /**
     * 将指定分类标签滚动到RecyclerView的中心位置并选中
     */
    private void initTabList(String categoryId) {
        // Selection and scrolling run in the submit callback, once the adapter has the list. The
        // loop finds the tab's position for centering; Objects.equals also matches a null id.
        skillsTabAdapter.submitList(skillsTabList, () -> {
            skillsTabAdapter.setSelectedCategoryId(categoryId);
            skillsTabAdapter.notifyDataSetChanged();

            for (int i = 0; i < skillsTabList.size(); i++) {
                ClawSkillssTabEntity tabEntity = skillsTabList.get(i);
                if (Objects.equals(tabEntity.getCategoryId(), categoryId)) {
                    smoothScrollTabToCenter(i);
                    break;
                }
            }
        });

        // The skill fetch does not wait for the tab update: a null or blank id loads all skills,
        // any other id loads that category.
        if (categoryId == null || categoryId.trim().isEmpty()) {
            getAllDataList();
        } else {
            getDataList(categoryId);
        }
    }

    private void smoothScrollTabToCenter(int position) {
        RecyclerView recyclerView = binding.rvListTab;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Posted so the scroll starts after pending layout, and skipped if the activity is
            // leaving by then.
            recyclerView.post(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        int childMidPos = (viewStart + (viewEnd - viewStart) / 2);
                        int containerMidPos = (boxStart + (boxEnd - boxStart) / 2);
                        return containerMidPos - childMidPos;
                    }
                };
                smoothScroller.setTargetPosition(position);
                linearLayoutManager.startSmoothScroll(smoothScroller);
            });
        }
    }

    /**
     * 获取所有数据列表
     */
    private void getAllDataList() {
        ApiV1SkillsListGetReq req = new ApiV1SkillsListGetReq();
        req.user_id = ClawBusinessManager.getResolvedUserId();
        req.language = getCalibratedLanguage();
        // Taking a new number makes every earlier list request stale; its success reply is then
        // ignored because seq no longer equals listRequestSeq. The error branch checks only the
        // activity state.
        final int seq = ++listRequestSeq;
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchSkillList(
                req,
                success -> {
                    Log.d("debug_now", success);
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed() || seq != listRequestSeq) {
                            return;
                        }
                        parseSkillsList(success);
                    });
                    return Unit.INSTANCE;
                }, error -> {
                    Log.d("debug_now", "error: rpc错误，技能广场列表数据获取失败");
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        Toast.makeText(ClawSkillsSquareListActivity.this,
                                ClawElaitErrorText.format(ClawSkillsSquareListActivity.this,
                                        R.string.ysclaw_memoc_error_ss2003, error),
                                Toast.LENGTH_SHORT).show();
                    });
                    return Unit.INSTANCE;
                });
    }

    /**
     * 获取分类数据列表
     */
    private void getDataList(String categoryId) {
        ApiV1SkillsListGetReq req = new ApiV1SkillsListGetReq();
        req.user_id = ClawBusinessManager.getResolvedUserId();
        // Same request as getAllDataList plus the category id; it shares listRequestSeq, so
        // switching tabs quickly shows only the last tab's items.
        req.categoryId = categoryId;
        req.language = getCalibratedLanguage();
        final int seq = ++listRequestSeq;
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchSkillList(
                req,
                success -> {
                    Log.d("debug_now", success);
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed() || seq != listRequestSeq) {
                            return;
                        }
                        parseSkillsList(success);
                    });
                    return Unit.INSTANCE;
                }, error -> {
                    Log.d("debug_now", "error: rpc错误，技能广场列表数据获取失败");
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        Toast.makeText(ClawSkillsSquareListActivity.this,
                                ClawElaitErrorText.format(ClawSkillsSquareListActivity.this,
                                        R.string.ysclaw_memoc_error_ss2003, error),
                                Toast.LENGTH_SHORT).show();
                    });
                    return Unit.INSTANCE;
                });
    }

    /**
     * 解析列表数据
     */
    private void parseSkillsList(String data) {
        try {
            Gson gson = new Gson();
            JsonObject rootObj = gson.fromJson(data, JsonObject.class);
            // As with categories, a missing root or items array yields an empty list.
            JsonArray itemsArr = rootObj == null ? null : rootObj.getAsJsonArray("items");
            Type type = new TypeToken<List<ClawSkillssListEntity>>() {
            }.getType();
            List<ClawSkillssListEntity> list = itemsArr == null ? null : gson.fromJson(itemsArr, type);
            skillsItemList = list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            Log.d("debug_now", "error: 解析错误，技能广场列表数据解析失败");
            Toast.makeText(this, getString(R.string.ysclaw_memoc_error_ss2004), Toast.LENGTH_SHORT).show();
            skillsItemList = new ArrayList<>();
        }
        // Runs after a failure too, so a bad reply clears the rows instead of leaving the previous
        // category's items.
        initDataList();
    }

    /**
     * 初始化列表数据
     */
    private void initDataList() {
        List<ClawSkillssListEntity> visibleList = new ArrayList<>();
        // Items not marked market-visible stay in skillsItemList but are not shown; for example 5
        // items with 2 hidden give 3 rows.
        for (ClawSkillssListEntity item : skillsItemList) {
            if (item.isMarketVisible()) {
                visibleList.add(item);
            }
        }
        // After the rows update, the list redraws and scrolls back to the top so a new category
        // starts at its first item.
        skillsItemAdapter.submitList(visibleList, () -> {
            skillsItemAdapter.notifyDataSetChanged();
            binding.rvList.smoothScrollToPosition(0);
        });
    }

    /**
     * Same mapping as the detail screen: the in-app setting, else the system preferred locale. zh
     * gives zh-CN and en gives en-US regardless of country; others give language-country such as
     * de-DE, or just the language when the country is blank; a blank language gives zh-CN.
     */
    private String getCalibratedLanguage() {
        Locale set = MultiLanguageUtil.getLanguageSetting();
        String language = set.getLanguage();

        if (language.trim().isEmpty()) {
            set = MultiLanguageUtil.getSysPreferredLocale();
            language = set == null ? "" : set.getLanguage();
        }

        if (Locale.CHINESE.getLanguage().equals(language)) {
            return "zh-CN";
        } else if (Locale.ENGLISH.getLanguage().equals(language)) {
            return "en-US";
        }

        String country = set == null ? "" : set.getCountry();
        if (language.trim().isEmpty()) {
            return "zh-CN";
        } else if (country.trim().isEmpty()) {
            return language;
        }
        return language + "-" + country;
    }
}
