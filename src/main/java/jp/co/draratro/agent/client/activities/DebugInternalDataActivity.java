/*
 * Builds a tabbed debug screen. A ViewPager with a full-underline tab strip gets an adapter
 * holding five pages, and each page pairs a tab title with a page type that selects the internal
 * data set to show: contact cache, outgoing and missed call history, and read and sent SMS
 * history.
 */
package jp.co.draratro.agent.client.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.debug.ui.DebugPage;
import jp.co.draratro.agent.client.debug.ui.DebugPagerAdapter;

public class DebugInternalDataActivity extends Activity {
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(AppResource.Layout.sagent_debug_info_main);

    ViewPager pager = (ViewPager) findViewById(AppResource.Id.pager);
    PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(AppResource.Id.strip);
    pagerTabStrip.setDrawFullUnderline(true);
    // The colour is opaque ARGB, with the leading FF giving full alpha.
    pagerTabStrip.setTabIndicatorColor(0xFF9ACD32);

    DebugPagerAdapter adapter = new DebugPagerAdapter(getFragmentManager());
    adapter.addPage(new DebugPage("Contact cache", DebugPage.PageType.CONTACT_CACHE));
    adapter.addPage(new DebugPage("Phone call history (Outgoing)", DebugPage.PageType.PHONE_CALL_OUTGOING_HISTORY));
    adapter.addPage(new DebugPage("Phone call history (Missed)", DebugPage.PageType.PHONE_CALL_MISSED_HISTORY));
    adapter.addPage(new DebugPage("Message history (Read SMS)", DebugPage.PageType.MESSAGE_READ_SMS_HISTORY));
    adapter.addPage(new DebugPage("Message history (Send SMS)", DebugPage.PageType.MESSAGE_SEND_SMS_HISTORY));

    // The adapter is attached only after every page has been added, so the pager sees the full set
    // the first time it binds.
    pager.setAdapter(adapter);
  }
}
