/*
 * Mirrors the device phone book into the contact database held by the XMPPClient singleton, and
 * also reads the SMS inbox and call log. readContacts either re-reads only the contacts edited
 * since the timestamp stored in the "Cliyp" preferences, or falls back to readAllContacts. That
 * full pass stamps each number it sees with a new sync version and deletes entries left at older
 * versions. Both passes normalise numbers with DevUtil.addCountryCode, drop duplicates within a
 * contact and ask the client to send contacts to the server in batches. observerStartTime, set by
 * registerSmsObserver, limits the SMS code search and delete to messages dated at or after it.
 */
package com.selririx.android.phone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.cliyp.registration.SmsContactsObserver;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds a single SmsContactsObserver for its whole life and registers that one instance for both
 * the contacts URI and the SMS URI, so every change it sees reaches the same listener.
 */
public final class ContactsAndSmsHandler
{
  /**
   * Zero until registerSmsObserver runs. While it is zero the SMS scans look at every inbox
   * message; once set, messages dated before it are skipped.
   */
  private long observerStartTime = 0;
  private Context context;
  /**
   * Built once in the constructor. unregisterObserver sets it to null and nothing in this class
   * builds a new one, so register and reregister calls made after that pass null to the resolver.
   */
  private SmsContactsObserver contactObserver;

  public ContactsAndSmsHandler(Context context, ContentChangeListener listener)
  {
    this.context = context;
    this.contactObserver = new SmsContactsObserver(context, listener);
  }

