/*
 * Runs a firmware update as a phase machine over a command framework. start() asks the device to
 * enter FOTA mode, and a response handler advances the phase. download() streams a package and
 * counts the written chunks. update() starts the flash and waits for a finish event. A single
 * shared phase field gates these calls, so they must run in the order start, download, update.
 * Every transition is reported to the listener, which must be set before start(). abort() can
 * interrupt at any phase and chooses its device command by how far the sequence has got.
 */
package com.velnenor.device;

import android.content.Context;

import com.velnenor.log.AppLog;
import com.cymevan.spritzer.commandframework.CommandFramework;
import com.cymevan.spritzer.commandframework.SpritzerCommandApi;
import com.cymevan.spritzer.commandframework.SuzakuCommandApi;
import com.cymevan.spritzer.commandframework.SuzakuCommands;
import com.cymevan.spritzer.commandframework.systemeventhandler.FileWriteHandler;
import com.cymevan.spritzer.commandframework.systemeventhandler.FinishUpdateHandler;
import com.cymevan.spritzer.commandframework.systemeventhandler.SuzakuEventHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FotaManager {

    private final static String TAG = "com.velnenor.d.m";

    /**
     * Single shared instance; getInstance keeps the framework from its first call and ignores the
     * argument on later calls.
     */
    private static FotaManager instance = null;

    private CommandFramework commandFramework = null;
    private SuzakuCommandApi suzakuCommandApi = null;
    private SpritzerCommandApi spritzerCommandApi = null;
    private FotaListener listener = null;
    private FotaPhase phase = FotaPhase.NotStarted;
    private FileWriteHandler fileWriteHandler;
    /**
     * totalChunks is the chunk total returned by FileWrite and writtenChunks counts chunks
     * reported written; both are reset on each write.
     */
    private int totalChunks = 0;
    private int writtenChunks = 0;

    private FotaManager(CommandFramework pCommandFramework) {
        commandFramework = pCommandFramework;
        suzakuCommandApi = new SuzakuCommandApi(commandFramework);
        spritzerCommandApi = new SpritzerCommandApi(commandFramework);
    }

    static FotaManager getInstance(CommandFramework pCommandFramework) {
        if (instance == null) {
            instance = new FotaManager(pCommandFramework);
        }
        return instance;
    }

    /**
     * Resets the counters, registers a progress handler sized to the stream, then passes the
     * stream to FileWrite; if available() throws, no handler is registered but the write is still
     * issued.
     */
    private void writeFirmwareStream(InputStream pFirmwareStream) {
        // Initialize
        totalChunks = 0;
        writtenChunks = 0;

        try {
            // The byte count from available() serves as both the handler's size and the base of
            // the progress percentage.
            final int size = pFirmwareStream.available();

            fileWriteHandler = new FileWriteHandler(new FileWriteHandler.NotifyFileWrite() {

                @Override
                public void notifyFileWrite(boolean isWritten, int remaining) {

                    // Share of the package already written, in percent
                    int percent = (int) (((double) size - remaining) / (double) size * 100);
                    phase = FotaPhase.Downloading;
                    listener.onProgressUpdated(FotaPhase.Downloading, percent);

                    // Only notifications flagged as written count; once the count equals the chunk
                    // total, completion is reported and the phase moves on to ReadyToUpdate, which
                    // update() requires.
                    if (isWritten) {
                        writtenChunks++;
                    }
                    if (totalChunks == writtenChunks) {
                        phase = FotaPhase.DownloadCompleted;
                        listener.onProgressUpdated(FotaPhase.DownloadCompleted, 0);
                        phase = FotaPhase.ReadyToUpdate;
                        listener.onProgressUpdated(FotaPhase.ReadyToUpdate, 0);
                    }
                }
            });

            fileWriteHandler.setSize(size);
            this.commandFramework.registerEventHandler(fileWriteHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The return value sets how many written notifications the handler must see before the
        // download counts as done.
        totalChunks = spritzerCommandApi.FileWrite((byte) 0, "sp_package.bin", pFirmwareStream);
    }

    public void setListener(FotaListener pListener) {
        listener = pListener;
    }

    /**
     * Resumes normal command running, drops the write handler and empties both command queues
     * before sending anything; it always ends in Aborted and reports OnFotaAborted.
     */
    public void abort() {
        AppLog.d(TAG, "exec abort()");

        commandFramework.resumeSuzakuCommandRunning();
        commandFramework.unregisterEventHandler(fileWriteHandler);
        commandFramework.clearQue(true);
        commandFramework.clearQue(false);
        // Before the plain OK reply, the pending entry into FOTA mode is cancelled; from
        // ReadyToDownload onward, the device is reset instead.
        if (phase == FotaPhase.NotStarted || phase == FotaPhase.Started
                || phase == FotaPhase.FotaModeStarted) {
            suzakuCommandApi.AbortEnteringFotaMode();
        } else {
            spritzerCommandApi.ResetDevice();
        }
        phase = FotaPhase.Aborted;
        listener.onProgressUpdated(FotaPhase.Aborted, 0);
        listener.onError(FotaError.OnFotaAborted);
    }

    public void download(Context pContext, int pSpPackageId) {
        // Only the plain OK reply to start() reaches this phase; in any other phase a
        // RuntimeException is thrown.
        if (phase != FotaPhase.ReadyToDownload) {
            throw new RuntimeException("download() shall be called in ReadyToDownload state");
        }

        AppLog.d(TAG, "exec download()");
        InputStream inputStream = pContext.getResources().openRawResource(pSpPackageId);
        writeFirmwareStream(inputStream);
    }

    /**
     * Reads the package from a file path; a missing file aborts the whole update.
     */
    public void download(String path) {
        if (phase != FotaPhase.ReadyToDownload) {
            throw new RuntimeException("download() shall be called in ReadyToDownload state");
        }

        File file = new File(path);
        try {
            writeFirmwareStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            abort();
        }
    }

    public FotaPhase getPhase() {
        return phase;
    }

    /**
     * Reports Started, registers the handler for ENTER_FOTA_MODE replies, then sends the command;
     * only this handler moves the phase on.
     */
    public void start() {
        phase = FotaPhase.Started;
        listener.onProgressUpdated(FotaPhase.Started, 0);

        commandFramework.registerSuzakuEventHandler(new SuzakuEventHandler(SuzakuCommands
                .concatenate(SuzakuCommands.ENTER_FOTA_MODE),
                new SuzakuEventHandler.NotifySuzakuResponse() {

                    @Override
                    public void notifySuzakuResponse(String response) {
                        // OK READY pauses normal command running, which update() or abort()
                        // resumes later.
                        if ("OK READY".equals(response)) {
                            commandFramework.stopSuzakuCommandRunning();
                            phase = FotaPhase.FotaModeStarted;
                            listener.onProgressUpdated(phase, 0);
                        } else if ("NG ONNORMAL".equals(response)) {
                            commandFramework.resumeSuzakuCommandRunning();
                            phase = FotaPhase.Aborted;
                            listener.onProgressUpdated(phase, 0);
                            listener.onError(FotaError.OnNormalError);
                            return;
                        } else if ("NG CASEATTACH".equals(response)) {
                            commandFramework.resumeSuzakuCommandRunning();
                            phase = FotaPhase.Aborted;
                            listener.onProgressUpdated(phase, 0);
                            listener.onError(FotaError.AttachToCaseTimeoutError);
                            return;
                        } else if ("NG ONFOTA".equals(response)) {
                            commandFramework.resumeSuzakuCommandRunning();
                            phase = FotaPhase.Aborted;
                            listener.onProgressUpdated(phase, 0);
                            listener.onError(FotaError.OnFotaError);
                            return;
                        } else if ("NG CASEUNATTACH".equals(response)) {
                            commandFramework.resumeSuzakuCommandRunning();
                            phase = FotaPhase.Aborted;
                            listener.onProgressUpdated(phase, 0);
                            listener.onError(FotaError.RemovedFromCaseError);
                            return;
                        } else if ("NG DEVERROR".equals(response)) {
                            commandFramework.resumeSuzakuCommandRunning();
                            phase = FotaPhase.Aborted;
                            listener.onProgressUpdated(phase, 0);
                            listener.onError(FotaError.DeviceError);
                            return;
                        } else if ("NG TIMEROUT".equals(response)) {
                            commandFramework.resumeSuzakuCommandRunning();
                            phase = FotaPhase.Aborted;
                            listener.onProgressUpdated(phase, 0);
                            listener.onError(FotaError.TimeoutError);
                            return;
                        } else if ("OK".equals(response)) {
                            phase = FotaPhase.ReadyToDownload;
                            listener.onProgressUpdated(phase, 0);
                        }
                    }
                }));

        suzakuCommandApi.EnterFotaMode();
    }

    /**
     * Resumes command running, which was paused on OK READY, and registers the finish handler
     * before the flash starts, so that completion is reported as UpdateCompleted.
     */
    public void update() {
        if (phase != FotaPhase.ReadyToUpdate) {
            throw new RuntimeException("update() shall be called in ReadyToUpdate state");
        }

        AppLog.d(TAG, "exec update()");
        commandFramework.resumeSuzakuCommandRunning();
        commandFramework.registerEventHandler(new FinishUpdateHandler(new FinishUpdateHandler.NotifyFinishUpdate() {

            @Override
            public void notifyFinishUpdate() {
                phase = FotaPhase.UpdateCompleted;
                listener.onProgressUpdated(FotaPhase.UpdateCompleted, 0);
            }
        }));
        spritzerCommandApi.UpdateFirmware();
    }
}
