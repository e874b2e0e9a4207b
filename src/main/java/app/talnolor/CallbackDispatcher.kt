/*
 * Adapts one class to six callback interfaces. Each instance carries two untyped values, first and
 * second, and every callback casts them to the types it needs, so an instance only works for the
 * callback it was built for and any other call fails with a ClassCastException. The callbacks
 * cover choosing an avatar source from a navigation menu, attaching a future completer to a camera
 * surface request, configuring tabs, running a connection request, forwarding map camera moves and
 * handling a last-known location. Only attachCompleter reads kind, to pick between its two
 * branches.
 */
package app.talnolor

import android.view.MenuItem
import android.view.Surface

import androidx.camera.view.TextureViewImplementation

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.googlemap.component.GoogleMapComponent
import de.talnolor.positioning.GeoPositioning
import de.talnolor.positioning.LocationService
import de.talnolor.spf.R
import de.talnolor.ui.view.TabbedViewPagerHelper
import de.talnolor.utils.GalleryImagePicker
import de.talnolor.utils.PhotoShooter

import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import de.talnolor.maps.events.CameraEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CallbackDispatcher(
    val first: Any,
    val second: Any,
    val kind: Int
) : CallbackToFutureAdapter.Resolver<Any?>, CameraMoveListener, NavigationView.OnNavigationItemSelectedListener,
    LocationService.LastLocationCallback, ConnectionRequestHandler.Listener,
    TabLayoutMediator.TabConfigurationStrategy {

    /**
     * Expects first to be an AvatarPicker and second a BaseScreenFragment; every item id, known or
     * not, returns true, so the selection always counts as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val picker = first as AvatarPicker
        val screen = second as BaseScreenFragment
        return when (item.itemId) {
            R.id.kidsapp_action_camera -> {
                val context = picker.context
                val overlayImage = ContextCompat.getDrawable(context, R.drawable.haf_emoji_mask)
                val photoShooter = PhotoShooter(picker.context, screen, screen, picker.imageCallback, overlayImage)
                photoShooter.checkPermissionsAndTakePhoto()
                true
            }
            R.id.kidsapp_action_choose_avatar -> {
                // The listener is registered under REQUEST_PICK_AVATAR before navigating, and the
                // same key goes to CapturePictureFragment as REQUEST_KEY, which pairs its result
                // with this AvatarResultListener.
                FragmentResultManager.instance.setResultListener("REQUEST_PICK_AVATAR", screen, AvatarResultListener(picker, 1))
                val navigationManager = picker.navigation
                val fragment = CapturePictureFragment(null)
                fragment.arguments = bundleOf("REQUEST_KEY" to "REQUEST_PICK_AVATAR")
                navigationManager.navigate(fragment, null, 7)
                true
            }
            R.id.kidsapp_action_gallery -> {
                // requireView throws IllegalStateException when the screen has no view yet.
                GalleryImagePicker(screen, screen.requireView(), picker.imageCallback)
                    .setMaskResourceId(R.drawable.haf_emoji_mask)
                    .chooseImage()
                true
            }
            else -> true
        }
    }

    /**
     * Kind 0 stores the completer in the reference and returns a label. Any other kind hands the
     * surface to the pending camera request, which completes the completer.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        when (kind) {
            0 -> {
                val reference = first as AtomicReference<Any?>
                val name = second as String
                reference.set(completer)
                return name + "-Surface"
            }
            else -> {
                val implementation = first as TextureViewImplementation
                val surface = second as Surface
                CameraLogger.debug("TextureViewImpl", "Surface set on Preview.", null)
                // completer::set is the result callback, so the future completes with the surface
                // request's result, run through the direct executor on whichever thread reports
                // it.
                implementation.mSurfaceRequest.provideSurface(surface, CoreHelpers.directExecutor(), completer::set)
                return "provideSurface[request=" + implementation.mSurfaceRequest + " surface=" + surface + "]"
            }
        }
    }

    /**
     * Text is set unless the mode is ICON; an icon is set only for a nonzero resource id outside
     * TEXT mode. For example, TEXT mode with icon id 5 gives text and no icon, while ICON mode
     * with id 0 gives neither.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val thisRef = first as TabbedViewPagerHelper
        val parameters = second as List<*>
        if (thisRef.tabMode != TabbedViewPagerHelper.TabMode.ICON) {
            tab.setText((parameters[position] as TabDefinition).title)
        }

        // icons are only shown for a set resource and when the tabs are not text-only
        var iconId: Number? = (parameters[position] as TabDefinition).iconResId
        if (iconId!!.toInt() != 0 && thisRef.tabMode != TabbedViewPagerHelper.TabMode.TEXT) {
        } else {
            iconId = null
        }

        if (iconId != null) {
            val iconIdInt = iconId.toInt()
            // A tab without a parent TabLayout has no context to load the drawable from, so this
            // throws instead.
            val parent = tab.parent ?: throw IllegalArgumentException("Tab not attached to a TabLayout")
            tab.setIcon(AppCompatResources.getDrawable(parent.context, iconIdInt))
        }
    }

    /**
     * The request argument is not read; the ConnectionRequestHandler in second runs with the owner
     * fragment's activity, which requireActivity needs to be attached.
     */
    override fun onAction(request: ConnectionRequest) {
        val handler = first as RequestScreen.ActionHandler
        val requestHandler = second as ConnectionRequestHandler
        requestHandler.execute(handler.owner.requireActivity(), handler.owner.getNavigation(), null)
    }

    override fun onCameraMove(event: CameraEvent) {
        val eventInfo = first as GoogleMapComponent.CameraTask
        val callback = second as CameraMoveListener
        // A cancelled task drops the event; while the component is not added, nothing is forwarded
        // and the task's event is kept as pendingCameraEvent instead.
        if (eventInfo.isCanceled) return
        if (eventInfo.component.isAdded) callback.onCameraMove(event) else {
            eventInfo.component.pendingCameraEvent = eventInfo.event
        }
    }

    override fun set(positioning: GeoPositioning?) {
        val task = first as LastLocationRequest
        val cancelledRef = second as Ref.BooleanRef
        // A null position or a cancelled task leads to a fresh location request, but only if
        // cancelled is still false when re-read under the task's monitor.
        if (positioning == null || task.cancelled) {
            synchronized(task) {
                if (!task.cancelled) {
                    task.locationService.requestLocation(task.locationRequest)
                }
            }
        } else {
            // With a position, a LocationUpdateJob runs on GlobalScope, so it is not tied to any
            // lifecycle; its Job is kept in task.job.
            task.job =
                GlobalScope.launch { LocationUpdateJob(task, positioning, cancelledRef).run() }
        }
    }
}
