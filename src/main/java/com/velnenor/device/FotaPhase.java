/*
 * Update phases in the order FotaManager normally advances through them, with Aborted as the exit.
 */
package com.velnenor.device;

public enum FotaPhase {

    NotStarted,
    Started,
    FotaModeStarted,
    ReadyToDownload,
    Downloading,
    DownloadCompleted,
    ReadyToUpdate,
    UpdateCompleted,
    Aborted;
}
