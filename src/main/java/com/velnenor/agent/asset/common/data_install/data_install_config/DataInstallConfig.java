/*
 * Downloads, verifies, parses and stores the XML config that lists installable archives and the
 * files inside each. download picks a reader by URI suffix, the downloader streams the body
 * through it, and parseConfig walks the XML into DataInstallArchive and DataInstallContent
 * objects. For plain zipped configs the saved zip is then checked against a detached signature
 * fetched from the same URI plus ".sign". The resulting object keeps the original XML text, so
 * saveTo can persist it and loadFromFile can rebuild an equivalent config later. Malformed XML,
 * missing attributes, bad locations and failed checks end in DataInstallConfigException.
 */
package com.velnenor.agent.asset.common.data_install.data_install_config;

import android.content.Context;

import com.velnenor.agent.asset.common.registry.core.AssetSignatureHub;
import com.velnenor.agent.asset.common.registry.core.signature.SignatureChecker;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.AbstractDownloader;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.DownloaderFactory;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.SimpleDownloaderException;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.SimpleDownloaderNetworkAccessTimeoutException;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.SimpleDownloaderNetworkDisconnectedException;
import com.velnenor.agent.asset.common.data_install.simple_components.file_reader.FileContentReader;
import com.velnenor.agent.asset.common.data_install.simple_components.file_reader.SimpleFileReaderException;
import com.velnenor.agent.asset.common.data_install.simple_components.file_writer.FileContentWriter;
import com.velnenor.agent.asset.common.data_install.simple_components.file_writer.SimpleFileWriterException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataInstallConfig {

    private static final Logger sLogger = LoggerFactory.getLogger(DataInstallConfig.class);

    private final long mVersion;
    /**
     * Archives in document order; findArchive searches this list.
     */
    private final List<DataInstallArchive> archives;
    /**
     * Value of the root base-url attribute; parseConfig also copies it into every archive it
     * builds.
     */
    private final String configBaseUrl;
    /**
     * Exact text that was parsed; saveTo writes it verbatim instead of re-serialising the parsed
     * objects.
     */
    private final String xmlText;

    /**
     * Only parseConfig builds instances, so every instance has passed its validation.
     */
    private DataInstallConfig(String xmlText, long version, List<DataInstallArchive> archives, String configBaseUrl) {
        this.xmlText = xmlText;
        mVersion = version;
        this.archives = archives;
        this.configBaseUrl = configBaseUrl;
    }

    /**
     * Fetches the detached signature from uri + ".sign" as UTF-8 text and asks the checker
     * registered for the config uri to verify the local file against it. It returns normally only
     * when verification succeeds.
     */
    private static void verifyConfigSignature(Context context, String uri, File content) throws DataInstallConfigException, SimpleDownloaderException, InterruptedException {
        final String signUri = uri + ".sign";
        sLogger.trace("checkConfigSignature() uri={}", signUri);

        // Looked up with the config uri, not the .sign uri: a config at base/config.zip uses the
        // checker for that uri, while the signature text comes from base/config.zip.sign.
        final SignatureChecker checker = AssetSignatureHub.INSTANCE.getSignatureRegistry().findSignatureChecker(uri);

        final AbstractDownloader downloader = DownloaderFactory.create(context, signUri, false);
        final String sign = downloader.read(new TextStreamReader());
        // A missing checker, file or signature text counts as failure, so a config with no
        // matching checker is rejected rather than returned unchecked.
        if (!(checker != null && content != null && sign != null)) {
            throw new DataInstallConfigException();
        }

        boolean verified = checker.verifyFile(content, sign);
        if (!verified) {
            throw new DataInstallConfigException();
        }
    }

    /**
     * Chooses the reader by suffix. A uri ending in ".pack" goes to downloadZippedSignConfig and
     * everything else to downloadZippedConfig; the match is case-sensitive, so "cfg.PACK" takes
     * the zip path. uri must be non-null. hash is handed to the reader and, on the zip path,
     * serves as the archive password.
     */
    public static DataInstallConfig download(Context context, String uri, String hash) throws DataInstallConfigException, InterruptedException {
        sLogger.trace("download() : uri={}", uri);
        if (uri.endsWith(".pack")) {
            return downloadZippedSignConfig(context, uri, hash);
        } else {
            return downloadZippedConfig(context, uri, hash);
        }
    }

    /**
     * Downloads a zip holding one XML entry, decrypted with hash if it is encrypted, parses it,
     * then verifies the saved zip's signature before returning.
     */
    private static DataInstallConfig downloadZippedConfig(Context context, String uri, String hash) throws DataInstallConfigException, InterruptedException {
        // The reader's temp zip lives only until this try-with-resources block ends, so
        // verification must happen inside it. close deletes the file on success and failure alike,
        // and an IOException from close is mapped below like the others.
        try (final ZippedTextReader reader = new ZippedTextReader(context, hash)) {
            final AbstractDownloader downloader = DownloaderFactory.create(context, uri, false);
            sLogger.trace("downloadZippedConfig() : downloadText start");
            final String configString = downloader.read(reader);
            sLogger.trace("downloadZippedConfig() : downloadText end");

            // Parsing comes first, so a malformed config fails before the signature is fetched;
            // the parsed object is returned only after the check passes.
            final DataInstallConfig config = parseConfig(configString);
            // The reader sets getTempFile during read; it points at the raw zip that is handed to
            // verifyFile.
            verifyConfigSignature(context, uri, reader.getTempFile());
            return config;
        } catch (SimpleDownloaderNetworkDisconnectedException | SimpleDownloaderNetworkAccessTimeoutException e) {
            sLogger.trace("downloadZippedConfig() : Exception", e);
            throw new DataInstallConfigNetworkDisconnectedException(e);
        } catch (SimpleDownloaderException | IOException e) {
            sLogger.trace("downloadZippedConfig() : Exception", e);
            throw new DataInstallConfigException(e);
        }
    }

    /**
     * Path for .pack configs: the ZippedConfigReader receives the uri as well as the hash, and
     * parsing the text it returns is the last step here.
     */
    private static DataInstallConfig downloadZippedSignConfig(Context context, String uri, String hash) throws DataInstallConfigException, InterruptedException {
        try {
            final ZippedConfigReader reader = new ZippedConfigReader(context, hash, uri);
            final AbstractDownloader downloader = DownloaderFactory.create(context, uri, false);
            sLogger.trace("downloadZippedSignConfig() : downloadText start");
            final String configString = downloader.read(reader);
            sLogger.trace("downloadZippedSignConfig() : downloadText end");
            return parseConfig(configString);
        } catch (SimpleDownloaderNetworkDisconnectedException | SimpleDownloaderNetworkAccessTimeoutException e) {
            sLogger.trace("downloadZippedSignConfig() : Exception", e);
            throw new DataInstallConfigNetworkDisconnectedException(e);
        } catch (SimpleDownloaderException e) {
            sLogger.trace("downloadZippedSignConfig() : Exception", e);
            throw new DataInstallConfigException(e);
        }
    }

    /**
     * Single pass over pull events using nested labelled loops, one per level: root at depth 1,
     * archives at 2, archive at 3, contents at 4 and content at 5. Each loop claims START_TAGs
     * only at its own depth and name, skips anything else, and exits on its own END_TAG. Example:
     * <sagent-client-data-install-config version="3" base-url="b/"><archives><archive name="a"
     * version="2" compatible-version="1" url="a.zip" length="9" hash="h"><contents><content
     * name="x" length="4" hash="hx" location="/d/e/"/> yields archive a holding content x at
     * location d/e.
     */
    private static DataInstallConfig parseConfig(String xmlString) throws DataInstallConfigException {
        final String rootTagName = "sagent-client-data-install-config";
        final String archivesTagName = "archives";
        final String archiveTagName = "archive";
        final String itemsTagName = "contents";
        final String itemTagName = "content";

        // Boxed so that null means the root has not been seen; the check after the loop turns a
        // document without the root element into an error.
        Long version = null;
        String configBaseUrl = null;
        List<DataInstallArchive> archives = new ArrayList<DataInstallArchive>();
        try {
            // With namespace processing off, names are matched as written, prefixes included.
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            final XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));
            int eventType;
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only a depth-1 element with the root name, compared case-insensitively,
                        // starts parsing; any other START_TAG is ignored and the outer loop keeps
                        // reading.
                        if (parser.getDepth() != 1 || !parser.getName().equalsIgnoreCase(rootTagName)) {
                            break;
                        }
                        {// attributes
                            // Attribute names match case-insensitively. version and base-url are
                            // both required, e.g. version="3" with no base-url throws.
                            final int attrCount = parser.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                final String attrName = parser.getAttributeName(i);
                                if (attrName.equalsIgnoreCase("version")) {
                                    version = Long.parseLong(parser.getAttributeValue(i));
                                } else if (attrName.equalsIgnoreCase("base-url")) {
                                    configBaseUrl = parser.getAttributeValue(i);
                                }
                            }
                            if (version == null || configBaseUrl == null) {
                                throw new DataInstallConfigException();
                            }
                        }
                        // From here the nested loops drive parser.next(); the outer while resumes
                        // only after the root's END_TAG.
                        ROOT:
                        while (true) {
                            switch (parser.next()) {
                                case XmlPullParser.START_TAG:
                                    // Element names below the root are compared case-sensitively,
                                    // unlike the root name.
                                    if (parser.getDepth() != 2 || !parser.getName().equals(archivesTagName)) {
                                        break;
                                    }
                                    ARCHIVES:
                                    while (true) {
                                        switch (parser.next()) {
                                            case XmlPullParser.START_TAG:
                                                if (parser.getDepth() != 3 || !parser.getName().equals(archiveTagName)) {
                                                    break;
                                                }
                                                {// attributes
                                                    // These start fresh for each archive, so one
                                                    // archive's attributes never carry into the next.
                                                    String id = null;
                                                    Long ver = null;
                                                    Long compatVer = null;
                                                    String url = null;
                                                    Long length = null;
                                                    String hash = null;
                                                    final int attrCount = parser.getAttributeCount();
                                                    for (int i = 0; i < attrCount; i++) {
                                                        final String attrName = parser.getAttributeName(i);
                                                        if (attrName.equalsIgnoreCase("name")) {
                                                            id = parser.getAttributeValue(i);
                                                        } else if (attrName.equalsIgnoreCase("version")) {
                                                            ver = Long.parseLong(parser.getAttributeValue(i));
                                                        } else if (attrName.equalsIgnoreCase("compatible-version")) {
                                                            compatVer = Long.parseLong(parser.getAttributeValue(i));
                                                        } else if (attrName.equalsIgnoreCase("url")) {
                                                            url = parser.getAttributeValue(i);
                                                        } else if (attrName.equalsIgnoreCase("length")) {
                                                            length = Long.parseLong(parser.getAttributeValue(i));
                                                        } else if (attrName.equalsIgnoreCase("hash")) {
                                                            hash = parser.getAttributeValue(i);
                                                        }
                                                    }
                                                    // All six archive attributes are required; none has
                                                    // a default.
                                                    if (id == null || ver == null || compatVer == null || url == null || length == null || hash == null) {
                                                        throw new DataInstallConfigException();
                                                    }
                                                    // One list per archive; content elements from
                                                    // several contents blocks under the same archive all
                                                    // land here.
                                                    List<DataInstallContent> contents = new ArrayList<DataInstallContent>();
                                                    ARCHIVE:
                                                    while (true) {
                                                        switch (parser.next()) {
                                                            case XmlPullParser.START_TAG:
                                                                // Only a contents element directly under the
                                                                // archive, at depth 4, opens the inner loop.
                                                                if (parser.getDepth() != 4 || !parser.getName().equals(itemsTagName)) {
                                                                    break;
                                                                }
                                                                CONTENTS:
                                                                while (true) {
                                                                    switch (parser.next()) {
                                                                        case XmlPullParser.START_TAG:
                                                                            if (parser.getDepth() != 5 || !parser.getName().equals(itemTagName)) {
                                                                                break;
                                                                            }
                                                                            {// attributes
                                                                                // Each content needs four attributes. location is
                                                                                // normalized as it is read, so an invalid path fails
                                                                                // at once.
                                                                                String itemName = null;
                                                                                Long itemLength = null;
                                                                                String itemHash = null;
                                                                                String itemLocation = null;
                                                                                final int attribCount = parser.getAttributeCount();
                                                                                for (int i = 0; i < attribCount; i++) {
                                                                                    final String attrName = parser.getAttributeName(i);
                                                                                    if (attrName.equalsIgnoreCase("name")) {
                                                                                        itemName = parser.getAttributeValue(i);
                                                                                    } else if (attrName.equalsIgnoreCase("length")) {
                                                                                        itemLength = Long.parseLong(parser.getAttributeValue(i));
                                                                                    } else if (attrName.equalsIgnoreCase("hash")) {
                                                                                        itemHash = parser.getAttributeValue(i);
                                                                                    } else if (attrName.equalsIgnoreCase("location")) {
                                                                                        itemLocation = normalizeLocation(parser.getAttributeValue(i));
                                                                                    }
                                                                                }
                                                                                if (itemName == null || itemLength == null || itemHash == null || itemLocation == null) {
                                                                                    throw new DataInstallConfigException();
                                                                                }
                                                                                DataInstallContent content = new DataInstallContent(
                                                                                        itemName,
                                                                                        itemLength,
                                                                                        itemHash,
                                                                                        itemLocation);
                                                                                contents.add(content);
                                                                            }
                                                                            break;
                                                                        case XmlPullParser.END_TAG:
                                                                            // Leaving on the contents END_TAG returns to the
                                                                            // archive loop; END_TAGs of content elements fall
                                                                            // through and the loop continues.
                                                                            if (parser.getName().equals(itemsTagName)) {
                                                                                break CONTENTS;
                                                                            }
                                                                            break;
                                                                    }
                                                                }
                                                                break;
                                                            case XmlPullParser.END_TAG:
                                                                // The archive object is built at its closing tag,
                                                                // after all its contents are collected, so its
                                                                // contentsTotalLength covers them all.
                                                                if (parser.getName().equals(archiveTagName)) {
                                                                    DataInstallArchive archive = new DataInstallArchive(
                                                                            id,
                                                                            ver,
                                                                            compatVer,
                                                                            configBaseUrl,
                                                                            url,
                                                                            length,
                                                                            hash,
                                                                            contents);
                                                                    archives.add(archive);
                                                                    break ARCHIVE;
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                                break;
                                            case XmlPullParser.END_TAG:
                                                // The closing archives tag hands control back to the
                                                // root loop.
                                                if (parser.getName().equals(archivesTagName)) {
                                                    break ARCHIVES;
                                                }
                                                break;
                                        }
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    // The root's closing tag resumes the outer event loop, which
                                    // then runs to END_DOCUMENT.
                                    if (parser.getName().equals(rootTagName)) {
                                        break ROOT;
                                    }
                                    break;
                            }
                        }
                        break;
                }
            }

            // Reached when no matching root element appeared at all.
            if (version == null) {
                throw new DataInstallConfigException();
            }
        } catch (DataInstallConfigException e) {
            throw e;
        } catch (XmlPullParserException | IOException e) {
            throw new DataInstallConfigException(e);
        }

        return new DataInstallConfig(xmlString, version, archives, configBaseUrl);
    }

    /**
     * Turns a content location into a relative path. It trims, rejects "//", drops one leading and
     * one trailing slash, then allows only letters, digits, '-', '_', '.' and '/'. Examples: "
     * /maps/v2/ " gives "maps/v2"; "a//b" and "a b" throw; "/" gives the empty string, which the
     * pattern accepts.
     */
    private static String normalizeLocation(String location) throws DataInstallConfigException {
        if (location == null) {
            throw new DataInstallConfigException();
        }
        String normalizedLocation = location.trim();
        // Checked before stripping, so "//x" fails here rather than being stripped to "/x".
        if (normalizedLocation.contains("//")) {
            throw new DataInstallConfigException();
        }
        // Only one slash is removed at each end; no doubled slash can remain because of the check
        // above.
        if (normalizedLocation.length() > 0 && normalizedLocation.charAt(0) == '/') {
            normalizedLocation = normalizedLocation.substring(1);
        }
        if (normalizedLocation.length() > 0 && normalizedLocation.charAt(normalizedLocation.length() - 1) == '/') {
            normalizedLocation = normalizedLocation.substring(0, normalizedLocation.length() - 1);
        }
        if (normalizedLocation.matches("^[-0-9A-Za-z_/\\.]*$") == false) {
            throw new DataInstallConfigException();
        }
        return normalizedLocation;
    }

    /**
     * Re-parses config text from a file, such as one written by saveTo. Reader failures are
     * wrapped, and parse failures are already DataInstallConfigException.
     */
    public static DataInstallConfig loadFromFile(Context context, String path) throws DataInstallConfigException, InterruptedException {
        try {
            return parseConfig(FileContentReader.readFileToString(context, path));
        } catch (SimpleFileReaderException e) {
            throw new DataInstallConfigException(e);
        }
    }

    public List<DataInstallArchive> getArchives() {
        return archives;
    }

    public String getConfigBaseUrl() {
        return configBaseUrl;
    }

    /**
     * Linear scan by the archive name attribute. It returns the first match in document order, or
     * null when none matches; a null id never matches because parsed ids are never null.
     */
    public DataInstallArchive findArchive(String id) {
        for (DataInstallArchive archive : archives) {
            if (archive.getId().equals(id)) {
                return archive;
            }
        }
        return null;
    }

    /**
     * Writes the original XML text verbatim, so loadFromFile on the same path parses to the same
     * archives.
     */
    public void saveTo(String configFile) throws DataInstallConfigException, InterruptedException {
        try {
            FileContentWriter.writeFile(configFile, xmlText);
        } catch (SimpleFileWriterException e) {
            throw new DataInstallConfigException(e);
        }
    }

    public long getVersion() {
        return mVersion;
    }

}
