/*
 * Keeps one process-wide cache of contact records and display names in two static lists, mirrored
 * to a serialized contact.cache file in the app's cache directory. getContacts fills the lists
 * from that file on first use, while contacts is still null. mergeContacts, reset and loadContacts
 * change the lists and then call writeCacheFile, which can shrink both lists before it saves them.
 * loadContacts fills an empty cache from a ContactRepository, using outgoing calls plus starred
 * contacts. containsDispName only looks at the in-memory list.
 */
package com.draratro.csx.sagent.recipe.common.contacts;

import android.content.Context;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ContactCache {

    /**
     * Null means nothing has been loaded yet; getContacts uses that as its cue to read the cache
     * file.
     */
    private static List<ContactRecord> contacts;

    private static List<String> dispNames;

    public static void setContacts(List<ContactRecord> contactRecords) {
        contacts = contactRecords;
    }

    private static void setDispNames(List<String> dispNameList) {
        dispNames = dispNameList;
    }

    /**
     * Cached and queried records are combined by contact id. When contacts is still null the file
     * is not read first, so the saved file then holds only the queried records and this one
     * display name.
     */
    public static void mergeContacts(Context context, List<ContactRecord> queriedContacts, String dispName) {

        if (contacts == null) {
            contacts = new ArrayList<ContactRecord>();
        }
        if (dispNames == null) {
            dispNames = new ArrayList<String>();
        }

        Map<String, ContactRecord> cachedMap = new HashMap<String, ContactRecord>();

        for (ContactRecord record : contacts) {
            cachedMap.put(Long.toString(record.getContactId()), record);
        }

        // These puts come after the cached ones, so a queried record replaces a cached record with
        // the same id. Among duplicate ids within queriedContacts, the last one wins.
        for (ContactRecord record : queriedContacts) {
            cachedMap.put(Long.toString(record.getContactId()), record);
        }

        List<ContactRecord> mergedList = new ArrayList<ContactRecord>();

        // HashMap iteration order is not insertion order, so the merged list comes out in no
        // stable order. This matters because writeCacheFile trims by position.
        for (Map.Entry<String, ContactRecord> entry : cachedMap.entrySet()) {
            mergedList.add(entry.getValue());
        }

        contacts = mergedList;

        // A display name already in the list is not added again.
        if (!dispNames.contains(dispName)) {
            dispNames.add(dispName);
        }

        writeCacheFile(context);
    }

    /**
     * Returns the live static list, not a copy. The file is read only while contacts is null, and
     * every branch leaves both contacts and dispNames non-null.
     */
    public static List<ContactRecord> getContacts(Context context) {
        CacheData cacheData = null;

        if (contacts == null) {
            cacheData = readCacheFile(context);
        }
        if (contacts == null) {
            if (cacheData != null) {
                contacts = cacheData.getContacts();
                if (contacts == null) {
                    contacts = new ArrayList<ContactRecord>();
                }
                dispNames = cacheData.getDispNames();
                if (dispNames == null) {
                    dispNames = new ArrayList<String>();
                }
            } else {
                contacts = new ArrayList<ContactRecord>();
                dispNames = new ArrayList<String>();
            }
        }
        return contacts;
    }

    private static CacheData readCacheFile(Context context) {

        CacheData cacheData = null;
        InputStream inputStream = null;

        File cacheDir = context.getCacheDir();
        // File(parent, child) resolves the child under the parent, so this names contact.cache
        // inside the app cache directory.
        File file = new File(cacheDir.getAbsolutePath(), "/contact.cache");

        try {
            inputStream = new FileInputStream(file);

            // Any object that is not a CacheData leaves the result null. A missing file makes
            // FileInputStream throw FileNotFoundException, which is an IOException, so the method
            // also returns null in that case.
            Object data = ObjectCodec.deserialize(inputStream);
            if (data instanceof CacheData) {
                cacheData = (CacheData) data;
            }

        } catch (IOException e) {
            // no readable cache file; null is returned
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return cacheData;
    }

    /**
     * Returns early when contacts is null. Every caller sets dispNames to a list before calling
     * this, since alldn.size() needs it.
     */
    private static void writeCacheFile(Context context) {
        if (contacts == null) {
            return;
        }

        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir.getAbsolutePath(), "/contact.cache");

        CacheData cacheData = new CacheData();
        List<ContactRecord> trimedContacts;
        List<String> trimedDispNames;

        List<ContactRecord> allc = contacts;
        List<String> alldn = dispNames;

        // trim memory usage of cache.
        if (allc.size() > 100) {

            trimedContacts = new ArrayList<ContactRecord>();

            int index = 0;
            for (ContactRecord record : allc) {
                if (index > 50) {
                    trimedContacts.add(record);
                }
                if (index > 110) {
                    break;
                }
                index++;
            }
        } else {
            trimedContacts = allc;
        }

        // More than 20 names keeps positions 6 through 22, which is at most 17 names. For example,
        // 21 names give 15 kept.
        if (alldn.size() > 20) {
            trimedDispNames = new ArrayList<String>();

            int index = 0;
            for (String dn : alldn) {
                if (index > 5) {
                    trimedDispNames.add(dn);
                }
                if (index > 21) {
                    break;
                }
                index++;
            }
        } else {
            trimedDispNames = alldn;
        }

        // The trimmed lists also replace the in-memory ones, so memory and file hold the same
        // data.
        contacts = trimedContacts;
        dispNames = trimedDispNames;

        cacheData.setContacts(contacts);
        cacheData.setDispNames(dispNames);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // A write failure is only printed and not thrown. By this point the in-memory lists
            // have already been trimmed.
            ObjectCodec.serialize(outputStream, cacheData);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves empty lists. Because contacts is now non-null, a later getContacts will not reread the
     * file.
     */
    public static void reset(Context context) {
        contacts = new ArrayList<ContactRecord>();
        dispNames = new ArrayList<String>();
        writeCacheFile(context);
    }

    /**
     * Does nothing when the cache already holds records; getContacts may read the file to find
     * that out.
     */
    public static void loadContacts(Context context, Locale locale) {
        if (!getContacts(context).isEmpty()) {
            return;
        }
        ContactRepository repo = new ContactRepository(context, locale);

        Set<Long> ids = new HashSet<Long>();
        List<ContactRecord> loadedContacts = new ArrayList<ContactRecord>();

        // filtered contacts plus starred contacts, each id loaded once.
        List<ContactItem> all = repo.getOutgoingCalls(new QueryWindow());
        all.addAll(repo.getStarredContacts());
        for (ContactItem item : all) {
            Long id = item.getContactId();
            if (ids.contains(id)) {
                continue;
            }
            loadedContacts.addAll(repo.loadContactRecords(id, null));
            ids.add(id);
        }

        // display names looked up by containsDispName.
        List<String> names = new ArrayList<String>();

        List<ContactRecord> records = loadedContacts;
        for (ContactRecord record : records) {
            String name = record.getDispName();
            // Blank names are skipped, but duplicate names are kept.
            if (StringUtils.isNotBlank(name)) {
                names.add(name);
            }
        }

        // Checked a second time after the repository queries, so the freshly loaded records are
        // dropped if the cache became non-empty in the meantime.
        if (!getContacts(context).isEmpty()) {
            return;
        }

        setContacts(loadedContacts);
        setDispNames(names);
        writeCacheFile(context);
    }

    /**
     * Never reads the file. It returns false until getContacts, mergeContacts, reset or
     * loadContacts has set dispNames, and matching uses exact String.equals.
     */
    public static boolean containsDispName(String name) {
        if (dispNames == null) {
            return false;
        }

        return dispNames.contains(name);
    }
}
