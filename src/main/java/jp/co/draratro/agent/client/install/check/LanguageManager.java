package jp.co.draratro.agent.client.install.check;

import java.io.Closeable;
import jp.co.draratro.agent.client.voice2.AgentCharacter;

/**
 * Downloads and installs language packages for agent characters.
 */

public interface LanguageManager extends Closeable {
    /**
     * Starts downloading the language package for the given character.
     */
    public void startDownload(AgentCharacter character);

    /**
     * Reads the progress of the download for the given character.
     */
    public long getProgress(AgentCharacter character);

    /**
     * Checks whether the given character's language assets are available.
     */
    boolean isAvailable(AgentCharacter character);

    /**
     * Stops the download process.
     */
    public void stop();

    /**
     * Both combine "is the agent package installed" with "what the language package needs", so
     * each installed or not-installed case pairs with no download, must download, must update or
     * can download.
     */
    @Deprecated
    public enum InstallState {
        /**
         * The agent package is not installed on the device.
         * No download is available.
         */
        NOT_INSTALLED_NO_DOWNLOAD,

        /**
         * The agent package is not installed on the device.
         * The language package must be downloaded.
         */
        NOT_INSTALLED_MUST_DOWNLOAD,

        /**
         * The agent package is not installed on the device.
         * The language package must be updated.
         */
        NOT_INSTALLED_MUST_UPDATE,

        /**
         * The agent package is installed.
         * The language package must be downloaded.
         */
        INSTALLED_MUST_DOWNLOAD,

        /**
         * The agent package is installed.
         * The language package must be updated.
         */
        INSTALLED_MUST_UPDATE,

        /**
         * The agent package is installed.
         * The language package can be downloaded.
         */
        INSTALLED_CAN_DOWNLOAD,


        /**
         * The agent package is installed.
         * An update of the language package can be downloaded.
         */
        INSTALLED_CAN_UPDATE,

        /**
         * The agent package is installed.
         * No download is available.
         */
        INSTALLED_NO_DOWNLOAD
    }

    /**
     * Its constants match ErrorSource.ErrorKind one for one but are a separate type, so converting
     * between them has to go by name.
     */
    @Deprecated
    enum ErrorCode {
        UNSUPPORTED_LANGUAGE,
        NETWORK_ACCESS,
        BUSY,
        UNKNOWN
    }

    /**
     * Receives the deprecated InstallState and ErrorCode values, so a listener written against it
     * cannot take ErrorKind.
     */
    @Deprecated
    public interface StatusListener {
        /**
         * Called with one of the eight install and download combinations.
         */
        void onStatus(InstallState state);

        void onError(ErrorCode error);
    }
}
