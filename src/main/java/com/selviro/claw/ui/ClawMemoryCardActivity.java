/*
 * Shows a paged list of memory entries fetched over RPC and lets the user add, edit or delete them
 * through a popup menu, an edit dialog and a confirm dialog. initData requests the category list
 * and the first page, scrolling to the bottom requests the next page, and pull-to-refresh restarts
 * from page one. Every RPC callback posts its work to the UI thread and stops there if the
 * activity is finishing or destroyed; list callbacks are also dropped when loadGeneration has
 * moved on. After each successful create, update or delete the first page is reloaded rather than
 * patching the list locally. The ACTIVE categories gate adding and editing, and two id sets stop a
 * memory from being acted on twice or reappearing after deletion.
 */
package com.selviro.claw.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.calrira.business.CalriRaBusinessInstance;
import com.calrira.business.rpc.model.MemoriesCreateBody;
import com.calrira.business.rpc.model.MemoriesDelete;
import com.calrira.business.rpc.model.MemoriesUpdate;
import com.calrira.business.rpc.request.ApiV1MemoriesCategoriesGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesCreatePostReq;
import com.calrira.business.rpc.request.ApiV1MemoriesDeletePostReq;
import com.calrira.business.rpc.request.ApiV1MemoriesListGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesUpdatePostReq;
import com.calrira.business.rpc.request.ApiV1TasksOverviewCountGetReq;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.databinding.ActivityClawMemoryCardBinding;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.dialog.MsgDialogFragment;
import com.selviro.claw.ui.helper.ClawElaitErrorText;
import com.selviro.claw.ui.helper.ClawHomeMessageRouter;
import com.selviro.claw.ui.memory_card.ClawMemocClassEntity;
import com.selviro.claw.ui.memory_card.ClawMemocEditDialog;
import com.selviro.claw.ui.memory_card.ClawMemocItemAdapter;
import com.selviro.claw.ui.memory_card.ClawMemocItemEntity;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.MultiLanguageUtil;
import com.selviro.claw.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

/** 显示记忆卡列表，并编辑或删除记忆。 */
public class ClawMemoryCardActivity extends BaseActivity<ActivityClawMemoryCardBinding> {

    private static final String TAG_DEBUG = "debug_now";
    /**
     * Sent as the page size of every list request, and also the fallback for hasMore: a page of 20
     * items means more may follow, a page of 13 means it was the last.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Shortest time the bottom load-more indicator stays visible, so a fast response does not make
     * it flash on and off.
     */
    private static final long LOAD_MORE_MIN_MS = 500L;

    /**
     * Holds only ACTIVE categories once initClassDataList has run. Its first entry is the default
     * category for a new memory, and an empty list blocks both adding and editing.
     */
    private List<ClawMemocClassEntity> memoClassList = new ArrayList<>();
    /**
     * All pages loaded so far: a refresh replaces it and a load-more appends to it. The adapter is
     * given a copy, never this instance.
     */
    private List<ClawMemocItemEntity> memoDataList = new ArrayList<>();

    private ClawMemocItemAdapter memoAdapter;

    private ClawMemocEditDialog memoEditDialog;

    private PopupWindow morePopupWindow;
    /**
     * Ids whose delete request is still in flight. canActOnMemory rejects them, which stops a
     * second delete or an edit of the same entry.
     */
    private final Set<String> pendingMemoryDeletes = new HashSet<>();
    /**
     * Ids confirmed deleted in this screen. They are filtered out of every later page and rejected
     * by canActOnMemory, so an entry stays hidden even if a later response still contains it.
     */
    private final Set<String> deletedMemoryIds = new HashSet<>();


