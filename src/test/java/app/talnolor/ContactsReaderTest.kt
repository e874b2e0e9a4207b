/*
 * Tests ContactsReader against a fake contacts provider registered under the contacts authority.
 * The provider answers by URI path. The data path lists three rows, and the postal path returns an
 * address only when the selection names contact 7. The photo path returns a small PNG only for
 * contact 7, and any other path gives an empty cursor. The test reads every row of queryContacts
 * and builds a contact from each one, asking for both address and photo.
 */
package app.talnolor

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ContactsReaderTest {

    /** Serves two contacts (7 with address and photo, 8 without) and a row without a name. */
    class FakeContactsProvider : ContentProvider() {
        override fun onCreate() = true

        /**
         * Only the path segments and, for postals, the selection are consulted. Projection,
         * arguments and sort order are ignored.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val path = uri.pathSegments
            return when {
                path == listOf("data") -> MatrixCursor(arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME)).apply {
                    addRow(arrayOf<Any?>(7L, "Ada Example"))
                    addRow(arrayOf<Any?>(8L, "Bo Nohome"))
                    // The third row has an id but no display name.
                    addRow(arrayOf<Any?>(9L, null))
                }
                path == listOf("data", "postals") -> MatrixCursor(arrayOf(StructuredPostal.FORMATTED_ADDRESS)).apply {
                    // The selection is compared as exact text, so contact 7's address is returned
                    // only for that exact form.
                    if (selection == "${StructuredPostal.CONTACT_ID}=7") addRow(arrayOf<Any?>("Hafenstraße 3, 10115 Talstadt"))
                }
                path.size == 3 && path[0] == "contacts" && path[2] == "photo" -> MatrixCursor(arrayOf(ContactsContract.Contacts.Photo.PHOTO)).apply {
                    // Only contact 7 has a photo; for any other id the cursor is empty.
                    if (path[1] == "7") addRow(arrayOf<Any?>(png()))
                }
                else -> MatrixCursor(arrayOf())
            }
        }

        /**
         * Encodes a 2 by 2 bitmap as PNG bytes. The quality of 100 does not affect lossless PNG
         * output.
         */
        private fun png(): ByteArray = ByteArrayOutputStream().also {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun readsContactsWithAddressAndPhoto() {
        // Registers the fake under ContactsContract.AUTHORITY, so the resolver's contact queries
        // reach it.
        Robolectric.buildContentProvider(FakeContactsProvider::class.java).create(ContactsContract.AUTHORITY)
        val reader = ContactsReader(RuntimeEnvironment.getApplication())

        // use closes the cursor once every row has been turned into an entry.
        val entries = reader.queryContacts(null).use { cur ->
            buildList { while (cur.moveToNext()) add(reader.createContact(cur, true, true)) }
        }

        // The nameless row still yields a null displayName, whether its entry is itself null or a
        // contact without a name.
        assertEquals(listOf("Ada Example", "Bo Nohome", null), entries.map { it?.displayName })
        assertEquals("Hafenstraße 3, 10115 Talstadt", entries[0]!!.postalAddress)
        assertNotNull(entries[0]!!.photo)
        // Contact 8 has neither an address nor a photo, so both stay null.
        assertNull(entries[1]!!.postalAddress)
        assertNull(entries[1]!!.photo)
    }
}
