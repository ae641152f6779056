/*
 * A media peer session built on PeerConnectionSession that adds local streams, negotiates offers
 * and answers, and reports ICE state changes to a MediaConnectionListener. Changes to
 * peerConnection and to the added-stream list run as tasks on the shared executor. preprocessSdp
 * rewrites outgoing SDP only after one of the bandwidth or extra setters has given a non-default
 * value. close() stops stats reporting, queues removal of the added streams, then hands over to
 * the base class.
 */
package com.velnenor.anytimetalk.core;

import com.velnenor.anytimetalk.core.analytics.AnalyticsDataConnect;
import com.velnenor.anytimetalk.core.analytics.AnalyticsDataNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;

/**
 * 映像・音声通信のためのP2Pセッションを表します。
 */
public class MediaCall extends PeerConnectionSession {

    private static final String LOG_TAG = "ak";

    /**
     * Tracks streams that were actually attached, so a stream is added at most once and can be
     * detached in close(); it is touched only inside executor tasks.
     */
    private final List<MediaStream> addedStreams = new ArrayList<>();

    /**
     * Volatile because it is read from executor tasks and peer callbacks; each reader copies it
     * into a local variable before the null check, so a concurrent clear cannot cause a null call.
     */
    private volatile MediaConnectionListener listener;

    /**
     * Null and zeros mean unset; while all three are unset, preprocessSdp returns the SDP
     * untouched.
     */
    private String sdpExtra = null;
    private int sdpBandwidthAudio = 0;
    private int sdpBandwidthVideo = 0;

    private final StatsScheduler statsCollector = new StatsScheduler();

    private final AnalyticsDataConnect sdpOptions;

    private final AnalyticsDataNetwork dataOptions;

    public MediaCall(String peerLabel, PeerObserver observer, ScheduledExecutorService executor, AnalyticsDataConnect sdpOptions,
                     AnalyticsDataNetwork dataOptions) {
        super(peerLabel, observer, executor);
        this.sdpOptions = sdpOptions;
        this.dataOptions = dataOptions;
    }

