/*
 * Builds cluster marker icons and picks marker colors for a clustered map, steered by five
 * constructor flags. The init block gives an IconGenerator either a drawable resource or the
 * two-layer ring from makeClusterBackground as its background. onBeforeClusterRendered paints the
 * ring's inner circle white and turns the cluster text into a bitmap icon through
 * mapFactory.fromBitmap. The CustomClusterRenderer created at construction receives this wrapper.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

import androidx.core.content.ContextCompat

import com.google.maps.android.ui.IconGenerator

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.CustomClusterRenderer
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapFactory
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper

import org.oscim.backend.canvas.Color

class ClusterRendererWrapper(
    private val isUseCustomColor: Boolean,
    private val isUseCustomIcons: Boolean,
    private val isCluster: Boolean,
    private val useAdvancedColor: Boolean,
    private val useDrawable: Boolean,
    context: Context,
    map: MapWrapper,
    clusterManager: ClusterManagerWrapper,
    private val mapFactory: MapFactory
) {
    private val iconGenerator: IconGenerator
    private val density = context.resources.displayMetrics.density

    /**
     * Set only by makeClusterBackground, so it stays null when useDrawable is true, and the white
     * repaint in onBeforeClusterRendered then does nothing.
     */
    private var coloredCircleBackground: ShapeDrawable? = null
    /**
     * Kotlin runs this initializer before the init block, so the factory receives this wrapper
     * while iconGenerator is still unassigned.
     */
    val customClusterRenderer: CustomClusterRenderer = mapFactory.newCustomClusterRenderer(context, map, clusterManager, this)
    
    init {
        iconGenerator = IconGenerator(LanvaVexApplication.getInstance())
        val square = ClusterUtils.makeSquareTextView(LanvaVexApplication.getInstance())
        iconGenerator.setContentView(square)
        if (useDrawable) {
            val clusterIcon = ContextCompat.getDrawable(LanvaVexApplication.getInstance(), R.drawable.state_cluster)
            iconGenerator.setBackground(clusterIcon)
        } else {
            iconGenerator.setBackground(makeClusterBackground())
        }
    }

    private fun makeClusterBackground(): LayerDrawable {
        coloredCircleBackground = ShapeDrawable(OvalShape())

        val outline = ShapeDrawable(OvalShape())
        outline.paint.color = Color.get(255, 151, 1)
        // The outline is layer 0 and the colored circle is layer 1; the !! cannot fail because the
        // field was assigned just above.
        val background = LayerDrawable(arrayOf<Drawable>(outline, coloredCircleBackground!!))
        // Inset the inner circle so the outline shows as a ring around it
        val strokeWidth = (density * 3).toInt()
        // With density 2.625, 3 * 2.625 = 7.875, which truncates to a 7 px inset on each side of
        // layer 1.
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth)
        return background
    }

    fun onBeforeClusterRendered(text: String, markerOptions: MarkerOptionsWrapper) {
        if (!isUseCustomIcons) return
        // The IconGenerator background holds this same drawable, so the color set here shows in
        // the icon built next.
        coloredCircleBackground?.paint?.color = android.graphics.Color.WHITE
        val icon = iconGenerator.makeIcon(text)
        markerOptions.icon(mapFactory.fromBitmap(icon))
    }

    /**
     * If isCluster is false, this returns false whatever the cluster argument is.
     */
    fun shouldRenderAsCluster(cluster: Boolean): Boolean = isCluster && cluster

    /**
     * useAdvancedColor wins when both flags are set; defaultColor is used only when neither is
     * set.
     */
    fun getColor(defaultColor: Int): Int = when {
        useAdvancedColor -> ContextCompat.getColor(LanvaVexApplication.getInstance(), R.color.advancedColor)
        isUseCustomColor -> ContextCompat.getColor(LanvaVexApplication.getInstance(), R.color.colorPrimary)
        else -> defaultColor
    }

    fun onBeforeClusterItemRendered(
        item: MarkerOptionsWrapper,
        markerOptions: MarkerOptionsWrapper
    ) {
        markerOptions.copyFrom(item)
    }
}
