package jp.co.draratro.agent.client.model.media_player.sysres;

import com.google.common.base.MoreObjects;

/**
 * The "text" object of an action: its data, e.g. the sentence to speak or a silence duration.
 */
public class ActionText {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String _data) {
        this.data = _data;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ActionText.class)
                .add("data", this.data)
                .toString();
    }
}
