/*
 * Lists wallpapers from the server in a staggered grid, filtered by an optional tag from the
 * intent. onCreate reads the base URL on the main thread, and a single background thread downloads
 * and parses the JSON list. The result is posted back to the main thread, where displayData swaps
 * it into the list the adapter reads. Tapping a tile copies that list and the tapped position into
 * Constant fields, which the detail screen reads when it opens.
 */
package com.app.materialwallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.database.prefs.SharedPref;
import com.app.materialwallpaper.model.Wallpaper;
import com.app.materialwallpaper.util.Constant;
import com.app.materialwallpaper.util.Tools;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The start screen: the server's wallpapers whose tags hold the "tags" extra, all of them when
 * there is none.
 */
public class ActivitySearch extends AppCompatActivity {

    private static final String TAG = "ActivitySearch";
    /**
     * A single thread, so only one load runs at a time. shutdownNow in onDestroy stops it taking
     * more work and interrupts the running task.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    SharedPref sharedPref;
    RecyclerView recyclerView;
    /**
     * Touched only on the main thread: displayData fills it, and the adapter reads it directly.
     */
    final List<Wallpaper> wallpapers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_search);
        Tools.setNavigation(this);
        sharedPref = new SharedPref(this);

        String tags = getIntent().getStringExtra("tags");
        // An empty extra counts as no tag. The title then falls back to the app name, no up arrow
        // is shown, and the query is sent with an empty tags value.
        boolean hasTag = tags != null && !tags.isEmpty();
        Tools.setupToolbar(this, findViewById(R.id.appbar_layout), findViewById(R.id.toolbar), "", hasTag);
        ((TextView) findViewById(R.id.toolbar_title)).setText(hasTag ? tags : getString(R.string.app_name));

        recyclerView = findViewById(R.id.recyclerView);
        // Column count comes from settings, which default to 2.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(sharedPref.getWallpaperSpanCount(), StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(new AdapterWallpaper());

        // Read here on the main thread and captured by the lambda, so the worker thread never
        // touches SharedPref.
        String baseUrl = sharedPref.getBaseUrl();
        executorService.execute(() -> {
            List<Wallpaper> result = loadWallpapers(baseUrl, hasTag ? tags : "");
            mainThreadHandler.post(() -> displayData(result));
        });
    }

    /**
     * Requests base + /api/wallpapers?tags=<encoded>; for example, the tag "dark sky" is sent as
     * tags=dark+sky. The whole body is read into memory and parsed as a JSON array of objects. Any
     * failure (network, an error status thrown by getInputStream, malformed JSON) is logged and
     * ends parsing. The caller then gets whatever was parsed up to that point, often an empty
     * list, but never null.
     */
    private List<Wallpaper> loadWallpapers(String baseUrl, String tags) {
        List<Wallpaper> result = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + "/api/wallpapers?tags=" + URLEncoder.encode(tags, "UTF-8")).openConnection();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // saved_date is 0 because these are not stored rows. optString and optInt fill a
                // missing key with an empty string or 0, so a wallpaper without "rewarded" is
                // treated as not locked by the detail screen.
                result.add(new Wallpaper(0, o.optString("image_id"), o.optString("image_name"), o.optString("image_thumb"),
                        o.optString("image_upload"), o.optString("image_url"), o.optString("type"), o.optString("resolution"),
                        o.optString("size"), o.optString("mime"), o.optInt("views"), o.optInt("downloads"), o.optString("featured"),
                        o.optString("tags"), o.optString("category_id"), o.optString("category_name"), o.optString("last_update"),
                        o.optInt("rewarded")));
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load wallpapers: " + e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
        return result;
    }

    /**
     * Runs on the main thread. It replaces the whole list and redraws every tile, then shows the
     * not-found layout whenever nothing came back, including after a failed load.
     */
    private void displayData(List<Wallpaper> result) {
        wallpapers.clear();
        wallpapers.addAll(result);
        recyclerView.getAdapter().notifyDataSetChanged();
        findViewById(R.id.lyt_not_found).setVisibility(wallpapers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * An inner class so it reads the activity's wallpapers list directly instead of holding its
     * own copy.
     */
    class AdapterWallpaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);
            // The empty anonymous subclass exists only because RecyclerView.ViewHolder is
            // abstract. Views are looked up again on each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Wallpaper wallpaper = wallpapers.get(position);
            String thumb = "url".equals(wallpaper.type) ? wallpaper.image_url : sharedPref.getBaseUrl() + "/upload/" + wallpaper.image_thumb;
            Glide.with(ActivitySearch.this).load(thumb).into((ImageView) holder.itemView.findViewById(R.id.img_wallpaper));
            ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(wallpaper.image_name);
            holder.itemView.setOnClickListener(v -> {
                // A copy, so a later reload of wallpapers cannot change what the detail screen
                // indexes. The position is read at click time because the one passed to
                // onBindViewHolder can be stale by then.
                Constant.wallpapers = new ArrayList<>(wallpapers);
                Constant.position = holder.getAdapterPosition();
                startActivity(new Intent(ActivitySearch.this, ActivityWallpaperDetail.class));
            });
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executorService.shutdownNow();
    }
}
