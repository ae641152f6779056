package com.velnenor.stub.search;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A small working replacement for Google Custom Search and Wikipedia, which can't be had here.
 * The app asks them at fixed https addresses ({@code https://www.googleapis.com/customsearch/v1}
 * and {@code https://<lang>.wikipedia.org/wiki/...}), so the stand-in is reached through the
 * JVM's proxy setting: {@link #routing} sends those hosts to its proxy on 127.0.0.1, which takes
 * {@code CONNECT host:443} and tunnels into its own TLS server on 127.0.0.1. Its certificate,
 * made at start with the JDK's keytool, names those hosts; {@link #trustingSocketFactory} trusts it.
 * From the pages the test gives it answers the search ({@code q}: every word in the page, the
 * language of {@code lr}; JSON {@code items[].link}, {@code key} and {@code cx} checked) and the
 * pages themselves.
 */
public final class SearchStandIn {

    private static final String SEARCH_HOST = "www.googleapis.com";
    private static final String PAGE_HOST_SUFFIX = ".wikipedia.org";
    private static final String PASSWORD = "stand-in";

    private final String mKey;
    private final String mEngineId;
    private final Map<String, String> mPages = new LinkedHashMap<>();
    private final HttpsServer mServer;
    private final ServerSocket mProxy;
    private final SSLContext mClientTls;

    /**
     * Makes the certificate and starts the TLS server and the proxy on free ports of 127.0.0.1;
     * searches must carry this API key and engine id.
     */
    public SearchStandIn(String key, String engineId) throws Exception {
        mKey = key;
        mEngineId = engineId;
        KeyStore store = certificate();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, PASSWORD.toCharArray());
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(keys.getKeyManagers(), null, null);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stand-in", store.getCertificate("stand-in"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(trusted);
        mClientTls = SSLContext.getInstance("TLS");
        mClientTls.init(null, trust.getTrustManagers(), null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        mServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        mServer.createContext("/", this::handle);
        mServer.start();
        mProxy = new ServerSocket(0, 0, loopback);
        Thread acceptor = new Thread(this::accept, "search-stand-in-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** A key pair and a certificate naming the served hosts, made by the JDK's keytool. */
    private static KeyStore certificate() throws Exception {
        File file = File.createTempFile("search-stand-in", ".p12");
        file.delete();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-alias", "stand-in", "-keyalg", "EC", "-validity", "2", "-dname", "CN=search stand-in",
                "-ext", "SAN=dns:" + SEARCH_HOST + ",dns:*" + PAGE_HOST_SUFFIX).redirectErrorStream(true).start();
        String said = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + said);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        file.delete();
        return store;
    }

    /**
     * Adds a page at its https address; its HTML is served as given and searched.
     */
    public synchronized void addPage(String url, String html) {
        mPages.put(url, html);
    }

    /**
     * @return a proxy setting that sends the served hosts here and every other address as
     *     {@code others} does
     */
    public ProxySelector routing(ProxySelector others) {
        final List<Proxy> here = Collections.singletonList(
                new Proxy(Proxy.Type.HTTP, mProxy.getLocalSocketAddress()));
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return serves(uri.getHost()) ? here : others.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                others.connectFailed(uri, address, e);
            }
        };
    }

    /**
     * @return a socket factory that trusts this stand-in's certificate
     */
    public SSLSocketFactory trustingSocketFactory() {
        return mClientTls.getSocketFactory();
    }

    /**
     * Stops the proxy and the TLS server.
     */
    public void stop() throws IOException {
        mProxy.close();
        mServer.stop(0);
    }

    private static boolean serves(String host) {
        return host != null && (host.equals(SEARCH_HOST) || host.endsWith(PAGE_HOST_SUFFIX));
    }

    private void accept() {
        while (!mProxy.isClosed()) {
            try {
                Socket client = mProxy.accept();
                new Thread(() -> tunnel(client), "search-stand-in-tunnel").start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Takes a CONNECT request for a served host and joins the client to the TLS server. */
    private void tunnel(Socket client) {
        try (Socket in = client; Socket server = new Socket(InetAddress.getLoopbackAddress(),
                mServer.getAddress().getPort())) {
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = in.getInputStream().read();
                if (c < 0) {
                    return;
                }
                head.append((char) c);
            }
            String[] request = head.toString().split(" ");
            boolean served = "CONNECT".equals(request[0]) && serves(request[1].replaceFirst(":443$", ""));
            in.getOutputStream().write((served ? "HTTP/1.1 200 Connection established\r\n\r\n"
                    : "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (served) {
                Thread back = new Thread(() -> copy(server, in));
                back.start();
                copy(in, server);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // The client went away.
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // One side closed.
        }
    }

    private synchronized Object search(Map<String, String> params) {
        if (!mKey.equals(params.get("key")) || !mEngineId.equals(params.get("cx"))) {
            return null;
        }
        String[] words = params.getOrDefault("q", "").replace("'", " ").trim().toLowerCase(Locale.ROOT).split("\\s+");
        String language = params.getOrDefault("lr", "lang_").substring("lang_".length());
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, String> page : mPages.entrySet()) {
            String text = page.getValue().toLowerCase(Locale.ROOT);
            boolean found = page.getKey().startsWith("https://" + language);
            for (String word : words) {
                found &= text.contains(word);
            }
            if (found) {
                items.add(Collections.singletonMap("link", page.getKey()));
            }
        }
        return Collections.singletonMap("items", items);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String body;
        if (SEARCH_HOST.equals(host) && "/customsearch/v1".equals(uri.getPath())) {
            Map<String, String> params = new HashMap<>();
            for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
            }
            Object found = search(params);
            body = found == null ? null : new Gson().toJson(found);
        } else {
            synchronized (this) {
                body = mPages.get("https://" + host + uri.getRawPath());
            }
        }
        byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
