/*
 * Pager adapter backed by an ordered list of DebugPage entries added through addPage. The page
 * count and tab titles come from that list. getItem creates a new fragment for a position based on
 * the page's type and gives it an empty argument Bundle.
 */
package jp.co.draratro.agent.client.debug.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.ArrayList;

public class DebugPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

    public DebugPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // ContactCacheFragment remains the result for MESSAGE_SEND_SMS_HISTORY and for the default
        // branch, because neither of them replaces it.
        Fragment fragment = new ContactCacheFragment();
        DebugPage.PageType type = pages.get(position).getPageType();
        switch (type) {
            case CONTACT_CACHE:
                fragment = new ContactCacheFragment();
                break;
            case PHONE_CALL_OUTGOING_HISTORY:
                fragment = new OutgoingCallHistoryFragment();
                break;
            case PHONE_CALL_MISSED_HISTORY:
                fragment = new MissedCallHistoryFragment();
                break;
            case MESSAGE_READ_SMS_HISTORY:
                fragment = new MessageReadHistoryFragment();
                break;
            case MESSAGE_SEND_SMS_HISTORY:
            default:
                break;
        }

        // Every created fragment receives an empty Bundle as its arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pages are appended, so a page's position equals its insertion order.
     */
    public void addPage(DebugPage page) {
        pages.add(page);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    private ArrayList<DebugPage> pages = new ArrayList<>();
}
