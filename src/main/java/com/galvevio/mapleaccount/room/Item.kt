/*
 * Room table row for one entry: Long date, type code, number stored as text, kind id, and a note
 * and flag with defaults.
 */
package com.galvevio.mapleaccount.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Item(
    @ColumnInfo(name = "m_date") var date: Long,
    @ColumnInfo(name = "m_type") var type: Int,
    @ColumnInfo(name = "m_number") var number: String,
    @ColumnInfo(name = "m_kind") var kind: Long,
    @ColumnInfo(name = "m_note") var note: String = "",
    @ColumnInfo(name = "m_flag") var flag: Int = 0
) {
    /**
     * Zero tells Room to generate the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
