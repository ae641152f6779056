/*
 * Debug page that shows SMS message-read history. onCreateView loads the communication history
 * through the base class and takes its SMS-type MessageReadHistoryItem list. It formats each item
 * as a "MessageId : <id>" title with a timestamp subtitle and lists the items with
 * DebugListAdapter. The history is loaded again each time the view is created.
 */
package jp.co.draratro.agent.client.debug.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draratro.csx.sagent.recipe.communication.api.a2.history.MessageReadHistoryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;

/**
 * メッセージ既読履歴を表示するFragment
 */
public class MessageReadHistoryFragment extends CommunicationHistoryFragment {

    /**
     * Each call runs a complete load through loadCommunicationHistoryItem and then filters by
     * type.
     */
    private List<MessageReadHistoryItem> loadMessageReadHistory(MessageReadHistoryItem.MessageReadHistoryType type) {
        return loadCommunicationHistoryItem().getMessageReadHistoryItems(type);
    }

    private List<DebugListAdapter.DebugListItem> toEntries(List<MessageReadHistoryItem> items) {
        final List<DebugListAdapter.DebugListItem> result = new ArrayList<>();

        // The pattern yields a four-digit year, slash-separated date and a 24-hour time with
        // seconds. The device's default locale is used.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        for (MessageReadHistoryItem item : items) {

            final String messageId = item.getMessageId();
            // The subtitle shows the time from getMessageReceiveTime.
            final String messaageReadTime = dateFormat.format(item.getMessageReceiveTime());

            result.add(new DebugListAdapter.DebugListItem("MessageId : " + messageId, messaageReadTime));
        }

        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResource.Layout.sagent_debug_simple_list, container, false);

        final Activity activity = getActivity();

        // Only the SMS type is requested, on the thread that calls onCreateView.
        final List<MessageReadHistoryItem> messageReadHistoryItems = loadMessageReadHistory(MessageReadHistoryItem.MessageReadHistoryType.SMS);
        final List<DebugListAdapter.DebugListItem> entries = toEntries(messageReadHistoryItems);
        final DebugListAdapter adapter = new DebugListAdapter(activity, AppResource.Layout.sagent_debug_simple_item, entries);
        final ListView listView = (ListView) view.findViewById(AppResource.Id.list);

        listView.setAdapter(adapter);

        return view;
    }
}
