/*
 * Streams JSON through Gson's JsonReader into SysRes objects, recording each key in order and
 * storing each entry by key. load enters parseJson, which accepts only a sys_res_keys array;
 * parseSysResArray builds one SysRes per element and hands nested arrays to parseActionArray and
 * parseClosedCaptionsArray, which descend into the smaller object parsers. An unknown tag throws
 * IOException and aborts the load, while a value of the wrong JSON type raises
 * IllegalStateException, which is caught and the value skipped. The list and map are instance
 * state, so repeated loads accumulate.
 */
package jp.co.draratro.agent.client.model.media_player.sysres;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonSysResloader {

    private static final String ACTION = "action";
    private static final String ACTIONS = "actions";
    private static final String BINARY = "binary";
    private static final String CLOSED_CAPTION = "closed_caption";
    private static final String CLOSED_CAPTIONS = "closed_captions";
    private static final String DATA = "data";
    private static final String FILE = "file";
    private static final String LOCALE = "locale";
    private static final String SEQ_NO = "seq_no";
    private static final String SYS_RES_KEYS = "sys_res_keys";
    private static final String SYS_RES_KEY = "sys_res_key";
    private static final String TEXT = "text";
    private static final String TIMING_ID = "timing_id";
    private static final String TIMING_NAME = "timing_name";
    private static final String TIMING_OFFSET_MS = "timing_offset_ms";
    private static final String TYPE = "type";

    /**
     * Every sys_res_key read, in document order and with duplicates, including keys whose element
     * later failed and never reached the map.
     */
    private List<String> mSysResKeyList = new ArrayList<>();
    /**
     * Keyed by sys_res_key; a repeated key keeps the element parsed last.
     */
    private Map<String, SysRes> mSysResKeysMap = new HashMap<>();

    /**
     * Reads one action object; a wrong-typed value, such as null for type, leaves that field unset
     * after skipValue consumes it.
     */
    private ActionDetail parseAction(JsonReader reader) throws IOException {
        ActionDetail actionDetail = new ActionDetail();
        reader.beginObject();
        while (reader.hasNext()) {
            String tag = reader.nextName();
            try {
                switch (tag) {
                    case TYPE:
                        actionDetail.setActionType(reader.nextString());
                        break;
                    case BINARY:
                        actionDetail.setActionBinary(parseActionBinary(reader));
                        break;
                    case TEXT:
                        actionDetail.setActionText(parseActionText(reader));
                        break;
                    default:
                        // The handler below catches only IllegalStateException, so this
                        // IOException ends the whole load.
                        throw new IOException("Invalid tag : " + tag);
                }
            } catch (IllegalStateException e) {
                // nextString and beginObject throw without consuming a value of the wrong type, so
                // skipValue steps past it and the loop continues with the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return actionDetail;
    }

    /**
     * Builds one Action per array element and adds it even when some fields were absent or
     * skipped, so the list has one entry per element.
     */
    private List<Action> parseActionArray(JsonReader reader) throws IOException {
        List<Action> array = new ArrayList<>();
        reader.beginArray();

        while (reader.hasNext()) {
            Action action = new Action();
            reader.beginObject();

            while (reader.hasNext()) {
                try {
                    String tag = reader.nextName();
                    switch (tag) {
                        case TIMING_ID:
                            action.setTimingId(reader.nextString());
                            break;
                        case SEQ_NO:
                            action.setSeqNo(reader.nextString());
                            break;
                        case TIMING_NAME:
                            action.setTimingName(reader.nextString());
                            break;
                        case TIMING_OFFSET_MS:
                            action.setTimingOffsetMs(reader.nextString());
                            break;
                        case ACTION:
                            action.setActionDetail(parseAction(reader));
                            break;
                        default:
                            throw new IOException("Invalid tag : " + tag);
                    }
                } catch (IllegalStateException e) {
                    reader.skipValue();
                }
            }
            reader.endObject();
            array.add(action);
        }
        reader.endArray();
        return array;
    }

    /**
     * Accepts only a file member; an empty object yields an ActionBinary with nothing set.
     */
    private ActionBinary parseActionBinary(JsonReader reader) throws IOException {
        ActionBinary actionBinary = new ActionBinary();
        reader.beginObject();
        while (reader.hasNext()) {
            String tag = reader.nextName();
            try {
                switch (tag) {
                    case FILE:
                        actionBinary.setFile(reader.nextString());
                        break;
                    default:
                        throw new IOException("Invalid tag : " + tag);
                }
            } catch (IllegalStateException e) {
                reader.skipValue();
            }
        }
        reader.endObject();
        return actionBinary;
    }

    /**
     * Mirrors parseActionBinary for the text object, accepting only data.
     */
    private ActionText parseActionText(JsonReader reader) throws IOException {
        ActionText actionText = new ActionText();
        reader.beginObject();
        while (reader.hasNext()) {
            String tag = reader.nextName();
            try {
                switch (tag) {
                    case DATA:
                        actionText.setData(reader.nextString());
                        break;
                    default:
                        throw new IOException("Invalid tag : " + tag);
                }
            } catch (IllegalStateException e) {
                reader.skipValue();
            }
        }
        reader.endObject();
        return actionText;
    }

    /**
     * Unlike the other object parsers, it neither opens nor closes the object: the caller has
     * called beginObject, this loop drains every member until hasNext is false, and endObject is
     * left to the caller.
     */
    private ClosedCaption parseClosedCaption(JsonReader reader) throws IOException {
        ClosedCaption closedCaption = new ClosedCaption();
        while (reader.hasNext()) {
            try {
                String tag = reader.nextName();
                switch (tag) {
                    case CLOSED_CAPTION:
                        closedCaption.setClosedCaption(reader.nextString());
                        break;
                    case LOCALE:
                        closedCaption.setLocale(reader.nextString());
                        break;
                    default:
                        throw new IOException("Invalid tag : " + tag);
                }
            } catch (IllegalStateException e) {
                reader.skipValue();
            }
        }
        return closedCaption;
    }

    private List<ClosedCaption> parseClosedCaptionsArray(JsonReader reader) throws IOException {
        List<ClosedCaption> array = new ArrayList<>();
        reader.beginArray();

        while (reader.hasNext()) {
            reader.beginObject();

            while (reader.hasNext()) {
                // parseClosedCaption consumes all members in one call, so this loop runs once for
                // a non-empty object and not at all for {};
                // [{"locale":"ja","closed_caption":"a"},{}] gives a one-element list.
                array.add(parseClosedCaption(reader));
            }
            reader.endObject();
        }
        reader.endArray();
        return array;
    }

    /**
     * The root must be an object whose only member is sys_res_keys; any other member throws
     * IOException, and a non-array value propagates IllegalStateException since nothing here
     * catches it.
     */
    private void parseJson(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String tag = reader.nextName();
            switch (tag) {
                case SYS_RES_KEYS:
                    parseSysResArray(reader);
                    break;
                default:
                    throw new IOException("Invalid tag : " + tag);
            }
        }
        reader.endObject();
    }

    private void parseSysResArray(JsonReader reader) throws IOException {
        reader.beginArray();
        String key = null;
        while (reader.hasNext()) {
            SysRes sysRes = new SysRes();
            // Reset per element so a key from the previous element cannot register this one.
            key = null;
            reader.beginObject();
            while (reader.hasNext()) {
                try {
                    String tag = reader.nextName();
                    switch (tag) {
                        case SYS_RES_KEY:
                            key = reader.nextString();
                            sysRes.setSysResKey(key);
                            // Added to the list at once, so a later failure in the same element
                            // leaves the key listed but absent from the map.
                            mSysResKeyList.add(key);
                            break;
                        case ACTIONS:
                            sysRes.setAction(parseActionArray(reader));
                            break;
                        case CLOSED_CAPTIONS:
                            sysRes.setClosedCaption(parseClosedCaptionsArray(reader));
                            break;
                        default:
                            throw new IOException("Invalid tag : " + tag);
                    }
                } catch (IllegalStateException e) {
                    reader.skipValue();
                    // A wrong-typed value in any member drops the element from the map, yet a
                    // sys_res_key appearing after the failing member sets the key again, so the
                    // outcome depends on member order.
                    key = null;
                }
            }
            reader.endObject();
            // An element without sys_res_key, such as {"actions":[]}, is parsed but discarded.
            if (key != null) {
                mSysResKeysMap.put(key, sysRes);
            }
        }
        reader.endArray();
    }

    /**
     * Returns null for a key never stored, including one listed after a failed element.
     */
    public SysRes getSysRes(String key) {
        return mSysResKeysMap.get(key);
    }

    /**
     * Returns the field itself, so callers see later loads and any change they make affects this
     * loader.
     */
    public List<String> getSysResKeyList() {
        return mSysResKeyList;
    }

    public boolean isSysResKeysMapContainsKey(String key) {
        return mSysResKeysMap.containsKey(key);
    }

    /**
     * Parses the whole stream before returning; the reader is not closed here, so the caller keeps
     * ownership of the stream.
     */
    public void load(InputStreamReader inputStreamReader) throws IOException {
        JsonReader jsonReader = new JsonReader(inputStreamReader);
        parseJson(jsonReader);
    }
}
