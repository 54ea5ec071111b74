/*
 * Builds map-marker bitmaps for cars, plus a fuel-station icon, and keeps them in one shared
 * LruCache keyed by strings. getMarkerBitmap first asks getSignature for a key built from the
 * user's role, the car's state, selection, the user's matching order and zoom. On a miss it draws
 * the marker. Technicians get three concentric circles coloured by selection or rental, car status
 * or order stage, and fuel band. Other users get a chosen drawable, scaled and optionally rotated
 * by getScaledBitmap, with a discount badge laid on top by drawDiscount when needed. Cache writes
 * and bitmap building run under cacheLocker, and resource flags are read lazily from the
 * application resources.
 */
package online.lanvavex.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.LruCache
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.OrderData
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.presentation.di.Injector

internal object MarkerGenerator {

    enum class CarState {
        NORMAL,
        SELECTED,
        RENTED
    }

    /**
     * One eighth of the maximum heap in bytes, divided by 1024; a 268,435,456-byte heap gives
     * 32,768.
     */
    private val cacheSize = ((Runtime.getRuntime().maxMemory()) / 1024 / 8).toInt()
    private val bitmaps : LruCache<String, Bitmap> = LruCache(cacheSize)
    /**
     * getMarkerBitmap divides the requested size by this. A larger ratio makes getScaledBitmap
     * shrink the drawable more, so 2.5 yields smaller markers than 1.
     */
    private val scale by lazy {
        when(resources.getBoolean(R.bool.overrideScale)) {
            true -> 2.5f
            false -> 1f
        }
    }
    /**
     * When true, discount cars use dedicated discount drawables. When false, getMarkerBitmap draws
     * the badge over the ordinary marker instead.
     */
    private val separateDiscountDrawables by lazy {
        resources.getBoolean(R.bool.separateDiscountMarkers)
    }
    /**
     * Zoom must be strictly greater than this value before markers become large, rotated or
     * auto-scaled.
     */
    private val largeMarkersThreshold by lazy {
        resources.getInteger(R.integer.large_markers_threshold)
    }

    /**
     * Bitmap building and cache puts run while holding this lock; the cache checks that precede
     * them run without it.
     */
    private val cacheLocker = Object()
    /**
     * Taken from the application instance so no Context is needed; the first lazy access requires
     * LanvaVexApplication.instance to be set.
     */
    private val resources by lazy {
        LanvaVexApplication.instance.resources
    }

