/*
 * STAND-IN (stubs/): the device's contacts (ContactsContract, authority "com.android.contacts"),
 * which Robolectric lacks: the debt form picks a contact (DebtAddFragment) and PhoneBookContactsProvider
 * reads DISPLAY_NAME from the picked Uri. Rows are what the start or a test inserts.
 * Register: Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package com.briratra.stubs;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends MemoryTableProvider {

    public ContactsProvider() {
        super(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME);
    }

    /**
     * Adds a contact and returns its Uri (content://com.android.contacts/contacts/<id>), which is
     * what the contact picker hands back.
     */
    public Uri addContact(String displayName) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, displayName);
        return add(ContactsContract.Contacts.CONTENT_URI, values);
    }
}