    private static MediaConstraints createMediaConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        // Requests DTLS-SRTP key agreement as an optional constraint, which both offers and
        // answers share.
        constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", String.valueOf(true)));
        return constraints;
    }

    AnalyticsDataConnect getSdpOptions() {
        return sdpOptions;
    }

    @Override
    protected void onClosed() {
        // The listener is read when the task runs, so a listener cleared before then receives no
        // onClosed.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                MediaConnectionListener listenerCopy = listener;
                if (listenerCopy == null) {
                    return;
                }

                listenerCopy.onClosed(MediaCall.this);
            }
        });
    }

    @Override
    protected PeerStatsListener getSessionObserver() {
        return getListener();
    }

    protected MediaConnectionListener getListener() {
        return listener;
    }

    AnalyticsDataNetwork getDataOptions() {
        return dataOptions;
    }

    public void setListener(MediaConnectionListener listener) {
        this.listener = listener;
    }

    void createOffer(MediaOptions2 options) {
        // Each offer gets a fresh UUID label, replacing any earlier one.
        mLabel = generateUuid();
        MediaConstraints constraints = createMediaConstraints();
        // Without options, the offer carries only the DTLS constraint and no receive-audio or
        // receive-video entries.
        if (options != null) {
            constraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", String.valueOf(options.audioEnabled)));
            constraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(options.videoEnabled)));
        }

        createOffer(constraints);
    }

    public void createAnswer(MediaStream localStream) {
        if (localStream != null) {
            addStream(localStream);
        }

        createAnswer(createMediaConstraints());
    }

    void getStats(StatsObserver observer, boolean legacyBlockSsrc) {
        statsCollector.startReporting(observer, legacyBlockSsrc, 0L, 20000L);
    }

    /**
     * リモートから受け取ったOfferに応答します。
     */
    public void answer() {
        // Passing null skips addStream, so the answer is created without attaching a local stream.
        createAnswer((MediaStream)null);
    }

    @Override
    protected SessionDescription preprocessSdp(SessionDescription original) {
        // For example, with sdpExtra null and both bandwidths 0, no SdpMunger is created and the
        // original object is returned.
        if (sdpExtra == null && sdpBandwidthAudio == 0 && sdpBandwidthVideo == 0) {
            return original;
        }

        SdpMunger munger = new SdpMunger(original);
        // forceCodec is called whenever any setting is given, even when sdpExtra is null or the
        // audio value is 0; only the video step has its own zero check.
        munger.forceCodec(sdpExtra, sdpBandwidthAudio);
        if (sdpBandwidthVideo != 0) {
            munger.setMaxAverageBitrate(sdpBandwidthVideo);
        }
        SessionDescription result = munger.toSessionDescription();

        // Formats both SDPs only when debugging is on, so release builds skip the formatting work.
        if (Logger.isDebugEnabled()) {
            Logger.debug(LOG_TAG, "customizeSdp: before:");
            Logger.debug(LOG_TAG, SdpFormatter.format(original));
            Logger.debug(LOG_TAG, " after:");
            Logger.debug(LOG_TAG, SdpFormatter.format(result));
        }

        return result;
    }

    public void addStream(final MediaStream stream) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Quietly does nothing when the connection is gone or the stream is already
                // tracked.
                if (peerConnection == null
                        || addedStreams.contains(stream)) {
                    return;
                }

                // The stream is recorded only when the peer connection accepts it, so close()
                // removes only streams that were really attached.
                if (peerConnection.addStream(stream)) {
                    addedStreams.add(stream);
                }
            }
        });
    }

    @Override
    public void close() {
        Logger.debug(LOG_TAG, "close");

        // Stats reporting is cancelled right away on the calling thread, before the queued stream
        // cleanup runs.
        statsCollector.cancel();

        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null) {
                    for (MediaStream stream : addedStreams) {
                        peerConnection.removeStream(stream);
                    }
                }
                // The list is cleared even when peerConnection is already null, so a later
                // addStream starts from an empty list.
                addedStreams.clear();
            }
        });

        super.close();
    }

    @Override
    public String getType() {
        return "media";
    }

    public void setSdpBandwidthAudio(int audio) {
        this.sdpBandwidthAudio = audio;
    }

    /**
     * @param video 0は未指定
     */
    public void setSdpBandwidthVideo(int video) {
        this.sdpBandwidthVideo = video;
    }

    public void setSdpExtra(String extra) {
        this.sdpExtra = extra;
    }

    @Override
    protected void onAddStream(MediaStream stream) {
        MediaConnectionListener listenerCopy = listener;
        if (listenerCopy != null) {
            listenerCopy.onAddStream(stream);
        }
    }

    @Override
    protected void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    protected void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        // The signaling listener receives every state, including those that arrive after close or
        // while no media listener is set.
        signalingListener.onIceConnectionChange(this, newState);

        MediaConnectionListener listenerCopy = listener;
        if (listenerCopy == null) {
            Logger.warn(LOG_TAG, "Events was null");
            return;
        }

        // After close, the media listener gets no further callbacks; any state other than CLOSED
        // is logged as unexpected.
        if (isClosed()) {
            if (newState != PeerConnection.IceConnectionState.CLOSED) {
                Logger.warn(LOG_TAG, "IceConnectionState " + newState + " is notified after close");
            }

            return;
        }

        // Only CONNECTED opens the call; NEW, CHECKING and COMPLETED cause no listener call.
        if (newState == PeerConnection.IceConnectionState.CONNECTED) {
            listenerCopy.onOpened(this);
        } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
            listenerCopy.onDisconnected(this);
        } else if (newState == PeerConnection.IceConnectionState.CLOSED) {
            // An ICE CLOSED state runs this session's own close() instead of calling the listener
            // directly.
            close();
        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
            // ICE FAILED is reported to the listener as a DISCONNECTED service error.
            listenerCopy.onError(this, new ServiceError(
                    ServiceError.ErrorCode.DISCONNECTED, "ICE connection failed"));
        }
    }

    @Override
    protected void onRemoveStream(MediaStream stream) {
        MediaConnectionListener listenerCopy = listener;
        if (listenerCopy != null) {
            listenerCopy.onRemoveStream(stream);
        }
    }
}
