package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.talnolor.spf.R

/**
 * The take-me-there onboarding: the home page, then a favourite page. "Next" asks for the page's
 * location while it lacks one, else the page is saved and the next one shows; after the last, the
 * screen closes.
 */
class TakeMeThereOnboardingScreen : BaseScreenFragment() {
    private val pages = ArrayList<TakeMeThereOnboardingItem>()
    private var current = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.haf_screen_takemethere_onboarding, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitle(R.string.haf_takemethere_onboarding_title)
        if (pages.isEmpty()) {
            pages.add(TakeMeThereOnboardingItem(this, getNavigation(), TakeMeThereOnboardingPages.HOME))
            pages.add(TakeMeThereOnboardingItem(this, getNavigation(), TakeMeThereOnboardingPages.FAVORITE))
        }
        showPage(view)
        view.findViewById<View>(R.id.button_takemethere_onboarding_next).setOnClickListener {
            val page = pages[current]
            page.onPageShown {}
            if (page.getPage()?.isComplete == true) {
                if (++current < pages.size) showPage(view) else requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    private fun showPage(view: View) {
        val group = view.findViewById<ViewGroup>(R.id.takemethere_onboarding_page)
        group.removeAllViews()
        // A page keeps its view; after a return from the location search it moves to this screen's new view.
        val pageView = pages[current].createView(group)
        (pageView.parent as? ViewGroup)?.removeView(pageView)
        group.addView(pageView)
    }
}
