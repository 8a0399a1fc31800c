// Stand-in for the game maker's backend: one small HTTPS server on loopback, its state in memory.
package standin.backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every host under the root domain (hosts file: *.backend.test -> 127.0.0.1) reaches this server;
 * routes are chosen by path. Each area registers its paths in its own route class, one line in
 * {@link #start()}.
 */
public final class Backend {
    /** A handler for one path prefix. */
    public interface Route {
        void handle(Call call) throws Exception;
    }

    private static Backend running;

    /** In-memory state of the routes, one entry per area (see each route class). */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final HttpsServer server;

    private Backend(HttpsServer server) {
        this.server = server;
    }

    /**
     * Starts the server (or returns the running one) and points the SDK's root domain
     * (system property backend.root.domain) at it.
     */
    public static synchronized Backend start() throws Exception {
        if (running != null) return running;
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool());
        Backend backend = new Backend(server);
        AppConfigRoutes.register(backend);
        PaymentRoutes.register(backend);
        AccountRoutes.register(backend);
        OperationsRoutes.register(backend);
        PushRoutes.register(backend);
        MiscRoutes.register(backend);
        server.start();
        System.setProperty("backend.root.domain", "backend.test:" + backend.port());
        return running = backend;
    }

    /** Stops the server; the root domain keeps pointing at the closed port, so calls fail to connect. */
    public synchronized void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        synchronized (Backend.class) {
            if (running == this) running = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Registers a route for a path prefix (the longest matching prefix wins). */
    public void route(String pathPrefix, Route route) {
        server.createContext(pathPrefix, exchange -> new Call(this, exchange).run(route));
    }

    @SuppressWarnings("unchecked")
    public <T> T state(String key, java.util.function.Supplier<T> initial) {
        return (T) state.computeIfAbsent(key, k -> initial.get());
    }

    // A SunJSSE server engine fails while Robolectric has put Conscrypt first, so Conscrypt is used when present.
    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("test.server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        SSLContext context = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
