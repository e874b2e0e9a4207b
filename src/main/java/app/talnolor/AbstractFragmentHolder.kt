/*
 * Abstract PolicyViolation subtype taking a Fragment and key; variant is not forwarded.
 */
package app.talnolor

import androidx.fragment.app.Fragment

abstract class AbstractFragmentHolder(outerInstance: Fragment, lookupKey: String?, variant: Int) : PolicyViolation(outerInstance, lookupKey)
