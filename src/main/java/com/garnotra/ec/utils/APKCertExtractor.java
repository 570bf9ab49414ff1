package com.garnotra.ec.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the signing certificates of an APK file (its JAR signature).
 */
public class APKCertExtractor {
    private static APKCertExtractor instance;

    /**
     * Lazy creation without locking; the instance holds no state, so any instance serves.
     */
    public static APKCertExtractor getInstance() {
        if (instance == null) {
            instance = new APKCertExtractor();
        }
        return instance;
    }

    /**
     * The certificates that signed the APK's manifest; null when it is unsigned or unreadable.
     */
    public Certificate[] extract(String apkPath) {
        try (JarFile jar = new JarFile(apkPath)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            // A file without a manifest entry answers null.
            if (entry == null) return null;
            // A JarEntry knows its certificates only after it has been read to the end.
            byte[] buffer = new byte[8192];
            try (InputStream in = jar.getInputStream(entry)) {
                // The bytes are discarded; the read only exists to run the signature check.
                while (in.read(buffer) != -1) {
                }
            }
            // Also null when the entry carries no signature.
            return entry.getCertificates();
        } catch (IOException e) {
            // A missing or unreadable file answers null as well.
            return null;
        }
    }
}
