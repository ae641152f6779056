/*
 * Signaling message carrying one ICE candidate for the connection named by connLabel. It is built
 * from a local IceCandidate to send, or parsed from incoming JSON, and handleWith forwards it to
 * the listener's remote-candidate callback.
 */
package com.velnenor.anytimetalk.core.signaling;

import com.velnenor.anytimetalk.core.SignalingClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

public class CandidateMessage extends SignalingMessage {
  private final IceCandidate candidate;
  private String connLabel;

  public CandidateMessage(String peerId, String connLabel, IceCandidate candidate) {
    super("candidate", peerId);
    this.candidate = candidate;
    this.connLabel = connLabel;
  }

  private CandidateMessage(String peerId, JSONObject message) throws JSONException {
    super("candidate", peerId, message);
    // JSON keys differ from the candidate's fields: id holds sdpMid, label holds the m-line index
    // and candidate holds the SDP line, the same mapping fillJson writes. A missing or mistyped
    // key throws JSONException.
    candidate =
        new IceCandidate(
            message.getString("id"),
            message.getInt("label"),
            message.getString("candidate"));
    // Unlike the optional label of offers and answers, conn_label is required here.
    connLabel = message.getString("conn_label");
  }

  public static CandidateMessage parse(String type, String peerId, JSONObject message)
      throws JSONException {
    if (!type.equals("candidate")) {
      return null;
    }
    return new CandidateMessage(peerId, message);
  }

  @Override
  protected JSONObject fillJson(JSONObject message) throws JSONException {
    message
        .put("label", candidate.sdpMLineIndex)
        .put("id", candidate.sdpMid)
        .put("candidate", candidate.sdp)
        .put("conn_label", connLabel);
    return message;
  }

  @Override
  protected void handleWith(SignalingClient.Listener listener) {
    listener.onRemoteIceCandidate(peerId, connLabel, candidate);
  }
}
