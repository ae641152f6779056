/*
 * Wraps one WebRTC PeerConnection to one remote peer and moves its native callbacks onto the
 * shared scheduled executor, where SDP steps, candidate handling and state changes run. An offer
 * or answer goes createOffer or createAnswer, then sdpObserver.onCreateSuccess, then setLocalSdp,
 * then the native set, then onSdpSet, which hands the result to the signaling listener;
 * setRemoteSdp feeds the remote side through the same observer. Until attachPeerConnection's task
 * has run, and again after close, the SDP and candidate tasks find a null connection and only log.
 * Entering an offer state starts a 30-second timer that reports a signaling error unless signaling
 * returns to STABLE or CLOSED first. Subclasses supply the type, SDP rewriting, stream and data
 * channel handling, and the listener that receives stats and errors.
 */
package com.velnenor.anytimetalk.core;

import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public abstract class PeerConnectionSession {

    private static final String LOG_TAG = "c";

    /**
     * Flipped once by close; it makes the teardown task and onClosed run only on the first call,
     * and lets the timeout task skip a closed session.
     */
    protected final AtomicBoolean closed = new AtomicBoolean(false);

    protected final ScheduledExecutorService executor;

    protected final PeerObserver signalingListener;

    /**
     * Assigned by attachPeerConnection's task and set back to null by close's task; null means not
     * yet attached or already closed, and each handler below checks it before touching the
     * connection.
     */
    protected PeerConnection peerConnection;
    private final String peerId;

    /**
     * Empty until setLabel is called.
     */
    protected volatile String mLabel = "";
    /**
     * Set to true by createOffer and to false by createAnswer; onSdpSet and onSetSdpFailure use it
     * to work out whether a callback belongs to the local or the remote description.
     */
    protected volatile boolean initiator;

    /**
     * These copies are written on the callback thread before any task is posted, so code on the
     * executor, such as the signaling timeout, reads the newest state even while older handler
     * tasks are still queued.
     */
    private volatile PeerConnection.SignalingState signalingState = PeerConnection.SignalingState.STABLE;
    private volatile PeerConnection.IceConnectionState iceConnectionState = PeerConnection.IceConnectionState.NEW;
    private volatile PeerConnection.IceGatheringState iceGatheringState = PeerConnection.IceGatheringState.NEW;

    /**
     * The rewritten description last passed to setLocalDescription; onSdpSet sends this exact
     * object to the signaling listener once the set succeeds.
     */
    private SessionDescription localSdp;

    private final StatsScheduler statsScheduler = new StatsScheduler();
    /**
     * Holds the pending signaling timeout, if any; replaceTimeout swaps it so at most one is
     * tracked at a time.
     */
    private final AtomicReference<ScheduledFuture<?>> timeoutFuture = new AtomicReference<>();

    /**
     * One observer serves both the create step and the set steps for the local and the remote
     * description, so onSetSuccess and onSetFailure do not say which set finished; the handlers
     * they post infer it from the connection's descriptions.
     */
    private final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    setLocalSdp(sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    onSdpSet();
                }
            });
        }

        @Override
        public void onCreateFailure(final String s) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    onCreateSdpFailure(s);
                }
            });
        }

        @Override
        public void onSetFailure(final String s) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    onSetSdpFailure(s);
                }
            });
        }
    };

    /**
     * Each callback that changes state first records it in a field, then posts the handling to the
     * executor; the receiving-change, renegotiation and add-track callbacks only log.
     */
    private final PeerConnection.Observer peerConnectionObserver = new PeerConnection.Observer() {
        @Override
        public void onSignalingChange(final PeerConnection.SignalingState signalingState) {
            Logger.d(LOG_TAG, "onSignalingChange: " + signalingState.toString() + " " + peerId);
            PeerConnectionSession.this.signalingState = signalingState;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    PeerConnectionSession.this.onSignalingChange(signalingState);
                }
            });
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState iceConnectionState) {
            Logger.d(LOG_TAG, "onIceConnectionChange: " + iceConnectionState.toString() + " " + peerId + " isInitiator=" + initiator + " type=" + getType() + " label=" + getLabel());
            PeerConnectionSession.this.iceConnectionState = iceConnectionState;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    PeerConnectionSession.this.onIceConnectionChange(iceConnectionState);
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            Logger.d(LOG_TAG, "onIceConnectionReceivingChange: " + b);
        }

        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState iceGatheringState) {
            Logger.d(LOG_TAG, "onIceGatheringChange: " + iceGatheringState.toString() + " " + peerId);
            PeerConnectionSession.this.iceGatheringState = iceGatheringState;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    signalingListener.onIceGatheringChange(PeerConnectionSession.this, iceGatheringState);
                }
            });
        }

        @Override
        public void onIceCandidate(final IceCandidate iceCandidate) {
            Logger.d(LOG_TAG, "onIceCandidate");
            // The candidate is parsed only when debug logging is on, so normal runs do not pay for
            // it.
            if (Logger.isDebugEnabled()) {
                final CandidateParser.CandidateInfo candidateInfo = CandidateParser.parseCandidate(iceCandidate);
                if (candidateInfo != null) {
                    Logger.d(LOG_TAG, "candType: " + candidateInfo.type);
                }
            }
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    signalingListener.onIceCandidate(PeerConnectionSession.this, iceCandidate);
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] iceCandidates) {
            Logger.d(LOG_TAG, "onIceCandidatesRemoved");
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    signalingListener.onIceCandidatesRemoved(PeerConnectionSession.this, iceCandidates);
                }
            });
        }

        @Override
        public void onAddStream(final MediaStream mediaStream) {
            Logger.d(LOG_TAG, "onAddStream");
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    PeerConnectionSession.this.onAddStream(mediaStream);
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream mediaStream) {
            Logger.d(LOG_TAG, "onRemoveStream");
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    PeerConnectionSession.this.onRemoveStream(mediaStream);
                }
            });
        }

        @Override
        public void onDataChannel(final DataChannel dataChannel) {
            Logger.d(LOG_TAG, "onDataChannel");
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    PeerConnectionSession.this.onDataChannel(dataChannel);
                }
            });
        }

        @Override
        public void onRenegotiationNeeded() {
            Logger.d(LOG_TAG, "onRenegotiationNeeded");
        }

        @Override
        public void onAddTrack(final RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
            Logger.d(LOG_TAG, "onAddTrack");
        }
    };

    /**
     * Runs on the thread that delivers the stats result, not on the executor; it keeps the latest
     * reports and passes them on only when the subclass currently supplies a listener.
     */
    private final StatsObserver statsObserver = new StatsObserver() {

        @Override
        public void onComplete(StatsReport[] statsReports) {
            Logger.d(LOG_TAG, "StatsReport length=" + statsReports.length);
            if (Logger.isDebugEnabled()) {
                for (final StatsReport stat : statsReports) {
                    Logger.d(LOG_TAG, " " + stat);
                }
            }
            PeerConnectionSession.this.statsReports = statsReports;
            final PeerStatsListener listener = getSessionObserver();
            if (listener != null) {
                listener.onStatsReady(PeerConnectionSession.this, statsReports);
            }
        }
    };
    private volatile StatsReport[] statsReports;

    /**
     * The connection stays null here; attachPeerConnection supplies it later.
     */
    protected PeerConnectionSession(String peerId, PeerObserver signalingListener, ScheduledExecutorService executor) {
        this.peerId = peerId;
        this.signalingListener = signalingListener;
        this.executor = executor;
    }

    public String getPeerId() {
        return peerId;
    }

    public boolean isInitiator() {
        return initiator;
    }

    public abstract String getType();

    public PeerConnection.IceConnectionState getIceConnectionState() {
        return iceConnectionState;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Returns the observer that routes the connection's callbacks into this session's handlers.
     */
    PeerConnection.Observer getPeerConnectionObserver() {
        return peerConnectionObserver;
    }

    /**
     * Returns a random type-4 UUID string for subclasses to use as an identifier.
     */
    protected static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    protected abstract PeerStatsListener getSessionObserver();

    /**
     * If the session is already closed, the failure is only logged; otherwise it becomes a
     * SIGNALING_FAILED error.
     */
    protected void onCreateSdpFailure(String error) {
        Logger.e(LOG_TAG, "Failed to createSDP: " + error);
        if (peerConnection == null) {
            Logger.w(LOG_TAG, "Already closed");
            return;
        }
        reportError(new ServiceError(ServiceError.ErrorCode.SIGNALING_FAILED, error));
    }

    /**
     * Because the observer is shared, the failure may come from either set. An error is reported
     * only while the description this side sets first is still missing: the local offer for an
     * initiator, the remote offer for an answerer. If that description already exists, the later
     * failure is only logged.
     */
    protected void onSetSdpFailure(String error) {
        Logger.e(LOG_TAG, "Failed to setSDP: " + error);
        if (peerConnection == null) {
            Logger.w(LOG_TAG, "Already closed");
            return;
        }
        if (initiator) {
            if (peerConnection.getLocalDescription() != null) {
                return;
            }
            reportError(new ServiceError(ServiceError.ErrorCode.SIGNALING_FAILED, error));
        } else {
            if (peerConnection.getRemoteDescription() != null) {
                return;
            }
            reportError(new ServiceError(ServiceError.ErrorCode.SIGNALING_FAILED, error));
        }
    }

    /**
     * Works out which set just succeeded. For an initiator, no remote description yet means the
     * local offer was set. For an answerer, a local description means the answer was set. In those
     * cases localSdp is sent out; anything else is a remote set. Example: an answerer's
     * setRemoteSdp(offer) arrives here with no local description and is only logged; after
     * createAnswer, the local description exists and the answer is sent.
     */
    protected void onSdpSet() {
        if (peerConnection == null) {
            Logger.w(LOG_TAG, "Already closed");
            return;
        }
        if (initiator) {
            if (peerConnection.getRemoteDescription() == null) {
                Logger.d(LOG_TAG, "Local SDP set successfully");
                if (localSdp == null) {
                    return; // ignore
                }
                signalingListener.onSessionDescription(PeerConnectionSession.this, localSdp);
                return;
            }
        } else if (peerConnection.getLocalDescription() != null) {
            Logger.d(LOG_TAG, "Local SDP set successfully");
            if (localSdp == null) {
                return; // ignore
            }
            signalingListener.onSessionDescription(PeerConnectionSession.this, localSdp);
            return;
        }
        Logger.d(LOG_TAG, "Remote SDP set successfully");
    }

    /**
     * Entering either offer state starts a new 30000 ms timer and replaces any pending one. STABLE
     * and CLOSED leave timeout null so replaceTimeout cancels. The provisional-answer states
     * return early and keep the running timer. Example: offer set at 0 s starts the timer; the
     * answer applied at 5 s brings STABLE and cancels it.
     */
    private void onSignalingChange(PeerConnection.SignalingState newState) {
        ScheduledFuture timeout = null;
        switch (newState) {
            case HAVE_LOCAL_OFFER:
            case HAVE_REMOTE_OFFER: {
                timeout = executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (isClosed()) {
                            return; // ignore
                        }
                        // Checks the field, not newState, because signaling may have reached
                        // STABLE or CLOSED after this timer was scheduled but before the handler
                        // that would cancel it ran.
                        switch (signalingState) {
                            case STABLE:
                            case CLOSED:
                                return; // ignore
                            case HAVE_LOCAL_OFFER:
                            case HAVE_REMOTE_OFFER:
                            case HAVE_LOCAL_PRANSWER:
                            case HAVE_REMOTE_PRANSWER:
                                break;
                            default:
                                Logger.e(LOG_TAG, "unknown SignalingState: " + signalingState);
                                break;
                        }
                        reportError(new ServiceError(ServiceError.ErrorCode.SIGNALING_FAILED, "SDP signaling timeout"));
                    }
                }, 30 * 1000, TimeUnit.MILLISECONDS);
                break;
            }
            case STABLE:
            case CLOSED:
                // Cancel a pending timeout.
                break;
            case HAVE_LOCAL_PRANSWER:
            case HAVE_REMOTE_PRANSWER:
                // Keep a pending timeout.
                return;
            default: {
                Logger.e(LOG_TAG, "unknown SignalingState: " + newState);
                return;
            }
        }
        // Runs only for the offer states and for STABLE or CLOSED; the other cases returned above.
        replaceTimeout(timeout);
    }

    protected abstract void onIceConnectionChange(PeerConnection.IceConnectionState newState);

    /**
     * The atomic swap leaves exactly one timeout stored; the old one is cancelled with
     * interruption only if it has not finished, and a null argument simply clears and cancels.
     */
    private void replaceTimeout(final ScheduledFuture future) {
        final ScheduledFuture old = timeoutFuture.getAndSet(future);
        if (old != null && !old.isDone()) {
            old.cancel(true);
        }
    }

    protected abstract void onAddStream(MediaStream mediaStream);

    protected abstract void onRemoveStream(MediaStream mediaStream);

    protected abstract void onDataChannel(DataChannel dataChannel);

    /**
     * With no listener the error is not delivered anywhere and only a warning is logged.
     */
    protected void reportError(final ServiceError error) {
        final PeerStatsListener observer = getSessionObserver();
        if (observer != null) {
            observer.onError(PeerConnectionSession.this, error);
        } else {
            Logger.w(LOG_TAG, "cancel onError: " + error.errorCode + " : " + error.errorMessage);
        }
    }

    /**
     * Posted to the executor like the other connection calls; a false result from addIceCandidate
     * is logged, not reported.
     */
    void addRemoteCandidate(final IceCandidate candidate) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    Logger.w(LOG_TAG, "Already closed");
                    return;
                }
                if (!peerConnection.addIceCandidate(candidate)) {
                    Logger.w(LOG_TAG, "Failed to addIceCandidate");
                }
            }
        });
    }

    /**
     * Runs on the executor after onCreateSuccess. preprocessSdp lets the subclass rewrite the
     * description before it is applied, and the rewritten copy is the one stored and later
     * signaled.
     */
    protected void setLocalSdp(SessionDescription originalSdp) {
        if (peerConnection == null) {
            Logger.w(LOG_TAG, "Already closed");
            return;
        }
        localSdp = preprocessSdp(originalSdp);
        Logger.d(LOG_TAG, "Set local SDP from " + localSdp.type);
        peerConnection.setLocalDescription(sdpObserver, localSdp);
    }

    protected abstract SessionDescription preprocessSdp(SessionDescription originalSdp);

    /**
     * initiator is set inside the task, before createOffer, so it is already correct when the SDP
     * callbacks for this offer are handled.
     */
    protected void createOffer(final MediaConstraints sdpMediaConstraints) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    Logger.w(LOG_TAG, "Already closed");
                    return;
                }
                initiator = true;
                peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    /**
     * Marks this side as the answerer in the same task that starts createAnswer, mirroring
     * createOffer.
     */
    protected void createAnswer(final MediaConstraints sdpMediaConstraints) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    Logger.w(LOG_TAG, "Already closed");
                    return;
                }
                initiator = false;
                peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    /**
     * The result arrives through sdpObserver, so success goes to onSdpSet and failure to
     * onSetSdpFailure.
     */
    void setRemoteSdp(final SessionDescription sdp) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    Logger.w(LOG_TAG, "Already closed");
                    return;
                }
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    /**
     * Same null check and log-only failure handling as addRemoteCandidate.
     */
    void removeRemoteCandidates(final IceCandidate[] candidates) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    Logger.w(LOG_TAG, "Already closed");
                    return;
                }
                if (!peerConnection.removeIceCandidates(candidates)) {
                    Logger.w(LOG_TAG, "Failed to removeIceCandidates");
                }
            }
        });
    }

    /**
     * Besides storing the connection, it seeds the three state copies from the connection's
     * current states so they do not keep their initial defaults.
     */
    void attachPeerConnection(final PeerConnection newPeerConnection) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                PeerConnectionSession.this.peerConnection = newPeerConnection;
                PeerConnectionSession.this.signalingState = peerConnection.signalingState();
                PeerConnectionSession.this.iceConnectionState = peerConnection.iceConnectionState();
                PeerConnectionSession.this.iceGatheringState = peerConnection.iceGatheringState();
            }
        });
    }

    /**
     * Stats and the signaling timeout are cancelled on every call; teardown happens only on the
     * first. The connection is closed, then disposed, then set to null so tasks still queued see a
     * closed session. onClosed runs right away on the calling thread, possibly before the queued
     * teardown.
     */
    public void close() {
        statsScheduler.cancel();
        replaceTimeout(null);
        if (!closed.getAndSet(true)) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection != null) {
                        peerConnection.close();
                        peerConnection.dispose();
                        peerConnection = null;
                    }
                    signalingListener.onClosedActively(PeerConnectionSession.this);
                }
            });
            onClosed();
        }
    }

    protected abstract void onClosed();

    public boolean isClosed() {
        return closed.get();
    }

    /**
     * Logs a logic error when this side is the initiator or a label is already set, but still
     * overwrites the label.
     */
    void setLabel(final String label) {
        if (isInitiator() || !TextUtils.isEmpty(mLabel)) {
            Logger.e(LOG_TAG, "logic error: label is overwritten!");
        }
        mLabel = label;
    }

    /**
     * Keeps at most one periodic getStats task, stored in pendingStatsTask.
     */
    protected class StatsScheduler {

        private final AtomicReference<ScheduledFuture<?>> pendingStatsTask = new AtomicReference<>();

        /**
         * Cancels any running task, then schedules getStats at a fixed rate. A one-shot run, or a
         * run with no connection, cancels itself after its first tick. Example: repeat false and
         * initialDelay 1000 collect stats once at about 1 s. reportingInterval must be positive,
         * or scheduleAtFixedRate throws IllegalArgumentException.
         */
        public void startReporting(final StatsObserver observer, final boolean repeat,
                                   final long initialDelay, final long reportingInterval) {
            cancel();
            final ScheduledFuture<?> newFuture = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection != null) {
                        peerConnection.getStats(observer, null /* all tracks */);
                        if (repeat) {
                            return;
                        }
                    }
                    cancel();
                }
            }, initialDelay, reportingInterval, TimeUnit.MILLISECONDS);
            // If another start stored its task between the cancel above and this point, the new
            // task is dropped and the other one kept.
            if (!pendingStatsTask.compareAndSet(null, newFuture)) {
                Logger.w(LOG_TAG, "ScheduledStatsReport: start failed by conflict of new one");
                newFuture.cancel(true);
            }
        }

        /**
         * getAndSet(null) lets only one caller get the future, so each task is cancelled once; the
         * self-cancel inside the task goes through here too.
         */
        public void cancel() {
            final ScheduledFuture<?> future = pendingStatsTask.getAndSet(null);
            if (future != null) {
                future.cancel(true);
            }
        }
    }
}
