package com.velnenor.agent.asset.common.speech.player.source;

/**
 * SpeechDataSourceFile is a {@link SpeechDataSource} implementation using a file as data source.
 */
public class SpeechDataSourceFile implements SpeechDataSource {
    /**
     * Path passed unchanged to the player as its data source.
     */
    final private String mFilePath;

    public SpeechDataSourceFile(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public String toString() {
        return "SpeechDataSourceFile{" +
                "mFilePath='" + mFilePath + '\'' +
                '}';
    }
}
