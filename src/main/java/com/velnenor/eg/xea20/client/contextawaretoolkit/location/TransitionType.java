/*
 * Results of LocationAwareness.detectTransitionType; Unknown covers empty input and unmatched
 * state pairs.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.location;

/**
 * Location transition type.
 */
public enum TransitionType {
    EnterHome,
    EnterHomeFromWorkplace,
    ExitHome,
    ExitHomeToGoWorkplace,
    EnterWorkplace,
    EnterWorkplaceFromHome,
    ExitWorkplace,
    ExitWorkplaceToGoHome,
    Unknown
}
