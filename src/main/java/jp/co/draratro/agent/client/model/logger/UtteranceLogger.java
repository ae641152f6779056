/*
 * Turns user and system utterances into tab-separated text lines and appends them to a daily file
 * in the app's private storage. File writes, deletes and reads are posted to one background
 * HandlerThread, so they run one at a time in posting order. System lines are built from
 * presentations, and news presentations get special handling. The file name list is read on the
 * caller's thread. Writing happens only when the debug flag is set, and the shared instance is
 * constructed with it off.
 */
package jp.co.draratro.agent.client.model.logger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEmptyPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEndingPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsOpeningPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ロギング 非同期
 *
 */
public class UtteranceLogger {

    private final Logger mLogger = LoggerFactory.getLogger(UtteranceLogger.class);

    /**
     * File name suffix, used both to name new daily files and to pick out log files when listing
     * or deleting.
     */
    private static final String LOG_NAME = "utteranceLog.txt";

    private static UtteranceLogger sInstance = new UtteranceLogger(false);

    /**
     * Created lazily by createLoggerHandler; null until the first write, delete or read.
     */
    private Handler mUtteranceLoggerHandler;

    private boolean mIsDebug;

    private UtteranceLogger(boolean isDebug) {
        mIsDebug = isDebug;
    }

    /**
     * Synchronized so that concurrent first calls create only one thread. The thread is started
     * before its Looper is requested, as Handler needs a live looper.
     */
    private synchronized void createLoggerHandler() {
        if (mUtteranceLoggerHandler == null) {
            HandlerThread handlerThread = new HandlerThread("utteranceLoggerHandler");
            handlerThread.start();
            mUtteranceLoggerHandler = new Handler(handlerThread.getLooper());
        }
    }

