/*
 * Signaling message listing ICE candidates to drop for the connection named by connLabel.
 * Candidates travel as a JSON array of objects using the same id, label and candidate keys as
 * CandidateMessage. The private constructor rebuilds the array from incoming JSON, fillJson writes
 * it for sending, and handleWith passes the whole array to the listener in one call.
 */
package com.velnenor.anytimetalk.core.signaling;

import com.velnenor.anytimetalk.core.SignalingClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

public class RemoveCandidatesMessage extends SignalingMessage {
  private final IceCandidate[] candidates;
  private String connLabel;

  public RemoveCandidatesMessage(
      String peerId, String connLabel, IceCandidate[] candidates) {
    super("remove-candidates", peerId);
    this.candidates = candidates;
    this.connLabel = connLabel;
  }

  private RemoveCandidatesMessage(String peerId, JSONObject message) throws JSONException {
    super("remove-candidates", peerId, message);
    JSONArray candidatesArray = message.getJSONArray("candidates");
    // The array is sized from the JSON array before filling, so two JSON entries give a two-slot
    // array in the same order, and an empty JSON array gives an empty candidate array.
    this.candidates = new IceCandidate[candidatesArray.length()];
    for (int i = 0; i < candidates.length; ++i) {
      JSONObject candidateObject = candidatesArray.getJSONObject(i);
      candidates[i] =
          new IceCandidate(
              candidateObject.getString("id"),
              candidateObject.getInt("label"),
              candidateObject.getString("candidate"));
    }
    this.connLabel = message.getString("conn_label");
  }

  public static RemoveCandidatesMessage parse(String type, String peerId, JSONObject messsage)
      throws JSONException {
    if (!type.equals("remove-candidates")) {
      return null;
    }
    return new RemoveCandidatesMessage(peerId, messsage);
  }

  @Override
  protected JSONObject fillJson(JSONObject message) throws JSONException {
    JSONArray candidatesArray = new JSONArray();
    for (IceCandidate candidate : candidates) {
      JSONObject candidateObject =
          new JSONObject()
              .put("label", candidate.sdpMLineIndex)
              .put("id", candidate.sdpMid)
              .put("candidate", candidate.sdp);
      candidatesArray.put(candidateObject);
    }
    // One candidate produces candidates holding a single object with label, id and candidate, plus
    // conn_label, alongside the fields the base class adds.
    message.put("candidates", candidatesArray).put("conn_label", connLabel);
    return message;
  }

  @Override
  protected void handleWith(SignalingClient.Listener listener) {
    listener.onRemoteIceCandidatesRemoved(peerId, connLabel, candidates);
  }
}
