package com.velnenor.agent.asset.common.data_install.data_install_config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Parsing of the data-install config and its error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class DataInstallConfigTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void loadsArchivesAndContents() throws Exception {
        File file = new File(mContext.getCacheDir(), "config.xml");
        Files.write(file.toPath(), ("<sagent-client-data-install-config version=\"7\" base-url=\"https://example.com/\">"
                + "<archives><archive name=\"tts_en\" version=\"2\" compatible-version=\"1\" url=\"tts_en.zip\""
                + " length=\"10\" hash=\"ab\"><contents><content name=\"voice.dat\" length=\"4\" hash=\"cd\""
                + " location=\"en/\"/></contents></archive></archives></sagent-client-data-install-config>")
                .getBytes(StandardCharsets.UTF_8));

        DataInstallConfig config = DataInstallConfig.loadFromFile(mContext, file.getAbsolutePath());

        assertEquals(7, config.getVersion());
        assertEquals(1, config.getArchives().size());
        DataInstallArchive archive = config.findArchive("tts_en");
        assertEquals(10, archive.getLength());
        assertEquals("voice.dat", archive.getContents().get(0).getName());
        assertEquals("en", archive.getContents().get(0).getLocation());
    }

    @Test(expected = DataInstallConfigException.class)
    public void missingFileFails() throws Exception {
        DataInstallConfig.loadFromFile(mContext, new File(mContext.getCacheDir(), "absent.xml").getAbsolutePath());
    }

    @Test
    public void badZipFails() {
        ZippedConfigReader reader = new ZippedConfigReader(mContext, null, "https://example.com/config.zip");
        try {
            reader.readString(new ByteArrayInputStream("not a zip archive".getBytes(StandardCharsets.UTF_8)));
            fail("a bad zip must not be read");
        } catch (IOException expected) {
            // expected
        }
    }
}
