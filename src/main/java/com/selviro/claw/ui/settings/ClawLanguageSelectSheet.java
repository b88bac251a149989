/*
 * Shows a bottom sheet listing three language rows (system default, Chinese and English), each
 * defined by a language code and a country code. show stores the listener and the current locale,
 * then loads the rows. Each row is highlighted when its codes equal those of selectedLocale.
 * Tapping a row replaces selectedLocale, reports it to the listener and closes the sheet. The
 * static displayName builds the same option list to label a locale outside the sheet.
 */
package com.selviro.claw.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selviro.claw.R;
import com.selviro.claw.databinding.DialogClawLanguageSelectBinding;
import com.selviro.claw.databinding.ItemClawLanguageOptionBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ClawLanguageSelectSheet extends BottomSheetDialog {
    private final DialogClawLanguageSelectBinding binding;
    private final LanguageAdapter adapter;
    private final List<LanguageOption> options;
    /**
     * Set by show before any rows are loaded, so isSelected never reads it as null; a locale with
     * empty codes matches the system row.
     */
    private Locale selectedLocale;
    private OnLanguageSelectedListener listener;

    public ClawLanguageSelectSheet(@NonNull Context context) {
        super(context, R.style.Theme_ClawSettings_BottomSheet);
        binding = DialogClawLanguageSelectBinding.inflate(getLayoutInflater());
        adapter = new LanguageAdapter();
        // Built once from the dialog's context strings; show passes this same list to the adapter
        // each time.
        options = defaultOptions(getContext());
        setContentView(binding.getRoot());
        setCanceledOnTouchOutside(true);
        binding.sheetHeader.tvSheetTitle.setText(R.string.claw_settings_language_title);
        ClawSettingsSheetHelper.configureWrapContent(this, binding.getRoot());
        binding.languageRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        binding.languageRecyclerView.setAdapter(adapter);
        // No item animator, so a full rebind redraws rows without the default change animation.
        binding.languageRecyclerView.setItemAnimator(null);
    }

    public void show(Locale currentLocale, OnLanguageSelectedListener listener) {
        this.listener = listener;
        // A null locale becomes empty language and country, which equals the system row's codes,
        // so that row shows as selected.
        selectedLocale = currentLocale == null ? new Locale("", "") : currentLocale;
        adapter.submitList(options);
        show();
    }

    /**
     * For example, Locale("en","US") returns the English row's label, while Locale("fr","FR")
     * matches no row and falls through to the locale's display name written in its own language.
     */
    public static String displayName(Context context, Locale locale) {
        LanguageOption option = findOption(defaultOptions(context), locale);
        if (option != null) {
            return option.name;
        }
        if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
            return context.getString(R.string.claw_settings_language_system);
        }
        return locale.getDisplayName(locale);
    }

    /**
     * Needs an exact match of both codes: a locale of "en" with no country does not match the
     * "en"/"US" row and yields null.
     */
    private static LanguageOption findOption(List<LanguageOption> optionList, Locale locale) {
        String language = locale == null ? "" : valueOrEmpty(locale.getLanguage());
        String country = locale == null ? "" : valueOrEmpty(locale.getCountry());
        for (LanguageOption option : optionList) {
            if (option.language.equals(language) && option.country.equals(country)) {
                return option;
            }
        }
        return null;
    }

    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns a new mutable list on each call; the system row has empty codes, so it is what empty
     * or null locales match.
     */
    private static List<LanguageOption> defaultOptions(Context context) {
        return new ArrayList<>(Arrays.asList(
                new LanguageOption(context.getString(R.string.claw_settings_language_system), "", ""),
                new LanguageOption(context.getString(R.string.claw_settings_language_zh), "zh", "CN"),
                new LanguageOption(context.getString(R.string.claw_settings_language_en), "en", "US")
        ));
    }

    private boolean isSelected(LanguageOption option) {
        return option.language.equals(valueOrEmpty(selectedLocale.getLanguage()))
                && option.country.equals(valueOrEmpty(selectedLocale.getCountry()));
    }

    /**
     * Rounds to whole pixels: 18 at density 2.75 gives 49.5, which rounds to 50.
     */
    private int dp(float value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(18));
        return drawable;
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(Locale locale);
    }

    private static class LanguageOption {
        private final String name;
        private final String language;
        private final String country;

        LanguageOption(String name, String language, String country) {
            this.name = name;
            this.language = language;
            this.country = country;
        }
    }

    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        private final List<LanguageOption> items = new ArrayList<>();

        void submitList(List<LanguageOption> options) {
            items.clear();
            if (options != null) {
                items.addAll(options);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemClawLanguageOptionBinding itemBinding = ItemClawLanguageOptionBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new LanguageViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            LanguageOption option = items.get(position);
            boolean selected = isSelected(option);
            holder.binding.titleView.setText(option.name);
            holder.binding.titleView.setTextColor(selected
                    ? getContext().getColor(R.color.claw_home_primary)
                    : getContext().getColor(R.color.claw_home_text_primary));
            holder.binding.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
            // Both states use the same 18dp corner radius; only the selected row gets a filled
            // color.
            holder.binding.getRoot().setBackground(selected ? rounded(Color.parseColor("#F0F2FF")) : rounded(Color.TRANSPARENT));
            holder.itemView.setOnClickListener(v -> {
                // The system row produces a locale with empty language and country, and the
                // listener receives that.
                selectedLocale = new Locale(option.language, option.country);
                if (listener != null) {
                    listener.onLanguageSelected(selectedLocale);
                }
                // The list is not redrawn for the new choice because the sheet closes right after
                // the listener returns.
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            private final ItemClawLanguageOptionBinding binding;

            LanguageViewHolder(@NonNull ItemClawLanguageOptionBinding itemBinding) {
                super(itemBinding.getRoot());
                binding = itemBinding;
            }
        }
    }
}
