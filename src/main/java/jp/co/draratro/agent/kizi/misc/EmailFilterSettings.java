/*
 * Process-wide singleton holding the user's email filter list: saveFilterList writes it to the
 * default SharedPreferences under "prefkey_emailfilter" and forwards it to the SettingController
 * as CommunicationMailFilterData, and loadFilterList rebuilds it from that stored string. init
 * must run before either, since both read mContext. getFilterCount reports the size of whichever
 * list was last saved or loaded.
 */
package jp.co.draratro.agent.kizi.misc;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMailFilterData;
import jp.co.draratro.agent.kizi.model.setting.EmailFilterItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailFilterSettings {

    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterSettings.class);
    private SettingController clientSettings;
    private Context mContext;
    private List<EmailFilterItem> mList;

    private static EmailFilterSettings instance = new EmailFilterSettings();

    private EmailFilterSettings() {

    }

    public static EmailFilterSettings getInstance() {
        return instance;
    }

    /**
     * A null controller is logged and kept, after which saves still persist locally but are not
     * forwarded.
     */
    public void init(Context context,  SettingController clientSettings) {
        mContext = context;

        if (null != clientSettings) {
            this.clientSettings = clientSettings;
        } else {
            mLogger.error("ClientSettingController is null");
            this.clientSettings = null;
        }
    }

    public void saveFilterList(List<EmailFilterItem> itemList) {
        // The caller's list itself is kept, not a copy, so later changes to it show in
        // getFilterCount.
        mList = itemList;

        mLogger.debug("saveFilterList itemList:" + mList);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        StringBuilder builder = new StringBuilder();
        for (int ii=0; ii< mList.size() ; ii++) {
            // Items are concatenated with no separator added here, so loadFilterList can split
            // them apart only if each item's text carries the ";\t" delimiter.
            builder.append(mList.get(ii).toString());
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefkey_emailfilter", builder.toString());
        editor.commit();

        if (null != this.clientSettings) {
            List<CommunicationMailFilterData> filterList = new ArrayList<>();

            for (EmailFilterItem item : mList) {
                CommunicationMailFilterData data = null;

                // SENDER filters become NAME filters and SUBJECT filters become TEXT filters.
                switch (item.getType()) {
                    case SENDER:
                        data = new CommunicationMailFilterData(
                                CommunicationMailFilterData.FilterType.NAME, item.getWord());
                        break;
                    case SUBJECT:
                        data = new CommunicationMailFilterData(
                                CommunicationMailFilterData.FilterType.TEXT, item.getWord());
                        break;
                }
                // Throws NullPointerException for any type not handled above, before
                // setMailFilterList is reached.
                checkNotNull(data);
                // Inserting at index 0 reverses the order: items A, B, C are sent as C, B, A.
                filterList.add(0, data);
            }
            this.clientSettings.setMailFilterList(filterList);



        }
    }

    public List<EmailFilterItem> loadFilterList() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        final String default_str = "";
        String ret =  prefs.getString("prefkey_emailfilter", default_str);
        mLogger.debug("loadFilterList ret=" + ret);
        mList = new ArrayList<>();
        // An absent key yields the empty default and so an empty list; empty pieces, such as from
        // a doubled delimiter, are skipped.
        if(!ret.isEmpty()) {
            String[] splits = ret.split(";\t");
            for (int ii=0; ii<splits.length; ii++) {
                if (splits[ii].length() > 0) {
                    mList.add(new EmailFilterItem(splits[ii]));
                }
            }
        }
        return mList;
    }

    /**
     * Requires saveFilterList or loadFilterList to have run first, since mList starts null.
     */
    public int getFilterCount() {
        return mList.size();
    }

    public enum FilterType {
        SENDER(1),
        SUBJECT(2);

        private int code;

        FilterType(int code) {
            this.code = code;
        }

        /**
         * Linear search by code; e.g. 2 gives SUBJECT and any unknown code such as 3 gives null.
         */
        public static FilterType fromCode(int code) {
            for (FilterType filterType : FilterType.values()) {
                if (filterType.code == code) {
                    return filterType;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }
}
