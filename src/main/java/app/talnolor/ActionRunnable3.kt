/*
 * Runs one of many small UI and lifecycle tasks, chosen by the integer action code that is passed
 * in with an untyped target object. Each branch casts target to the type that its code expects, so
 * pairing a code with the wrong target fails with a ClassCastException when the runnable runs.
 * Most branches read state from the target and push it into views, view models, dialogs or
 * navigation. A few change fields on the target, such as the release flag, the tap counter or a
 * stored dialog. Code 27 posts a fresh instance of itself again, and any code that no branch names
 * starts a ValueAnimator.
 */
package app.talnolor

import android.animation.ValueAnimator
import android.app.ProgressDialog
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import de.talnolor.app.MainConfig
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.TalnolorDataTypes.MapHintType
import de.talnolor.data.Location
import de.talnolor.googlemap.component.GoogleMapComponent
import de.talnolor.haconmap.component.HaconMapComponent
import de.talnolor.location.LocationScreen
import de.talnolor.location.info.LineStatusLineView
import de.talnolor.spf.R
import de.talnolor.ui.view.ArrowView
import de.talnolor.ui.view.LocationView
import de.talnolor.ui.view.ProductLineView
import de.talnolor.utils.AppUtils
import de.talnolor.utils.CurrentPositionResolver
import de.talnolor.utils.PerlUpdater
import de.talnolor.utils.ProductResourceProvider
import de.talnolor.utils.UiUtils
import de.talnolor.utils.ViewUtils

/**
 * Both target and action are fixed at construction, so one instance does the same task every time
 * it is run.
 */
