package com.velnenor.anytimetalk.core;

import android.os.Handler;
import android.os.Looper;

import com.velnenor.anytimetalk.core.signaling.AnswerMessage;
import com.velnenor.anytimetalk.core.signaling.CandidateMessage;
import com.velnenor.anytimetalk.core.signaling.OfferMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Another member's phone in a group, played by a test: it writes what that member's app writes
 * (an access id, the member entry and the join of an online member on Wi-Fi), answers the calls
 * and data connections the app opens through a WebRTC connection of its own, keeps what arrives
 * over data channels, and can open a data connection to send data back.
 */
public final class MemberPhone {

    private final String mRoomId;
    private final String mAccessId = "AID_" + java.util.UUID.randomUUID();
    private final Map<String, PeerConnection> mConnections = new ConcurrentHashMap<>();
    private final BlockingQueue<String> mAnswered = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> mReceived = new LinkedBlockingQueue<>();
    private final PeerConnectionFactory mFactory = new PeerConnectionFactory(null);
    private volatile String mCaller;

    /** Joins the group as the named member: its access id, member entry and join are written. */
    public MemberPhone(String roomId, String name) {
        mRoomId = roomId;
        SignalingClient.Listener listener = (SignalingClient.Listener) Proxy.newProxyInstance(
                SignalingClient.Listener.class.getClassLoader(), new Class<?>[]{SignalingClient.Listener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onRemoteDescription")) {
                        onDescription((String) args[0], (String) args[1], (String) args[2],
                                (SessionDescription) args[3]);
                    } else if (method.getName().equals("onRemoteIceCandidate")) {
                        PeerConnection connection = mConnections.get((String) args[1]);
                        if (connection != null) {
                            connection.addIceCandidate((IceCandidate) args[2]);
                        }
                    } else if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    return null;
                });
        DatabaseUtils.roomAccessIdsRef(roomId).child(mAccessId).setValue("uid_" + name);
        DatabaseUtils.roomMembersRef(roomId).child(mAccessId).setValue(
                new DatabaseUtils.UserPresence(name, System.currentTimeMillis()).toMap());
        NodeFactory nodes = new NodeFactory(null, listener, null, new Handler(Looper.getMainLooper()));
        nodes.obtainDirectNode(roomId, mAccessId).attach();
        nodes.obtainJoinNode(roomId, name, mAccessId, true, NetworkType.WIFI);
    }

    public String getAccessId() {
        return mAccessId;
    }

    /** The group's entry as this phone reads it from the database, or null once it is gone. */
    public Map<?, ?> readGroup() throws InterruptedException {
        final BlockingQueue<Object> read = new LinkedBlockingQueue<>();
        DatabaseUtils.roomRef(mRoomId).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                read.add(snapshot.exists() ? snapshot.getValue() : "none");
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                read.add(error);
            }
        });
        Object group = read.poll(30, TimeUnit.SECONDS);
        return group instanceof Map ? (Map<?, ?>) group : null;
    }

    /** Waits for the label of the next connection of the type that this phone answered. */
    public String awaitAnswered(String type) throws InterruptedException {
        for (String answered; (answered = mAnswered.poll(30, TimeUnit.SECONDS)) != null; ) {
            if (answered.startsWith(type + ":")) {
                return answered.substring(type.length() + 1);
            }
        }
        return null;
    }

    /** The next value that arrived over a data channel, or null. */
    public Object pollReceived() {
        return mReceived.poll();
    }

    /** The access id of the member whose call or connection this phone answered last. */
    public String getCaller() {
        return mCaller;
    }

    /** Opens a data connection with the label to the member and sends the value over it. */
    public void sendData(final String toAccessId, final String label, Object value) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        final PeerConnection connection = connect(toAccessId, label);
        final DataChannel channel = connection.createDataChannel(label, new DataChannel.Init());
        // What is sent goes once the channel is open.
        channel.registerObserver(new Received() {
            @Override
            public void onStateChange() {
                if (channel.state() == DataChannel.State.OPEN) {
                    channel.send(new DataChannel.Buffer(ByteBuffer.wrap(bytes.toByteArray()), true));
                }
            }
        });
        connection.createOffer(new Sdp() {
            @Override
            public void onCreateSuccess(SessionDescription offer) {
                connection.setLocalDescription(new Sdp(), offer);
                send(toAccessId, new OfferMessage(mAccessId, "data", label, offer.description));
            }
        }, new MediaConstraints());
    }

    private void onDescription(final String from, String type, final String label, SessionDescription sdp) {
        PeerConnection known = mConnections.get(label);
        if (sdp.type == SessionDescription.Type.ANSWER && known != null) {
            known.setRemoteDescription(new Sdp(), sdp);
            return;
        }
        mCaller = from;
        final PeerConnection connection = connect(from, label);
        connection.setRemoteDescription(new Sdp(), sdp);
        connection.createAnswer(new Sdp() {
            @Override
            public void onCreateSuccess(SessionDescription answer) {
                connection.setLocalDescription(new Sdp(), answer);
                send(from, new AnswerMessage(mAccessId, type, label, answer.description));
                mAnswered.add(type + ":" + label);
            }
        }, new MediaConstraints());
    }

    private PeerConnection connect(final String to, final String label) {
        PeerConnection connection = mFactory.createPeerConnection(
                new PeerConnection.RTCConfiguration(null), new MediaConstraints(), new Connection() {
                    @Override
                    public void onIceCandidate(IceCandidate candidate) {
                        send(to, new CandidateMessage(mAccessId, label, candidate));
                    }

                    @Override
                    public void onDataChannel(DataChannel channel) {
                        channel.registerObserver(new Received());
                    }
                });
        mConnections.put(label, connection);
        return connection;
    }

    /** Writes a message for the member as its app does: a text message under a push id. */
    private void send(String toAccessId, SignalingMessage message) {
        try {
            String body = message.toJsonWithType(new JSONObject()).toString();
            DatabaseUtils.directSignalingRef(mRoomId, toAccessId).push()
                    .setValue(new DatabaseUtils.TextMessage(message.getPeerId(), body).toMap());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps what arrives over a channel, as the member's app reads it. */
    private class Received implements DataChannel.Observer {
        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            byte[] data = new byte[buffer.data.remaining()];
            buffer.data.get(data);
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
                mReceived.add(in.readObject());
            } catch (Exception e) {
                mReceived.add(e);
            }
        }
    }

    /** An SDP step whose failures end the test's wait. */
    private static class Sdp implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            throw new IllegalStateException(error);
        }

        @Override
        public void onSetFailure(String error) {
            throw new IllegalStateException(error);
        }
    }

    /** Connection events this phone does not act on. */
    private abstract static class Connection implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel channel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }
}
