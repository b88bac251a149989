/*
 * Shows a full-screen, bottom-anchored dialog for picking an international dialing code from a
 * list loaded from the phoneCode.json asset. The full list is kept in dataList and filtered into
 * the adapter from the search box, matching the Chinese name, English name or code. Tapping a row
 * dismisses the dialog and passes that row's phone code to the ICodeCallBack, if one is set.
 */
package com.selviro.elephantnose.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.selviro.elephantnose.data.CountryCodeAndPhoneCode;
import com.selviro.elephantnose.databinding.DialogCountryCodeBinding;
import com.selviro.elephantnose.ui.adapter.CountryCodeListAdapter;
import com.selviro.lib.util.AssetUtil;
import com.selviro.lib.util.GsonUtil;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择国际区号弹窗
 */
public class CodePickerDialogFragment extends DialogFragment {
    private static final String DATA_FILE_NAME = "phoneCode.json";
    private DialogCountryCodeBinding binding;
    private CountryCodeListAdapter adapter;
    /**
     * The unfiltered list from the asset; every search filters this list, so it must be loaded
     * before the first search.
     */
    private List<CountryCodeAndPhoneCode> dataList;
    private ICodeCallBack callBack;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        binding = DialogCountryCodeBinding.inflate(requireActivity().getLayoutInflater());
        // initView has to run before initData, because initData submits the list to the adapter
        // that initView creates.
        initView();
        initData();
        binding.ivArrow.setOnClickListener(v->{
            dismiss();
        });
        builder.setView(binding.getRoot());
        Dialog dialog = builder.create();
        // Touching outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    private void initView() {
        // 设置搜索框默认展开，不自动获取焦点
        binding.svSearch.onActionViewExpanded();
        binding.svSearch.clearFocus();
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        binding.rvCode.setLayoutManager(layoutManager);
        adapter = new CountryCodeListAdapter(MultiLanguageUtils.isChinese(requireContext()));
        binding.rvCode.setAdapter(adapter);
        // 设置搜索框监听器
        binding.svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            // Typing alone does not filter; only clearing the text searches at once, with an empty
            // key, which brings back the whole list. Other changes return false and wait for
            // submit.
            @Override
            public boolean onQueryTextChange(String newText) {
                // 文本清空时恢复完整列表
                if(StringUtil.isNullOrEmpty(newText)){
                    search("");
                    return true;
                }
                return false;
            }
        });

        // 设置列表点击事件
        adapter.setOnItemClickListener(data -> {
            dismiss();
            if(null == callBack){
                return;
            }
            // Reports the getPhoneCode value itself, without the "+" that the row adds for
            // display.
            callBack.onResult(data.getPhoneCode());
        });
    }

    private void initData() {
        // Reads the asset as a JSON string and has Gson parse it into an ArrayList of
        // CountryCodeAndPhoneCode.
        String json = AssetUtil.getJson(DATA_FILE_NAME, requireContext());
        Type type = new TypeToken<ArrayList<CountryCodeAndPhoneCode>>() {
        }.getType();
        List<CountryCodeAndPhoneCode> data = GsonUtil.fromJson(json, type);
        dataList = data;
        adapter.submitList(data);
    }

    /**
     * Builds a new list of matches and submits it. The Chinese name and code are matched
     * case-sensitively, the English name ignoring case; for example the key "86" matches the code
     * "86" and also "886". An empty key matches every entry, since every string contains the empty
     * string.
     */
    private void search(String key){
        List<CountryCodeAndPhoneCode> result = new ArrayList<>();
        if(StringUtil.isNullOrEmpty(key)){
            adapter.submitList(dataList);
        }
        for (CountryCodeAndPhoneCode data:dataList){
            if(data.getChineseName().contains(key)
                    || data.getEnglishName().toLowerCase().contains(key.toLowerCase())
                    || data.getPhoneCode().contains(key)){
                result.add(data);
            }
        }
        adapter.submitList(result);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done in onStart, when the dialog window exists: transparent background,
        // anchored to the bottom, filling the screen in both directions.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                DisplayMetrics dm = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
    }

    public void setCallBack(ICodeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * onResult receives the phone code of the tapped row.
     */
    public static interface ICodeCallBack{
        void onFail();
        void onResult(String code);
    }
}