  public final void registerContactsObserver()
  {
    // The second argument, notifyForDescendants set to true, means changes under any sub-path of
    // the contacts URI also reach the observer.
    this.context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.contactObserver);
  }

  public final void registerSmsObserver()
  {
    // The start time is taken before registering, so an SMS that arrives during registration still
    // counts as recent for fetchAuthenticationCodeFromSms and deleteAuthenticationCodeFromSms.
    this.observerStartTime = System.currentTimeMillis();
    this.context.getContentResolver().registerContentObserver(com.selririx.android.cliyp.ThemeColors.smsUri, true, this.contactObserver);
  }

  public final void unregisterObserver()
  {
    // One unregisterContentObserver call detaches the observer from every URI it was registered
    // for, so contact and SMS notifications both stop.
    this.context.getContentResolver().unregisterContentObserver(this.contactObserver);
    this.contactObserver = null;
  }

  public final void reregisterContactsObserver()
  {
    // This drops both registrations but restores only the contacts one. SMS changes stay
    // unobserved until registerSmsObserver runs again, and that call also resets
    // observerStartTime.
    this.context.getContentResolver().unregisterContentObserver(this.contactObserver);
    registerContactsObserver();
  }

  public final String saveSimSerialNumber()
  {
    // Mode 0 is Context.MODE_PRIVATE. Every preference in this class lives in this same "Cliyp"
    // file.
    SharedPreferences preferences = this.context.getSharedPreferences("Cliyp", 0);
    String simSerialNumber = ((TelephonyManager)this.context.getSystemService("phone")).getSimSerialNumber();
    // getSimSerialNumber can return null, for example when no SIM is present. The literal
    // "default" is then both stored under "sim_id" and returned.
    if (simSerialNumber == null)
      simSerialNumber = "default";
    Logger2.logInfo("ContactsAndSMSHandler going to set SimSerialNumber = " + simSerialNumber);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("sim_id", simSerialNumber);
    // commit writes the preference synchronously before the serial is returned, so a caller
    // reading "sim_id" right away sees the new value.
    editor.commit();
    return simSerialNumber;
  }

  /**
   * Chooses the incremental pass only when checkUpdated is true and the API level is 18 or above;
   * in every other case it runs readAllContacts. The result is a Page holding a count and a list
   * of ContactKey deletions, or null. If the incremental query finds no changed contact,
   * skipFullRead decides whether the method returns null or falls back to a full read.
   */
  public final Page readContacts(boolean checkUpdated, boolean skipFullRead)
  {
    Logger2.logInfo("ContactsAndSMSHandler enter readContacts:readContacts");
    int sdkVersion = Build.VERSION.SDK_INT;
    Page result;
    // The contact_last_updated_timestamp column this branch filters on only exists from API 18,
    // which is why the SDK check sits next to checkUpdated.
    if (checkUpdated && sdkVersion >= 18)
    {
      Logger2.logInfo("ContactsAndSMSHandler enter readContacts:checkUpdatedContacts");
      Logger2.logInfo("ContactsAndSMSHandler ......Contact Details.....");
      ContentResolver contentResolver = this.context.getContentResolver();
      String[] projection = { "_id", "display_name", "contact_status", "photo_uri", "has_phone_number", "lookup", "contact_last_updated_timestamp" };
      String[] phoneProjection = { "contact_id", "data1", "data2", "data3" };
      SharedPreferences preferences = this.context.getSharedPreferences("Cliyp", 0);
      long lastUpdated = preferences.getLong("phoneBookUpdatedLast", 0L);
      // Only contacts that have a phone number and were edited after the stored
      // "phoneBookUpdatedLast" are returned. Because that key defaults to 0, the first incremental
      // run sees every contact. Results are sorted by _id.
      Cursor contactsCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, "has_phone_number=1 AND contact_last_updated_timestamp > " + lastUpdated, null, "_id");
      XMPPClient client = XMPPClient.getInstanse();
      if (client != null && contactsCursor != null)
      {
        long startTime = System.currentTimeMillis();
        long dbTime = 0L;
        // The version is stored as a string, so Integer.valueOf throws NumberFormatException if
        // the stored text is not numeric.
        int contactVersion = Integer.valueOf(preferences.getString("phoneContactVersion", "0"));
        String isdCode = preferences.getString("country_code", "+91");
        preferences.getString("countryISOCode", "IN");
        boolean haveDomesticPrefix = preferences.getBoolean("isHaveDomesticPrefix", true);
        String domesticPrefix = "";
        if (haveDomesticPrefix)
          domesticPrefix = preferences.getString("userDomesticPrefix", "0");
        String internationalPrefix = preferences.getString("userInternationalPrefix", "00");
        Logger2.logInfo("ContactsAndSMSHandler haveDomesticPrefix = " + haveDomesticPrefix);
        Logger2.logInfo("ContactsAndSMSHandler domesticPrefix = " + domesticPrefix);
        Logger2.logInfo("ContactsAndSMSHandler internationalPrefix = " + internationalPrefix);
        // Both prefix settings are comma-separated lists, for example "0,00" gives ["0", "00"].
        // The arrays are passed unchanged to DevUtil.addCountryCode for every number.
        String[] domesticPrefixParts = domesticPrefix.split(",");
        String[] internationalPrefixParts = internationalPrefix.split(",");
        Logger2.logInfo("ContactsAndSMSHandler domesticPrefixParts = " + Arrays.deepToString(domesticPrefixParts) + "  internationalPrefixParts = " + Arrays.deepToString(internationalPrefixParts));
        Logger2.logInfo("ContactsAndSMSHandler isdCode = " + isdCode);
        int newCount = 0;
        int presentCount = 0;
        if (contactsCursor.getCount() > 0)
        {
          int pendingSendCount = 0;
          Logger2.logInfo("ContactsAndSMSHandler checkUpdatedContacts: contacts count = " + contactsCursor.getCount());
          contactsCursor.moveToPosition(0);
          int idIndex = contactsCursor.getColumnIndex("_id");
          int nameIndex = contactsCursor.getColumnIndex("display_name");
          int statusIndex = contactsCursor.getColumnIndex("contact_status");
          int photoIndex = contactsCursor.getColumnIndex("photo_uri");
          int hasNumberIndex = contactsCursor.getColumnIndex("has_phone_number");
          int lookupIndex = contactsCursor.getColumnIndex("lookup");
          int updatedIndex = contactsCursor.getColumnIndex("contact_last_updated_timestamp");
          // The phone cursor column indexes start at -1 and are filled from the first phone query.
          // Every later per-contact query uses the same projection, so the first lookup serves all
          // of them.
          int numberIndex = -1;
          int typeIndex = -1;
          int labelIndex = -1;
          int contactIdIndex = -1;
          // Holds the largest last-updated timestamp among the changed contacts. It is written
          // back as "phoneBookUpdatedLast" so the next incremental run starts after it.
          long latestModified = 0L;
          // A single key object is reused for every markContactPresent call. Only its number field
          // is changed each time.
          ContactKey contactKey = new ContactKey("", "");
          // These four variables carry one phone row that has been read ahead. They live outside
          // the contact loop, so their values survive from one contact to the next.
          String phone = null;
          String rawNumber = null;
          int phoneType = -1;
          long phoneContactId = -1L;
          // numbersSeen removes duplicate normalised numbers within a single contact and is
          // cleared per contact. deletedContacts, by contrast, builds up over the whole pass and
          // is acted on only after the loop.
          HashMap<String, Listing> numbersSeen = new HashMap<>();
          ArrayList<Listing> contactListings = new ArrayList<>();
          ArrayList deletedContacts = new ArrayList();
          // Called once with the unchanged stored version, before any contact is processed. The
          // listings saved below carry that same version.
          client.friendsDataBase.updateSyncVersionForMembers(contactVersion);
          do
          {
            long contactId = contactsCursor.getLong(idIndex);
            String name = contactsCursor.getString(nameIndex);
            String status = contactsCursor.getString(statusIndex);
            String photoUri = contactsCursor.getString(photoIndex);
            contactsCursor.getString(lookupIndex);
            long updatedTime = contactsCursor.getLong(updatedIndex);
            // Collects the listings saved for this contact in this pass. The deletion check below
            // removes each one as it is matched, so it must be rebuilt for every contact.
            ArrayList<Listing> storedListings = new ArrayList<>();
            numbersSeen.clear();
            contactListings.clear();
            if (updatedTime > latestModified)
              latestModified = updatedTime;
            Logger2.logInfo("ContactsAndSMSHandler name = " + name + " image_uri = " + photoUri + "  label = " + status + " id = " + contactId + " timeStampUpdate = " + updatedTime);
            // has_phone_number is read as text and parsed. The query already asks for
            // has_phone_number=1, so this test passes for every row it returns.
            if (Integer.parseInt(contactsCursor.getString(hasNumberIndex)) > 0)
            {
              String contactIdString = Long.valueOf(contactId).toString();
              // The query is limited to this contact's phone rows. If it returns null, the
              // continue jumps straight to the contactsCursor.moveToNext() condition, so this
              // contact also skips the deletion check below.
              Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, "contact_id = ?", new String[] { Long.valueOf(contactId).toString() }, null);
              if (phoneCursor == null)
              {
                Logger2.logInfo("ContactsAndSMSHandler checkUpdatedContacts: cursor pCur is null");
                continue;
              }
              if (numberIndex == -1)
              {
                numberIndex = phoneCursor.getColumnIndex("data1");
                typeIndex = phoneCursor.getColumnIndex("data2");
                labelIndex = phoneCursor.getColumnIndex("data3");
                contactIdIndex = phoneCursor.getColumnIndex("contact_id");
              }
              // Walk the phone rows of this contact; the current row is carried in phone / phoneContactId
              boolean firstPhone = true;
              do
              {
                // continueContactsSync is called once per step of the phone walk, including the
                // final step that finds the cursor exhausted.
                client.continueContactsSync();
                // When no row is carried, the next row is read. On a fresh cursor moveToNext lands
                // on row 0, and the one-time moveToFirst keeps it there. An empty cursor breaks
                // out with phone still null.
                if (phone == null)
                {
                  if (!phoneCursor.moveToNext())
                  {
                    Logger2.logInfo("ContactsAndSMSHandler came phone is null");
                    break;
                  }
                  if (firstPhone)
                  {
                    firstPhone = false;
                    phoneCursor.moveToFirst();
                  }
                  phoneContactId = phoneCursor.getLong(contactIdIndex);
                  rawNumber = phoneCursor.getString(numberIndex);
                  phoneType = phoneCursor.getInt(typeIndex);
                  phone = rawNumber;
                }
                // In this pass every row comes from a query filtered by contact_id, so a mismatch
                // here only logs, and the do-while condition then ends the walk.
                if (phone != null && phoneContactId == contactId)
                {
                  String typeLabel;
                  // Phone type 0 is Phone.TYPE_CUSTOM, whose text is kept in the data3 (LABEL)
                  // column. Other types get the platform's localized label, with "" as the custom
                  // label argument.
                  if (phoneType != 0)
                    typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.context.getResources(), phoneType, "").toString();
                  else
                    typeLabel = phoneCursor.getString(labelIndex);
                  Logger2.logInfo("ContactsAndSMSHandler Phone number:" + phone);
                  // A contact with no display name is named after its first number. Because name
                  // is local to the contact loop, later numbers of the same contact reuse that
                  // name.
                  if (name == null)
                    name = new String(phone);
                  // Dashes and whitespace are stripped before normalisation, so "98-765 43210"
                  // becomes "9876543210".
                  String cleanedNumber = phone.replaceAll("-", "").replaceAll("\\s+", "");
                  this.context.getApplicationContext();
                  String internationalNumber = DevUtil.addCountryCode(cleanedNumber, isdCode, domesticPrefixParts, internationalPrefixParts);
                  Listing listing = new Listing();
                  // Whatever addCountryCode returns is reduced to its digits, so "+91 (98) 765"
                  // becomes "9198765". These digits are the contact id used for the self check,
                  // the duplicate check and deletion matching.
                  String digits = internationalNumber.replaceAll("[^0-9]", "");
                  listing.setContactId(digits);
                  listing.setFirstName(name);
                  listing.setNickName(name);
                  // The incremental pass stamps listings with the current version, unlike
                  // readAllContacts, which uses version + 1.
                  listing.setSyncVersion(contactVersion);
                  listing.setContactType(6);
                  listing.setContactCount(1);
                  // groupId keeps the phone book _id as text; getContactsById is later queried
                  // with that same text. setNumber keeps the number as the cursor gave it, and
                  // markContactPresent is keyed on that raw form.
                  listing.setGroupId(contactIdString);
                  listing.setNumberType(typeLabel);
                  listing.setNumber(rawNumber);
                  listing.setPhotoPath(photoUri);
                  // A number is dropped in three cases: it is the user's own id, it has fewer than
                  // 5 digits ("1234" is dropped, "12345" is kept), or it repeats a number already
                  // taken for this contact. Only numbers that survive all three checks are saved.
                  if (digits.equals(client.getMyID()))
                  {
                    Logger2.logInfo("ContactsAndSMSHandler International Phone number:" + digits + "  this is your number due to skipping");
                  }
                  else if (digits.length() < 5)
                  {
                    Logger2.logInfo("ContactsAndSMSHandler International Phone number:" + digits + "  this is not a valid number");
                  }
                  else if (numbersSeen.get(digits) != null)
                  {
                    Logger2.logInfo("ContactsAndSMSHandler International Phone number:" + digits + "  duplicate of current contact contactTypeLabel = " + typeLabel);
                  }
                  else
                  {
                    numbersSeen.put(digits, listing);
                    contactListings.add(listing);
                  }
                  // The next row is read ahead so the do-while condition can compare its
                  // contact_id. At the end of the cursor, the -1 sentinel stops the loop, and
                  // phone set to null makes the next contact start with a fresh read.
                  if (phoneCursor.moveToNext())
                  {
                    phoneContactId = phoneCursor.getLong(contactIdIndex);
                    rawNumber = phoneCursor.getString(numberIndex);
                    phoneType = phoneCursor.getInt(typeIndex);
                    phone = rawNumber;
                  }
                  else
                  {
                    phoneContactId = -1L;
                    phone = null;
                    rawNumber = null;
                    phoneType = -1;
                  }
                }
                else
                {
                  Logger2.logInfo("ContactsAndSMSHandler  phone = " + phone + " pId = " + phoneContactId + " id = " + contactId);
                }
              }
              while (phoneContactId == contactId);
              phoneCursor.close();
              // Every kept listing records how many numbers its contact kept. Three unique numbers
              // give each of the three listings a count of 3.
              if (contactListings.size() > 0)
              {
                for (int index = 0; index < contactListings.size(); index++)
                {
                  Listing listing = contactListings.get(index);
                  listing.setContactCount(contactListings.size());
                  long dbStart = System.currentTimeMillis();
                  // A return of 0 from saveContact is what this code counts as a new contact; only
                  // those raise newCount and the batch counter.
                  if (client.friendsDataBase.saveContact(listing) == 0)
                  {
                    newCount++;
                    // The counter is pre-incremented and tested with 50 <, so the client is asked
                    // to send each time 51 new contacts build up, and then the counter restarts
                    // from zero.
                    if (50 < ++pendingSendCount)
                    {
                      client.startSendingContactsToServer();
                      pendingSendCount = 0;
                    }
                  }
                  storedListings.add(listing);
                  presentCount++;
                  contactKey.number = listing.getNumber();
                  client.friendsDataBase.markContactPresent(contactKey);
                  long dbEnd = System.currentTimeMillis();
                  dbTime += dbEnd - dbStart;
                  Logger2.logInfo("ContactsAndSMSHandler Phone number:" + listing.getContactId() + " Label = " + listing.getNumberType() + " current db time " + (dbEnd - dbStart) + " total db time = " + dbTime + " phoneCount = " + contactListings.size() + " name = " + listing.getNickName());
                }
              }
              Logger2.logInfo("ContactsAndSMSHandler ........................................");
            }
            Logger2.logInfo("ContactsAndSMSHandler going to check id " + contactId + " pid = " + phoneContactId);
            // Numbers saved for this contact that are no longer in the phone book get deleted
            ArrayList<Listing> savedListings = client.friendsDataBase.getContactsById(Long.valueOf(contactId).toString());
            // Each saved listing for this phone-book id is matched by its digit contact id against
            // the listings stored in this pass. A matched entry is removed from storedListings, so
            // one stored listing cannot match two saved rows. For example, saved {A, B} against
            // stored {A} queues B for deletion.
            if (savedListings != null)
            {
              for (int savedIndex = 0; savedIndex < savedListings.size(); savedIndex++)
              {
                Listing saved = savedListings.get(savedIndex);
                int storedIndex = 0;
                boolean found;
                while (true)
                {
                  if (storedIndex >= storedListings.size())
                  {
                    found = false;
                    break;
                  }
                  Listing stored = storedListings.get(storedIndex);
                  if (stored.getContactId().equals(saved.getContactId()))
                  {
                    Logger2.logInfo("ContactsAndSMSHandler Found " + stored.getContactId() + " removed from users list");
                    found = true;
                    storedListings.remove(storedIndex);
                    break;
                  }
                  storedIndex++;
                }
                if (!found)
                {
                  Logger2.logInfo("ContactsAndSMSHandler Not Found " + saved.getContactId() + " going to delete");
                  // The deletion key pairs the digit contact id with the saved listing's host. The
                  // delete itself is deferred to a single deleteContactList call after the loop.
                  deletedContacts.add(new ContactKey(saved.getContactId(), saved.getHost()));
                }
              }
            }
          }
          while (contactsCursor.moveToNext());
          SharedPreferences.Editor editor = preferences.edit();
          // The timestamp is only put when it moved, but commit runs either way.
          if (lastUpdated != latestModified)
            editor.putLong("phoneBookUpdatedLast", latestModified);
          editor.commit();
          if (deletedContacts.size() > 0)
            client.friendsDataBase.deleteContactList(deletedContacts);
          Logger2.logInfo("ContactsAndSMSHandler  Total time cons = " + (System.currentTimeMillis() - startTime) + " dbTime = " + dbTime + " latestModifiedTimeStamp = " + latestModified);
          Logger2.logInfo("ContactsAndSMSHandler new contacts count = " + newCount);
          Logger2.logInfo("ContactsAndSMSHandler deleted contacts count = " + deletedContacts.size());
          Logger2.logInfo("ContactsAndSMSHandler present phone contacts count = " + presentCount);
          contactsCursor.close();
          // This branch is only reached with checkUpdated true, so the Page carries newCount, the
          // number of contacts first saved in this pass, together with the queued deletions.
          result = checkUpdated ? new Page(newCount, deletedContacts) : new Page(presentCount, deletedContacts);
        }
        else if (skipFullRead)
        {
          // No contact was edited since the stored timestamp. With skipFullRead the caller gets
          // null instead of paying for a full read.
          contactsCursor.close();
          result = null;
        }
        else
        {
          contactsCursor.close();
          // The cursor is closed before readAllContacts opens its own queries.
          result = readAllContacts(checkUpdated);
        }
      }
      else
      {
        Logger2.logInfo("ContactsAndSMSHandler checkUpdatedContacts: cursor cur is null or session is null");
        if (contactsCursor != null)
          contactsCursor.close();
        // Null covers both a missing XMPPClient instance and a failed contacts query.
        result = null;
      }
    }
    else
    {
      Logger2.logInfo("ContactsAndSMSHandler enter readContacts:readAllContacts");
      result = readAllContacts(checkUpdated);
    }
    return result;
  }

  /**
   * Runs a merge walk: one contacts query sorted by _id and one query over all phone rows sorted
   * by contact_id, advanced together. Every kept number is stamped with version + 1. Only when the
   * walk reaches the end are entries left at older versions deleted and the stored version bumped.
   * It returns null if a cursor is null, the phone book is empty, or the walk stops early.
   */
  private Page readAllContacts(boolean returnNewCount)
  {
    Logger2.logInfo("ContactsAndSMSHandler ......Contact Details.....");
    ContentResolver contentResolver = this.context.getContentResolver();
    int sdkVersion = Build.VERSION.SDK_INT;
    // Before API 18 the timestamp column is left out. updatedIndex is then -1, but it is only read
    // under the same SDK check.
    String[] projection = sdkVersion >= 18
        ? new String[] { "_id", "display_name", "contact_status", "photo_uri", "has_phone_number", "lookup", "contact_last_updated_timestamp" }
        : new String[] { "_id", "display_name", "contact_status", "photo_uri", "has_phone_number", "lookup" };
    String[] phoneProjection = { "contact_id", "data1", "data2", "data3" };
    Cursor contactsCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, "has_phone_number=1", null, "_id");
    XMPPClient client = XMPPClient.getInstanse();
    Page result;
    if (client != null && contactsCursor != null)
    {
      Logger2.logInfo("ContactsAndSMSHandler readAllContacts: cursor cur is not null count " + contactsCursor.getCount());
      long startTime = System.currentTimeMillis();
      long dbTime = 0L;
      SharedPreferences preferences = this.context.getSharedPreferences("Cliyp", 0);
      int contactVersion = Integer.valueOf(preferences.getString("phoneContactVersion", "0"));
      String isdCode = preferences.getString("country_code", "+91");
      preferences.getString("countryISOCode", "IN");
      boolean haveDomesticPrefix = preferences.getBoolean("isHaveDomesticPrefix", true);
      String domesticPrefix = "";
      if (haveDomesticPrefix)
        domesticPrefix = preferences.getString("userDomesticPrefix", "0");
      String internationalPrefix = preferences.getString("userInternationalPrefix", "00");
      Logger2.logInfo("ContactsAndSMSHandler haveDomesticPrefix = " + haveDomesticPrefix);
      Logger2.logInfo("ContactsAndSMSHandler domesticPrefix = " + domesticPrefix);
      Logger2.logInfo("ContactsAndSMSHandler internationalPrefix = " + internationalPrefix);
      String[] domesticPrefixParts = domesticPrefix.split(",");
      String[] internationalPrefixParts = internationalPrefix.split(",");
      Logger2.logInfo("ContactsAndSMSHandler domesticPrefixParts = " + Arrays.deepToString(domesticPrefixParts) + "  internationalPrefixParts = " + Arrays.deepToString(internationalPrefixParts));
      Logger2.logInfo("ContactsAndSMSHandler isdCode = " + isdCode);
      int newCount = 0;
      if (contactsCursor.getCount() > 0)
      {
        Logger2.logInfo("ContactsAndSMSHandler contacts count = " + contactsCursor.getCount());
        contactsCursor.moveToPosition(0);
        int idIndex = contactsCursor.getColumnIndex("_id");
        int nameIndex = contactsCursor.getColumnIndex("display_name");
        int statusIndex = contactsCursor.getColumnIndex("contact_status");
        int photoIndex = contactsCursor.getColumnIndex("photo_uri");
        int hasNumberIndex = contactsCursor.getColumnIndex("has_phone_number");
        int lookupIndex = contactsCursor.getColumnIndex("lookup");
        int updatedIndex = contactsCursor.getColumnIndex("contact_last_updated_timestamp");
        // A single query fetches every phone row, sorted by contact_id so the rows line up with
        // the contacts cursor's _id order.
        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, null, null, "contact_id");
        if (phoneCursor != null)
        {
          int numberIndex = phoneCursor.getColumnIndex("data1");
          int typeIndex = phoneCursor.getColumnIndex("data2");
          int labelIndex = phoneCursor.getColumnIndex("data3");
          int contactIdIndex = phoneCursor.getColumnIndex("contact_id");
          ContactKey contactKey = new ContactKey("", "");
          // The read-ahead row is shared across contacts. A row that belongs to a later contact
          // stays in these variables until the contacts cursor reaches that contact.
          long phoneContactId = -1L;
          HashMap<String, Listing> numbersSeen = new HashMap<>();
          ArrayList<Listing> contactListings = new ArrayList<>();
          long latestModified = 0L;
          int phoneType = -1;
          String rawNumber = null;
          String phone = null;
          int pendingSendCount = 0;
          int presentCount = 0;
          do
          {
            long contactId = contactsCursor.getLong(idIndex);
            String name = contactsCursor.getString(nameIndex);
            String status = contactsCursor.getString(statusIndex);
            String photoUri = contactsCursor.getString(photoIndex);
            contactsCursor.getString(lookupIndex);
            // Below API 18 updatedTime stays -1, so latestModified stays 0 and 0 is what gets
            // stored as "phoneBookUpdatedLast".
            long updatedTime = -1L;
            numbersSeen.clear();
            contactListings.clear();
            if (sdkVersion >= 18)
              updatedTime = contactsCursor.getLong(updatedIndex);
            if (updatedTime > latestModified)
              latestModified = updatedTime;
            Logger2.logInfo("ContactsAndSMSHandler name = " + name + " image_uri = " + photoUri + "  label = " + status + " id = " + contactId + " timeStampUpdate = " + updatedTime + " hasNumber = " + contactsCursor.getString(hasNumberIndex));
            if (Integer.parseInt(contactsCursor.getString(hasNumberIndex)) > 0)
            {
              String contactIdString = Long.valueOf(contactId).toString();
              // The phone cursor is sorted by contact_id and is advanced in step with the contacts cursor
              boolean firstPhone = true;
              do
              {
                client.continueContactsSync();
                if (phone == null)
                {
                  // Once the phone cursor is exhausted, this contact and every later one get no
                  // new numbers, because phone remains null and each later read also fails.
                  if (!phoneCursor.moveToNext())
                    break;
                  if (firstPhone)
                  {
                    firstPhone = false;
                    phoneCursor.moveToFirst();
                  }
                  phoneContactId = phoneCursor.getLong(contactIdIndex);
                  rawNumber = phoneCursor.getString(numberIndex);
                  phoneType = phoneCursor.getInt(typeIndex);
                  phone = rawNumber;
                }
                Logger2.logInfo("ContactsAndSMSHandler  pId = " + phoneContactId + " id = " + contactId);
                // When the carried row has a different contact_id, nothing is consumed. The
                // do-while condition then fails and the row is kept for a later contact.
                if (phone != null && phoneContactId == contactId)
                {
                  String typeLabel;
                  if (phoneType != 0)
                    typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.context.getResources(), phoneType, "").toString();
                  else
                    typeLabel = phoneCursor.getString(labelIndex);
                  String cleanedNumber = phone.replaceAll("-", "").replaceAll("\\s+", "");
                  this.context.getApplicationContext();
                  String digits = DevUtil.addCountryCode(cleanedNumber, isdCode, domesticPrefixParts, internationalPrefixParts).replaceAll("[^0-9]", "");
                  Listing listing = new Listing();
                  listing.setContactId(digits);
                  listing.setFirstName(name);
                  listing.setNickName(name);
                  // Stamping with version + 1 lets the database later tell numbers seen in this
                  // pass apart from numbers left at older versions.
                  listing.setSyncVersion(contactVersion + 1);
                  listing.setContactType(6);
                  listing.setContactCount(1);
                  listing.setGroupId(contactIdString);
                  listing.setNumberType(typeLabel);
                  listing.setNumber(rawNumber);
                  listing.setPhotoPath(photoUri);
                  if (digits.equals(client.getMyID()))
                  {
                    Logger2.logInfo("ContactsAndSMSHandler International Phone number:" + digits + "  this is your number due to skipping");
                  }
                  else if (digits.length() < 5)
                  {
                    Logger2.logInfo("ContactsAndSMSHandler International Phone number:" + digits + "  this is not a valid number");
                  }
                  else if (numbersSeen.get(digits) != null)
                  {
                    Logger2.logInfo("ContactsAndSMSHandler International Phone number:" + digits + "  duplicate of current contact contactTypeLabel = " + typeLabel);
                  }
                  else
                  {
                    numbersSeen.put(digits, listing);
                    contactListings.add(listing);
                  }
                  if (phoneCursor.moveToNext())
                  {
                    phoneContactId = phoneCursor.getLong(contactIdIndex);
                    rawNumber = phoneCursor.getString(numberIndex);
                    phoneType = phoneCursor.getInt(typeIndex);
                    phone = rawNumber;
                  }
                  else
                  {
                    phoneContactId = -1L;
                    phone = null;
                    rawNumber = null;
                    phoneType = -1;
                  }
                }
              }
              while (phoneContactId == contactId);
              if (contactListings.size() > 0)
              {
                for (int index = 0; index < contactListings.size(); index++)
                {
                  Listing listing = contactListings.get(index);
                  listing.setContactCount(contactListings.size());
                  long dbStart = System.currentTimeMillis();
                  if (client.friendsDataBase.saveContact(listing) == 0)
                  {
                    newCount++;
                    // Besides every 51 pending new contacts, a send is also started when exactly
                    // 10 new contacts exist. That first send resets the counter, so for example
                    // the next send comes at newCount 61.
                    if (50 < ++pendingSendCount || newCount == 10)
                    {
                      client.startSendingContactsToServer();
                      pendingSendCount = 0;
                    }
                  }
                  presentCount++;
                  contactKey.number = listing.getNumber();
                  client.friendsDataBase.markContactPresent(contactKey);
                  long dbEnd = System.currentTimeMillis();
                  dbTime += dbEnd - dbStart;
                  Logger2.logInfo("ContactsAndSMSHandler Phone number:" + listing.getContactId() + " Label = " + listing.getNumberType() + " current db time " + (dbEnd - dbStart) + " total db time = " + dbTime + " phoneCount = " + contactListings.size() + " name = " + listing.getNickName());
                }
              }
              Logger2.logInfo("ContactsAndSMSHandler ........................................");
            }
          }
          while (contactsCursor.moveToNext() && XMPPClient.getInstanse() != null);
          phoneCursor.close();
          // isAfterLast is only true when moveToNext ran past the last contact. If the loop
          // stopped because XMPPClient.getInstanse() returned null, the method returns null before
          // the version bump and deletions, so contacts the walk never reached are not removed.
          if (!contactsCursor.isAfterLast())
          {
            contactsCursor.close();
            return null;
          }
          // Contacts not stamped with the new version were not seen in this pass
          client.friendsDataBase.updateSyncVersionForMembers(contactVersion + 1);
          // getOutdatedContacts is passed the new version as a string. The list it returns is
          // deleted below and is also the deletion list in the returned Page.
          ArrayList staleContacts = client.friendsDataBase.getOutdatedContacts(String.valueOf(contactVersion + 1));
          SharedPreferences.Editor editor = preferences.edit();
          // The version is written back as text, matching the getString and Integer.valueOf read
          // at the start.
          editor.putString("phoneContactVersion", Integer.valueOf(contactVersion + 1).toString());
          editor.putLong("phoneBookUpdatedLast", latestModified);
          editor.commit();
          if (staleContacts.size() > 0)
            client.friendsDataBase.deleteContactList(staleContacts);
          Logger2.logInfo("ContactsAndSMSHandler  Total time cons = " + (System.currentTimeMillis() - startTime) + " dbTime = " + dbTime + " latestModifiedTimeStamp = " + latestModified);
          Logger2.logInfo("ContactsAndSMSHandler new contacts count = " + newCount);
          Logger2.logInfo("ContactsAndSMSHandler deleted contacts count = " + staleContacts.size());
          Logger2.logInfo("ContactsAndSMSHandler present phone contacts count = " + presentCount);
          contactsCursor.close();
          // returnNewCount selects between contacts first saved in this pass and all numbers
          // written in this pass.
          return returnNewCount ? new Page(newCount, staleContacts) : new Page(presentCount, staleContacts);
        }
        // Reached only when the all-phones query returned null.
        Logger2.logInfo("ContactsAndSMSHandler readAllContacts: cursor pCur is null");
        contactsCursor.close();
        result = null;
      }
      else
      {
        // The contacts query returned no rows, so there is nothing to sync and null is returned.
        contactsCursor.close();
        result = null;
      }
    }
    else
    {
      Logger2.logInfo("ContactsAndSMSHandler readAllContacts: cursor cur is null or session is null");
      if (contactsCursor != null)
        contactsCursor.close();
      result = null;
    }
    return result;
  }

  /**
   * Scans the SMS inbox for a message whose lower-cased body contains "sliq". It returns the first
   * word that, after punctuation is stripped, is all digits, at least 4 long and fits an int; "code: 4821."
   * gives 4821. Returns -1 when nothing matches or the inbox cannot be queried.
   */
  public final int fetchAuthenticationCodeFromSms()
  {
    Uri inboxUri = Uri.parse("content://sms/inbox");
    Cursor cursor = this.context.getContentResolver().query(inboxUri, null, null, null, null);
    int code;
    if (cursor == null)
    {
      Logger2.logInfo("ContactsAndSMSHandler fetchAuthenticationCodeFromSms: cursor c is null");
      code = -1;
    }
    else
    {
      int count = cursor.getCount();
      code = -1;
      // The code == -1 term stops the scan at the first message that yields a code, and a failed
      // moveToPosition also stops it.
      for (int position = 0; position < count && code == -1 && cursor.moveToPosition(position); position++)
      {
        Logger2.logInfo("ContactsAndSMSHandler  date = " + cursor.getString(cursor.getColumnIndexOrThrow("date")) + " current = " + System.currentTimeMillis());
        // The body is lower-cased first, so "SLIQ" or "Sliq" in the message also passes the
        // contains check below.
        String body = cursor.getString(cursor.getColumnIndexOrThrow("body")).toLowerCase();
        if (this.observerStartTime != 0L)
        {
          // With a start time set, any message dated before it is skipped and the scan goes on to
          // the next position. Without one, every inbox message is examined.
          if (this.observerStartTime > cursor.getLong(cursor.getColumnIndexOrThrow("date")))
          {
            Logger2.logInfo("ContactsAndSMSHandler next all are old message registerSMSBroadcastReceiver = " + this.observerStartTime);
            continue;
          }
          Logger2.logInfo("ContactsAndSMSHandler it is recent message registerSMSBroadcastReceiver = " + this.observerStartTime);
        }
        if (body.contains("sliq"))
        {
          // Words are split on single spaces only, and stripping then glues letters to digits. So
          // "code:4821" becomes "code4821", which is not all digits and yields nothing.
          for (String word : body.split(" "))
          {
            String token = word.replaceAll("[^0-9a-zA-Z]", "");
            if (token.matches("[0-9]+") && token.length() >= 4)
            {
              // Leading zeros are lost ("0042" gives 42), and a token beyond int range, e.g.
              // "99999999999", is passed over.
              try
              {
                code = Integer.valueOf(token);
                break;
              }
              catch (NumberFormatException e)
              {
                // Too long for an int; keep looking at the following words.
              }
            }
          }
        }
      }
      cursor.close();
    }
    return code;
  }

  /**
   * Repeats the scan and date filter of fetchAuthenticationCodeFromSms, but compares each token as
   * text with code. code must therefore match the token exactly, keeping any leading zeros and
   * being at least 4 characters. Only the first matching message is deleted; when none matches,
   * nothing is deleted.
   */
  public final void deleteAuthenticationCodeFromSms(String code)
  {
    Uri inboxUri = Uri.parse("content://sms/inbox");
    Cursor cursor = this.context.getContentResolver().query(inboxUri, null, null, null, null);
    if (cursor == null)
    {
      Logger2.logInfo("ContactsAndSMSHandler deleteAuthenticationCodeFromSms: cursor c is null");
    }
    else
    {
      int count = cursor.getCount();
      for (int position = 0; position < count && cursor.moveToPosition(position); position++)
      {
        Logger2.logInfo("ContactsAndSMSHandler  date = " + cursor.getString(cursor.getColumnIndexOrThrow("date")) + " current = " + System.currentTimeMillis());
        String body = cursor.getString(cursor.getColumnIndexOrThrow("body")).toLowerCase();
        if (this.observerStartTime != 0L)
        {
          if (this.observerStartTime > cursor.getLong(cursor.getColumnIndexOrThrow("date")))
          {
            Logger2.logInfo("ContactsAndSMSHandler next all are old message registerSMSBroadcastReceiver = " + this.observerStartTime);
            continue;
          }
          Logger2.logInfo("ContactsAndSMSHandler it is recent message registerSMSBroadcastReceiver = " + this.observerStartTime);
        }
        if (body.contains("sliq"))
        {
          for (String word : body.split(" "))
          {
            String token = word.replaceAll("[^0-9a-zA-Z]", "");
            if (token.matches("[0-9]+") && token.length() >= 4 && token.equals(code))
            {
              String messageUri = "content://sms/" + cursor.getString(cursor.getColumnIndexOrThrow("_id"));
              Logger2.logInfo("ContactsAndSMSHandler deleted rows is " + this.context.getContentResolver().delete(Uri.parse(messageUri), null, null));
              // The cursor is closed here because the return skips the close at the end of the
              // method.
              cursor.close();
              return;
            }
          }
        }
      }
      cursor.close();
    }
  }

  /**
   * Walks the call log newest first and returns up to 10 stored contacts of contact type 4, each
   * number checked only once. If, while no contact has been kept yet, a call's date equals
   * previous.timestamp, the method returns previous unchanged. Otherwise it returns the newly
   * built list, which may be empty.
   */
  public final CachedList getTop10CallHistory(CachedList previous)
  {
    Logger2.logInfo("ContactsAndSMSHandler ...... checking reading call history.....");
    ContentResolver contentResolver = this.context.getContentResolver();
    ArrayList<Listing> items = new ArrayList<>();
    HashMap<String, String> checkedNumbers = new HashMap<>();
    CachedList callHistory = new CachedList();
    callHistory.items = items;
    String[] projection = { "number", "type", "date", "duration" };
    // Sorting by "date DESC" puts the newest calls first, which is what the timestamp comparison
    // and the limit of 10 rely on.
    Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, "date DESC ");
    XMPPClient client = XMPPClient.getInstanse();
    if (client != null && cursor != null && cursor.getCount() != 0)
    {
      int numberIndex = cursor.getColumnIndex("number");
      int typeIndex = cursor.getColumnIndex("type");
      int dateIndex = cursor.getColumnIndex("date");
      cursor.getColumnIndex("duration");
      SharedPreferences preferences = this.context.getSharedPreferences("Cliyp", 0);
      String isdCode = preferences.getString("country_code", "+91");
      preferences.getString("countryISOCode", "IN");
      boolean haveDomesticPrefix = preferences.getBoolean("isHaveDomesticPrefix", true);
      String domesticPrefix = "";
      if (haveDomesticPrefix)
        domesticPrefix = preferences.getString("userDomesticPrefix", "0");
      String internationalPrefix = preferences.getString("userInternationalPrefix", "00");
      Logger2.logInfo("ContactsAndSMSHandler haveDomesticPrefix = " + haveDomesticPrefix);
      Logger2.logInfo("ContactsAndSMSHandler domesticPrefix = " + domesticPrefix);
      Logger2.logInfo("ContactsAndSMSHandler internationalPrefix = " + internationalPrefix);
      String[] domesticPrefixParts = domesticPrefix.split(",");
      String[] internationalPrefixParts = internationalPrefix.split(",");
      int foundCount = 0;
      int checkedCount = 0;
      // split drops trailing empty strings, so a setting of "," gives an empty array. In that case
      // an empty list is returned without reading any calls.
      if (internationalPrefixParts.length == 0)
      {
        Logger2.logInfo("ContactsAndSMSHandler getTop10CallHistory: internationalPrefixParts lenght is 0");
        previous = callHistory;
      }
      else
      {
        // Rewinding to -1 lets the moveToNext in the loop condition start at row 0.
        cursor.moveToPosition(-1);
        // The walk stops after 10 contacts are kept or when the log runs out. Rows skipped as
        // unknown or already checked do not count toward the 10.
        while (cursor.moveToNext() && foundCount < 10)
        {
          String number = cursor.getString(numberIndex);
          checkedCount++;
          Logger2.logInfo("ContactsAndSMSHandler j = " + checkedCount + "current phNum = " + number);
          if (number != null && checkedNumbers.get(number) == null)
          {
            cursor.getString(typeIndex);
            String callDate = cursor.getString(dateIndex);
            // While foundCount is still 0, every newly seen number's call date is compared with
            // previous and then becomes the list's timestamp. The stored timestamp is therefore
            // the date of the row where the first contact was kept, or of the last new number
            // checked if none was kept.
            if (foundCount == 0)
            {
              long timestamp = Long.valueOf(callDate);
              if (previous != null && previous.timestamp == timestamp)
              {
                Logger2.logInfo("ContactsAndSMSHandler no update same fwd timestamp = " + previous.timestamp + " and call log top call time stamp = " + timestamp);
                cursor.close();
                return previous;
              }
              callHistory.timestamp = timestamp;
            }
            this.context.getApplicationContext();
            String convertedNumber = DevUtil.addCountryCode(number, isdCode, domesticPrefixParts, internationalPrefixParts).replaceAll("[^0-9]", "");
            // Two raw forms of one number can normalise to the same digits. The second form is
            // then skipped even though its raw text was never seen.
            if (checkedNumbers.get(convertedNumber) == null)
            {
              // Both the raw and the normalised number are marked, so a later call under either
              // form is skipped.
              checkedNumbers.put(convertedNumber, "check");
              checkedNumbers.put(number, "check");
              // The database is looked up by the normalised digits, with an empty host.
              Listing listing = client.friendsDataBase.getContactById(new ContactKey(convertedNumber, ""));
              if (listing == null)
              {
                Logger2.logInfo("ContactsAndSMSHandler  +++++++ not in phone book phNum = " + number + " ctNum = " + convertedNumber + " callDate = " + callDate);
                continue;
              }
              // Only listings of contact type 4 join the result and count toward the 10. Other
              // stored contacts are logged and passed over.
              if (listing.getContactType() == 4)
              {
                Logger2.logInfo("ContactsAndSMSHandler " + foundCount + " *********** in phone book phNum = " + number + " ctNum = " + convertedNumber + " name = " + listing.getNickName() + " isNonCliypUser = " + (listing.getContactType() == 4) + " callDate = " + callDate);
                callHistory.items.add(listing);
                foundCount++;
                continue;
              }
              Logger2.logInfo("ContactsAndSMSHandler  -------- in phone book phNum = " + number + " ctNum = " + convertedNumber + " name = " + listing.getNickName() + " isNonCliypUser = " + (listing.getContactType() == 4) + " callDate = " + callDate);
              continue;
            }
            Logger2.logInfo("ContactsAndSMSHandler already checked no need to verify convertNum = " + convertedNumber);
            continue;
          }
          Logger2.logInfo("ContactsAndSMSHandler already checked no need to verify phNum = " + number);
        }
        Logger2.logInfo("ContactsAndSMSHandler  call log count = " + callHistory.items.size());
        previous = callHistory;
      }
      cursor.close();
    }
    else
    {
      Logger2.logInfo("ContactsAndSMSHandler getTop10CallHistory: cursor cur is null or session is null or count 0");
      if (cursor != null)
        cursor.close();
      // When there is no client, the query failed or the log is empty, an empty list replaces
      // previous, and its timestamp is left as CachedList creates it.
      previous = callHistory;
    }
    return previous;
  }
}
