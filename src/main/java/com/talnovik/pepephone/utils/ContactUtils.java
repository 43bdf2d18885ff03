/*
 * Resolves a phone number to a contact's display name through the contacts PhoneLookup provider.
 * It tries the number as given, then with +34 and then with 0034 in front, and memoizes every
 * outcome in a per-instance map held by a lazily created singleton. Callers reach it through
 * getInstance() and getContactNameOrBlank(); the lookups themselves are private.
 */
package com.talnovik.pepephone.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;

public class ContactUtils {
	
	private static ContactUtils instance;
	/**
	 * Maps each queried number to its resolved name, "" or "---". Nothing in this class removes or
	 * expires entries.
	 */
	private HashMap<String,String> cache;
	
	public static final String CONTACTS_FIELD_ID = ContactsContract.PhoneLookup._ID;
    public static final String CONTACTS_FIELD_DISPLAY_NAME = ContactsContract.PhoneLookup.DISPLAY_NAME;
    public static final String CONTACTS_FIELD_NUMBER = ContactsContract.PhoneLookup.NUMBER;

    /**
     * The lookup keeps only these three columns, and every cursor read below finds them by name.
     */
    public static final String[] CONTACTS_PROJECTION_FIELDS = new String[]{CONTACTS_FIELD_ID,
            CONTACTS_FIELD_DISPLAY_NAME, CONTACTS_FIELD_NUMBER};

    private ContactUtils() {
    } // Singleton pattern
	
	public static ContactUtils getInstance() {
		if (instance == null) {
			instance = new ContactUtils();
		}
		return instance;
	}
	
	private Map<String, String> getContactWithoutPrefix(Context ctx, String number) {
		Map<String, String> contact = new HashMap<String, String>();
		// Uri.encode escapes characters such as '+' so a prefixed number stays a single path
		// segment of the filter URI.
		Uri contentUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor managedCursor = ctx.getContentResolver().query(contentUri, CONTACTS_PROJECTION_FIELDS, null, null, null);
		if (managedCursor != null && managedCursor.moveToFirst()) {
			// When several rows match, each one overwrites the same three keys, so the last row's
			// values are returned.
			do {
				String _ID = managedCursor.getString(managedCursor.getColumnIndex(CONTACTS_FIELD_ID));
				String DISPLAY_NAME = managedCursor.getString(managedCursor.getColumnIndex(CONTACTS_FIELD_DISPLAY_NAME));
				String NUMBER = managedCursor.getString(managedCursor.getColumnIndex(CONTACTS_FIELD_NUMBER));
				contact.put(CONTACTS_FIELD_ID, _ID);
				contact.put(CONTACTS_FIELD_DISPLAY_NAME, DISPLAY_NAME);
				contact.put(CONTACTS_FIELD_NUMBER, NUMBER);
			} while (managedCursor.moveToNext());
		} else {
			CLog.w("Contacts.getContact(...) - managedCursor = null o sin resultados");
			// Null, not an empty map, signals no match, which lets getContact fall through to the
			// next prefixed form.
			contact = null;
		}
		if (managedCursor != null) {
			managedCursor.close();
		}
		return contact;
	}
	
	private Map<String, String> getContact(Context ctx, String number) {
		Map<String, String> contact = getContactWithoutPrefix(ctx, number);
		if (contact == null) {
			// For example, 600123456 is retried as +34600123456 and then as 0034600123456.
			contact = getContactWithoutPrefix(ctx, "+34" + number);
		}
		if (contact == null) {
			// Algunos contactos se guardan con el prefijo 0034
			contact = getContactWithoutPrefix(ctx, "0034" + number);
		}
		return contact;
	}
	
	/**
	 * Devuelve el nombre del contacto. Si el contacto no tiene nombre se devuelve "" y si no se encuentra
	 * el contacto se devuelve "---". Los resultados se guardan en cache por numero.
	 * @param context
	 * @param number
	 * @return
	 */
	public String getContactNameOrBlank(Context context, String number) {
		String contactName = number;
		// A cached "" or "---" is non-null, so misses are cached too and the provider is not
		// queried again for that number.
		if (getCache().get(number) != null) {
			contactName = getCache().get(number);
		} else {
			try {
				Map<String, String> contact = getContact(context, number);
				if (contact != null) {
					contactName = contact.get(CONTACTS_FIELD_DISPLAY_NAME);
				}
				// A matching contact with no display name ends up as "".
				if (contactName == null) {
					contactName = "";
				}
				// This is an identity comparison: contactName still references the argument only
				// when no contact map was found. So "---" marks not found, while a name equal in
				// text but read from the cursor is a different object.
				if (contactName == number) {
					contactName = "---";
				}
                getCache().put(number, contactName);
            } catch (Exception e) {
                CLog.e("Error en getContact");
				// On an exception nothing is cached, so the next call for this number queries the
				// provider again.
				contactName = number;
			}
		}
		return contactName;
	}
	
	public HashMap<String,String> getCache() {
		if (cache == null) {
			cache = new HashMap<String,String>();
		}
		return cache;
	}

}
