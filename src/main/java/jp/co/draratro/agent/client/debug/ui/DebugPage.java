/*
 * Pairs a pager tab title with a PageType. DebugPagerAdapter uses the type to choose the fragment
 * for that tab and uses the title as the tab label.
 */
package jp.co.draratro.agent.client.debug.ui;

public class DebugPage {

    /**
     * Each constant selects the fragment that DebugPagerAdapter builds for a page.
     */
    public enum PageType {
        CONTACT_CACHE,
        PHONE_CALL_OUTGOING_HISTORY,
        PHONE_CALL_MISSED_HISTORY,
        MESSAGE_READ_SMS_HISTORY,
        MESSAGE_SEND_SMS_HISTORY
    }

    public DebugPage(String title, PageType pageType) {
        mTitle = title;
        this.pageType = pageType;
    }

    public PageType getPageType() {
        return pageType;
    }

    public String getTitle() {
        return mTitle;
    }

    private String mTitle;
    private PageType pageType;
}
