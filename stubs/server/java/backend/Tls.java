// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// TLS for the https URLs. Makes a self-signed certificate (the JDK's keytool) naming every host of the
// hosts file and 127.0.0.1, serves with it, and makes this JVM trust it: a trust store (the JDK's CAs
// plus this certificate) set as javax.net.ssl.trustStore (read by SunJSSE and, through it, by Conscrypt
// and OkHttp when they build their default trust managers) and as the default SSLContext. Call
// BackEnd.start() before the app builds its first HTTPS client (trust managers are fixed when built).
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class Tls {
    static final String PASSWORD = "backend-tls";
    final SSLContext serverContext;

    private Tls(SSLContext serverContext) {
        this.serverContext = serverContext;
    }

    static synchronized Tls setUp(File dir, File hostsFile) throws Exception {
        dir.mkdirs();
        Set<String> names = new LinkedHashSet<>();
        names.add("localhost");
        if (hostsFile.isFile()) {
            for (String line : Files.readAllLines(hostsFile.toPath(), StandardCharsets.UTF_8)) {
                String l = line.replaceAll("#.*", "").trim();
                if (l.isEmpty()) {
                    continue;
                }
                String[] parts = l.split("\\s+");
                for (int i = 1; i < parts.length; i++) {
                    names.add(parts[i]);
                }
            }
        }
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String n : names) {
            san.append(",dns:").append(n);
        }
        File keys = new File(dir, "tls-server.p12");
        File sanFile = new File(dir, "tls-server.san");
        boolean fresh = keys.isFile() && sanFile.isFile()
                && new String(Files.readAllBytes(sanFile.toPath()), StandardCharsets.UTF_8).equals(san.toString());
        if (!fresh) {
            keys.delete();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=back end replacement, O=local test",
                    "-ext", san.toString(), "-keystore", keys.getPath(), "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + out);
            }
            Files.write(sanFile.toPath(), san.toString().getBytes(StandardCharsets.UTF_8));
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, PASSWORD.toCharArray());
        // Robolectric installs Conscrypt as the first provider; SunJSSE's engines then fail to initialise
        // (its EC groups go through Conscrypt), so TLS runs on Conscrypt whenever it is installed.
        java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
        if (conscrypt == null) {
            // started before Robolectric installs it (a @BeforeClass): take Conscrypt all the same where it loads
            try {
                conscrypt = (java.security.Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                conscrypt = null;
            }
        }
        SSLContext server = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);
        // Initialises the engine's classes now: SunJSSE's first use after Conscrypt is installed fails for good
        // (e.g. in the app's Bugly upload thread), and the server would then fail on every connection.
        server.createSSLEngine();

        // trust store: the JDK's CAs plus this certificate
        Certificate cert = ks.getCertificate("backend");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.isFile()) {
            KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(cacerts)) {
                jdk.load(in, null);
            }
            for (Enumeration<String> e = jdk.aliases(); e.hasMoreElements(); ) {
                String a = e.nextElement();
                if (jdk.isCertificateEntry(a)) {
                    trust.setCertificateEntry(a, jdk.getCertificate(a));
                }
            }
        }
        trust.setCertificateEntry("backend-replacement", cert);
        File trustFile = new File(dir, "tls-trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext client = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return new Tls(server);
    }
}
