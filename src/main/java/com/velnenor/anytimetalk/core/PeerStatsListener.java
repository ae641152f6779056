/*
 * Callbacks that receive either a batch of stats reports or a ServiceError for a session.
 */
package com.velnenor.anytimetalk.core;

import org.webrtc.StatsReport;

public interface PeerStatsListener {
    void onStatsReady(PeerConnectionSession pc, StatsReport[] statsReports);

    void onError(PeerConnectionSession pc, ServiceError error);
}
