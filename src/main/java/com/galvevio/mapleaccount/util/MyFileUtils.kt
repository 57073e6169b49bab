/*
 * Turns packaged resources and stored files into bitmaps through one path: resource IDs become
 * android.resource URIs, and any URI is opened and decoded by the content resolver.
 */
package com.galvevio.mapleaccount.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object MyFileUtils {
    fun getResourceUri(context: Context, resourceId: Int): Uri {
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(context.resources.getResourcePackageName(resourceId))
            .appendPath(context.resources.getResourceTypeName(resourceId))
            .appendPath(context.resources.getResourceEntryName(resourceId))
            .build()
    }
    fun getBitmapResByUri(uri: Uri):Bitmap?{
        // A null descriptor or an undecodable stream yields null, and use closes the descriptor.
        return MyApplication.context.contentResolver.openAssetFileDescriptor(uri,"r")?.use {
            BitmapFactory.decodeStream(it.createInputStream())
        }
    }
}
