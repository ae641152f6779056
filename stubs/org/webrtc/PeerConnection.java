package org.webrtc;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for WebRTC's PeerConnection, without a media engine or network transport: it writes
 * offers and answers for the streams and constraints it was given, keeps the descriptions set on
 * it, moves through the signaling states, reports one host candidate per media line of the local
 * description, and counts ICE as connected once both descriptions and a remote candidate are in.
 * Callbacks arrive on one signaling thread, as the real library delivers them.
 */
public class PeerConnection {

    private static final AtomicInteger sSessionIds = new AtomicInteger(1);
    private static final AtomicInteger sChannelIds = new AtomicInteger(1);

    /** An ICE (STUN/TURN) server. */
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    /** Which candidates ICE may use. */
    public enum IceTransportsType {
        NONE, RELAY, NOHOST, ALL
    }

    /** ICE connection state. */
    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    /** ICE gathering state. */
    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    /** Signaling state. */
    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    /** Connection events. */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    /** TCP candidate use. */
    public enum TcpCandidatePolicy {
        ENABLED, DISABLED
    }

    /** Bundling of media lines. */
    public enum BundlePolicy {
        BALANCED, MAXBUNDLE, MAXCOMPAT
    }

    /** RTCP multiplexing. */
    public enum RtcpMuxPolicy {
        NEGOTIATE, REQUIRE
    }

    /** Gathering once or continually. */
    public enum ContinualGatheringPolicy {
        GATHER_ONCE, GATHER_CONTINUALLY
    }

    /** DTLS key type. */
    public enum KeyType {
        RSA, ECDSA
    }