    private Runnable createRunnable(final Context context, final String logInfo) {
        return new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy_MM_dd_", Locale.US);
                // The name is the year, month and day joined by underscores, followed by
                // utteranceLog.txt. All entries from one day therefore land in one file.
                String fileName = fileDateFormat.format(calendar.getTime()) + UtteranceLogger.LOG_NAME;
                FileOutputStream outputStream = null;
                try {
                    // MODE_APPEND adds each entry to the end of the day's file and creates the
                    // file if it is missing.
                    outputStream = context.openFileOutput(fileName, Context.MODE_APPEND);
                    outputStream.write(logInfo.getBytes("UTF-8"));
                } catch (IOException e) {
                    mLogger.debug("utterance log file write error");
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            mLogger.debug("utterance log file close error");
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns the shared instance, building a new one with debug off if the field is null.
     */
    public static UtteranceLogger getInstance() {
        if (sInstance == null) {
            sInstance = new UtteranceLogger(false);
        }
        return sInstance;
    }

    private String getNewsSystemUtterance(NewsPresentation newsPresentation) {
        String newsUtterance;
        StringBuilder strBuilder = new StringBuilder("");
        SpeechPresentationMessage aggregateName = newsPresentation.getNewsAggregateName();
        List<NewsReadingItem> readingItemList = newsPresentation.getReadingItemList();
        // An item with sentences is logged as title plus sentences, but only when it also has a
        // title. An item without sentences is logged as name plus title when both are present. Any
        // other item is skipped.
        for (NewsReadingItem item : readingItemList) {
            if (!Strings.isNullOrEmpty(item.getSentencesDisp())) {
                if (!Strings.isNullOrEmpty(item.getTitleDisp())) {
                    strBuilder.append(item.getTitleDisp());
                    strBuilder.append(item.getSentencesDisp());
                }
            } else if (!Strings.isNullOrEmpty(item.getNameDisp()) && !Strings.isNullOrEmpty(item.getTitleDisp())) {
                strBuilder.append(item.getNameDisp());
                strBuilder.append(item.getTitleDisp());
            }
        }
        // The aggregate name is added last, and only when there was at least one item. Example:
        // items (title A, sentences B) and (name N, title T), with aggregate X, give "ABNTX"
        // before space trimming.
        if (readingItemList.size() > 0 && aggregateName != null && !Strings
                .isNullOrEmpty(aggregateName.getDispText())) {
            strBuilder.append(aggregateName.getDispText());
        }
        newsUtterance = strBuilder.toString();
        newsUtterance = StringUtils.trimSpaces(newsUtterance);
        return newsUtterance;
    }

    /**
     * Builds the system part of a log line: an optional error message, then one segment per
     * presentation, each followed by a tab.
     */
    private String getSystemUtterance(SystemUtteranceLog logData) {
        String outputStr = "";
        List<SpeechPresentationMessage> presentationMessages = null;
        SAgentErrorCode errorCode = logData.getErrorCode();
        // Any code other than NO_ERROR adds its default message and a tab before the presentation
        // text.
        if (errorCode != SAgentErrorCode.NO_ERROR) {
            outputStr = errorCode.getDefaultMessage() + "\t";
        }
        Iterable<Presentation> presentations = logData.getPresentationSet().getPresentations();
        for (Presentation presentation : presentations) {
            // The news opening, ending and empty presentations use only the display text of their
            // first message. When that text is missing or empty, they add nothing, not even a tab.
            if (NewsOpeningPresentation.class.isInstance(presentation)) {
                presentationMessages = presentation.getMessages();
                if (presentationMessages != null
                        && presentationMessages.get(0) != null
                        && !Strings.isNullOrEmpty(presentationMessages.get(0).getDispText())) {
                    outputStr += presentationMessages.get(0).getDispText();
                    outputStr += "\t";
                }
            } else if (NewsPresentation.class.isInstance(presentation)) {
                outputStr += getNewsSystemUtterance((NewsPresentation) presentation);
                outputStr += "\t";
            } else if (NewsEndingPresentation.class.isInstance(presentation)) {
                presentationMessages = presentation.getMessages();
                if (presentationMessages != null
                        && presentationMessages.get(0) != null
                        && !Strings.isNullOrEmpty(presentationMessages.get(0).getDispText())) {
                    outputStr += presentationMessages.get(0).getDispText();
                    outputStr += "\t";
                }
            } else if (NewsEmptyPresentation.class.isInstance(presentation)) {
                presentationMessages = presentation.getMessages();
                if (presentationMessages != null
                        && presentationMessages.get(0) != null
                        && !Strings.isNullOrEmpty(presentationMessages.get(0).getDispText())) {
                    outputStr += presentationMessages.get(0).getDispText();
                    outputStr += "\t";
                }
            } else {
                outputStr += getUtterance(presentation);
                outputStr += "\t";
            }
        }
        return outputStr;
    }

    /**
     * Joins each message's display text, or its sentence when the display text is null. An empty
     * display text is kept and does not fall back. A null message list gives an empty string.
     */
    private String getUtterance(Presentation presentation) {
        String utterance;
        List<SpeechPresentationMessage> presentationMessages = presentation.getMessages();
        StringBuilder utteranceBuilder = new StringBuilder("");
        if (presentationMessages != null) {
            for (SpeechPresentationMessage message : presentationMessages) {
                String buf = message.getDispText();
                if (buf != null) {
                    utteranceBuilder.append(buf);
                } else {
                    utteranceBuilder.append(message.getSentence());
                }
            }
        }
        utterance = utteranceBuilder.toString();
        utterance = StringUtils.trimSpaces(utterance);
        return utterance;
    }

    /**
     * Returns at once; the actual append runs later on the logger thread.
     */
    private void logging(final Context context, final String logInfo) {
        createLoggerHandler();
        mUtteranceLoggerHandler.post(createRunnable(context, logInfo));
    }

    /**
     * The directory is listed now on the caller's thread, but deleting happens later on the logger
     * thread, after any writes already queued. Files created after the listing survive.
     */
    public void deleteLog(final Context context) {
        createLoggerHandler();
        final File[] files = context.getFilesDir().listFiles();
        mUtteranceLoggerHandler.post(new Runnable() {
            @Override
            public void run() {
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith(LOG_NAME)) {
                        file.delete();
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously, not through the handler, so writes still queued may not show up yet. The
     * names come in the order listFiles gives, with no sorting.
     */
    public String[] getUtteranceLogNameList(Context context) {
        File[] files = context.getFilesDir().listFiles();
        List<String> list = Lists.newArrayList();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(LOG_NAME)) {
                list.add(file.getName());
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Appends a fixed separator line, ending with a newline, when debug is on.
     */
    public void loggingPunctuation(Context context) {
        if (mIsDebug) {
            logging(context, "\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\n");
        }
    }

    /**
     * Does nothing unless debug is on; the null checks run only in that case too.
     */
    public void loggingUtterance(Context context, UtteranceLog utteranceLog) {
        if (mIsDebug) {
            Preconditions.checkNotNull(utteranceLog);
            Preconditions.checkNotNull(context);

            Calendar calendar = Calendar.getInstance();
            // The hh pattern is a 12-hour clock with no AM/PM marker.
            SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss", Locale.US);
            String utteranceStr = null;
            if (utteranceLog instanceof SystemUtteranceLog) {
                // A line is time, tab, S or U, tab, text, newline. Example: no error and one plain
                // presentation saying Hello give time, S, then "Hello" followed by a tab before
                // the newline.
                utteranceStr = format.format(calendar.getTime()) + "\t" + "S" + "\t" + getSystemUtterance((SystemUtteranceLog) utteranceLog) + "\n";
            } else if (utteranceLog instanceof UserUtteranceLog) {
                utteranceStr = format.format(calendar.getTime()) + "\t" + "U" + "\t" + ((UserUtteranceLog) utteranceLog).getUtterance() + "\n";
            }
            // A log that is neither a system nor a user utterance produces no line.
            if (utteranceStr != null) {
                logging(context, utteranceStr);
            }
        }
    }

    /**
     * Reads on the logger thread, so entries queued before this call are already written. The
     * listener is called on that thread, not on the caller's.
     */
    public void readLog(final Context context, final String fileName, final UtteranceLoggerListener listener) {
        createLoggerHandler();
        mUtteranceLoggerHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        String readerStr = "";
                        File readFile = context.getFileStreamPath(fileName);
                        List<String> fileList = Lists.newArrayList();
                        // A missing file or a read error leaves the list empty, so the listener
                        // receives an empty string.
                        if (readFile.isFile()) {
                            try {
                                fileList = Files.readLines(readFile, Charsets.UTF_8);
                            } catch (IOException e) {
                                mLogger.debug("utterance log read error");
                            }
                        }
                        // Each line gets a newline back, including the last one, so a non-empty
                        // result always ends with a newline.
                        for (String line : fileList) {
                            readerStr += line + "\n";
                        }
                        listener.onLogReadEndNotify(readerStr);
                    }
                });
    }
}
