/*
 * Loads a remote image into an ImageView on a new thread for each call, keeping the placeholder
 * until a decoded bitmap is posted to the main thread.
 */
package com.jallevo.app.qqk.app.image

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.support.annotation.DrawableRes
import android.widget.ImageView
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object ImageLoader {

    /**
     * Shows the placeholder, then the image at [url] (if any), fetched off the main thread.
     */
    fun loadImage(view: ImageView, url: String, @DrawableRes placeholder: Int) {
        view.setImageResource(placeholder)
        if (url.isEmpty()) return
        Thread {
            val bitmap = try {
                (URL(url).openConnection() as HttpURLConnection).inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            }
            // An IOException or undecodable data gives null and leaves the placeholder; views may
            // only change on the main thread, hence the post.
            if (bitmap != null) Handler(Looper.getMainLooper()).post { view.setImageBitmap(bitmap) }
        }.start()
    }
}
