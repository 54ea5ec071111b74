/*
 * Displays a single slideshow Entry on one page. newInstance stores the entry in the fragment
 * arguments, and onCreate reads it back so the page can be rebuilt after recreation. onViewCreated
 * then fills the image, title and description, and sets up a bottom background image.
 */
package online.lanvavex.app.slideshow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import online.lanvavex.app.R
import online.lanvavex.app.slideshow.SlideshowDataManager.Entry

class SlideshowFragment : Fragment() {

    private lateinit var entry: Entry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist only when the fragment was created through newInstance, and without them
        // this line throws.
        entry = arguments!!.getSerializable(KEY_ENTRY) as Entry
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_slideshow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.slideshowImage).run { entry.loadImage(this) }
        view.findViewById<TextView>(R.id.slideshowText).text = entry.title
        view.findViewById<TextView>(R.id.slideshowDescription).text = entry.description
        // The background is shown only when showSlideshow is set, but the drawable is loaded into
        // it either way.
        if (resources.getBoolean(R.bool.showSlideshow)) view.findViewById<ImageView>(R.id.slideshowBottomBackground).visibility = View.VISIBLE
        Glide.with(this).load(R.drawable.anytime_onboarding_bottom)
            .into(view.findViewById<ImageView>(R.id.slideshowBottomBackground))
    }

    companion object {

        private const val KEY_ENTRY = "entry"

        fun newInstance(entry: Entry) = SlideshowFragment().apply {
            arguments = Bundle().apply { putSerializable(KEY_ENTRY, entry) }
        }

    }

}
