/*
 * Plays a list of speech clips one after another on a single MediaPlayer and blocks the caller
 * until each clip has finished. The constructor binds a LoudnessGainController to that player's
 * audio session. play applies the controller once. Then, for each source, it resets the player,
 * loads the data, sets the stream type, prepares synchronously, starts playback and waits on a
 * latch that the completion callback releases. A load failure or an interrupt resets the player
 * before the exception leaves play. close releases the controller and then the player.
 */
package com.velnenor.agent.asset.common.speech.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.velnenor.agent.asset.common.resource.ResourceStreamOpener;
import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;
import com.velnenor.agent.asset.common.speech.player.source.SpeechDataSource;
import com.velnenor.agent.asset.common.speech.player.source.SpeechDataSourceFile;
import com.velnenor.agent.asset.common.speech.player.source.SpeechDataSourceResource;
import com.velnenor.agent.asset.common.text_to_speech_ex.LoudnessGainController;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaSpeechPlayer implements SpeechPlayer {
    private static final Logger sLogger =
            LoggerFactory.getLogger(MediaSpeechPlayer.class);

    private final MediaPlayer mMediaPlayer;

    private final ResourceStreamOpener resolver;

    private final LoudnessGainController mLoudnessEnhancer;

    public MediaSpeechPlayer(Context applicationContext) {
        this(applicationContext, new MediaPlayer(), new ResourceStreamOpener(applicationContext));
    }

    /**
     * Takes the player and the opener from the caller. The controller uses the given player's
     * audio session id, so it acts only on that player's output.
     */
    MediaSpeechPlayer(Context context, MediaPlayer mp, ResourceStreamOpener resourceResolver) {
        sLogger.trace("ctor() enter");
        resolver = resourceResolver;
        mMediaPlayer = mp;
        mLoudnessEnhancer = new LoudnessGainController(context, mMediaPlayer.getAudioSessionId());
        sLogger.trace("ctor() leave");
    }

    /**
     * Asset and raw locations are read from a section of a larger file, so they are opened as a
     * file descriptor with a start offset and length. The descriptor is closed as soon as the
     * player has received it. Every other location is passed as the path the opener returns.
     */
    static void setDataSource(ResourceStreamOpener resolver, MediaPlayer mp, ResourceLocation resource) throws IOException{
        if (resolver.isAssetUri(resource) || resolver.isRawUri(resource)) {
            try (AssetFileDescriptor afd = resolver.openFileDescriptor(resource)) {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
        } else {
            mp.setDataSource(resolver.getPath(resource));
        }
    }

    /**
     * Any source that is not a SpeechDataSourceFile is cast to SpeechDataSourceResource, so any
     * other implementation fails with ClassCastException.
     */
    private static void setDataSource(ResourceStreamOpener resolver, MediaPlayer mp,
            SpeechDataSource speechData)
            throws IOException {
        if (speechData instanceof SpeechDataSourceFile) {
            SpeechDataSourceFile dataSourceFile = (SpeechDataSourceFile) speechData;
            String filePath = dataSourceFile.getFilePath();
            mp.setDataSource(filePath);
        } else {
            SpeechDataSourceResource dataSourceResource =
                    (SpeechDataSourceResource) speechData;
            ResourceLocation resource = dataSourceResource.getResource();
            setDataSource(resolver, mp, resource);
        }
    }

    @Override
    public void close() {
        sLogger.trace("close() enter");
        mLoudnessEnhancer.close();
        mMediaPlayer.release();
        sLogger.trace("close() leave");
    }

    @Override
    public void play(List<SpeechDataSource> speechDataSourceList, int streamType)
            throws SpeechPlayerException, InterruptedException {
        try {
            sLogger.trace("playAudioFiles() enter");

            // Apply loudness enhancement.
            mLoudnessEnhancer.apply();

            for (int index = 0; index < speechDataSourceList.size(); index++) {
                SpeechDataSource speechData = speechDataSourceList.get(index);
                sLogger.trace("playAudioFiles() {}, \"{}\"", index, speechData);
                // setDataSource needs the idle state, and this reset provides it after a previous
                // clip has played.
                mMediaPlayer.reset();
                setDataSource(resolver, mMediaPlayer, speechData);
                mMediaPlayer.setAudioStreamType(streamType);
                mMediaPlayer.prepare();

                // Each clip gets a fresh latch and listener, so only the current clip's completion
                // ends this wait. With three sources the loop runs three prepare-start-wait cycles
                // in list order. With an empty list, play only applies the loudness setting.
                final CountDownLatch latch = new CountDownLatch(1);
                mMediaPlayer.setOnCompletionListener(
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                latch.countDown();
                            }
                        });
                mMediaPlayer.start();
                // This wait has no timeout: if completion never fires, the thread waits until it
                // is interrupted.
                latch.await();
            }
        } catch (IOException e) {
            sLogger.debug("playAudioFiles()", e);
            // Stops any clip in progress so that the next play call starts from a clean player.
            mMediaPlayer.reset();
            throw new SpeechPlayerException(e);
        } catch (InterruptedException e) {
            sLogger.debug("playAudioFiles()", e);
            mMediaPlayer.reset();
            throw e;
        } finally {
            sLogger.trace("playAudioFiles() leave");
        }
    }
}
