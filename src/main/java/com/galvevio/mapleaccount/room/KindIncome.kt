/*
 * Room entity for the kindIncome table, holding an icon's URI, names, description, flag and
 * position.
 */
package com.galvevio.mapleaccount.room

import android.net.Uri
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "kindIncome")
data class KindIncome(
    var iconUri: Uri,
    var iconName: String,
    var iconEnglishName: String,
    //种类描述，
    var iconDescription: String = "种类描述",
    var iconFlag: Int,
    var iconPosition: Int
) {
    /**
     * Zero lets Room assign the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
