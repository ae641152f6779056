/*
 * Signaling message that passes an opaque JSON string between peers. It is sent under the json key
 * and, on receipt, handed unchanged to the listener's custom-message callback.
 */
package com.velnenor.anytimetalk.core.signaling;

import com.velnenor.anytimetalk.core.SignalingClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessage extends SignalingMessage {
  private final String json;

  public CustomMessage(String peerId, String json) {
    super("custom", peerId);
    this.json = json;
  }

  private CustomMessage(String peerId, JSONObject message) throws JSONException {
    super("custom", peerId, message);
    // getString requires the key, so an incoming custom message without json fails with
    // JSONException.
    this.json = message.getString("json");
  }

  public static CustomMessage parse(String type, String peerId, JSONObject message)
      throws JSONException {
    if (!type.equals("custom")) {
      return null;
    }
    return new CustomMessage(peerId, message);
  }

  @Override
  protected JSONObject fillJson(JSONObject message) throws JSONException {
    message.put("json", json);
    return message;
  }

  @Override
  protected void handleWith(SignalingClient.Listener listener) {
    listener.onCustomMessage(peerId, json);
  }
}
