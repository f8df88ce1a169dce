package com.velrivik.tsmart.user.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * File helpers of the personal centre: content URIs through the app's FileProvider and copies of
 * pictures in the app's private files directory.
 */
object FileUtil {

    private const val TAG = "FileUtil"

    interface ISaveSuccess {
        fun onSaveSuccess()
    }

    interface ICopySuccess {
        fun onCopySuccess(path: String?)
    }

    /**
     * Content URI of [file] through the provider declared in the manifest (authority
     * packageName + ".fileprovider", paths in res/xml/file_paths.xml).
     */
    fun getUriForFile(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }

    /**
     * Writes [bitmap] as JPEG to files/<name>.jpg, then calls [listener]; nothing is called when
     * the write fails.
     */
    fun save(context: Context, name: String, bitmap: Bitmap, listener: ISaveSuccess) {
        try {
            FileOutputStream(File(context.filesDir, "$name.jpg")).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            listener.onSaveSuccess()
        } catch (e: IOException) {
            Log.e(TAG, "save $name", e)
        }
    }

    /**
     * Copies the picture behind [uri] into the files directory and hands back the copy's path,
     * or null when it cannot be read.
     */
    fun copyImageToPrivateDirectory(activity: Activity, uri: Uri, listener: ICopySuccess) {
        val target = File(activity.filesDir, "image_" + System.currentTimeMillis() + ".jpg")
        try {
            val input = activity.contentResolver.openInputStream(uri)
            if (input == null) {
                listener.onCopySuccess(null)
                return
            }
            input.use { inp -> FileOutputStream(target).use { inp.copyTo(it) } }
            listener.onCopySuccess(target.path)
        } catch (e: IOException) {
            Log.e(TAG, "copy $uri", e)
            listener.onCopySuccess(null)
        }
    }
}
