/*
 * Holds one element of an actions array as filled by GsonSysResloader, whose JSON tags match these
 * snake_case fields; every value stays a raw string, and the nested ActionDetail carries what the
 * action does.
 */
package jp.co.draratro.agent.client.model.media_player.sysres;

import com.google.common.base.MoreObjects;

public class Action {

    /**
     * Equals the id of ActionTiming.RANDOM, so getTimingId() can be compared against it without
     * converting to the enum.
     */
    public static final String TIMING_ID_RANDOM = "3";

    private ActionDetail action;

    private String seq_no;

    private String timing_id;

    private String timing_name;

    /**
     * Kept as text, not parsed; a JSON number reaches it in string form through
     * JsonReader.nextString.
     */
    private String timing_offset_ms;

    public ActionDetail getActionDetail() {
        return action;
    }

    public String getSeqNo() {
        return seq_no;
    }

    public String getTimingId() {
        return timing_id;
    }

    public String getTimingName() {
        return timing_name;
    }

    public String getTimingOffsetMs() {
        return timing_offset_ms;
    }

    public void setActionDetail(ActionDetail action) {
        this.action = action;
    }

    public void setSeqNo(String _seq_no) {
        this.seq_no = _seq_no;
    }

    public void setTimingId(String _timing_id) {
        this.timing_id = _timing_id;
    }

    public void setTimingName(String _timing_name) {
        this.timing_name = _timing_name;
    }

    public void setTimingOffsetMs(String _timing_offset_ms) {
        this.timing_offset_ms = _timing_offset_ms;
    }

    @Override
    public String toString(){
        // Guava's helper prints Action{seq_no=..., ...} with unset fields shown as null and the
        // nested ActionDetail through its own toString.
        return MoreObjects.toStringHelper(Action.class)
                .add("seq_no", this.seq_no)
                .add("timing_name", this.timing_name)
                .add("timing_offset_ms", this.timing_offset_ms)
                .add("timing_id", this.timing_id)
                .add("action", this.action)
                .toString();
    }
}
