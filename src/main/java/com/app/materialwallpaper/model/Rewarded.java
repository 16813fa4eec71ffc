/*
 * A Room row of tbl_rewarded recording that one image_id has been unlocked, and when.
 */
package com.app.materialwallpaper.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_rewarded")
public class Rewarded {

    public long saved_date;
    @PrimaryKey
    @NonNull
    public String image_id = "";

    public Rewarded() {
    }
}
