/*
 * A search hit that can travel in a Bundle. writeToParcel writes the five strings in field order,
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 * The non-null asserts expect every field to have been written as a string.
 */
package com.galvevio.mapleaccount.network

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

// One search hit; Gson fills it from the API's "hits", PhotoFragment receives it through the bundle.
data class PhotoItem(
    @SerializedName("pageURL") val pageUrl: String,
    val tags: String,
    val previewURL: String,
    val webformatURL: String,
    val largeImageURL: String
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pageUrl)
        parcel.writeString(tags)
        parcel.writeString(previewURL)
        parcel.writeString(webformatURL)
        parcel.writeString(largeImageURL)
    }

    override fun describeContents(): Int = 0

    /**
     * Parcelable needs a static CREATOR. Naming the companion object CREATOR makes Kotlin expose
     * it as that static field.
     */
    companion object CREATOR : Parcelable.Creator<PhotoItem> {
        override fun createFromParcel(parcel: Parcel): PhotoItem = PhotoItem(parcel)
        override fun newArray(size: Int): Array<PhotoItem?> = arrayOfNulls(size)
    }
}
