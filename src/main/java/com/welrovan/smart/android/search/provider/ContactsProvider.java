/*
 * Loads one result per phone row of the contacts provider, sorted by display name, and adds number
 * matching to the usual name matching. load runs on the worker thread; a missing permission leaves
 * an empty list rather than failing. getResults first takes the name hits from Provider. For a
 * query made of digits and separators, it then appends the contacts whose number contains those
 * digits.
 */
package com.welrovan.smart.android.search.provider;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.welrovan.smart.android.search.model.ContactsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Contacts with a phone number. Without READ_CONTACTS the list stays empty until reload() is
 * called after the permission is granted.
 */
public class ContactsProvider extends Provider<ContactsModel> {

    @Override
    protected String getScheme() {
        return "contact://";
    }

    @Override
    protected List<ContactsModel> load() {
        ArrayList<ContactsModel> contacts = new ArrayList<>();
        // The column order here fixes the indexes 0 to 3 read below.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        try {
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // ContentResolver.query can return null; the result is then an empty list.
            if (cursor == null) {
                return contacts;
            }
            while (cursor.moveToNext()) {
                ContactsModel contact = new ContactsModel();
                contact.contactId = cursor.getLong(0);
                contact.lookupKey = cursor.getString(1);
                // A row without a display name gets an empty name, which match() never scores.
                contact.name = cursor.getString(2) == null ? "" : cursor.getString(2);
                contact.phone = cursor.getString(3);
                // One id per number, so a contact with two numbers gives two results.
                contact.id = "contact://" + contact.lookupKey + "/" + contact.phone;
                contacts.add(contact);
            }
            cursor.close();
        } catch (SecurityException ignored) {
            // READ_CONTACTS not granted yet
        }
        return contacts;
    }

    /**
     * Matches the name, or the number when the query is made of digits.
     */
    @Override
    public List<ContactsModel> getResults(String query) {
        List<ContactsModel> results = super.getResults(query);
        // Keeps only digits and '+', e.g. "(555) 12-34" gives "5551234".
        String digits = query.replaceAll("[^0-9+]", "");
        // Number search needs more than two digits, and the query may hold only digits, '+',
        // spaces, brackets and dashes. Removing those separators must leave as many characters as
        // there are digits. For "555 12" both counts are 5; for "abc 123" they are 3 and 6, so
        // only the name is matched.
        if (digits.length() > 2 && digits.length() == query.replaceAll("[\\s()-]", "").length()) {
            for (ContactsModel contact : pojos) {
                // Contacts already found by name keep their name score and are not added twice.
                if (contact.phone != null && !results.contains(contact)
                        && contact.phone.replaceAll("[^0-9+]", "").toLowerCase(Locale.ROOT).contains(digits)) {
                    // A fixed score for number matches, however much of the number the query
                    // covers.
                    contact.relevance = 50;
                    results.add(contact);
                }
            }
        }
        return results;
    }
}