    /**
     * getMarkerBitmap looks bitmaps up by this key alone, so the key encodes the inputs that
     * choose how the marker is drawn. Technicians get keys such as
     * "technician_offline_book_fuel_0-25_selected_rentedbyme". Other users get the transmission
     * type followed by optional parts.
     */
    fun getSignature(carData: CarData, isSelected: Boolean, rentedOrder: OrderData?, zoom: Double?): String {
        // True only when the logged-in user's access level, lowercased, contains "technician"; a
        // missing user or access level gives false.
        val isTechnician = Injector.getInstance().provideSessionComponent().sessionRepository.userData?.accessLevel?.lowercase(Locale.getDefault())?.contains("technician") == true
        if(isTechnician){
            var signature = "technician"
            // Offline is checked first, so an offline car never also gets "_inactive".
            if(carData.IsOnline == false) signature += "_offline"
            else if(carData.IsActive == false) signature += "_inactive"
            when(carData.Order?.getOrderStage()){
                OrderState.Book -> signature += "_book"
                OrderState.Inspect -> signature += "_inspect"
                OrderState.Drive -> signature += "_drive"
                OrderState.Park -> signature += "_park"
                else -> {}
            }
            val config = Injector.getInstance().provideConfigComponent().configRepository
            // A missing fuel level counts as 0, which falls in the lowest band. With thresholds
            // 25, 50 and 75, fuel 40 adds "_fuel_25-50" and fuel 75 adds "_fuel_75-100".
            val fuelLevel = carData.getFuelLevel() ?: 0
            if(fuelLevel < config.technicianFuleLevelLow) signature += "_fuel_0-25"
            else if(fuelLevel >= config.technicianFuleLevelLow
                && fuelLevel < config.technicianFuleLevelMedium) signature+= "_fuel_25-50"
            else if(fuelLevel >= config.technicianFuleLevelMedium
                && fuelLevel < config.technicianFuleLevelHigh) signature+= "_fuel_50-75"
            else if(fuelLevel >= config.technicianFuleLevelHigh) signature+= "_fuel_75-100"
            if(isSelected) signature += "_selected"
            if(rentedOrder != null) signature += "_rentedbyme"
            return signature
        }
        val isLarge = resources.getBoolean(R.bool.two_sizes_of_markers)
                && zoom != null && zoom > largeMarkersThreshold
        // Rounds the azimuth to the nearest multiple of the step: with a step of 15, azimuth 100
        // gives 100 / 15 ≈ 6.67, which rounds to 7, giving 105.
        val rotation = resources.getInteger(R.integer.rotation_step_degrees) * Math.round(carData.getAzimuth().toFloat() / resources.getInteger(R.integer.rotation_step_degrees))
        // For example, a selected discounted rented car at a zoom above the threshold, with every
        // flag on, produces the transmission text followed by
        // "_selected_discount_rented_large105_zoom17". The rotation digits follow "_large" with no
        // separator.
        return (carData.getTransmissionType()).toString() +
                (if(!isSelected) "" else "_selected") +
                (if(carData.getHasDiscount()) "_discount" else "") +
                (if(rentedOrder != null) "_rented" else "") +
                (if(resources.getBoolean(R.bool.two_sizes_of_markers)
                    && zoom != null
                    && zoom > largeMarkersThreshold) "_large" else "") +
                (if(resources.getBoolean(R.bool.rotate_large_markers)
                    && zoom != null
                    && zoom > largeMarkersThreshold) rotation.toString() else "") +
                (if(zoom != null && resources.getBoolean(R.bool.auto_scale_large_markers) && isLarge) "_zoom" + zoom.toInt() else "")
    }