    /**
     * One fragment instance is reused for every delete confirmation; showDeleteConfirmDialog
     * checks isAdded so it is never shown twice at once.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    /**
     * Last page applied to the list, 0 before the first response. Load-more asks for this plus
     * one, and it changes only after a page parsed successfully.
     */
    private int currentPageNum = 0;
    /**
     * Reset by each refresh, set from the response, and cleared by a failed load-more so that
     * scrolling stops retrying.
     */
    private boolean hasMoreData = true;
    private boolean isLoadingData = false;
    /**
     * Bumped by each getDataList. Callbacks carry the value current when their request started and
     * are ignored if it no longer matches, so a page requested before a refresh cannot touch the
     * refreshed list.
     */
    private int loadGeneration = 0;
    /**
     * Uptime at which the load-more indicator was last shown; scheduleHideLoadMore measures from
     * it.
     */
    private long loadMoreStartMs;
    /**
     * Kept as one instance so removeCallbacks can cancel a pending hide before showing or
     * rescheduling.
     */
    private final Runnable hideLoadMoreRunnable = () -> binding.progressLoadMore.setVisibility(View.GONE);

    @Override
    protected ActivityClawMemoryCardBinding getViewBinding() {
        return ActivityClawMemoryCardBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null only on a fresh start, so recreating the screen after a
        // configuration change does not report the visit again.
        if (savedInstanceState == null && !isFinishing()) {
            DataReportManager.getInstance().reportClawMemory();
        }
    }

