package com.briratra.model.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads the display name of a contact picked from the phone book.
 */
public class PhoneBookContactsProvider {
    private final Context context;

    public PhoneBookContactsProvider(Context context) {
        this.context = context;
    }

    /**
     * Throws a RuntimeException with a message when the contact can't be read.
     */
    public String getContact(Uri contactUri) {
        Cursor cursor = context.getContentResolver().query(contactUri,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor == null)
            throw new RuntimeException("No contact: " + contactUri);
        try {
            if (!cursor.moveToFirst())
                throw new RuntimeException("No contact: " + contactUri);
            return cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
        } finally {
            cursor.close();
        }
    }
}
