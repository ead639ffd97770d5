/*
 * A Glide transformation that shrinks a bitmap to one sixty-fourth of its width and height, with
 * filtering, so that it looks blurred once it is scaled back up for display.
 */
package dk.velrotor.article_teaser

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BlurTransformation : BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key bytes are fixed, so every result of this transformation adds the same component
        // to Glide's disk cache key.
        messageDigest.update("blur".toByteArray())
    }


    /**
     * The output size depends only on the source size. For example, 1000×600 becomes 15×9, and
     * 40×40 becomes 1×1.
     */
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // At least one pixel each way, so small images are scaled down too
        return Bitmap.createScaledBitmap(
            toTransform,
            (toTransform.width / 64).coerceAtLeast(1),
            (toTransform.height / 64).coerceAtLeast(1),
            true
        )
    }
}
