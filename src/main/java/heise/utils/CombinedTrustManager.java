/*
 * Combines two trust managers built with TrustManagerFactory's default algorithm: one over the
 * platform's default store and one over a given KeyStore. Server chains are checked against the
 * default manager first and against the local one only when the default throws. Client chains go
 * to the default manager alone. getAcceptedIssuers reports the issuers of both.
 */
package heise.utils;

import com.google.common.collect.ObjectArrays;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a chain that the platform's default trust store or the given KeyStore trusts.
 */
public class CombinedTrustManager implements X509TrustManager {

    private final X509TrustManager defaultTrustManager;
    private final X509TrustManager localTrustManager;

    public CombinedTrustManager(KeyStore keyStore) throws GeneralSecurityException {
        // A null KeyStore makes the factory use the platform's default store.
        defaultTrustManager = trustManager(null);
        localTrustManager = trustManager(keyStore);
    }

    private static X509TrustManager trustManager(KeyStore keyStore)
            throws GeneralSecurityException {
        TrustManagerFactory factory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // Takes the first manager and casts it, relying on the default algorithm handing back an
        // X509TrustManager first.
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            // If both checks fail, the local manager's exception is the one thrown and the default
            // manager's exception is dropped.
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            localTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Puts the default issuers first and the local ones after, in one new array.
        return ObjectArrays.concat(defaultTrustManager.getAcceptedIssuers(),
                localTrustManager.getAcceptedIssuers(), X509Certificate.class);
    }
}
