/*
 * Builds and holds, as a process-wide singleton, one TLS context whose trust is limited to a
 * single certificate read from the app's assets. Callers take the instance, call init once with a
 * Context, then call getSslContext; all three entry points are synchronized, so setup happens
 * once. A failure while reading the certificate or building the context is rethrown as a
 * RuntimeException and leaves the holder uninitialized, so a later init tries again.
 */
package com.draratro.csx.sagent.util.network;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.common.base.Preconditions;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SslContextHolder {
    private  final Logger mLogger = LoggerFactory.getLogger(SslContextHolder.class);
    private SSLContext sslContext;

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static SslContextHolder instance;
    /**
     * Set only by init from initTrustStore's result, which is true or an exception; once true,
     * further init calls return at once.
     */
    private boolean initialized;
    
    private SslContextHolder(){}
    
    public static synchronized SslContextHolder getInstance(){
        if(instance == null){
            instance = new SslContextHolder();
        }
        
        return instance;
    }

    /**
     * Reads one certificate in the given format from the named asset, stores it in a new key store
     * of the given type under a fixed alias, and builds trust managers from that store alone, so
     * peers are checked only against that certificate.
     */
    private boolean initTrustStore(Context context, String name, String certformat, String type, String protocol) {
        AssetManager amgr = context.getAssets();
        BufferedInputStream certin = null;
        try {
            // 特定のサーバ証明書のみを信頼する設定にする
            certin = new BufferedInputStream(amgr.open(name));
            CertificateFactory certFactory = CertificateFactory.getInstance(certformat);
            Certificate ca = certFactory.generateCertificate(certin);
            KeyStore keyStore = KeyStore.getInstance(type);
            // Loading with a null stream and password yields an empty store before the single
            // entry is added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("CORE_SERVER_ROOT_ALIAS", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            sslContext = SSLContext.getInstance(protocol);
            // Null key managers mean no client certificate is offered; a null random source lets
            // the platform choose its default.
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (IOException e) {
            mLogger.debug("init() : IOException", e);
            throw new RuntimeException(e);
        } catch (CertificateException e) {
            mLogger.debug("init() : CertificateException", e);
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            mLogger.debug("init() : NoSuchAlgorithmException", e);
            throw new RuntimeException(e);
        } catch (KeyStoreException e) {
            mLogger.debug("init() : KeyStoreException", e);
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            mLogger.debug("init() : KeyManagementException", e);
            throw new RuntimeException(e);
        } finally {
            // The asset stream is closed on success and on every failure path; errors while
            // closing are ignored.
            closeQuietly(certin);
            mLogger.trace("init() : out. mInitialized={}", initialized);
        }
        
        return true;
    }
    
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
    
    public synchronized SSLContext getSslContext() {
        // Throws IllegalStateException until an init call has completed without an exception.
        Preconditions.checkState(initialized, "must init() before call this method.");
        return sslContext;
    }

    public synchronized void init(Context context){
        mLogger.trace("init() : in");
        if (initialized){
            return;
        }

        // Asset name, certificate format, key store type and protocol are fixed here; changing any
        // of them changes which certificate is trusted or how the context is built.
        initialized = initTrustStore(context, "core-server-root-base64.cer", "X.509", "AndroidKeyStore", "TLS");
    }
    
}
