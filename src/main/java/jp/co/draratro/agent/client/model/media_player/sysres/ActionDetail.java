/*
 * Describes what an action does: a type string plus optional binary and text parts, set by
 * GsonSysResloader from the type, binary and text tags.
 */
package jp.co.draratro.agent.client.model.media_player.sysres;

import com.google.common.base.MoreObjects;

public class ActionDetail {

    private ActionBinary binary;

    private ActionText text;

    /**
     * A raw string, not converted to ActionType.
     */
    private String type;

    public ActionBinary getActionBinary() {
        return this.binary;
    }

    public ActionText getActionText() {
        return this.text;
    }

    public String getActionType() {
        return this.type;
    }

    public void setActionBinary(ActionBinary _binary) {
        this.binary = _binary;
    }

    public void setActionText(ActionText _text) {
        this.text = _text;
    }

    public void setActionType(String _type) {
        this.type = _type;
    }

    @Override
    public String toString(){
        // Nested parts appear through their own toString, and unset ones print as null.
        return MoreObjects.toStringHelper(ActionDetail.class)
                .add("type", this.type)
                .add("ActionText", this.text)
                .add("ActionBinary", this.binary)
                .toString();
    }
}
