/*
 * Room row for one category: icon Uri, two names, a description with a default, a flag and a
 * position.
 */
package com.galvevio.mapleaccount.room

import android.net.Uri
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class KindCost(
    @ColumnInfo(name = "icon_uri") var iconUri: Uri,
    @ColumnInfo(name = "icon_name") var iconName: String,
    @ColumnInfo(name = "icon_english_name") var iconEnglishName: String,
    @ColumnInfo(name = "icon_description") var iconDescription: String = "种类描述",
    @ColumnInfo(name = "icon_flag") var iconFlag: Int,
    @ColumnInfo(name = "icon_position") var iconPosition: Int
){
    /**
     * Zero lets Room generate the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