    @Override
    protected void initView() {
        binding.rvList.setLayoutManager(new LinearLayoutManager(this));

        memoAdapter = new ClawMemocItemAdapter();
        binding.rvList.setAdapter(memoAdapter);
        binding.rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means the user is scrolling down, and canScrollVertically(1) false means
                // the bottom is reached. This fires on many scroll events, so loadMoreData's own
                // guards stop duplicate requests.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadMoreData();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Categories and the first page are requested together; their callbacks are independent
        // and may arrive in either order.
        logRpcGatewayConfig();
        getClassList();
        getDataList();
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.sllAdd.setOnClickListener(v -> {
            // Adding needs at least one ACTIVE category. The new entity takes the first category's
            // key and label, blank text fields and source MANUAL.
            if (memoClassList == null || memoClassList.isEmpty()) {
                Toast.makeText(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_error_mc1001), Toast.LENGTH_SHORT).show();
            } else {
                ClawMemocItemEntity entity = new ClawMemocItemEntity(
                        memoClassList.get(0).getCategoryKey(),
                        "",
                        memoClassList.get(0).getLabel(),
                        "",
                        "",
                        "",
                        "",
                        "MANUAL",
                        "",0
                );
                // false marks a new entry, so confirming the dialog goes to addNewMemory instead
                // of updateMemory.
                showEditMemoDialog(false, entity);
            }
        });
        // Click and long click both open the same edit/delete popup at the touch position.
        memoAdapter.setOnItemClickListener(new ClawMemocItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(ClawMemocItemEntity item, View anchorView, float x, float y) {
                showMorePop(anchorView, item, x, y);
            }

            @Override
            public void onLongClick(ClawMemocItemEntity item, View anchorView, float x, float y) {
                showMorePop(anchorView, item, x, y);
            }
        });
        binding.srlRefresh.setOnRefreshListener(this::getDataList);
        // The swipe layout asks this callback whether the list can still scroll up. Returning true
        // lets the list scroll instead of starting a refresh, so a pull starts a refresh only when
        // the list is at its top.
        binding.srlRefresh.setOnChildScrollUpCallback((parent, child) -> isMemoryListScrolledDown());
    }

    private boolean isMemoryListScrolledDown() {
        RecyclerView.Adapter<?> adapter = binding.rvList.getAdapter();
        // An empty list counts as at its top, so pull-to-refresh still works on the empty screen.
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        if (binding.rvList.canScrollVertically(-1)) {
            return true;
        }
        RecyclerView.LayoutManager layoutManager = binding.rvList.getLayoutManager();
        // Fallback when the list cannot scroll up: it still counts as scrolled down if the first
        // visible row is not row 0.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() > 0;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The popup and the edit dialog are dismissed so they do not outlive the activity window,
        // and a pending indicator hide is cancelled.
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
        morePopupWindow = null;
        if (memoEditDialog != null && memoEditDialog.isShowing()) {
            memoEditDialog.dismiss();
        }
        memoEditDialog = null;
        binding.progressLoadMore.removeCallbacks(hideLoadMoreRunnable);
        super.onDestroy();
    }

    /**
     * 获取类集合
     */
    private void getClassList() {
        ApiV1MemoriesCategoriesGetReq req = new ApiV1MemoriesCategoriesGetReq();
        req.language = getCalibratedLanguage();
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchMemoryCategories(
                req,
                json -> {
                    Log.d(TAG_DEBUG, json);
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        parseMemoryClassList(json);
                    });
                    return Unit.INSTANCE;
                },
                error -> {
                    Log.d(TAG_DEBUG, "error: rpc\u9519\u8bef\uff0c\u8bb0\u5fc6\u5361\u5206\u7c7b\u6570\u636e\u83b7\u53d6\u5931\u8d25");
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        Toast.makeText(ClawMemoryCardActivity.this, ClawElaitErrorText.format(this, R.string.ysclaw_memoc_error_mc1002, error), Toast.LENGTH_SHORT).show();
                    });
                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * Expects a top-level JSON array of categories. A null parse result becomes an empty list, and
     * a parse failure shows a toast and empties the list. Either way initClassDataList runs, so
     * the ACTIVE filter and the empty toast always apply.
     */
    private void parseMemoryClassList(String data) {
        try {
            Type listType = new TypeToken<List<ClawMemocClassEntity>>() {
            }.getType();
            List<ClawMemocClassEntity> result = new Gson().fromJson(data, listType);
            memoClassList = result == null ? new ArrayList<>() : result;
        } catch (Exception e) {
            Log.d(TAG_DEBUG, "error: \u89e3\u6790\u9519\u8bef\uff0c\u8bb0\u5fc6\u5361\u5206\u7c7b\u6570\u636e\u89e3\u6790\u5931\u8d25");
            Toast.makeText(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_error_mc1003), Toast.LENGTH_SHORT).show();
            memoClassList = new ArrayList<>();
        }
        initClassDataList();
    }

    private void initClassDataList() {
        List<ClawMemocClassEntity> list = new ArrayList<>();
        if (memoClassList != null) {
            for (ClawMemocClassEntity item : memoClassList) {
                // Only a status exactly equal to ACTIVE is kept; Objects.equals also handles a
                // null status without throwing.
                if (Objects.equals(item.getStatus(), "ACTIVE")) {
                    list.add(item);
                }
            }
        }
        memoClassList = list;
        if (memoClassList.isEmpty()) {
            ToastUtil.showToast(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_error_mc1004));
        }
    }

    /**
     * 获取数据集合
     */
    private void getDataList() {
        // Invalidates any list request still in flight. Example: a load-more for page 3 starts
        // with generation 4; a refresh makes it 5, so the page 3 response sees 4 != 5 and is
        // dropped.
        loadGeneration++;
        hasMoreData = true;
        // A load-more still in flight is superseded, so its indicator is hidden here.
        scheduleHideLoadMore();
        // Page 1 with refresh true replaces the whole list when it arrives.
        loadMemoryPage(1, true, loadGeneration);
    }

    private void loadMoreData() {
        // Skips while any page request is running or after the last page, so repeated
        // bottom-scroll events send at most one request.
        if (isLoadingData || !hasMoreData) {
            return;
        }
        loadMemoryPage(currentPageNum + 1, false, loadGeneration);
    }

    private void loadMemoryPage(int pageNum, boolean refresh, int generation) {
        // A refresh always goes through even while a load-more runs; the older request is already
        // invalidated by the generation bump.
        if (isLoadingData && !refresh) {
            return;
        }
        isLoadingData = true;
        // Only load-more shows the bottom indicator; a refresh uses the swipe layout's own
        // spinner.
        if (!refresh) {
            showLoadMore();
        }
        ApiV1MemoriesListGetReq req = new ApiV1MemoriesListGetReq();
        req.user_id = ClawBusinessManager.getResolvedUserId();
        req.pageNum = pageNum;
        req.pageSize = PAGE_SIZE;
        req.language = getCalibratedLanguage();
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchMemoryList(
                req,
                json -> {
                    Log.d(TAG_DEBUG, json);
                    runOnUiThread(() -> {
                        // Stale or late responses leave isLoadingData untouched, because the newer
                        // request that superseded them owns that flag.
                        if (isFinishing() || isDestroyed() || generation != loadGeneration) {
                            return;
                        }
                        isLoadingData = false;
                        binding.srlRefresh.setRefreshing(false);
                        if (!refresh) {
                            scheduleHideLoadMore();
                        }
                        parseMemoryList(json, pageNum, refresh);
                    });
                    return Unit.INSTANCE;
                },
                error -> {
                    Log.d(TAG_DEBUG, "error: rpc\u9519\u8bef\uff0c\u8bb0\u5fc6\u5361\u5217\u8868\u6570\u636e\u83b7\u53d6\u5931\u8d25");
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed() || generation != loadGeneration) {
                            return;
                        }
                        isLoadingData = false;
                        binding.srlRefresh.setRefreshing(false);
                        // A failed load-more stops further paging until the next refresh resets
                        // hasMoreData. A failed refresh leaves the current list as it was.
                        if (!refresh) {
                            hasMoreData = false;
                            scheduleHideLoadMore();
                        }
                        Toast.makeText(ClawMemoryCardActivity.this, ClawElaitErrorText.format(this, R.string.ysclaw_memoc_error_mc1005, error), Toast.LENGTH_SHORT).show();
                    });
                    return Unit.INSTANCE;
                }
        );
    }

    private void showLoadMore() {
        loadMoreStartMs = SystemClock.uptimeMillis();
        binding.progressLoadMore.removeCallbacks(hideLoadMoreRunnable);
        binding.progressLoadMore.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the indicator no sooner than LOAD_MORE_MIN_MS after it was shown. Example: shown at
     * uptime 1000 and answered at 1200 gives a 200 ms visible time and a 300 ms delay; answered at
     * 1700 gives a delay of 0.
     */
    private void scheduleHideLoadMore() {
        binding.progressLoadMore.removeCallbacks(hideLoadMoreRunnable);
        long visibleMs = SystemClock.uptimeMillis() - loadMoreStartMs;
        long delayMs = Math.max(0L, LOAD_MORE_MIN_MS - visibleMs);
        binding.progressLoadMore.postDelayed(hideLoadMoreRunnable, delayMs);
    }

    /**
     * Expects an object with a "list" array and an optional boolean "hasMore". A missing or
     * malformed list throws and ends in the toast, leaving the list, currentPageNum and
     * hasMoreData unchanged, so the next bottom scroll asks for the same page again.
     */
    private void parseMemoryList(String data, int pageNum, boolean refresh) {
        List<ClawMemocItemEntity> result;
        boolean nextHasMore;
        try {
            JsonObject response = new Gson().fromJson(data, JsonObject.class);
            if (response == null || !response.has("list") || !response.get("list").isJsonArray()) {
                throw new IllegalArgumentException("Invalid memory list response");
            }
            JsonArray listArray = response.getAsJsonArray("list");
            Type listType = new TypeToken<List<ClawMemocItemEntity>>() {
            }.getType();
            result = listArray == null ? null : new Gson().fromJson(listArray, listType);
            if (result == null) {
                result = new ArrayList<>();
            }
            // Without a usable hasMore flag, a full page is taken to mean another page may exist.
            if (response.has("hasMore") && !response.get("hasMore").isJsonNull()) {
                nextHasMore = response.get("hasMore").getAsBoolean();
            } else {
                nextHasMore = result.size() >= PAGE_SIZE;
            }
        } catch (Exception e) {
            Log.d(TAG_DEBUG, "error: \u89e3\u6790\u9519\u8bef\uff0c\u8bb0\u5fc6\u5361\u5217\u8868\u6570\u636e\u89e3\u6790\u5931\u8d25");
            Toast.makeText(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_error_mc1006), Toast.LENGTH_SHORT).show();
            return;
        }
        // Deleted ids are removed before merging, so they stay hidden whether the page replaces
        // the list or is appended to it.
        result.removeIf(it -> deletedMemoryIds.contains(it.getMemoryId()));
        if (refresh) {
            memoDataList = new ArrayList<>(result);
        } else {
            if (memoDataList == null) {
                memoDataList = new ArrayList<>();
            }
            memoDataList.addAll(result);
        }
        // Page number and hasMore are committed only after a successful parse, so the next
        // load-more asks for the following page.
        currentPageNum = pageNum;
        hasMoreData = nextHasMore;
        initDataList(refresh);
        ClawHomeMessageRouter.markAggregateOpened(getIntent());
    }

    /**
     * A fresh copy is submitted each time, so the adapter never holds the instance that later
     * pages append to. After a refresh the list scrolls back to the top once the update is
     * applied; the post defers the scroll until the next layout pass.
     */
    private void initDataList(boolean refresh) {
        if (memoDataList == null) {
            Toast.makeText(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_error_mc1007), Toast.LENGTH_SHORT).show();
            return;
        }
        List<ClawMemocItemEntity> memoList = new ArrayList<>(memoDataList);
        if (refresh) {
            memoAdapter.submitList(memoList, () -> binding.rvList.post(() -> binding.rvList.smoothScrollToPosition(0)));
        } else {
            memoAdapter.submitList(memoList);
        }
        // The empty view follows the merged list, so it appears when a refresh returns no entries
        // or every returned entry was deleted here.
        binding.llEmpty.setVisibility(memoDataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addNewMemory(ClawMemocItemEntity entity) {
        MemoriesCreateBody body = new MemoriesCreateBody();
        // A new random request id is generated for every confirm, so each tap on confirm is sent
        // as a separate create.
        body.requestId = UUID.randomUUID().toString();
        body.category = entity.getCategory();
        body.title = entity.getTitle();
        body.content = entity.getContent();
        body.source = "MANUAL";
        ApiV1MemoriesCreatePostReq req = new ApiV1MemoriesCreatePostReq();
        req.user_id = ClawBusinessManager.getResolvedUserId();
        req.device_sn = ClawBusinessManager.getResolvedDeviceSn();
        req._requestBody = body;
        CalriRaBusinessInstance.Companion.getInstance().rpcCreateMemory(
                req,
                json -> {
                    Log.d(TAG_DEBUG, json);
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        parseCreatedMemory(json);
                    });
                    return Unit.INSTANCE;
                },
                error -> {
                    Log.d(TAG_DEBUG, "error: rpc\u9519\u8bef\uff0c\u65b0\u5efa\u8bb0\u5fc6\u5361\u5931\u8d25");
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        Toast.makeText(ClawMemoryCardActivity.this, ClawElaitErrorText.format(this, R.string.ysclaw_memoc_error_mc1008, error), Toast.LENGTH_SHORT).show();
                    });
                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * A create counts as successful only when the response parses to an entity with a memoryId.
     * Then the event is reported and page 1 is reloaded, so the new entry appears in server order.
     */
    private void parseCreatedMemory(String data) {
        try {
            ClawMemocItemEntity createdEntity = new Gson().fromJson(data, ClawMemocItemEntity.class);
            if (createdEntity == null || createdEntity.getMemoryId() == null) {
                Log.d(TAG_DEBUG, "error: \u89e3\u6790\u9519\u8bef\uff0c\u65b0\u5efa\u8bb0\u5fc6\u5361\u6570\u636e\u89e3\u6790\u5931\u8d25");
                Toast.makeText(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_error_mc1009), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            Log.d(TAG_DEBUG, "error: \u89e3\u6790\u9519\u8bef\uff0c\u65b0\u5efa\u8bb0\u5fc6\u5361\u6570\u636e\u89e3\u6790\u5931\u8d25");
            Toast.makeText(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_error_mc1009), Toast.LENGTH_SHORT).show();
            return;
        }
        DataReportManager.getInstance().reportClawMemoryNew();
        getDataList();
    }

    private void updateMemory(ClawMemocItemEntity entity) {
        MemoriesUpdate update = new MemoriesUpdate();
        // All fields come from the dialog's edited copy; the memoryId picks which server entry is
        // changed.
        update.memoryId = entity.getMemoryId();
        update.category = entity.getCategory();
        update.title = entity.getTitle();
        update.content = entity.getContent();
        ApiV1MemoriesUpdatePostReq req = new ApiV1MemoriesUpdatePostReq();
        req.user_id = ClawBusinessManager.getResolvedUserId();
        req.device_sn = ClawBusinessManager.getResolvedDeviceSn();
        req._requestBody = update;
        CalriRaBusinessInstance.Companion.getInstance().rpcUpdateMemory(
                req,
                json -> {
                    Log.d(TAG_DEBUG, json);
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        parseUpdatedMemory(json);
                    });
                    return Unit.INSTANCE;
                },
                error -> {
                    Log.d(TAG_DEBUG, "error: rpc\u9519\u8bef\uff0c\u4fee\u6539\u8bb0\u5fc6\u5361\u5931\u8d25");
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        Toast.makeText(ClawMemoryCardActivity.this, ClawElaitErrorText.format(this, R.string.ysclaw_memoc_error_mc1010, error), Toast.LENGTH_SHORT).show();
                    });
                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * Success needs a parsed entity with a memoryId; the list is then reloaded from page 1 instead
     * of replacing the item in place.
     */
    private void parseUpdatedMemory(String data) {
        try {
            ClawMemocItemEntity updatedEntity = new Gson().fromJson(data, ClawMemocItemEntity.class);
            if (updatedEntity == null || updatedEntity.getMemoryId() == null) {
                Log.d(TAG_DEBUG, "error: \u89e3\u6790\u9519\u8bef\uff0c\u4fee\u6539\u8bb0\u5fc6\u5361\u6570\u636e\u89e3\u6790\u5931\u8d25");
                Toast.makeText(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_error_mc1011), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            Log.d(TAG_DEBUG, "error: \u89e3\u6790\u9519\u8bef\uff0c\u4fee\u6539\u8bb0\u5fc6\u5361\u6570\u636e\u89e3\u6790\u5931\u8d25");
            Toast.makeText(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_error_mc1011), Toast.LENGTH_SHORT).show();
            return;
        }
        getDataList();
    }

    @SuppressWarnings("unused")
    private void deleteAllMemo() {
        // Each entry goes through deleteMemory, which skips entries already pending or deleted.
        // The reload here runs before any delete has answered, and each successful delete reloads
        // again.
        for (ClawMemocItemEntity it : memoDataList) {
            deleteMemory(it);
        }
        getDataList();
    }

    private void deleteMemory(ClawMemocItemEntity entity) {
        // Checked before anything else, so a second tap while a delete is in flight does nothing.
        if (!canActOnMemory(entity)) {
            return;
        }
        String memoryId = entity.getMemoryId();
        // Marked pending before the request is sent, so canActOnMemory rejects the entry right
        // away.
        pendingMemoryDeletes.add(memoryId);
        if (morePopupWindow != null) {
            morePopupWindow.dismiss();
        }
        MemoriesDelete body = new MemoriesDelete();
        body.memoryId = memoryId;
        ApiV1MemoriesDeletePostReq req = new ApiV1MemoriesDeletePostReq();
        req.user_id = ClawBusinessManager.getResolvedUserId();
        req._requestBody = body;
        CalriRaBusinessInstance.Companion.getInstance().rpcDeleteMemory(
                req,
                json -> {
                    Log.d(TAG_DEBUG, json);
                    runOnUiThread(() -> {
                        // Cleared before the finishing check, so the pending set is updated even
                        // while the activity closes.
                        pendingMemoryDeletes.remove(memoryId);
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Recorded as deleted before the reload, so the reloaded page filters it
                        // out straight away.
                        deletedMemoryIds.add(memoryId);
                        getDataList();
                    });
                    return Unit.INSTANCE;
                },
                error -> {
                    Log.d(TAG_DEBUG, "error: rpc\u9519\u8bef\uff0c\u5220\u9664\u8bb0\u5fc6\u5361\u5931\u8d25");
                    runOnUiThread(() -> {
                        // On failure only the pending mark is cleared, so the entry can be edited
                        // or deleted again.
                        pendingMemoryDeletes.remove(memoryId);
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        Toast.makeText(ClawMemoryCardActivity.this, ClawElaitErrorText.format(this, R.string.ysclaw_memoc_error_mc1012, error), Toast.LENGTH_SHORT).show();
                    });
                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * Rejects a null entity, a closing activity, ids that are pending or deleted, and entities no
     * longer in the current list, such as a popup item dropped by a refresh in the meantime. The
     * lookup is a linear scan by memoryId.
     */
    private boolean canActOnMemory(ClawMemocItemEntity entity) {
        if (entity == null || isFinishing() || isDestroyed()
                || pendingMemoryDeletes.contains(entity.getMemoryId())
                || deletedMemoryIds.contains(entity.getMemoryId())) {
            return false;
        }
        for (ClawMemocItemEntity it : memoDataList) {
            if (Objects.equals(it.getMemoryId(), entity.getMemoryId())) {
                return true;
            }
        }
        return false;
    }

    private void showEditMemoDialog(boolean memoExists, ClawMemocItemEntity entity) {
        // Only editing needs an entry in the current list; a new entry has no id yet.
        if (memoExists && !canActOnMemory(entity)) {
            return;
        }
        if ((memoEditDialog != null) && (memoEditDialog.isShowing())) {
            return;
        }
        if (memoClassList == null || memoClassList.isEmpty()) {
            ToastUtil.showToast(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_error_mc1013));
            return;
        }
        if (entity == null) {
            ToastUtil.showToast(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_error_mc1014));
            return;
        }
        // The dialog gets a deep copy made by a Gson round trip, so edits do not change the list
        // item; the list shows a change only after the server confirms it and the reload returns.
        Gson gson = new Gson();
        ClawMemocItemEntity copyEntity = gson.fromJson(gson.toJson(entity), ClawMemocItemEntity.class);
        memoEditDialog = new ClawMemocEditDialog(ClawMemoryCardActivity.this, memoExists, memoClassList, copyEntity);
        memoEditDialog.setOnItemClickListener(new ClawMemocEditDialog.OnItemClickListener() {
            @Override
            public void onCancel(ClawMemocItemEntity entity) {
                memoEditDialog.dismiss();
            }

            @Override
            public void onConfirm(ClawMemocItemEntity entity) {
                // Title and content must both be non-blank after trimming. Otherwise a toast is
                // shown and the dialog stays open.
                if (entity.getTitle() == null || entity.getTitle().trim().isEmpty()
                        || entity.getContent() == null || entity.getContent().trim().isEmpty()) {
                    Toast.makeText(ClawMemoryCardActivity.this, getString(R.string.ysclaw_memoc_edit_input_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                memoEditDialog.dismiss();
                // memoExists is captured from the call that opened this dialog and decides between
                // update and create.
                if (memoExists) {
                    updateMemory(entity);
                } else {
                    addNewMemory(entity);
                }
            }
        });
        memoEditDialog.show();
    }

    private void showMorePop(View anchorView, ClawMemocItemEntity entity, float x, float y) {
        // Closes any popup already open and inflates a new one each time, so only one popup shows
        // and morePopupWindow always points to the latest.
        if (!canActOnMemory(entity)) {
            return;
        }
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
        BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.popup_claw_memo_more, null);
        PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
        morePopupWindow = popupWindow;

        TextView tvEdit = bubbleLayout.findViewById(R.id.tv_edit);
        TextView tvDelete = bubbleLayout.findViewById(R.id.tv_delete);

        // Each action dismisses this popup first. The following dialog checks canActOnMemory
        // again, because the entry may have changed while the popup was open.
        tvEdit.setOnClickListener(v -> {
            popupWindow.dismiss();
            showEditMemoDialog(true, entity);
        });

        tvDelete.setOnClickListener(v -> {
            popupWindow.dismiss();
            showDeleteConfirmDialog(entity);
        });

        // x and y are used as offsets from the top-start corner of the root view.
        popupWindow.showAtLocation(binding.getRoot(), Gravity.START | Gravity.TOP, (int) x, (int) y);
    }

    private void showDeleteConfirmDialog(ClawMemocItemEntity item) {
        if (!canActOnMemory(item)) {
            return;
        }
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysclaw_memoc_delete_title));
        msgDialogFragment.setMsg(getString(R.string.ysclaw_memoc_delete_tips));
        msgDialogFragment.setConfirmText(getString(R.string.ysclaw_memoc_delete_confirm));
        msgDialogFragment.setCancelText(getString(R.string.ysclaw_memoc_delete_cancel));
        msgDialogFragment.setShowCancel(true);

        // The listener is replaced on every call, so confirming always deletes the item passed to
        // the latest call.
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                deleteMemory(item);
            }

            @Override
            public void onCancel() {
            }
        });

        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Reads two manifest meta-data keys and logs them, with "[missing]" for absent values. A
     * failed package lookup is only logged as a warning, and nothing else reads these values.
     */
    private void logRpcGatewayConfig() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            android.os.Bundle metaData = applicationInfo.metaData;
            String rpcGateway = metaData == null ? "[missing]" : metaData.getString("mobilegw.url", "[missing]");
            String workspace = metaData == null ? "[missing]" : metaData.getString("workspaceId", "[missing]");
            LogUtil.info("ClawEndpoints", "operation=memory.config"
                    + " rpc_gateway_config=" + rpcGateway
                    + " workspace_config=" + workspace);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.warn("ClawEndpoints", "operation=memory.config endpoint_lookup_failed");
        }
    }

    /**
     * Uses the app's language setting, falling back to the system preferred locale when that
     * language is blank. Chinese always maps to zh-CN and English to en-US, whatever the country;
     * any other language gives language-country or just the language. Examples: fr with CA gives
     * "fr-CA", de with no country gives "de", zh with TW gives "zh-CN".
     */
    private String getCalibratedLanguage() {
        Locale locale = MultiLanguageUtil.getLanguageSetting();
        String language = locale.getLanguage();
        if (language.trim().isEmpty()) {
            Locale sysLocale = MultiLanguageUtil.getSysPreferredLocale();
            locale = sysLocale;
            language = sysLocale == null ? "" : sysLocale.getLanguage();
        }
        // The country comes from whichever locale supplied the language, and a null system locale
        // gives a blank country.
        String country = locale == null ? "" : locale.getCountry();

        if (java.util.Locale.CHINESE.getLanguage().equals(language)) {
            return "zh-CN";
        }
        if (java.util.Locale.ENGLISH.getLanguage().equals(language)) {
            return "en-US";
        }
        // Reached only when neither the setting nor the system locale gives a language, and then
        // defaults to zh-CN.
        if (language.trim().isEmpty()) {
            return "zh-CN";
        }
        if (country.trim().isEmpty()) {
            return language;
        }
        return language + "-" + country;
    }

    /**
     * Requests the task overview count and only logs the response or the error message; nothing in
     * the UI changes.
     */
    private void test() {
        ApiV1TasksOverviewCountGetReq req = new ApiV1TasksOverviewCountGetReq();
        req.user_id = ClawBusinessManager.getResolvedUserId();
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchTasksOverviewCount(req
                , s -> {
                    Log.d(TAG_DEBUG, s);
                    return Unit.INSTANCE;
                }, throwable -> {
                    Log.d(TAG_DEBUG, throwable.getMessage());
                    return Unit.INSTANCE;
                });

    }

}
