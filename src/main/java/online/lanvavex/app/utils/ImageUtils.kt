/*
 * Turns content URIs into bitmaps and JPEG files. The preview path decodes the whole image and
 * crops it to a thumbnail. The file path decodes at a reduced sample size, shrinks the image so
 * its longer side fits, applies the EXIF rotation and writes a JPEG into a temp file named after
 * the current time. createScaledImageFile chains getScaledBitmap and createFile. Failures inside
 * the decoding helpers are logged through KotlinUtils and come back as null, which
 * createScaledImageFile turns into an IOException.
 */
package online.lanvavex.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Environment
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ImageUtils(private val context: Context) {

    /**
     * The extension keeps its leading dot because it is passed as the suffix to
     * File.createTempFile.
     */
    enum class FileType(val extension: String) {
        JPEG(".jpeg"),
        PNG(".png")
    }

    @JvmOverloads
    @Throws(IOException::class)
    fun createFile(fileType: FileType, cacheFolder: Boolean = false): File {
        // The timestamp only resolves to the second, but createTempFile inserts random characters
        // after the prefix, so two calls in the same second still get different files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val imageFileName = "IMG_${timeStamp}_"

        // Either directory can be null when external storage is unavailable; createTempFile then
        // falls back to the default temporary directory.
        val storageDir =
            if (cacheFolder) context.externalCacheDir else context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        val file = File.createTempFile(
            imageFileName,  /* prefix */
            fileType.extension, /* suffix */
            storageDir /* directory */
        )

        KotlinUtils.log("creating temp file ${file.absolutePath}")
        file.deleteOnExit()

        return file
    }

    /**
     * Returns null if the stream cannot be read or decoded, or if any exception is thrown.
     * extractThumbnail scales and centre-crops, so the result is exactly width by height whatever
     * the source aspect ratio.
     */
    fun getPreviewImageFromUri(selectedImageUri: Uri, width: Int, height: Int): Bitmap? {

        try {
            return context.contentResolver.openInputStream(selectedImageUri).use { inputStream ->
                val bitmap = BitmapFactory.decodeStream(inputStream)

                bitmap?.let {
                    val thumbnailBitmap = ThumbnailUtils.extractThumbnail(
                        it,
                        width,
                        height
                    )
                    // The full-size decode is freed at once unless the thumbnail is the same
                    // instance; only the thumbnail is kept.
                    if (thumbnailBitmap != it) {
                        it.recycle()
                    }
                    thumbnailBitmap
                }
            }
        } catch (ex: Exception) {
            KotlinUtils.logException(ex)
        }

        return null
    }

    @JvmOverloads
    @Throws(IOException::class)
    fun createScaledImageFile(
        imageUri: Uri,
        size: Int,
        quality: Int,
        cacheFolder: Boolean = false
    ): File {

        val scaledBytes = getScaledBitmap(imageUri, size)
        val scaledFilesFile = createFile(FileType.JPEG, cacheFolder)
        // quality is the JPEG quality from 0 to 100 and goes straight to Bitmap.compress. A
        // failing close is only logged, so the path is still returned.
        val fos = FileOutputStream(scaledFilesFile)
        (scaledBytes ?: throw IOException("Error while creating files from uri $imageUri"))
            .compress(Bitmap.CompressFormat.JPEG, quality, fos)

        try {
            fos.close()
        } catch (e: IOException) {
            KotlinUtils.logException(e)
        }

        return scaledFilesFile
    }

    /**
     * Opens the URI three times because each decode consumes its stream: once for the bounds only,
     * once for the sampled pixels and once for the EXIF tags.
     */
    private fun getScaledBitmap(uri: Uri, size: Int): Bitmap? {
        try {
            // Read only the image bounds
            val imageSize = context.contentResolver.openInputStream(uri)?.use { input ->
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(input, null, options)
                options.outWidth to options.outHeight
            } ?: return null

            // Calculate inSampleSize
            val (outWidth, outHeight) = imageSize
            // For example, a 4000x3000 image with size 1500 gives 4000/1500 = 2, so decoding
            // yields about 2000x1500. The decoder may round inSampleSize down to a power of two. A
            // size of 0 throws ArithmeticException here, which the catch turns into null.
            val sampleSize = Math.max((Math.max(outHeight, outWidth) / size), 1)

            // Decode bitmap with inSampleSize set
            val bitmap = context.contentResolver.openInputStream(uri)?.use { optionsInput ->
                val options = BitmapFactory.Options().apply {
                    inSampleSize = sampleSize
                }
                BitmapFactory.decodeStream(optionsInput, null, options)
            } ?: return null

            val ei = context.contentResolver.openInputStream(uri)?.use { exifInput ->
                ExifInterface(exifInput)
            } ?: return null

            val width = bitmap.width
            val height = bitmap.height
            val matrix = Matrix()

            // resize the bit map
            val scaleHeight = size.toFloat() / Math.max(bitmap.width, bitmap.height)
            if (scaleHeight < 1) {
                matrix.setScale(scaleHeight, scaleHeight)
            }

            val orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

            var rotationAngle = 0f

            // Mirrored and other orientation values fall through and leave the angle at 0.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotationAngle = 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> rotationAngle = 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> rotationAngle = 270f
            }

            // rotate the Bitmap
            matrix.postRotate(rotationAngle)

            // createBitmap can hand back the same instance when the matrix changes nothing, which
            // is why the source is recycled only when a new bitmap came back.
            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
            if (rotatedBitmap != bitmap) {
                bitmap.recycle()
            }
            return rotatedBitmap
        } catch (ex: Exception) {
            KotlinUtils.logException(ex)
        }
        return null
    }
}
