package online.lanvavex.app

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The OkHttp 4 style helpers BackendServiceKt is written with, over the OkHttp 3 factory methods.
 */

fun String.toMediaTypeOrNull(): MediaType? = MediaType.parse(this)

/**
 * OkHttp 3 encodes the string as UTF-8 unless contentType names another charset. A null type sends
 * no Content-Type.
 */
fun String.toRequestBody(contentType: MediaType? = null): RequestBody = RequestBody.create(contentType, this)

/**
 * The file is read when the body is written, not when it is created here.
 */
fun File.asRequestBody(contentType: MediaType? = null): RequestBody = RequestBody.create(contentType, this)
