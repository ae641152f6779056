package com.velnenor.stub.infoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the agent's info server, which can't be had; it is not part of the app. It runs
 * on the JDK's HTTP server on 127.0.0.1 and serves, from a folder the test fills, what the agent's
 * voice-data installer and service-status check ask for:
 * <ul>
 *     <li>{@code <archive>/config.pack}: a zip of the folder's {@code <archive>/config.xml} and
 *     {@code config.sign}, its signature made with this stand-in's own key (the app trusts the
 *     matching public key, {@code assets/info-server-signature.key}, through its key registry);</li>
 *     <li>any other file as it is, a {@code Range: bytes=a-b} request answered 206 with exactly
 *     those bytes (the installer's archives; their lengths and MD5 hashes are in config.xml);</li>
 *     <li>{@code <locale>.txt}: the service status, a file like any other.</li>
 * </ul>
 * A missing file is answered 404.
 */
public final class InfoServerStandIn {

    /** This stand-in's own signing key (EC P-256, PKCS#8), made for it and used nowhere else. */
    private static final String SIGNING_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgkVUle2lthQXjcZ6e"
            + "5VBsd3B6HQ8yQrGazEqjKGpmOAOhRANCAASrbcC3IOPXA1JvrsJVYCtNZl42BfAqfgTaucf7Lgzqrc7FupSl56Vm"
            + "Abgu9DzD2pkCwIL7srJUoGExq328r0nl";
    private static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";
    private static final String PACK = "/config.pack";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File mRoot;
    private final HttpServer mServer;

    /**
     * Binds the stand-in to a free port of 127.0.0.1, serving from the given folder.
     */
    public InfoServerStandIn(File root) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * The address the folder is served at, ending in a slash.
     */
    public String getBaseUri() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * Stops serving.
     */
    public void stop() {
        mServer.stop(0);
    }

    /**
     * Signs data with this stand-in's key, in the form the app reads: "algorithm,base64".
     */
    public static String sign(byte[] data) throws GeneralSecurityException {
        PrivateKey key = KeyFactory.getInstance("EC")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SIGNING_KEY)));
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(key);
        signature.update(data);
        return SIGNATURE_ALGORITHM + "," + Base64.getEncoder().encodeToString(signature.sign());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(PACK)
                    ? pack(new File(mRoot, path.substring(0, path.length() - PACK.length()) + "/config.xml"))
                    : read(new File(mRoot, path));
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            if (matcher != null && matcher.matches()) {
                int start = Integer.parseInt(matcher.group(1));
                int end = matcher.group(2).isEmpty() ? body.length - 1
                        : Math.min(Integer.parseInt(matcher.group(2)), body.length - 1);
                if (start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + start + "-" + end + "/" + body.length);
                send(exchange, 206, java.util.Arrays.copyOfRange(body, start, end + 1));
            } else {
                send(exchange, 200, body);
            }
        } catch (GeneralSecurityException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /**
     * The config pack: config.xml and its signature, zipped.
     */
    private static byte[] pack(File config) throws IOException, GeneralSecurityException {
        byte[] xml = read(config);
        if (xml == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("config.xml"));
            zip.write(xml);
            zip.putNextEntry(new ZipEntry("config.sign"));
            zip.write(sign(xml).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
