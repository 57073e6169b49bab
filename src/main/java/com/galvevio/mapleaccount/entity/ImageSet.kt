/*
 * Holds an image's Uri together with its decoded Bitmap, a name and an integer tag.
 */
package com.galvevio.mapleaccount.entity

import android.graphics.Bitmap
import android.net.Uri

data class ImageSet(val uri: Uri, val bitmap: Bitmap, val name: String, val tag: Int)
