/*
 * Pairs a caption string with its locale; SysRes indexes these by locale so a caption can be
 * looked up per language.
 */
package jp.co.draratro.agent.client.model.media_player.sysres;

public class ClosedCaption {

    private String closed_caption;

    private String locale;

    public String getClosedCaption() {
        return closed_caption;
    }

    public String getLocale() {
        return locale;
    }

    public void setClosedCaption(String _closed_caption) {
        this.closed_caption = _closed_caption;
    }

    public void setLocale(String _locale) {
        this.locale = _locale;
    }
}
