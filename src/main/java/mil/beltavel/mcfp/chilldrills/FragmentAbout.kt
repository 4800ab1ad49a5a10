/*
 * Inflates the about layout without attaching it (attachToRoot false), because the fragment
 * manager adds the returned view to fragment_container itself.
 */
package mil.beltavel.mcfp.chilldrills

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * The about screen, shown in MainActivity's fragment_container.
 */
class FragmentAbout : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }
}
