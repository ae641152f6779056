/*
 * Base for signaling messages that carry a type string and a peer ID. parse picks the concrete
 * subclass from the JSON type field. dispatch hands a message to a SignalingClient.Listener
 * through the subclass's handleWith, and toJsonWithType writes the type before the subclass adds
 * its own fields.
 */
package com.velnenor.anytimetalk.core;

import com.velnenor.anytimetalk.core.signaling.AnswerMessage;
import com.velnenor.anytimetalk.core.signaling.CandidateMessage;
import com.velnenor.anytimetalk.core.signaling.CustomMessage;
import com.velnenor.anytimetalk.core.signaling.EndMessage;
import com.velnenor.anytimetalk.core.signaling.OfferMessage;
import com.velnenor.anytimetalk.core.signaling.RemoveCandidatesMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignalingMessage {
    protected final String mType;
    protected final String peerId;

    protected SignalingMessage(String messageType, String receiver) {
        this.mType = messageType;
        this.peerId = receiver;
    }

    /**
     * The JSON argument is not read here, so this behaves exactly like the two-argument
     * constructor.
     */
    @SuppressWarnings("unused")
    protected SignalingMessage(String messageType, String receiver, JSONObject message) {
        this(messageType, receiver);
    }

    /**
     * Each subtype's parse is tried in turn and the first non-null result wins, so this order
     * decides which class takes a type string that more than one accepts. A missing type field
     * makes getString throw JSONException, and a type that no parser accepts is rejected with one
     * as well.
     */
    static SignalingMessage parse(final String peerId, final JSONObject json) throws JSONException {
        final String type = json.getString("type");
        OfferMessage offerMessage = com.velnenor.anytimetalk.core.signaling.OfferMessage.parse(type, peerId, json);
        if (offerMessage != null) {
            return offerMessage;
        }

        AnswerMessage answerMessage = com.velnenor.anytimetalk.core.signaling.AnswerMessage.parse(type, peerId, json);
        if (answerMessage != null) {
            return answerMessage;
        }

        CandidateMessage iceCandidateMessage = com.velnenor.anytimetalk.core.signaling.CandidateMessage.parse(type, peerId, json);
        if (iceCandidateMessage != null) {
            return iceCandidateMessage;
        }

        RemoveCandidatesMessage removeCandidatesMessage = com.velnenor.anytimetalk.core.signaling.RemoveCandidatesMessage.parse(type, peerId, json);
        if (removeCandidatesMessage != null) {
            return removeCandidatesMessage;
        }

        EndMessage endMessage = com.velnenor.anytimetalk.core.signaling.EndMessage.parse(type, peerId, json);
        if (endMessage != null) {
            return endMessage;
        }

        CustomMessage customMessage = CustomMessage.parse(type, peerId, json);
        if (customMessage != null) {
            return customMessage;
        }

        throw new JSONException("Unknown type message: " + type);
    }

    String getPeerId() {
        return peerId;
    }

    /**
     * Dispatches this message to the listener; subclasses handle it in handleWith.
     **/
    final void dispatch(SignalingClient.Listener client) {
        this.handleWith(client);
    }

    protected abstract void handleWith(SignalingClient.Listener client);

    /**
     * Fills the caller's object in place and returns it, with type written before fillJson runs.
     */
    final JSONObject toJsonWithType(JSONObject json) throws JSONException {
        json.put("type", mType);
        return fillJson(json);
    }

    protected abstract JSONObject fillJson(JSONObject json) throws JSONException;

    String getType() {
        return mType;
    }

}
