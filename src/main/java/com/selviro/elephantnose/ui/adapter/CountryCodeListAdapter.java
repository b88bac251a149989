/*
 * Lists country phone codes in a RecyclerView, each row showing a "+"-prefixed code and a country
 * name in Chinese or English, chosen by the flag given to the constructor. As a ListAdapter it
 * diffs each submitted list on a background thread, treating rows with the same phone code as the
 * same item. A click on any row is passed to the optional OnItemClickListener.
 */
package com.selviro.elephantnose.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.elephantnose.data.CountryCodeAndPhoneCode;
import com.selviro.elephantnose.databinding.ItemCountryCodeBinding;

import java.util.Objects;

/**
 * 国际代码列表适配器
 */
public class CountryCodeListAdapter extends ListAdapter<CountryCodeAndPhoneCode, RecyclerView.ViewHolder> {
    /**
     * Set only in the constructor; decides which of the two names every row shows.
     */
    private boolean isChinese;
    private OnItemClickListener onItemClickListener;

    public CountryCodeListAdapter(boolean isChinese) {
        super(new DiffUtil.ItemCallback<CountryCodeAndPhoneCode>() {
            @Override
            public boolean areItemsTheSame(CountryCodeAndPhoneCode oldItem, CountryCodeAndPhoneCode newItem) {
                // Identity is the phone code alone, so two countries sharing a code count as one
                // item when lists are diffed.
                return oldItem.getPhoneCode().equals(newItem.getPhoneCode());
            }

            @SuppressLint("DiffUtilEquals")
            @Override
            public boolean areContentsTheSame(CountryCodeAndPhoneCode oldItem, CountryCodeAndPhoneCode newItem) {
                // Contents are equal only when the code and both names match, so a row whose
                // country changed is rebound after submitList.
                return Objects.equals(oldItem.getPhoneCode(), newItem.getPhoneCode())
                        && Objects.equals(oldItem.getChineseName(), newItem.getChineseName())
                        && Objects.equals(oldItem.getEnglishName(), newItem.getEnglishName());
            }
        });
        this.isChinese = isChinese;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemCountryCodeBinding binding = ItemCountryCodeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new CountryCodeViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CountryCodeViewHolder viewHolder = (CountryCodeViewHolder) holder;
        CountryCodeAndPhoneCode countryCodeAndPhoneCode = getItem(position);
        // For example a phone code of "86" is shown as "+86".
        viewHolder.binding.tvPhoneCode.setText("+" + countryCodeAndPhoneCode.getPhoneCode());
        if (isChinese) {
            viewHolder.binding.tvCountryName.setText(countryCodeAndPhoneCode.getChineseName());
        } else {
            viewHolder.binding.tvCountryName.setText(countryCodeAndPhoneCode.getEnglishName());
        }

        // The listener is set again on each bind, so a recycled row reports the item it now shows;
        // onItemClickListener is read at click time, so one set after binding still applies.
        viewHolder.setOnClickListener(v->{
            if(null == onItemClickListener){
                return;
            }
            onItemClickListener.onClick(countryCodeAndPhoneCode);
        });
    }

    /**
     * Keeps the row binding so onBindViewHolder can reach the row's text views directly.
     */
    private static class CountryCodeViewHolder extends RecyclerView.ViewHolder{
        ItemCountryCodeBinding binding;

        public CountryCodeViewHolder(@NonNull ItemCountryCodeBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        public void setOnClickListener(View.OnClickListener listener){
            binding.getRoot().setOnClickListener(listener);
        }
    }

    public interface OnItemClickListener {
        void onClick(CountryCodeAndPhoneCode data);
    }

    /**
     * May be null, in which case row clicks are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
