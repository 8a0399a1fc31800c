// Stand-in for the game maker's backend: the app config documents (config CDN).
package standin.backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /appconf/{gameId}/{name}[.json]: the document stored for that game and name (state, else the
 * file stubs/resources/backend/appconf/{name}.json), with the client's IP and the server time added.
 */
public final class AppConfigRoutes {
    static final Path DOCUMENTS = Path.of("stubs", "resources", "backend", "appconf");

    /** Documents set for one game: key "{gameId}/{name}". */
    public static Map<String, String> documents(Backend backend) {
        return backend.state("appconf", ConcurrentHashMap::new);
    }

    static void register(Backend backend) {
        backend.route("/appconf/", call -> {
            String[] parts = call.path().split("/");
            if (parts.length != 4) {
                call.send(404, "text/plain", "");
                return;
            }
            String name = parts[3].replaceFirst("\\.(json|xml)$", "");
            String document = documents(backend).get(parts[2] + "/" + name);
            Path file = DOCUMENTS.resolve(name + ".json");
            if (document == null && Files.isRegularFile(file)) {
                document = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            }
            if (document == null) {
                call.send(404, "text/plain", "");
                return;
            }
            call.json(200, new JSONObject(document)
                    .put("client_ip", call.clientIp())
                    .put("server_time", System.currentTimeMillis() / 1000));
        });
    }
}