    fun getMarkerBitmap(context: Context, carData: CarData, size: Float, isSelected: Boolean, zoom: Double?): Bitmap {
        val isTechnician = Injector.getInstance().provideSessionComponent().sessionRepository.userData?.accessLevel?.lowercase(Locale.getDefault())?.contains("technician") == true
        // The car counts as rented by this user when one of the user's orders refers to a car with
        // the same id; the first match is used.
        val rentedOrder = Injector.getInstance().provideSessionComponent().sessionRepository.userData?.orders?.firstOrNull { it.car?.getId() == carData.getId() }
        val signatureString = getSignature(carData, isSelected, rentedOrder, zoom)
        if (bitmaps.get(signatureString) == null) {
            synchronized(cacheLocker) {
                // The technician branch draws onto this 50×50 canvas; the other branch replaces
                // the bitmap entirely.
                var markerSizePX = 50
                var result =
                    Bitmap.createBitmap(markerSizePX, markerSizePX, Bitmap.Config.ARGB_8888)
                val isLarge = resources.getBoolean(R.bool.two_sizes_of_markers)
                        && zoom != null && zoom > largeMarkersThreshold
                if (isTechnician) {
                    val canvas = Canvas(result)
                    val paint = Paint()
                    if(isSelected){
                        paint.color = ContextCompat.getColor(
                            context,
                            R.color.technicianMarkerSelected
                        )
                    }
                    else if(rentedOrder != null){
                        paint.color = ContextCompat.getColor(
                            context,
                            R.color.red
                        )
                    }
                    else{
                        paint.color = ContextCompat.getColor(
                            context,
                            R.color.technicianMarkerNotSelected
                        )
                    }
                    // The outer circle fills the 50-pixel square.
                    canvas.drawCircle(25f, 25f, 25f, paint)

                    // Precedence: offline wins, then inactive, then the order's stage, then the
                    // online-active colour. A stage outside the four listed leaves the paint at
                    // the outer circle's colour.
                    when {
                        carData.IsOnline == false -> {
                            paint.color = ContextCompat.getColor(
                                context,
                                R.color.technicianMarkerOffline
                            )
                        }
                        carData.IsActive == false -> {
                            paint.color = ContextCompat.getColor(
                                context,
                                R.color.technicianMarkerOnlineInactive
                            )
                        }
                        carData.Order != null -> {
                            when(carData.Order!!.getOrderStage()){
                                OrderState.Book -> {
                                    paint.color = ContextCompat.getColor(
                                        context,
                                        R.color.technicianMarkerBook
                                    )
                                }
                                OrderState.Inspect -> {
                                    paint.color = ContextCompat.getColor(
                                        context,
                                        R.color.technicianMarkerInspect
                                    )
                                }
                                OrderState.Drive -> {
                                    paint.color = ContextCompat.getColor(
                                        context,
                                        R.color.technicianMarkerDrive
                                    )
                                }
                                OrderState.Park -> {
                                    paint.color = ContextCompat.getColor(
                                        context,
                                        R.color.technicianMarkerPark
                                    )
                                }
                            }
                        }
                        else -> {
                            paint.color = ContextCompat.getColor(
                                context,
                                R.color.technicianMarkerOnlineActive
                            )
                        }
                    }
                    // The radius is 22.5, so the outer colour remains only as a 2.5-pixel rim.
                    canvas.drawCircle(25f, 25f, 22.5f, paint)

                    val config = Injector.getInstance().provideConfigComponent().configRepository
                    val fuelLevel = carData.getFuelLevel() ?: 0
                    when {
                        fuelLevel < config.technicianFuleLevelLow -> {
                            paint.color = ContextCompat.getColor(
                                context,
                                R.color.technicianMarkerFuel0
                            )
                        }
                        fuelLevel >= config.technicianFuleLevelLow
                                && fuelLevel < config.technicianFuleLevelMedium -> {
                            paint.color = ContextCompat.getColor(
                                context,
                                R.color.technicianMarkerFuel25
                            )
                        }
                        fuelLevel >= config.technicianFuleLevelMedium
                                && fuelLevel < config.technicianFuleLevelHigh -> {
                            paint.color = ContextCompat.getColor(
                                context,
                                R.color.technicianMarkerFuel50
                            )
                        }
                        fuelLevel >= config.technicianFuleLevelHigh -> {
                            paint.color = ContextCompat.getColor(
                                context,
                                R.color.technicianMarkerFuel75
                            )
                        }
                    }
                    // The inner disc shows the fuel band, using the same thresholds as the
                    // "_fuel_" part of the signature.
                    canvas.drawCircle(25f, 25f, 12.5f, paint)
                }
                else{
                    // Discount (only when separate drawables are on), selection, rental and size
                    // each pick one branch, giving up to sixteen drawables.
                    val drawable = when {
                        this.separateDiscountDrawables && carData.getHasDiscount() -> {
                            when (isSelected) {
                                true -> {
                                    if (rentedOrder != null)
                                        if (isLarge) R.drawable.marker_rented_selected_discount_large else R.drawable.marker_rented_selected_discount
                                    else
                                        if (isLarge) R.drawable.marker_selected_discount_large else R.drawable.marker_selected_discount
                                }
                                false -> {
                                    if (rentedOrder != null)
                                        if (isLarge) R.drawable.marker_rented_discount_large else R.drawable.marker_rented_discount
                                    else
                                        if (isLarge) R.drawable.marker_normal_discount_large else R.drawable.marker_normal_discount
                                }
                            }
                        }
                        else -> {
                            when (isSelected) {
                                true -> {
                                    if (rentedOrder != null)
                                        if (isLarge) R.drawable.marker_rented_selected_large else R.drawable.marker_rented_selected
                                    else
                                        if (isLarge) R.drawable.marker_selected_large else R.drawable.marker_selected
                                }
                                false -> {
                                    if (rentedOrder != null)
                                        if (isLarge) R.drawable.marker_rented_large else R.drawable.marker_rented
                                    else
                                        if (isLarge) R.drawable.marker_normal_large else R.drawable.marker_normal
                                }
                            }
                        }
                    }
                    // The same rounding as the signature's rotation part, so the drawn angle
                    // matches the cached key.
                    var angle = 0f
                    if (isLarge && resources.getBoolean(R.bool.rotate_large_markers)) {
                        angle =
                            resources.getInteger(R.integer.rotation_step_degrees) * Math.round(
                                carData.getAzimuth().toFloat() / resources.getInteger(
                                    R.integer.rotation_step_degrees
                                )
                            ).toFloat()
                    }

                    // With auto-scaling, the ratio becomes size / scale × speed / zoom, with zoom
                    // clamped between the min and max settings. With size 2, scale 1, speed 10 and
                    // zoom 15, the ratio is about 1.33. At zoom 20 it is 1, so closer zoom gives a
                    // bigger marker.
                    var ratio = size / this@MarkerGenerator.scale
                    if (resources.getBoolean(R.bool.auto_scale_large_markers) && isLarge && zoom != null) {
                        ratio *= 1 / (max(
                            resources.getInteger(R.integer.auto_scale_min_zoom).toFloat(), min(
                                resources.getInteger(R.integer.auto_scale_max_zoom).toFloat(),
                                zoom.toFloat()
                            )
                        ) / resources.getInteger(R.integer.auto_scale_speed).toFloat())
                    }

                    result = this@MarkerGenerator.getScaledBitmap(
                        context,
                        drawable,
                        ratio,
                        angle
                    )
                    if (!this.separateDiscountDrawables && carData.getHasDiscount()) {
                        // Canvas needs a mutable bitmap, and the rotated result may not be
                        // mutable, so a mutable copy is drawn on instead.
                        var scaledCopy =
                            result.copy(Bitmap.Config.ARGB_8888, true)
                        // The source is recycled only when the copy is a different object, so the
                        // bitmap that is kept stays usable.
                        if (scaledCopy != result)
                            result.recycle()
                        result = scaledCopy
                        this@MarkerGenerator.drawDiscount(
                            context,
                            Canvas(result),
                            angle
                        )
                    }

                }
                bitmaps.put(signatureString, result)
            }
        }

        return bitmaps.get(signatureString)
    }


