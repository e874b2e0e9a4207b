package app.talnolor

import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import de.talnolor.data.Location
import de.talnolor.data.takemethere.TakeMeThereItem
import de.talnolor.data.takemethere.TakeMeThereStore
import de.talnolor.utils.TakeMeThereResourceProvider

/** What an onboarding page asks of the user; [isComplete] once it has all. */
interface OnboardingPageModel {
    val isComplete: Boolean
}

/** A page of an onboarding [screen]: its view, its model, and what it does when shown. */
abstract class OnboardingPageController(val screen: BaseScreenFragment) {
    val context: Context get() = screen.requireContext()

    abstract fun createView(group: ViewGroup): View

    abstract fun getPage(): OnboardingPageModel?

    abstract fun onPageShown(callback: Runnable)
}

/** The take-me-there onboarding pages: page type 1 is the home, others a favourite. */
object TakeMeThereOnboardingPages {
    const val HOME = 1
    const val FAVORITE = 2

    fun tagSuffix(pageType: Int): String = if (pageType == HOME) "Home" else "Favorite$pageType"

    fun viewModelKey(pageType: Int): String = "TakeMeThereOnboardingPage$pageType"
}

/** A take-me-there place being set up on an onboarding page: name, avatar icon and location. */
class TakeMeThereOnboardingViewModel(application: Application) : AndroidViewModel(application), OnboardingPageModel {
    val name = MutableLiveData<String>()
    val iconKey = MutableLiveData<String>()
    val avatarIcon: LiveData<Drawable?> = Transformations.map(iconKey) { TakeMeThereResourceProvider(application).getIcon(it) }
    val location = MutableLiveData<Location?>()
    val locationText: LiveData<String?> = Transformations.map(location) { it?.name }
    var isHome = false
    var description: CharSequence? = null
    var homeNameText: CharSequence? = null
    var nameHint: CharSequence? = null
    var locationHint: CharSequence? = null

    override val isComplete: Boolean get() = !name.value.isNullOrBlank() && location.value != null

    /** Takes [location] as the place's location. */
    fun selectLocation(location: Location?) {
        this.location.value = location
    }

    fun setItem(name: String, iconKey: String) {
        this.name.value = name
        this.iconKey.value = iconKey
    }
}

/** What a take-me-there page's buttons do. */
interface LocationSelection {
    fun onIconClick(view: View)

    fun selectLocation()

    fun save()

    fun clearSelection()

    /** Hands a location picked for [owner] to the owner's controller. */
    class LocationSelectionListener(val owner: OnboardingLocationSelection)
}

/**
 * The take-me-there page's buttons: the icon switches the avatar, the location button opens the
 * location search (its result, under [tag], becomes the page's location), and [save] stores the place
 * (the home first) in the TakeMeThereStore.
 */
class OnboardingLocationSelection(
    controller: OnboardingPageController,
    private val context: Context,
    navigation: NavigationState,
    private val model: TakeMeThereOnboardingViewModel,
    screen: BaseScreenFragment,
    tag: String,
) : LocationSelection {
    // Bound to the activity: the screen is destroyed while the location search shows, and the model outlives it.
    private val picker = LocationPickerLauncher(screen.requireActivity(), navigation, tag).apply { observeLocation { model.location.value = it } }

    /** The page's model, which a picked location goes to. */
    val controller: TakeMeThereOnboardingViewModel get() = model

    override fun onIconClick(view: View) {
        model.iconKey.value = TakeMeThereResourceProvider(context).nextIconKey(model.iconKey.value)
    }

    override fun selectLocation() {
        picker.openLocationSearch(LocationSearchConfiguration().apply { hint = model.locationHint?.toString() }, null)
    }

    override fun clearSelection() {
        model.location.value = null
    }

    override fun save() {
        TakeMeThereStore.getInstance().setItem(if (model.isHome) 0 else 1,
            TakeMeThereItem(model.name.value.orEmpty(), model.iconKey.value.orEmpty(), model.location.value))
    }
}
