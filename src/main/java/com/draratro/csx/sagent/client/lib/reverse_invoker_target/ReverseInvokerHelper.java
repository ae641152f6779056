package com.draratro.csx.sagent.client.lib.reverse_invoker_target;

import com.draratro.csx.sagent.recipe.common.category.CategoryGroup;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;
import com.draratro.csx.sagent.util.result.ResultCode;

import java.util.List;

/**
 * This interface provides the method to get the various information.
 */
public interface ReverseInvokerHelper {

    /**
     * Retrieves the configuration information.
     *
     * @return
     * configuration information.
     */
    public SAgentProperties getConfig();

    /**
     * @return news data
     */
    public CategoryGroup getNewsData();

    /**
     * Retrieves the music information.<br/>
     * <br/>
     * 再生中の楽曲情報を取得する。
     */
    MusicInfo getMusicInfo() throws InterruptedException;


    /**
     * Retrieves the accessory battery info.
     */
    BatteryStatus getAccessoryBatteryStatus()
        throws InterruptedException;

    /**
     * notifies the performance value to the GA server.
     * @param key     key of the performance value
     * @param value   logging data
     */
    int setGAPerformanceValue(final String key, final String value)
        throws InterruptedException;

    /**
     * Retrieves the list of the notification infos retained by
     * the accessories.
     *
     * @return
     * A list of NotifiedMsgItem class.
     */
    List<NotifiedMsgItem> getNotifiedMsgList()
            throws InterruptedException;

    /**
     * Register the alarm to system.
     */
    ResultCode setSmartAlarm(long insertItem)
            throws InterruptedException;
}
