package com.velnenor.agent.asset.common.data_install.simple_components.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ranged downloads into a partly downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultDownloaderTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void fullReplyToARangeLeavesTheFileAsItWas() throws Exception {
        final byte[] body = "ABCDEFGH".getBytes(StandardCharsets.US_ASCII);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A server that ignores the Range header and sends the whole file.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        File file = new File(mContext.getCacheDir(), "archive");
        Files.write(file.toPath(), "ABCD".getBytes(StandardCharsets.US_ASCII));
        try {
            new DefaultDownloader(mContext, "http://127.0.0.1:" + server.getAddress().getPort() + "/archive")
                    .downloadWithProgress(file.getAbsolutePath(), 4, 8, copied -> { });
            fail("a reply that is not 206 must fail");
        } catch (SimpleDownloaderException expected) {
            // expected
        } finally {
            server.stop(0);
        }
        assertEquals("ABCD", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }
}
