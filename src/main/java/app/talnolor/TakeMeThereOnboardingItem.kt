/*
 * Controls one onboarding page on which the user sets the home place (pageType 1) or a favorite
 * place (any other pageType). ensureModel lazily fetches an activity-scoped view model keyed by
 * page type and fills it from the stored item or a template, with texts and hints for the page
 * type. createView inflates the layout once, creates the presenter on that first call, and on
 * every call binds the views to the model. onPageShown dereferences both model and presenter, so
 * createView must have run before it.
 */
package app.talnolor

import android.app.Application
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import de.talnolor.android.R
import de.talnolor.data.takemethere.TakeMeThereStore
import de.talnolor.ui.view.ErasableEditText
import de.talnolor.utils.TakeMeThereResourceProvider
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.livedata.BindingUtils

open class TakeMeThereOnboardingItem(
    ky: BaseScreenFragment,
    val dataSource: NavigationState,
    val pageType: Int
) : OnboardingPageController(ky) {

    /**
     * Null until ensureModel runs, from createView or getPage.
     */
    var model: TakeMeThereOnboardingViewModel? = null
    /**
     * Created only in createView, so click handlers and onPageShown need createView to have run
     * first.
     */
    var presenter: LocationSelection? = null
    var view: View? = null
    var pendingCallback: Runnable? = null

    override fun createView(group: ViewGroup): View {
        // The inflated view is cached; later calls reuse it and ignore the passed group.
        if (view == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(
                R.layout.haf_screen_takemethere_item_edit_onboarding, group, false
            )
            // The model must exist before the presenter, which is given model!!.
            ensureModel()
            // The tag is "TakeMeThereOnboardingPage" followed by the suffix for this page type.
            presenter = OnboardingLocationSelection(
                this,
                context,
                dataSource,
                model!!,
                screen,
                "TakeMeThereOnboardingPage" + TakeMeThereOnboardingPages.tagSuffix(pageType)
            )
        }
        // All bindings and listeners are applied again on every call to the cached view.
        return view!!.apply {
            findViewById<View>(R.id.layout_avatar)?.setOnClickListener(presenter!!::onIconClick)
            BindingUtils.bindDrawable(
                findViewById<ImageView>(de.talnolor.spf.R.id.kidsapp_avatar_icon), screen, model!!.avatarIcon
            )
            findViewById<ErasableEditText>(de.talnolor.spf.R.id.input_takemethere_name)?.let {
                BindingUtils.bindEditText(it.editText, screen, model!!.name)
                it.setEditTextHint(model!!.nameHint)
                // On the home page the editable name is hidden and the fixed home name text below
                // is shown instead, and the reverse on favorite pages.
                ViewUtils.setVisible(it, !model!!.isHome)
            }
            findViewById<TextView>(de.talnolor.spf.R.id.text_takemethere_name)?.let {
                it.text = model!!.homeNameText
                ViewUtils.setVisible(it, model!!.isHome)
            }
            findViewById<TextView>(de.talnolor.spf.R.id.button_takemethere_location)?.let {
                BindingUtils.bindText(it, screen, model!!.locationText)
                it.hint = model!!.locationHint
                it.setOnClickListener { presenter!!.selectLocation() }
            }
            ViewUtils.setText(
                findViewById<TextView>(de.talnolor.spf.R.id.text_takemethere_onboarding_page_description),
                model!!.description
            )
        }
    }

    /**
     * Creates the model on demand, so the page model exists even before any view has been built.
     */
    override fun getPage(): OnboardingPageModel? {
        ensureModel()
        return model
    }

    override fun onPageShown(callback: Runnable) {
        // The callback is stored for later use, not invoked here.
        pendingCallback = callback
        // An incomplete page asks for a location first; a complete one is saved straight away.
        if (!model!!.isComplete) {
            presenter!!.selectLocation()
        } else {
            presenter!!.save()
        }
    }

    private fun ensureModel() {
        if (model != null) {
            return
        }
        // pageType 1 reads store slot 0; any other type, for example 2, reads slot 1.
        val index = if (pageType == 1) 0 else 1
        val store = TakeMeThereStore.getInstance()
        // With only one stored item, the home page gets item 0 and a favorite page gets null, so
        // it falls back to the template.
        val item = if (index < store.itemCount) store.getItem(index) else null
        // no stored item: use the template item; only the first one keeps its template name
        val templateItem = item ?: TakeMeThereResourceProvider(context).getTemplateItem(index)
            .apply { if (index > 0) name = "" }
        // The provider returns the same instance for the same key within the activity, so each
        // page type keeps its own model, and this setup overwrites its item and texts each time a
        // new controller creates it.
        model = ViewModelProvider(screen.requireActivity())
            .get(TakeMeThereOnboardingPages.viewModelKey(pageType), TakeMeThereOnboardingViewModel::class.java)
            .apply {
                setItem(templateItem.name, templateItem.iconKey)
                isHome = pageType == 1
                description = SpannableString(
                    getApplication<Application>().getString(
                        if (isHome) de.talnolor.spf.R.string.haf_kids_onboarding_home_page_description
                        else de.talnolor.spf.R.string.haf_kids_onboarding_favorite_page_text
                    )
                )
                // Only the home page gets this text, formatted with the home label as its
                // argument; favorite pages get null.
                homeNameText = if (isHome) getApplication<Application>().getString(
                    de.talnolor.spf.R.string.haf_kids_onboarding_home_text,
                    getApplication<Application>().getString(de.talnolor.spf.R.string.haf_takemethere_home)
                ) else null
                // Only favorite pages get a name hint, since home pages hide the name editor.
                nameHint = if (!isHome) SpannableString(
                    getApplication<Application>()
                        .getString(de.talnolor.spf.R.string.haf_kids_onboarding_favorite_page_name_hint)
                ) else null
                locationHint = SpannableString(
                    getApplication<Application>().getString(
                        if (isHome) de.talnolor.spf.R.string.haf_kids_onboarding_home_page_location_hint
                        else de.talnolor.spf.R.string.haf_kids_onboarding_favorite_page_location_hint
                    )
                )
            }
    }
}
