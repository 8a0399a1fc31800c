// Stand-in for the game maker's backend: the operations services (ticket service, game community, live chat uploads, prime membership).
package standin.backend;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The player is the account of the web SSO token the call carries (header or parameter sso_token).
 * Uploads are kept and served back under /files/{n}.
 */
public final class OperationsRoutes {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** The operations state of one server run. */
    public static final class State {
        /** Unread ticket messages of each account. */
        public final Map<Long, Integer> unreadTicketMessages = new ConcurrentHashMap<>();
        /** New community messages of each account. */
        public final Map<Long, Integer> newCommunityMessages = new ConcurrentHashMap<>();
        /** Prime membership of each account: {level, end in Unix seconds}. */
        public final Map<Long, long[]> memberships = new ConcurrentHashMap<>();
        /** Uploaded files, in order. */
        public final List<Upload> uploads = new ArrayList<>();
        /** Live chat upload tokens: token to channel. */
        final Map<String, String> chatTokens = new ConcurrentHashMap<>();
    }

    /** One uploaded file: the service it went to and its owner (ticket item, chat channel or account). */
    public static final class Upload {
        public final String service, owner, name;
        public final byte[] bytes;

        Upload(String service, String owner, String name, byte[] bytes) {
            this.service = service;
            this.owner = owner;
            this.name = name;
            this.bytes = bytes;
        }
    }

    public static State state(Backend backend) {
        return backend.state("operations", State::new);
    }

    static void register(Backend backend) {
        State state = state(backend);
        backend.route("/messages/unread", call -> count(call, state.unreadTicketMessages));
        backend.route("/api/message/pull_new_message", call -> count(call, state.newCommunityMessages));
        backend.route("/ums/prime/client/user/index", call -> profile(call, state));
        backend.route("/client/user/index", call -> profile(call, state));
        backend.route("/api/chat/upload_token", call -> {
            String token = UUID.randomUUID().toString();
            state.chatTokens.put(token, call.params().getOrDefault("channel", ""));
            call.ok(new JSONObject().put("token", token));
        });
        backend.route("/upload/addTshImg", call -> {
            Map<String, String[]> form = multipart(call);
            upload(call, state, "tsh", form.get("itemId")[1], form.get("img0"));
        });
        backend.route("/api/chat/upload", call -> {
            Map<String, String[]> form = multipart(call);
            String channel = state.chatTokens.remove(form.get("token")[1]);
            if (channel == null || !channel.equals(form.get("channel")[1])) {
                call.fail(AccountRoutes.AUTHORIZATION_INVALID, "no upload token for this channel");
            } else {
                upload(call, state, "livechat", channel, form.get("upload_filename"));
            }
        });
        backend.route("/api/topic/image_upload", call -> {
            Map<String, String[]> form = multipart(call);
            long iggId = AccountRoutes.iggIdOfWebToken(backend, form.get("sso_token")[1]);
            if (iggId == 0) {
                call.fail(AccountRoutes.SESSION_INVALID, "session invalid");
            } else {
                upload(call, state, "community", String.valueOf(iggId), form.get("upload_filename"));
            }
        });
        backend.route("/files/", call -> {
            Upload upload;
            synchronized (state.uploads) {
                upload = state.uploads.get(Integer.parseInt(call.path().split("/")[2]));
            }
            call.exchange.sendResponseHeaders(200, upload.bytes.length);
            call.exchange.getResponseBody().write(upload.bytes);
        });
    }

    private static long player(Call call) throws IOException {
        String token = call.header("sso_token");
        return AccountRoutes.iggIdOfWebToken(call.backend, token != null ? token : call.params().get("sso_token"));
    }

    private static void count(Call call, Map<Long, Integer> counts) throws Exception {
        long iggId = player(call);
        if (iggId == 0) {
            call.fail(AccountRoutes.SESSION_INVALID, "session invalid");
        } else {
            call.ok(new JSONObject().put("count", counts.getOrDefault(iggId, 0)));
        }
    }

    private static void profile(Call call, State state) throws Exception {
        long iggId = player(call);
        long[] membership = state.memberships.getOrDefault(iggId, new long[2]);
        boolean live = membership[1] > System.currentTimeMillis() / 1000;
        if (iggId == 0) {
            call.fail(AccountRoutes.SESSION_INVALID, "session invalid");
        } else {
            // a membership past its end has level 0
            call.ok(new JSONObject().put("iggid", iggId).put("level", live ? membership[0] : 0).put("expire_at", membership[1]));
        }
    }

    private static void upload(Call call, State state, String service, String owner, String[] file) throws Exception {
        int n;
        synchronized (state.uploads) {
            n = state.uploads.size();
            state.uploads.add(new Upload(service, owner, file[0], file[1].getBytes(StandardCharsets.ISO_8859_1)));
        }
        call.ok(new JSONObject().put("url", "https://" + call.header("Host") + "/files/" + n + "/" + file[0]));
    }

    /** The parts of a multipart/form-data body: name to {file name or null, content}. */
    private static Map<String, String[]> multipart(Call call) throws IOException {
        String type = call.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(call.exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            Matcher fileName = FILE_NAME.matcher(part.substring(0, head));
            String content = part.substring(head + 4, part.length() - 2);
            boolean file = fileName.find();
            parts.put(name.group(1), new String[] {file ? fileName.group(1) : null,
                    file ? content : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)});
        }
        return parts;
    }
}
