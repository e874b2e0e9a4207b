package app.talnolor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import de.talnolor.data.Location

/**
 * The postal addresses of the device contacts whose names contain the query text, as addresses to
 * refine (type 2, no coordinates); none without the contacts permission. Open so that the search
 * screen can test a data source for it.
 */
open class ContactLocationDataSource : LocationProvider {
    override fun fetchLocations(context: Context, query: LocationQuery): List<Location> {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return emptyList()
        val reader = ContactsReader(context)
        val cursor = reader.queryContacts("${ContactsContract.Data.DISPLAY_NAME} LIKE ?", "%${query.location.name}%") ?: return emptyList()
        val found = ArrayList<Location>()
        cursor.use {
            while (it.moveToNext()) {
                val address = reader.createContact(it, false, true)?.postalAddress ?: continue
                found += Location(address).apply {
                    type = 2
                    refine = true
                }
            }
        }
        return found.distinctBy { it.name }
    }
}
