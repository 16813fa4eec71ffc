/*
 * A Room row of tbl_collection. image_id is the primary key, so each wallpaper can appear at most
 * once.
 */
package com.app.materialwallpaper.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_collection")
public class Collection {

    public long saved_date;
    @PrimaryKey
    @NonNull
    public String image_id = "";
    public String image_name;
    public String category;
    public String image_url;

    public Collection() {
    }
}
