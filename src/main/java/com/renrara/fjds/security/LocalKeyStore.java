/*
 * Builds the trust decision for TLS from two sources: the platform's default trust store and an
 * optional keystore file in the folder given to setKeyStoreLocation. getTrustManagers loads the
 * file, if it exists, on every call and wraps one manager for each source in a single
 * X509TrustManager. Until setKeyStoreLocation has run, or while the file is absent, only the
 * system store is consulted.
 */
package com.renrara.fjds.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Certificates kept in a keystore file in the app's own folder, trusted by the IMAP store in
 * addition to the system trust store.
 */
public class LocalKeyStore {
    private static final String KEY_STORE_FILE_NAME = "KeyStore.bks";

    /**
     * Shared across callers, read and written only under the class lock of the two synchronized
     * methods.
     */
    private static File sKeyStoreFile;

    public static synchronized void setKeyStoreLocation(String directory) {
        sKeyStoreFile = new File(directory, KEY_STORE_FILE_NAME);
    }

    /**
     * The stored keystore, or null when no file was set or written yet.
     */
    static synchronized KeyStore loadKeyStore() throws IOException, GeneralSecurityException {
        if (sKeyStoreFile == null || !sKeyStoreFile.exists()) {
            return null;
        }
        // The platform's default keystore type is used, so the file must be in that format.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(sKeyStoreFile);
        try {
            keyStore.load(in, "".toCharArray());
        } finally {
            in.close();
        }
        return keyStore;
    }

    /**
     * Trust managers that accept a chain the system trust store accepts, or else one the local
     * keystore accepts.
     */
    public static TrustManager[] getTrustManagers() throws IOException, GeneralSecurityException {
        // Passing null to the factory selects the platform's default trust store.
        final X509TrustManager system = trustManager(null);
        KeyStore local = loadKeyStore();
        // The file is read again on every call, so a certificate written later counts for managers
        // built later but not for ones already handed out.
        final X509TrustManager localManager = local == null ? null : trustManager(local);
        return new TrustManager[] { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws java.security.cert.CertificateException {
                // Client checks and the accepted issuer list come from the system manager alone;
                // certificates only in the local file are never listed as issuers.
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws java.security.cert.CertificateException {
                // The local manager is tried only after the system check fails. If it also fails,
                // its exception, not the system one, reaches the caller.
                try {
                    system.checkServerTrusted(chain, authType);
                } catch (java.security.cert.CertificateException e) {
                    if (localManager == null) {
                        throw e;
                    }
                    localManager.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return system.getAcceptedIssuers();
            }
        } };
    }

    /**
     * Returns the first X509TrustManager the factory makes; a factory that makes none leads to
     * GeneralSecurityException.
     */
    private static X509TrustManager trustManager(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager");
    }
}
