/*
 * Handles speech recognition callbacks as the base handler does, and also measures the time from
 * the end of speech to the arrival of the recognition result, storing it through TimingRecorder
 * under the key time_end_of_speech2resut.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import java.util.List;

import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionHandler;
import jp.co.draratro.agent.service.TimingRecorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleSpeechRecognitionRunnerImpl extends SpeechRecognitionHandler {

    private final Logger mLogger = LoggerFactory.getLogger(SingleSpeechRecognitionRunnerImpl.class.getSimpleName());
    private final Context mContext;
    /**
     * Time of the last end of speech in epoch milliseconds, or -1 when no measurement is pending.
     */
    private long mTimeOnEndOfSpeech = -1;

    public SingleSpeechRecognitionRunnerImpl(final Context context) {
        super(context);
        mLogger.trace("<{}>ctor() enter", Thread.currentThread().getId());
        mContext = context;
        mLogger.trace("<{}>ctor() leave", Thread.currentThread().getId());
    }

    @Override
    public void onEndOfSpeech() {
        mLogger.trace("<{}>onEndOfSpeech() enter", Thread.currentThread().getId());
        mTimeOnEndOfSpeech = System.currentTimeMillis();
        super.onEndOfSpeech();
        mLogger.trace("<{}>onEndOfSpeech() leave", Thread.currentThread().getId());
    }

    @Override
    public void onResult(final List<String> recognitionResult, final List<Integer> scores) {
        mLogger.trace("<{}>onResult() enter", Thread.currentThread().getId());
        // Only a result that follows an end of speech is timed, and resetting to -1 afterwards
        // keeps a later result without a new end of speech from being measured; for example, end
        // of speech at 1000 and a result at 1350 record 350.
        if (0 <= mTimeOnEndOfSpeech) {
            long ele = System.currentTimeMillis() - mTimeOnEndOfSpeech;
            TimingRecorder.recordDuration(mContext, "time_end_of_speech2resut", ele);
            mTimeOnEndOfSpeech = -1;
        }
        super.onResult(recognitionResult, scores);
        mLogger.trace("<{}>onResult() leave", Thread.currentThread().getId());
    }
}
