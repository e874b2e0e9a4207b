/*
 * Policy violation for a fragment added through a fragment tag, naming its container.
 */
package app.talnolor

import android.view.ViewGroup
import androidx.fragment.app.Fragment

class FragmentTagException(fragment: Fragment, container: ViewGroup?) : PolicyViolation(
    fragment, "Attempting to use <fragment> tag to add fragment $fragment to container $container",
)
