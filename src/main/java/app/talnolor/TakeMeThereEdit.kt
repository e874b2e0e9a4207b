package app.talnolor

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import de.talnolor.data.takemethere.TakeMeThereItem
import de.talnolor.utils.ContactPermissionUtils

/** Edits a take-me-there place; its [controller] picks the place's contact from the contacts. */
class TakeMeThereEditScreen : BaseScreenFragment() {
    val controller = TakeMeThereEditController(this)
}

/** Picks a contact for a take-me-there place with the contacts app, once the contacts permission is granted. */
class TakeMeThereEditController(private val screen: TakeMeThereEditScreen) {
    val contactsPermission: PermissionsChecker = object : PermissionsChecker {
        override fun getManagedPermissions() = arrayOf(Manifest.permission.READ_CONTACTS)

        override fun areAllPermissionsGranted() = getManagedPermissions().all {
            ContextCompat.checkSelfPermission(screen.requireContext(), it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /** The screen that starts the contacts app and gets its answer. */
    val activityHost: BaseScreenFragment
        get() = screen

    /** The name of the contact picked last. */
    var contactName: String? = null
        private set

    /** Takes the name of the contact that the contacts app (request 555) picked. */
    inner class ContactPickedListener : ActivityResultHost.OnActivityResultListener {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != 555) return
            activityHost.removeOnActivityResultListener(this)
            val contact = data?.data
            if (resultCode != Activity.RESULT_OK || contact == null) return
            screen.requireContext().contentResolver.query(contact, arrayOf(ContactsContract.Contacts.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) contactName = it.getString(0)
            }
        }
    }

    /** Tells that the contacts permission is missing; the [action] asks for it. */
    fun showPermissionSnackbar(text: Int, action: Int) {
        Snackbar.make(screen.requireView(), text, Snackbar.LENGTH_LONG)
            .setAction(action) { ContactPermissionUtils.requestPermissions(screen, false) }
            .show()
    }
}

/** The dialog of a take-me-there place: the [state] of its item; a deleted item is told to [itemListener]. */
class TakeMeThereItemController(val state: State, val itemListener: ItemListener, private val dialog: Dialog) {
    /** The item as stored, and as edited in the dialog. */
    class State(val storedItem: TakeMeThereItem, val item: TakeMeThereItem)

    fun interface ItemListener {
        fun onItemRemoved(item: TakeMeThereItem)
    }

    fun dismiss() = dialog.dismiss()
}

/** A list whose adapter takes each new list of its entries whole (ObserverDispatcher 28). */
typealias ListUpdateScreen = TakeMeThereListModel

/** The take-me-there places of a list ([entries]) and the [adapter] that shows them. */
class TakeMeThereListModel {
    val entries = MutableLiveData<MutableList<TakeMeThereItem>>()
    val adapter = TakeMeThereListAdapter()
}

/** The rows of take-me-there places: their names. */
class TakeMeThereListAdapter : ListAdapter<Any?, TakeMeThereListAdapter.Holder>(Diff) {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = (getItem(position) as TakeMeThereItem).name
    }

    private object Diff : DiffUtil.ItemCallback<Any?>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem === newItem
        override fun areContentsTheSame(oldItem: Any, newItem: Any) = (oldItem as TakeMeThereItem).name == (newItem as TakeMeThereItem).name
    }
}
