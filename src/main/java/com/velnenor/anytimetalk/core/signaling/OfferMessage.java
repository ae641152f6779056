/*
 * Signaling message carrying an SDP offer for one peer connection. It mirrors AnswerMessage field
 * for field, differing only in its type string and in wrapping the SDP as an OFFER session
 * description. Outgoing instances come from the public constructor and fillJson, incoming ones
 * from parse, and handleWith passes both kinds to the same onRemoteDescription callback.
 */
package com.velnenor.anytimetalk.core.signaling;

import com.velnenor.anytimetalk.core.SignalingClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

public class OfferMessage extends SignalingMessage {
  private final String sdp;
  private final String connectionType;
  private final String mLabel;

  public OfferMessage(String toPeerId, String connectionType, String label, String sdp) {
    super("offer", toPeerId);
    this.sdp = sdp;
    this.connectionType = connectionType;
    this.mLabel = label;
  }

  private OfferMessage(String fromPeerId, JSONObject message) throws JSONException {
    super("offer", fromPeerId, message);
    this.sdp = message.getString("sdp");
    this.connectionType = message.getString("connection-type");
    this.mLabel = message.optString("label", null);
  }

  public static OfferMessage parse(String type, String fromPeerId, JSONObject message)
      throws JSONException {
    // Any other type string yields null rather than an exception; a null type throws
    // NullPointerException from equals.
    if (!type.equals("offer")) {
      return null;
    }
    return new OfferMessage(fromPeerId, message);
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
    SessionDescription desc = new SessionDescription(SessionDescription.Type.OFFER, sdp);
    listener.onRemoteDescription(peerId, connectionType, mLabel, desc);
  }
}
