/*
 * Debug page that lists the contact cache. onCreateView reads ContactCache for the activity and
 * turns each ContactRecord into one DebugListItem. Each item's title is the formatted name, and
 * its subtitle holds one "label: number" line per phone number. The items are shown through
 * DebugListAdapter in the simple list layout. The cache is read again whenever the view is
 * recreated.
 */
package jp.co.draratro.agent.client.debug.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.contacts.ContactCache;
import com.draratro.csx.sagent.recipe.common.contacts.ContactRecord;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;

/**
 * 電話帳キャッシュを表示するDebugPageFragment
 */
public class ContactCacheFragment extends LeakWatchedFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResource.Layout.sagent_debug_simple_list, container, false);

        final Activity activity = getActivity();

        // The cache is read on the thread that calls onCreateView.
        final List<ContactRecord> contacts = ContactCache.getContacts(activity);
        final List<DebugListAdapter.DebugListItem> entries = toContactEntries(contacts);
        final DebugListAdapter adapter = new DebugListAdapter(activity, AppResource.Layout.sagent_debug_simple_item, entries);
        listView = (ListView) view.findViewById(AppResource.Id.list);

        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Builds one entry per contact in cache order. A contact with no phone numbers gets an empty
     * subtitle.
     */
    private List<DebugListAdapter.DebugListItem> toContactEntries(List<ContactRecord> contacts) {
        final List<DebugListAdapter.DebugListItem> result = new ArrayList<>();
        for (ContactRecord contact : contacts) {
            final String name = formatContactName(contact);
            final List<PhoneNumberItem> numberItems = contact.getPhoneNumbers();
            String numbers = "";
            for (PhoneNumberItem i : numberItems) {
                // Each number adds a line ending in CRLF. For example, label "home" and number
                // "123" give "home: 123\r\n", and two numbers give two such lines.
                numbers = numbers + i.getLabel() + ": " + i.getNumber() + "\r\n";
            }
            result.add(new DebugListAdapter.DebugListItem(name, numbers));
        }
        return result;
    }

    private String formatContactName(ContactRecord contact) {

        // A non-blank namae display value is used alone. Otherwise the sei display value is
        // concatenated with the namae display value.
        final String namae = contact.getNamaeDisp();
        if (!StringUtils.isBlank(namae)) {
            return namae;
        }

        final String sei = contact.getSeiDisp();
        return sei + contact.getNamaeDisp();
    }

    private ListView listView;
}
