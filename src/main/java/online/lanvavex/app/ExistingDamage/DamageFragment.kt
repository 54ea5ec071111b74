/*
 * Shows one existing damage entry: a photo fetched from the configured server with the session
 * cookie, a static vehicle outline, and an accent-tinted overlay chosen by the entry's trouble
 * code. The GalleryImage arrives through the fragment arguments set by newInstance and is read in
 * onCreate, before onViewCreated uses it for the image loads. The title field supplies a string
 * resource to whatever container handles ExistingDamageChild pages.
 */
package online.lanvavex.app.ExistingDamage

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import online.lanvavex.app.DataModels.GalleryImage
import online.lanvavex.app.R
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.dpToPx

class DamageFragment : Fragment(), ExistingDamageChild {

    private val userSettingsRepository = Injector.getInstance()
        .provideApplicationComponent().userSettingsRepository

    companion object {
        private const val GALLERY_IMAGE_KEY: String = "galleryImage"

        /**
         * Use this factory rather than the constructor: onCreate reads the image back under the
         * same key and throws a null-pointer exception when it is absent.
         */
        fun newInstance(galleryImage: GalleryImage): DamageFragment = DamageFragment()
            .apply {
                arguments = Bundle().apply {
                    putParcelable(GALLERY_IMAGE_KEY, galleryImage)
                }
            }

    }

    private val configRepository = Injector.getInstance().provideConfigComponent()
        .configRepository

    override val title = R.string.checkout_existing_damages

    private lateinit var galleryImage: GalleryImage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        galleryImage = arguments!!.getParcelable(GALLERY_IMAGE_KEY)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_damage, container, false)

    /**
     * CheckResult is suppressed because the Target returned by each Glide into() call is not kept.
     */
    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The image path is appended directly to the base URL, and the request carries the session
        // id as a sessid cookie header; corners are rounded with a 17 dp radius converted to
        // pixels for the current screen density.
        Glide.with(this)
            .load(
                GlideUrl(
                    configRepository.baseUrl + galleryImage.url,
                    LazyHeaders.Builder()
                        .addHeader("Cookie", "sessid=${userSettingsRepository.sessionId}")
                        .build()
                )
            )
            .transform(
                CenterCrop(),
                RoundedCorners(
                    dpToPx(
                        requireContext(),
                        17
                    )
                )
            )
            .into(requireView().findViewById<ImageView>(R.id.damageImage))

        Glide.with(this)
            .load(R.drawable.cartrans)
            .into(requireView().findViewById<ImageView>(R.id.damagePositionStatic))

        // Only the 21 codes V1A1 to V1C7 map to a drawable; any other troubleType, including a
        // lowercase variant, yields 0, and that value is still passed to Glide below.
        val resId = when (galleryImage.troubleType) {
            "V1A1" -> R.drawable.v1a1
            "V1A2" -> R.drawable.v1a2
            "V1A3" -> R.drawable.v1a3
            "V1A4" -> R.drawable.v1a4
            "V1A5" -> R.drawable.v1a5
            "V1A6" -> R.drawable.v1a6
            "V1A7" -> R.drawable.v1a7
            "V1B1" -> R.drawable.v1b1
            "V1B2" -> R.drawable.v1b2
            "V1B3" -> R.drawable.v1b3
            "V1B4" -> R.drawable.v1b4
            "V1B5" -> R.drawable.v1b5
            "V1B6" -> R.drawable.v1b6
            "V1B7" -> R.drawable.v1b7
            "V1C1" -> R.drawable.v1c1
            "V1C2" -> R.drawable.v1c2
            "V1C3" -> R.drawable.v1c3
            "V1C4" -> R.drawable.v1c4
            "V1C5" -> R.drawable.v1c5
            "V1C6" -> R.drawable.v1c6
            "V1C7" -> R.drawable.v1c7
            else -> 0
        }

        // The accent color is applied as a bitmap color filter, so the chosen drawable is drawn in
        // that single color.
        val color = ContextCompat.getColor(requireContext(), R.color.colorAccent)
        Glide.with(this)
            .load(resId)
            .apply(RequestOptions.bitmapTransform(ColorFilterTransformation(color)))
            .into(requireView().findViewById<ImageView>(R.id.damagePosition))
    }


}
