package com.velnenor.anytimetalk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.Looper;

import com.velnenor.anytimetalk.core.signaling.AnswerMessage;
import com.velnenor.anytimetalk.core.signaling.CandidateMessage;
import com.velnenor.anytimetalk.core.signaling.OfferMessage;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Two peers in one process, each listening on its direct node of one room, signal through the
 * in-memory database: an offer, its answer and candidates each arrive at the other peer's
 * listener with the sender's access id.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoPeerSignalingTest {

    private static final String ROOM = "room_two_peers";

    /** A peer: its listener calls arrive in a queue as {method name, args...}. */
    private static BlockingQueue<Object[]> listenOn(String accessId) {
        final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
        SignalingClient.Listener listener = (SignalingClient.Listener) Proxy.newProxyInstance(
                SignalingClient.Listener.class.getClassLoader(), new Class<?>[]{SignalingClient.Listener.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    calls.add(call);
                    return null;
                });
        new NodeFactory(null, listener, null, new Handler(Looper.getMainLooper()))
                .obtainDirectNode(ROOM, accessId).attach();
        return calls;
    }

    /** Writes a message for the target as the controller does: a text message under a push id. */
    private static void send(String targetAccessId, SignalingMessage message) throws Exception {
        String body = message.toJsonWithType(new JSONObject()).toString();
        DatabaseUtils.directSignalingRef(ROOM, targetAccessId).push()
                .setValue(new DatabaseUtils.TextMessage(message.getPeerId(), body).toMap());
    }

    private static Object[] next(BlockingQueue<Object[]> calls) throws InterruptedException {
        Object[] call = calls.poll(10, TimeUnit.SECONDS);
        assertNotNull("no signaling message arrived", call);
        return call;
    }

    @Test
    public void offerAnswerAndCandidatesReachTheOtherPeer() throws Exception {
        BlockingQueue<Object[]> peerA = listenOn("AID_a");
        BlockingQueue<Object[]> peerB = listenOn("AID_b");

        send("AID_b", new OfferMessage("AID_a", "media", "call1", "v=0\r\no=offer\r\n"));
        Object[] offer = next(peerB);
        assertEquals("onRemoteDescription", offer[0]);
        assertEquals("AID_a", offer[1]);
        assertEquals("media", offer[2]);
        assertEquals("call1", offer[3]);
        assertEquals(SessionDescription.Type.OFFER, ((SessionDescription) offer[4]).type);
        assertEquals("v=0\r\no=offer\r\n", ((SessionDescription) offer[4]).description);

        send("AID_a", new AnswerMessage("AID_b", "media", "call1", "v=0\r\no=answer\r\n"));
        Object[] answer = next(peerA);
        assertEquals("onRemoteDescription", answer[0]);
        assertEquals("AID_b", answer[1]);
        assertEquals(SessionDescription.Type.ANSWER, ((SessionDescription) answer[4]).type);
        assertEquals("v=0\r\no=answer\r\n", ((SessionDescription) answer[4]).description);

        String line = "candidate:1 1 udp 2122260223 peer-b.local 50000 typ host";
        send("AID_a", new CandidateMessage("AID_b", "call1", new IceCandidate("audio", 0, line)));
        Object[] candidate = next(peerA);
        assertEquals("onRemoteIceCandidate", candidate[0]);
        assertEquals("AID_b", candidate[1]);
        assertEquals("call1", candidate[2]);
        IceCandidate received = (IceCandidate) candidate[3];
        assertEquals("audio", received.sdpMid);
        assertEquals(0, received.sdpMLineIndex);
        assertEquals(line, received.sdp);

        send("AID_b", new CandidateMessage("AID_a", "call1", new IceCandidate("audio", 0, line)));
        assertEquals("AID_a", next(peerB)[1]);
    }
}
