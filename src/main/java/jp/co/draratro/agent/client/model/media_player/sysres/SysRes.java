/*
 * Groups one sys_res_key element with its action list and closed captions, keeping a
 * locale-to-caption map filled from the caption list each time setClosedCaption runs.
 */
package jp.co.draratro.agent.client.model.media_player.sysres;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysRes {

    private List<Action> actions;

    private Map<String, String> closedCaptionsMap = new HashMap<>();

    private List<ClosedCaption> closed_captions;

    private String sys_res_key;

    /**
     * A later caption with the same locale overwrites an earlier one, and a null list throws
     * NullPointerException in this loop.
     */
    private void setClosedCaptionMap() {
        for (ClosedCaption closedCaption : closed_captions) {
            closedCaptionsMap.put(closedCaption.getLocale(), closedCaption.getClosedCaption());
        }
    }

    public List<Action> getAction() {
        return actions;
    }

    public String getClosedCaption(String key) {
        return closedCaptionsMap.get(key);
    }

    public List<ClosedCaption> getClosedCaption() {
        return closed_captions;
    }

    public String getSysResKey() {
        return sys_res_key;
    }

    public void setAction(List<Action> _actions) {
        this.actions = _actions;
    }

    /**
     * Fills the map without clearing it first, so locales from an earlier list stay unless the new
     * list repeats them.
     */
    public void setClosedCaption(List<ClosedCaption> _closed_caption) {
        this.closed_captions = _closed_caption;

        setClosedCaptionMap();
    }

    public void setSysResKey(String _sys_res_key) {
        this.sys_res_key = _sys_res_key;
    }
}