    /** Configuration of a connection. */
    public static class RTCConfiguration {
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final Observer mObserver;
    private final RTCConfiguration mConfig;
    private final ExecutorService mSignaling = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling");
        t.setDaemon(true);
        return t;
    });
    private final List<MediaStream> mLocalStreams = new ArrayList<>();
    private final List<DataChannel> mDataChannels = new ArrayList<>();
    private final List<IceCandidate> mRemoteCandidates = new ArrayList<>();
    private final long mSessionId = sSessionIds.getAndIncrement();
    private int mVersion = 1;

    private volatile SessionDescription mLocal;
    private volatile SessionDescription mRemote;
    private volatile SignalingState mSignalingState = SignalingState.STABLE;
    private volatile IceConnectionState mIceState = IceConnectionState.NEW;
    private volatile IceGatheringState mGatheringState = IceGatheringState.NEW;

    PeerConnection(RTCConfiguration config, Observer observer) {
        mConfig = config;
        mObserver = observer;
    }

    public SessionDescription getLocalDescription() {
        return mLocal;
    }

    public SessionDescription getRemoteDescription() {
        return mRemote;
    }

    public SignalingState signalingState() {
        return mSignalingState;
    }

    public IceConnectionState iceConnectionState() {
        return mIceState;
    }

    public IceGatheringState iceGatheringState() {
        return mGatheringState;
    }

    public boolean addStream(MediaStream stream) {
        synchronized (mLocalStreams) {
            return !mLocalStreams.contains(stream) && mLocalStreams.add(stream);
        }
    }

    public void removeStream(MediaStream stream) {
        synchronized (mLocalStreams) {
            mLocalStreams.remove(stream);
        }
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label, init != null && init.id >= 0 ? init.id : sChannelIds.getAndIncrement());
        synchronized (mDataChannels) {
            mDataChannels.add(channel);
        }
        return channel;
    }

    /** Writes an offer for the local streams, data channels and the constraints' receive wishes. */
    public void createOffer(final SdpObserver observer, final MediaConstraints constraints) {
        mSignaling.execute(() -> {
            if (mSignalingState == SignalingState.CLOSED) {
                observer.onCreateFailure("PeerConnection is closed");
                return;
            }
            boolean audio = hasAudio() || "true".equals(constraints == null ? null : constraints.find("OfferToReceiveAudio"));
            boolean video = hasVideo() || "true".equals(constraints == null ? null : constraints.find("OfferToReceiveVideo"));
            boolean data;
            synchronized (mDataChannels) {
                data = !mDataChannels.isEmpty();
            }
            List<String> kinds = new ArrayList<>();
            if (audio) {
                kinds.add("audio");
            }
            if (video) {
                kinds.add("video");
            }
            if (data) {
                kinds.add("data");
            }
            observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp(kinds)));
        });
    }

    /** Writes an answer with the media lines of the remote offer. */
    public void createAnswer(final SdpObserver observer, final MediaConstraints constraints) {
        mSignaling.execute(() -> {
            SessionDescription remote = mRemote;
            if (remote == null || remote.type != SessionDescription.Type.OFFER) {
                observer.onCreateFailure("CreateAnswer called without a remote offer");
                return;
            }
            List<String> kinds = new ArrayList<>();
            for (String line : remote.description.split("\r\n")) {
                if (line.startsWith("m=")) {
                    String kind = line.substring(2, line.indexOf(' '));
                    kinds.add("application".equals(kind) ? "data" : kind);
                }
            }
            observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp(kinds)));
        });
    }

    public void setLocalDescription(final SdpObserver observer, final SessionDescription sdp) {
        mSignaling.execute(() -> {
            mLocal = sdp;
            changeSignaling(sdp.type == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            observer.onSetSuccess();
            gather(sdp);
            checkConnected();
        });
    }

    /** Takes the description at once, as the library does; the observer hears of it later. */
    public void setRemoteDescription(final SdpObserver observer, final SessionDescription sdp) {
        mRemote = sdp;
        mSignaling.execute(() -> {
            changeSignaling(sdp.type == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            observer.onSetSuccess();
            checkConnected();
        });
    }

    /** Takes a remote candidate; false before a remote description is set. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (mRemote == null) {
            return false;
        }
        synchronized (mRemoteCandidates) {
            mRemoteCandidates.add(candidate);
        }
        mSignaling.execute(this::checkConnected);
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        synchronized (mRemoteCandidates) {
            for (IceCandidate candidate : candidates) {
                mRemoteCandidates.removeIf(c -> c.sdp.equals(candidate.sdp));
            }
        }
        return true;
    }

    /** Reports the (empty) statistics of this engine-less connection. */
    public boolean getStats(final StatsObserver observer, MediaStreamTrack track) {
        mSignaling.execute(() -> observer.onComplete(new StatsReport[0]));
        return true;
    }

    public void close() {
        mSignaling.execute(() -> {
            if (mIceState != IceConnectionState.CLOSED) {
                mIceState = IceConnectionState.CLOSED;
                mObserver.onIceConnectionChange(IceConnectionState.CLOSED);
            }
            changeSignaling(SignalingState.CLOSED);
        });
        synchronized (mDataChannels) {
            for (DataChannel channel : mDataChannels) {
                channel.close();
            }
        }
    }

    public void dispose() {
        mSignaling.shutdown();
    }

    private boolean hasAudio() {
        synchronized (mLocalStreams) {
            for (MediaStream stream : mLocalStreams) {
                if (!stream.audioTracks.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasVideo() {
        synchronized (mLocalStreams) {
            for (MediaStream stream : mLocalStreams) {
                if (!stream.videoTracks.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private String writeSdp(List<String> kinds) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- ").append(mSessionId).append(' ').append(mVersion++).append(" IN IP4 0.0.0.0\r\n");
        sb.append("s=-\r\n");
        sb.append("t=0 0\r\n");
        for (String kind : kinds) {
            switch (kind) {
                case "audio":
                    sb.append("m=audio 9 UDP/TLS/RTP/SAVPF 111 0\r\n");
                    sb.append("c=IN IP4 0.0.0.0\r\n");
                    sb.append("a=mid:audio\r\n");
                    sb.append("a=sendrecv\r\n");
                    sb.append("a=rtpmap:111 opus/48000/2\r\n");
                    sb.append("a=fmtp:111 minptime=10;useinbandfec=1\r\n");
                    sb.append("a=rtpmap:0 PCMU/8000\r\n");
                    break;
                case "video":
                    sb.append("m=video 9 UDP/TLS/RTP/SAVPF 100\r\n");
                    sb.append("c=IN IP4 0.0.0.0\r\n");
                    sb.append("a=mid:video\r\n");
                    sb.append("a=sendrecv\r\n");
                    sb.append("a=rtpmap:100 VP8/90000\r\n");
                    break;
                default:
                    sb.append("m=application 9 DTLS/SCTP 5000\r\n");
                    sb.append("c=IN IP4 0.0.0.0\r\n");
                    sb.append("a=mid:data\r\n");
                    sb.append("a=sctpmap:5000 webrtc-datachannel 1024\r\n");
                    synchronized (mDataChannels) {
                        for (DataChannel channel : mDataChannels) {
                            sb.append("a=label:").append(channel.label()).append("\r\n");
                        }
                    }
                    break;
            }
        }
        return sb.toString();
    }

    private void changeSignaling(SignalingState state) {
        if (mSignalingState != state) {
            mSignalingState = state;
            mObserver.onSignalingChange(state);
        }
    }

    private void gather(SessionDescription sdp) {
        if (mGatheringState != IceGatheringState.NEW) {
            return;
        }
        mGatheringState = IceGatheringState.GATHERING;
        mObserver.onIceGatheringChange(IceGatheringState.GATHERING);
        if (mConfig == null || mConfig.iceTransportsType != IceTransportsType.RELAY) {
            String host = InetAddress.getLoopbackAddress().getHostAddress();
            int index = 0;
            int port = 50000 + (int) (mSessionId % 10000);
            for (String line : sdp.description.split("\r\n")) {
                if (line.startsWith("a=mid:")) {
                    String mid = line.substring(6);
                    mObserver.onIceCandidate(new IceCandidate(mid, index,
                            "candidate:" + (index + 1) + " 1 udp 2122260223 " + host + " " + (port + index) + " typ host"));
                    index++;
                }
            }
        }
        mGatheringState = IceGatheringState.COMPLETE;
        mObserver.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /** Opens the local channels and those the far end announced in its description. */
    private void openDataChannels() {
        List<DataChannel> local;
        synchronized (mDataChannels) {
            local = new ArrayList<>(mDataChannels);
        }
        for (String line : mRemote.description.split("\r\n")) {
            if (line.startsWith("a=label:") && local.isEmpty()) {
                DataChannel channel = new DataChannel(line.substring(8), sChannelIds.getAndIncrement());
                synchronized (mDataChannels) {
                    mDataChannels.add(channel);
                }
                mObserver.onDataChannel(channel);
                channel.open();
            }
        }
        for (DataChannel channel : local) {
            channel.open();
        }
    }

    private void checkConnected() {
        boolean haveCandidates;
        synchronized (mRemoteCandidates) {
            haveCandidates = !mRemoteCandidates.isEmpty();
        }
        if (mLocal != null && mRemote != null && haveCandidates && mIceState == IceConnectionState.NEW) {
            mIceState = IceConnectionState.CHECKING;
            mObserver.onIceConnectionChange(IceConnectionState.CHECKING);
            mIceState = IceConnectionState.CONNECTED;
            mObserver.onIceConnectionChange(IceConnectionState.CONNECTED);
            openDataChannels();
        }
    }
}
