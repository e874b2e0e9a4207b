/*
 * Reads contacts from the Android contacts provider. queryContacts returns a cursor of data rows
 * with contact ID and display name, and createContact turns the current row into a ContactEntry,
 * optionally adding a postal address and a photo, each fetched by its own provider query. Failures
 * mostly turn into null results rather than exceptions.
 */
package app.talnolor;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;

import de.talnolor.utils.DatabaseUtils;
import de.talnolor.utils.StreamUtils;

import java.io.InputStream;

public class ContactsReader {

    public final Context context;

    public final ContactsHelper helper;

    public ContactsReader(Context context) {
        this.context = context;
        this.helper = new ContactsHelper(context);
    }

    /**
     * Takes the formatted address of the first postal row for the contact, ordered by display
     * name; no row, a null cursor or any exception gives null, and the cursor is always closed.
     */
    public String getPostalAddress(long contactId) {
        String address = null;
        Cursor cur = null;
        try {
            String postalWhere = StructuredPostal.CONTACT_ID + "=" + contactId;
            String postalColumns[] = {
                    StructuredPostal.FORMATTED_ADDRESS,
            };
            cur = context.getContentResolver().query(StructuredPostal.CONTENT_URI, postalColumns, postalWhere, null, StructuredPostal.DISPLAY_NAME);

            if (cur != null && cur.moveToFirst()) {
                address = DatabaseUtils.getStringOrFallback(cur, StructuredPostal.FORMATTED_ADDRESS, null);
            }
        } catch (Exception ignored) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return address;
    }

    /**
     * Expects a cursor positioned on a row with the columns from queryContacts; returns null when
     * the ID or name is missing, so callers must handle null.
     */
    public final ContactEntry createContact(Cursor cur, boolean loadImage, boolean loadAddress) {
        Long contactId = DatabaseUtils.getLongOrFallback(cur, ContactsContract.Data.CONTACT_ID, null);
        if (contactId == null) {
            return null;
        }
        String displayName = DatabaseUtils.getStringOrFallback(cur, ContactsContract.Data.DISPLAY_NAME, null);
        if (displayName == null) {
            return null;
        }

        String postalAddress = null;
        if (loadAddress) {
            postalAddress = getPostalAddress(contactId);
        }
        Bitmap picturePhoto = null;
        if (loadImage) {
            picturePhoto = getContactPhoto(contactId);
        }

        return new ContactEntry(contactId, displayName, postalAddress, picturePhoto);
    }

    /**
     * Returns null when the contact has no photo; the stream is closed even if decoding throws.
     */
    public Bitmap getContactPhoto(long contactId) {

        Uri baseUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(), baseUri);
        if (input == null) {
            return null;
        }

        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            StreamUtils.closeStream(input);
        }
    }

    /**
     * Rows come from the Data table, one per data item, so a contact can appear more than once
     * unless where narrows it. The caller owns the cursor and must close it; a provider exception
     * gives null.
     */
    public final Cursor queryContacts(String where, String... whereParams) {
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                    ContactsContract.Data.CONTACT_ID, // 0
                    Contacts.DISPLAY_NAME // 1
            }, where, whereParams, Contacts.DISPLAY_NAME);
        } catch (Exception ignored) {
        }
        return cur;
    }

}
