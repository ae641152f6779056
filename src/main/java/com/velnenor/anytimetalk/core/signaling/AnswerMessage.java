/*
 * Signaling message carrying an SDP answer for one peer connection, named by a connection type and
 * an optional label. The public constructor builds an outgoing answer, and fillJson adds its
 * fields to the JSON the base class sends. Parse turns an incoming object of type answer back into
 * an instance, and handleWith hands it to the listener as a remote session description.
 */
package com.velnenor.anytimetalk.core.signaling;

import com.velnenor.anytimetalk.core.SignalingClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

public class AnswerMessage extends SignalingMessage {
  private final String sdp;
  private final String connectionType;
  private final String mLabel;

  public AnswerMessage(String toPeerId, String connectionType, String label, String sdp) {
    super("answer", toPeerId);
    this.sdp = sdp;
    this.connectionType = connectionType;
    this.mLabel = label;
  }

  private AnswerMessage(String fromPeerId, JSONObject message) throws JSONException {
    super("answer", fromPeerId, message);
    this.sdp = message.getString("sdp");
    this.connectionType = message.getString("connection-type");
    // A missing label becomes null, which matches fillJson leaving the key out when mLabel is
    // null.
    this.mLabel = message.optString("label", null);
  }

  public static AnswerMessage parse(String type, String fromPeerId, JSONObject message)
      throws JSONException {
    if (!type.equals("answer")) {
      return null;
    }
    return new AnswerMessage(fromPeerId, message);
  }

  @Override
  protected JSONObject fillJson(JSONObject message) throws JSONException {
    message.put("sdp", sdp)
        .put("connection-type", connectionType);
    if (mLabel != null) {
      message.put("label", mLabel);
    }
    return message;
  }

  @Override
  protected void handleWith(SignalingClient.Listener listener) {
    SessionDescription desc = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
    listener.onRemoteDescription(peerId, connectionType, mLabel, desc);
  }
}
