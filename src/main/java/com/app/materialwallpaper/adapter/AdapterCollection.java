/*
 * Binds collection rows to tiles that show a name, an image and a remove button. The adapter
 * deletes nothing itself: a remove click passes the row's image_id to
 * ActivityCollection.showRemoveCollectionDialog. A new list given through setItems replaces the
 * old one by reference and redraws every tile.
 */
package com.app.materialwallpaper.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.activity.ActivityCollection;
import com.app.materialwallpaper.model.Collection;
import com.bumptech.glide.Glide;

import java.util.List;

public class AdapterCollection extends RecyclerView.Adapter<AdapterCollection.ViewHolder> {

    private final ActivityCollection activity;
    /**
     * Not final, because setItems swaps in a whole new list. The caller's list is held by
     * reference, not copied.
     */
    private List<Collection> items;

    public AdapterCollection(ActivityCollection activity, List<Collection> items) {
        this.activity = activity;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgWallpaper;
        TextView txtName;
        View btnRemove;

        public ViewHolder(View view) {
            super(view);
            imgWallpaper = view.findViewById(R.id.img_wallpaper);
            txtName = view.findViewById(R.id.txt_name);
            btnRemove = view.findViewById(R.id.btn_remove);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Collection collection = items.get(position);
        holder.txtName.setText(collection.image_name);
        Glide.with(activity).load(collection.image_url).into(holder.imgWallpaper);
        // Captures the bound row's id rather than its position, so the click names the right row
        // even if positions shift before it fires.
        holder.btnRemove.setOnClickListener(v -> activity.showRemoveCollectionDialog(collection.image_id));
    }

    public void setItems(List<Collection> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
