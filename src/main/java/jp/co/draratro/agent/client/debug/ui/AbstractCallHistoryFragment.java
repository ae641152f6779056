/*
 * Shows one kind of phone call history as a debug list. onCreateView inflates a simple list layout
 * and asks the subclass for the history type. It loads the matching items through the inherited
 * communication history, turns each into a two-line entry and binds the entries to a
 * DebugListAdapter. Subclasses only choose the type; loading and formatting are shared here.
 */
package jp.co.draratro.agent.client.debug.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draratro.csx.sagent.recipe.communication.api.a2.history.PhoneCallHistoryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;

public abstract class AbstractCallHistoryFragment extends CommunicationHistoryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResource.Layout.sagent_debug_simple_list, container, false);
        Activity activity = getActivity();
        // The subclass hook decides which calls appear, and the load runs inline while the view is
        // built, so the list is filled before onCreateView returns.
        List<PhoneCallHistoryItem> items = loadPhoneCallHistory(getPhoneCallHistoryType());

        List<DebugListAdapter.DebugListItem> itemList = toCallHistoryEntries(items);
        DebugListAdapter adapter = new DebugListAdapter(activity, AppResource.Layout.sagent_debug_simple_item, itemList);
        ListView listView = (ListView) root.findViewById(AppResource.Id.list);
        listView.setAdapter(adapter);

        return root;
    }

    /**
     * {@link PhoneCallHistoryItem} を取得して返します。
     * @param type PhoneCallHistoryItem.PhoneCallHistoryType
     * @return PhoneCallHistoryItem のリスト
     */
    protected List<PhoneCallHistoryItem> loadPhoneCallHistory(PhoneCallHistoryItem.PhoneCallHistoryType type) {
        return loadCommunicationHistoryItem().getPhoneCallHistoryItems(type);
    }

    /**
     * {@link PhoneCallHistoryItem.PhoneCallHistoryType} を返します。
     * @return PhoneCallHistoryItem.PhoneCallHistoryType
     */
    protected abstract PhoneCallHistoryItem.PhoneCallHistoryType getPhoneCallHistoryType();

    /**
     * Maps each item to an entry titled "PhoneNumber : " plus the number, with the formatted time
     * as the second line, keeping input order. A null number appears as the text null through
     * string concatenation, a null time leaves the second line empty, and an empty input list
     * gives an empty result.
     */
    private List<DebugListAdapter.DebugListItem> toCallHistoryEntries(List<PhoneCallHistoryItem> callHistoryList) {
        List<DebugListAdapter.DebugListItem> result = new ArrayList<DebugListAdapter.DebugListItem>();
        // One formatter per call, in the device locale; for example a time of 0 in a UTC+9 zone
        // formats as 1970/01/01 09:00:00.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        for (PhoneCallHistoryItem clientItem : callHistoryList) {
            String phoneNumber = clientItem.getPhoneNumber();
            Long time = clientItem.getTime();
            String timeStr = "";
            if (time != null) {
                timeStr = df.format(time);
            }
            DebugListAdapter.DebugListItem ans = new DebugListAdapter.DebugListItem("PhoneNumber : " + phoneNumber, timeStr);
            result.add(ans);
        }
        return result;
    }
}
