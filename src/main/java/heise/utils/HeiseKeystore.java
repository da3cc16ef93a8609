/*
 * Builds, once per process, an in-memory KeyStore holding the single certificate read from a raw
 * resource.
 */
package heise.utils;

import android.content.Context;

import de.heise.ct.magazin.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

/**
 * Holds the CA certificate that the app ships as a raw resource; older Android versions lack it.
 */
public class HeiseKeystore {

    private static HeiseKeystore instance;
    private final KeyStore keyStore;

    private HeiseKeystore(Context context) throws Exception {
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream starts an empty store, and the store must be loaded before
        // any entry is set.
        keyStore.load(null, null);
        // try-with-resources closes the stream even when parsing fails; in that case instance
        // stays unset, so the next getInstance tries again.
        try (InputStream in = context.getResources().openRawResource(R.raw.isrg_root_x1)) {
            keyStore.setCertificateEntry("isrg_root_x1",
                    CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
    }

    /**
     * The context is read only when no instance exists yet; later calls, even with null, return
     * the cached store.
     */
    public static synchronized HeiseKeystore getInstance(Context context) throws Exception {
        if (instance == null) {
            instance = new HeiseKeystore(context);
        }
        return instance;
    }

    /**
     * Returns the live store, so entries a caller adds stay there for every later user.
     */
    public KeyStore getKeyStore() {
        return keyStore;
    }
}
