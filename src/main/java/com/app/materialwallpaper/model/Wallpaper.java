/*
 * One wallpaper, used both as parsed from the server list and as a row of tbl_favorite keyed by
 * image_id.
 */
package com.app.materialwallpaper.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "tbl_favorite")
public class Wallpaper implements Serializable {

    /**
     * ActivitySearch passes 0 here for wallpapers built from the server list.
     */
    public long saved_date;
    @PrimaryKey
    @NonNull
    public String image_id = "";
    public String image_name;
    public String image_thumb;
    public String image_upload;
    public String image_url;
    /**
     * "url" means image_url holds the full address. Other types name files under the server's
     * /upload/ path, through image_thumb and image_upload.
     */
    public String type;
    public String resolution;
    public String size;
    public String mime;
    public int views;
    public int downloads;
    public String featured;
    public String tags;
    public String category_id;
    public String category_name;
    public String last_update;
    /**
     * 1 marks a wallpaper that must be unlocked before apply, download or share.
     */
    public int rewarded;

    public Wallpaper() {
    }

    /**
     * Arguments end with last_update and then rewarded, the reverse of DAO.addFavorite.
     */
    @Ignore
    public Wallpaper(long saved_date, @NonNull String image_id, String image_name, String image_thumb, String image_upload, String image_url, String type, String resolution, String size, String mime, int views, int downloads, String featured, String tags, String category_id, String category_name, String last_update, int rewarded) {
        this.saved_date = saved_date;
        this.image_id = image_id;
        this.image_name = image_name;
        this.image_thumb = image_thumb;
        this.image_upload = image_upload;
        this.image_url = image_url;
        this.type = type;
        this.resolution = resolution;
        this.size = size;
        this.mime = mime;
        this.views = views;
        this.downloads = downloads;
        this.featured = featured;
        this.tags = tags;
        this.category_id = category_id;
        this.category_name = category_name;
        this.last_update = last_update;
        this.rewarded = rewarded;
    }
}