    /**
     * The icon is cached under the fixed key "FuelStation". A ratio of size × 3 divides the
     * drawable's sides, so size 1 gives one third of the drawable's width and height.
     */
    fun getMarkerFuelStationBitmap(context: Context, size: Int): Bitmap {
        if (bitmaps.get("FuelStation") == null) {
            synchronized(cacheLocker) {
                bitmaps.put(
                    "FuelStation",
                    getScaledBitmap(context, R.drawable.ic_fuel, size * 3f, 0f)
                )
            }
        }

        return bitmaps.get("FuelStation")
    }

    /**
     * Decodes the drawable, divides both sides by the ratio, and then rotates by the angle. A
     * 120×160 drawable at ratio 2 becomes 60×80 before rotation. Each intermediate bitmap is
     * recycled only when the next step returned a different object.
     */
    private fun getScaledBitmap(context: Context, drawable: Int, ratio: Float, angle : Float): Bitmap {
        var scaledCopy =
            BitmapFactory.decodeResource(
                context.resources,
                drawable
            )
        val originalBitmap = scaledCopy
        scaledCopy = Bitmap.createScaledBitmap(
            originalBitmap,
            (originalBitmap.width / ratio).toInt(),
            (originalBitmap.height / ratio).toInt(),
            true
        )

        if (scaledCopy != originalBitmap)
            originalBitmap.recycle()

        // Any angle that is not a multiple of 90 makes the rotated bitmap larger than the scaled
        // one, since it must hold the rotated corners.
        val matrix = Matrix()
        matrix.setRotate(angle)

        // Create a new bitmap from the scaled bitmap with rotation matrix
        return Bitmap.createBitmap(
            scaledCopy,
            0,
            0,
            scaledCopy.width,
            scaledCopy.height,
            matrix,
            true
        ).also {
            if (it != scaledCopy)
                scaledCopy.recycle()
        }
    }

    private fun drawDiscount(context: Context, canvas: Canvas, angle : Float) {
        // The badge is cached under a key that includes its angle, so each rotation gets its own
        // bitmap.
        val discountKey = "discount_bitmap_$angle"
        if (bitmaps.get(discountKey) == null) {
            synchronized(cacheLocker) {
                bitmaps.put(
                    discountKey,
                    getScaledBitmap(context, R.drawable.marker_discount, 6.7f, angle)
                )
            }
        }

        // The badge is drawn unscaled at the canvas origin, so it sits in the marker's top-left
        // corner whatever the marker's size.
        canvas.drawBitmap(bitmaps.get(discountKey), Matrix(), null)
    }


}
