/*
 * Signaling message telling a peer that the connection of a given type, with an optional label,
 * has ended. It carries no SDP; parse rebuilds it from incoming JSON of type end, and handleWith
 * reports it through onRemoteEnded.
 */
package com.velnenor.anytimetalk.core.signaling;

import com.velnenor.anytimetalk.core.SignalingClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class EndMessage extends SignalingMessage {
  private final String connectionType;
  private final String mLabel;

  public EndMessage(String toPeerId, String connectionType, String label) {
    super("end", toPeerId);
    this.connectionType = connectionType;
    this.mLabel = label;
  }

  private EndMessage(String fromPeerId, JSONObject message) throws JSONException {
    super("end", fromPeerId, message);
    this.connectionType = message.getString("connection-type");
    // An absent label is read as null, and fillJson omits a null label, so a message sent without
    // a label arrives with null.
    this.mLabel = message.optString("label", null);
  }

  public static EndMessage parse(String type, String fromPeerId, JSONObject message)
      throws JSONException {
    if (!type.equals("end")) {
      return null;
    }
    return new EndMessage(fromPeerId, message);
  }

  @Override
  protected JSONObject fillJson(JSONObject message) throws JSONException {
    message.put("connection-type", connectionType);
    if (mLabel != null) {
      message.put("label", mLabel);
    }
    return message;
  }

  @Override
  protected void handleWith(SignalingClient.Listener listener) {
    listener.onRemoteEnded(peerId, connectionType, mLabel);
  }
}
