/*
 * Shows tag strings and reports each tap to an optional listener, passing the tapped view, the tag
 * text and the adapter position at the moment of the tap.
 */
package com.app.materialwallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.materialwallpaper.R;

import java.util.List;

public class AdapterTags extends RecyclerView.Adapter<AdapterTags.ViewHolder> {

    private final Context context;
    private final List<String> items;
    /**
     * May stay null, in which case taps are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, String tag, int position);
    }

    public AdapterTags(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTag;

        public ViewHolder(View view) {
            super(view);
            txtTag = view.findViewById(R.id.txt_tag);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String tag = items.get(position);
        holder.txtTag.setText(tag);
        // The listener is read at click time, so one set after binding still gets taps. The
        // position can be RecyclerView.NO_POSITION (-1) if the item was removed meanwhile.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, tag, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