class ActionRunnable3(val target: Any?, val action: Int) : Runnable {
    override fun run() {
        when (this.action) {
            0 -> {
                val resources = this.target as ReleasableResources
                synchronized(resources.lock) {
                    // Under the lock, the released flag makes release happen once: a later run,
                    // from this thread or another, finds the flag true and does nothing. The flag
                    // is set only after all three calls return. If close or release throws, the
                    // flag stays false and a later run repeats the whole sequence, including the
                    // steps that already finished.
                    if (!resources.released) {
                        resources.closeable.close()
                        resources.releasable.release()
                        // The listener hears about the release only after both the closeable and
                        // the releasable have been handled.
                        resources.releaseListener.onReleased()
                        resources.released = true
                    }
                }

            }

            1 -> {
                val callback = this.target as StatusController.StateCallback
                var previousState = callback.outer.state
                // The controller is deactivated only when its outer state reads 2; any other state
                // leaves it as it is.
                if (previousState == 2) {
                    callback.outer.setActive(false)
                }

            }

            2 -> {
                (this.target as RefreshableScreen).refresh()

            }

            3 -> GoogleMapComponent.applyPendingUpdate(this.target as GoogleMapComponent)

            4 -> HaconMapComponent.applyPendingChanges(this.target as HaconMapComponent)

            5 -> {
                val screen = this.target as EntryScreen
                (screen.navigation as ScreenNavigation).push(DetailScreen(), 7)
            }

            // LiveData.setValue must be called on the main thread, so this code has to be posted
            // there and not run on a worker.
            6 -> (this.target as LocationScreen).viewModel.progressVisible.setValue(false)
            7 -> {
                val lineStatusLineView = this.target as LineStatusLineView
                val productResourceProvider = ProductResourceProvider(lineStatusLineView.context, lineStatusLineView.product)
                // The drawable is loaded only when the icon is shown, but visibility is always
                // set. INVISIBLE keeps the icon's space in the row instead of collapsing it.
                if (!lineStatusLineView.iconHidden) {
                    lineStatusLineView.iconView?.setImageDrawable(productResourceProvider.getDrawable())
                }
                lineStatusLineView.iconView?.visibility =
                    if (lineStatusLineView.iconHidden) View.INVISIBLE else View.VISIBLE
                lineStatusLineView.signetView?.setProductAndVisibility(lineStatusLineView.product)
                if (lineStatusLineView.percentageView != null) {
                    // The percentage badge is removed from the layout (GONE) when the line status,
                    // its percentage style or its percentage text is missing, or when that text is
                    // empty.
                    if (lineStatusLineView.product.lineStatus == null || lineStatusLineView.product.lineStatus.percentageStyle == null || lineStatusLineView.product.lineStatus
                            .percentageText == null || lineStatusLineView.product.lineStatus.percentageText.isEmpty()
                    ) {
                        lineStatusLineView.percentageView.visibility = View.GONE
                    } else {
                        val unknownPercentageText = lineStatusLineView.context.getString(R.string.haf_location_line_percentage_unknown)
                        lineStatusLineView.percentageView.text =
                            if (lineStatusLineView.product.lineStatus != null && lineStatusLineView.product.lineStatus.percentageText != null) lineStatusLineView.product.lineStatus.percentageText else unknownPercentageText
                        val percentageTextBackground = lineStatusLineView.percentageView.background
                        val percentageBackgroundColor =
                            ContextCompat.getColor(lineStatusLineView.context, R.color.haf_line_status_percentage_unknown)
                        // SRC_ATOP tints only the pixels that the background drawable already
                        // draws, so the badge keeps its shape and takes the style's colour.
                        percentageTextBackground.setColorFilter(
                            if (lineStatusLineView.product.lineStatus != null && lineStatusLineView.product.lineStatus.percentageStyle != null) lineStatusLineView.product.lineStatus.percentageStyle.backgroundColor else percentageBackgroundColor,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        val percentageTextColor = ContextCompat.getColor(
                            lineStatusLineView.context,
                            R.color.haf_line_status_percentage_unknown
                        )
                        lineStatusLineView.percentageView.setTextColor(if (lineStatusLineView.product.lineStatus != null && lineStatusLineView.product.lineStatus.percentageStyle != null) lineStatusLineView.product.lineStatus.percentageStyle.textColor else percentageTextColor)
                    }
                }
                if (lineStatusLineView.statusView != null) {
                    // The status text and its colours are applied only when the status, its style
                    // and a non-empty text are all present. Otherwise the view is set INVISIBLE,
                    // which keeps its layout space.
                    if (lineStatusLineView.product.lineStatus != null && lineStatusLineView.product.lineStatus.statusStyle != null && lineStatusLineView.product.lineStatus.statusText != null && !lineStatusLineView.product.lineStatus.statusText.isEmpty()) {
                        val productResourceColorSpot: ProductResourceColorSpot? = lineStatusLineView.product.lineStatus.statusStyle
                        if (productResourceColorSpot != null) {
                            lineStatusLineView.statusView.getBackground().setColorFilter(productResourceColorSpot.backgroundColor, PorterDuff.Mode.SRC_ATOP)
                            lineStatusLineView.statusView.setTextColor(productResourceColorSpot.textColor)
                        }
                        lineStatusLineView.statusView.text = lineStatusLineView.product.lineStatus.statusText
                    } else {
                        lineStatusLineView.statusView.visibility = View.INVISIBLE
                    }
                }
            }

            8 -> (this.target as UpdatingScreen).updater.trigger()
            9 -> {
                LocationServiceDialogs.instance.showLocationServiceErrorDialog(((this.target as PositionRequester.LocationCallback).outer.activity))
            }

            10 -> {
                val fragmentSwipe = (this.target as RefreshableListScreen.LoadCallback).outer.swipeRefreshLayout
                // The swipe layout is null when the screen has no view, and then the spinner is
                // left alone.
                if (fragmentSwipe != null) fragmentSwipe.isRefreshing = false
            }

            11 -> {
                val hintController = this.target as MapHintController
                // The hint shows when it exists and at least one of these holds: it is neither a
                // background-task nor a loading-indicator hint, the MAP_OFFLINE_INDICATOR setting
                // (default true) is off, or the device is online. Example: a LOADING_INDICATOR
                // hint with the setting at true while offline makes all three terms false, so
                // nothing is shown.
                if (hintController.hint != null && ((hintController.hintType !== MapHintType.BACKGROUND_TASK && hintController.hintType !== MapHintType.LOADING_INDICATOR) || !MainConfig.instance.getBoolean("MAP_OFFLINE_INDICATOR",
                        true) || AppUtils.isDeviceOnline(hintController.context))) {
                    LiveDataUtils.update(hintController.viewModel.hintVisible, true)
                }
            }

            12 -> {
                val validator = this.target as TargetInputValidator
                // The validator's own request is reported back as an incomplete-target error, with
                // null as the third argument.
                validator.callback.onError(validator.request, InputResult.INPUT_INCOMPLETE_TARGET, null)
            }

            13 -> {
                val screen = this.target as DialogHostScreen
                val bottomSheetDialog = screen.dialog
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss()
                    // Clearing the field after dismiss makes a repeated run do nothing, because
                    // the null check then skips the branch.
                    screen.dialog = null
                }
            }

            14 -> {
                (this.target as ProgressScreen).showProgress(false)
            }

            15 -> {
                val screen = this.target as ProgressDialogScreen
                // The dialog is only created and stored here, with a cancel listener that points
                // back to the screen; this branch does not show it.
                val progressDialog = ProgressDialog(screen.context)
                progressDialog.setOnCancelListener(DialogCancelListener(screen, 1))
                screen.progressDialog = progressDialog
            }

            16 -> {
                val screen = this.target as PushOverviewScreen
                // The name from this screen's identity is passed to the new screen under the
                // ScopedViewModels.scopeName argument key, which ties that screen to this
                // particular overview instance.
                val scopeName = TalnolorUtils.identityHashHex(screen)
                val pushScreen = PushScreen()
                val bundle = Bundle()
                bundle.putString("ScopedViewModels.scopeName", scopeName)
                pushScreen.arguments = bundle
                (screen.navigation as ScreenNavigation).navigate(pushScreen, 7)
            }

            17 -> {
                val callback = this.target as PushResultCallback
                // The steps run in this order: dismiss the progress dialog, show the snackbar only
                // while the screen is still added, navigate back, then publish an empty Bundle
                // under the result key if one is set. The isAdded check guards requireActivity,
                // which throws when the fragment is not attached.
                callback.screen.progressDialog.dismiss()
                if (callback.screen.isAdded) {
                    Snackbars.show(callback.screen.requireActivity().findViewById<View>(de.talnolor.android.R.id.content), callback.screen.result.message)
                }
                (callback.screen.navigation as ScreenNavigation).goBack()
                val resultKey = callback.screen.resultKey
                if (resultKey != null) {
                    FragmentResultManager.instance.setResult(resultKey, Bundle())
                }
            }

            18 -> {
                val action = this.target as PushScreen.SubscribeAction
                val subscription = action.outer.viewModel.currentSubscription()
                // Nothing is sent when there is no current subscription.
                if (subscription != null) {
                    try {
                        val context = action.outer.requireContext()
                        val idNotificationVerificationRequest = HttpRequestTask(context)
                        val sender = PushSubscriptionSender(action.outer.requireContext(),
                            idNotificationVerificationRequest)
                        val progressDialog = ProgressDialog(action.outer.context)
                        // The same HttpRequestTask goes to the sender and to the cancel listener,
                        // so cancelling the dialog can reach the running request.
                        progressDialog.setOnCancelListener(CancelRequestListener(idNotificationVerificationRequest, 0))
                        val callback = PushSubscriptionCallback(action, progressDialog)
                        sender.send(subscription, callback)
                    } catch (e: java.lang.Exception) {
                        UiUtils.showToast(action.outer.requireContext(), R.string.haf_error_push)
                    }
                }
            }

            19 -> {
                val adapter = this.target as ConnectionAdapter
                val item = adapter.selectedItem
                if (item != null) {
                    // Toggles the selected item and redraws only its row. indexOf returns -1 when
                    // the item is no longer in the list; the flag is then flipped, but no row is
                    // notified.
                    item.expanded = !item.expanded
                    val index = adapter.items.indexOf(item)
                    if (index >= 0) {
                        adapter.notifyItemChanged(index)
                    }
                }
            }

            20 -> {
                val fragment = this.target as JourneyDetailsScreen
                // Every view update is skipped when the fragment is not resumed, so a run that
                // arrives after onPause changes nothing.
                if (fragment.isResumed) {
                    val journeyDirectionView = fragment.directionView
                    if (journeyDirectionView != null) {
                        journeyDirectionView.setJourney(fragment.journey, AppConfig.instance.getBoolean("JOURNEY_DETAILS_SHOW_OPERATOR", false))
                    }
                    ViewUtils.setVisible(fragment.takeAsMyTrainButton, fragment.isTakeAsMyTrainAllowed)
                    // The departure button needs a stop sequence and a mode other than OFFLINE.
                    ViewUtils.setVisible(fragment.useAsDepartureButton,
                        fragment.hasStopSequence
                                && MainConfig.instance.mode != MainConfig.Mode.OFFLINE)

                    ViewUtils.setVisible(fragment.tabView, fragment.isDisplayedInTab())
                }
            }

            21 -> {
                val screen = this.target as InfoScreen
                screen.trackEvent("feedback")
                FeedbackLauncher.open(screen.context)
            }

            22 -> {
                val arrowView = this.target as ArrowView
                arrowView.updateArrow()
            }

            23 -> {
                // Rebinds every part of the location view from view.data in one pass. Each
                // optional part is shown or hidden by its own flag, so content left from an
                // earlier binding is hidden rather than reset.
                val view = this.target as LocationView
                val drawable = view.data.getIcon()
                // The icon image is replaced only when one exists, while its visibility always
                // follows whether a drawable was returned.
                if (view.iconView != null && drawable != null) {
                    view.iconView.setImageDrawable(drawable)
                }
                ViewUtils.setVisible(view.iconView, drawable != null)
                var contentDescription: CharSequence? = view.data.getTitle()
                ViewUtils.setTextAndVisibility(view.titleView, contentDescription)
                val maxLines = view.data.getTitleMaxLines()
                // The title takes its line limit from the data, and the subtitle is always held to
                // one line.
                view.titleView.setMaxLines(maxLines)
                var typeface: Typeface? = view.data.getTitleTypeface()
                view.titleView.setTypeface(typeface)
                contentDescription = view.data.getSubtitle()
                ViewUtils.setTextAndVisibility(view.subtitleView, contentDescription)
                view.subtitleView.setMaxLines(1)
                var productLocation: Location? = null
                if (view.data.showProducts()) {
                    productLocation = view.data.location
                }
                // The products view receives null when products are not shown and is then hidden.
                view.productsView.setLocation(productLocation)
                ViewUtils.setVisible(view.productsView, view.productsView != null && productLocation != null)
                view.updateLayout()
                if (view.data.showFavorite()) {
                    view.setFavoriteVisible(true)
                    val favorite = FavoriteLocations.isFavorite(view.data.location)
                    view.favoriteView.setFavorite(favorite)
                } else {
                    view.setFavoriteVisible(false)
                }
                val left = view.data.isExpandable()
                view.expandable = left
                ViewUtils.setVisible(view.expandIndicator, left)
                val viewId = view.data.showIndicator()
                ViewUtils.setVisible(view.indicatorView, viewId)
                val backgroundColor = view.data.getIndicatorBackground()
                // The indicator background is set even when the indicator itself has just been
                // hidden.
                view.indicatorView?.setBackgroundResource(backgroundColor)
                val flagRes = view.data.showBadge()
                ViewUtils.setVisible(view.badgeView, flagRes)
                val cl: View.OnClickListener? = view.data.getFavoriteClickListener(view.favoriteView)
                view.favoriteView.favoriteButton.setOnClickListener(cl)
                view.setFocusable(view.data.isViewFocusable())
                view.setClickable(view.data.isViewClickable())
                val primaryAdapter = view.data.getPrimaryAdapter()
                view.primaryAdapter = primaryAdapter
                // Each of the three lists is shown only when its adapter is non-null and has at
                // least one entry. When the adapter is empty or null, the list is hidden and no
                // adapter is set, so it keeps whatever adapter it had before.
                if (primaryAdapter != null && primaryAdapter.entryCount() != 0) {
                    view.primaryList.setAdapter(primaryAdapter)
                    view.primaryList.setOnItemClickListener(EntryClickListener(view.context))
                    ViewUtils.setVisible(view.primaryList, true)
                } else {
                    ViewUtils.setVisible(view.primaryList, false)
                }
                val secondaryAdapter = view.data.getSecondaryAdapter()
                if (secondaryAdapter != null && secondaryAdapter.entryCount() != 0) {
                    view.secondaryList.setAdapter(secondaryAdapter)
                    view.secondaryList.setOnItemClickListener(EntryClickListener(view.context))
                    ViewUtils.setVisible(view.secondaryList, true)
                } else {
                    ViewUtils.setVisible(view.secondaryList, false)
                }
                val tertiaryAdapter = view.data.getTertiaryAdapter()
                if (tertiaryAdapter != null && tertiaryAdapter.entryCount() != 0) {
                    view.tertiaryList.setAdapter(tertiaryAdapter)
                    view.tertiaryList.setOnItemClickListener(EntryClickListener(view.context))
                    ViewUtils.setVisible(view.tertiaryList, true)
                } else {
                    ViewUtils.setVisible(view.tertiaryList, false)
                }
                // The favourite view can take focus only when the data is a
                // SelectableLocationViewData.
                view.favoriteView.setFocusable(view.data is SelectableLocationViewData)
                view.requestLayout()
                // Layout is requested and state applied only after all the bindings above are
                // done.
                view.applyState()

            }

            24 -> {
                val productLineView = this.target as ProductLineView
                if (productLineView.infoFragment != null) {
                    val activity = productLineView.getHostActivity()
                    // The fragment is removed only when the host activity is not finishing or
                    // destroyed and the manager has not saved its state yet. Committing after the
                    // state is saved would throw IllegalStateException, so in that case the
                    // fragment stays.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        val fragmentManager = productLineView.getHostActivity().supportFragmentManager
                        if (!fragmentManager.isStateSaved) {
                            val transaction = fragmentManager.beginTransaction()
                            // commitNow cannot be used with a back-stack entry, so the transaction
                            // explicitly disallows one.
                            transaction.disallowAddToBackStack()
                            transaction.remove(productLineView.infoFragment!!)
                            transaction.commitNow()
                        }
                    }
                }

            }

            25 -> {
                // Asks for the log screen password once the tap counter reaches zero, then resets it
                val unlocker = this.target as LogScreenUnlocker
                // Counts down by one on each run. Because the check is for exactly 0, after a
                // reset to 3 the prompt fires on the third run (3 → 2 → 1 → 0).
                unlocker.remainingTaps--
                if (unlocker.remainingTaps == 0) {
                    // The stored password is tried first, and null is passed when none is stored.
                    // The numeric password dialog appears only when tryUnlock rejects that value.
                    if (!unlocker.tryUnlock(AppPreferences.get(unlocker.context).getString("log_screen_pass", null))) {
                        val passwordInput = EditText(unlocker.context)
                        passwordInput.inputType = InputType.TYPE_CLASS_NUMBER
                        val builder = AlertDialog.Builder(unlocker.context)
                        builder.setTitle(R.string.haf_log_pass_prompt)
                        builder.setView(passwordInput)
                        builder.setPositiveButton(R.string.haf_ok, DialogClickListener(unlocker, passwordInput, 3))
                        builder.show()
                    }
                    // The counter is reset whether or not unlocking worked, so another prompt
                    // needs three more runs.
                    unlocker.remainingTaps = 3
                }
            }

            26 -> {
                val currentPositionResolver = this.target as CurrentPositionResolver
                // The error dialog appears only when the resolver was not cancelled and at least
                // one of its two error flags is set.
                if (!currentPositionResolver.cancelled && (currentPositionResolver.showErrorDialog || currentPositionResolver.handleLocationServiceError)) {
                    LocationServiceDialogs.instance.showLocationServiceErrorDialog(currentPositionResolver.activity)
                }
            }

            27 -> {
                val perlUpdater = this.target as PerlUpdater
                perlUpdater.update()
                // Each run updates at once and then posts a new instance with the same code 800 ms
                // later on the updater's handler. The updates therefore repeat every 800 ms for as
                // long as that handler keeps processing its queue.
                perlUpdater.handler.postDelayed(ActionRunnable3(perlUpdater, 27), 800)
            }

            else -> {
                // Any other action code, including negative ones, treats the target as a
                // ValueAnimator and starts it.
                val valueAnimator = this.target as ValueAnimator
                valueAnimator.start()
            }

        }
    }
}
