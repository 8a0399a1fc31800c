// Stand-in for the game maker's backend: agreements (/ums/policy/...), app rating and feedback, translation, player reports and real-name verification.
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Agreements a game assigns and the versions each account signed; the store listing of each game;
 * feedback and reports received; each account's real-name verification.
 */
public final class MiscRoutes {
    static final int NOTHING_TO_SIGN = 202;
    static final int BAD_REQUEST = 400;
    static final int NOT_FOUND = 404;

    public static final class State {
        /** The agreements of a game (gameId -> list), created on first use. */
        public final Map<String, List<JSONObject>> policies = new HashMap<>();
        /** Signed agreements: iggId -> "id:version:innerVersion" -> signing time. */
        public final Map<Long, Map<String, Long>> signed = new HashMap<>();
        /** Store names by distributor, and the game's app in each store ("distributor/gameId" -> bundle id). */
        public final Map<String, String> stores = new HashMap<>(Map.of("google_play", "Google Play"));
        /**
         * Only one store listing exists unless a test adds one, distributor google_play for game
         * 1001; /appdist answers any other distributor and game pair with business error 404.
         */
        public final Map<String, String> apps = new HashMap<>(Map.of("google_play/1001", "org.cocos2dx.javascript"));
        public final List<Map<String, String>> feedbacks = new ArrayList<>();
        public final List<Map<String, String>> reports = new ArrayList<>();
        /** Verified identities: iggId -> {name, id_number, state}. */
        public final Map<Long, Map<String, String>> identities = new HashMap<>();
    }

    public static State state(Backend backend) {
        return backend.state("misc", State::new);
    }

    static void register(Backend backend) {
        backend.route("/ums/policy/", call -> {
            State state = state(backend);
            synchronized (state) {
                policy(call, state, call.params());
            }
        });
        backend.route("/appdist", call -> {
            State state = state(backend);
            String[] parts = call.path().split("/");
            String name = parts.length == 4 ? state.stores.get(parts[3]) : null;
            String bundle = name == null ? null : state.apps.get(parts[3] + "/" + parts[2]);
            if (bundle == null) {
                call.fail(NOT_FOUND, "no store listing");
                return;
            }
            String root = System.getProperty("backend.root.domain");
            call.ok(new JSONObject().put("store", new JSONObject().put("name", name).put("bundle_id", bundle)
                    .put("web_url", "https://store." + root + "/" + parts[3] + "/details?id=" + bundle)));
        });
        backend.route("/report_center/report_info/", call -> {
            State state = state(backend);
            Map<String, String> p = call.params();
            boolean score = call.path().endsWith("/score/do");
            String[] required = score ? new String[] {"game_id", "iggid", "content", "star", "timestamp", "type_id"}
                    : new String[] {"game_id", "iggid", "nickname", "target_iggid", "target_nickname", "content", "timestamp", "type_id"};
            for (String name : required) {
                if (p.getOrDefault(name, "").isEmpty()) {
                    call.fail(BAD_REQUEST, name + " missing");
                    return;
                }
            }
            if (!signed(p)) {
                call.fail(BAD_REQUEST, "bad sign");
                return;
            }
            List<Map<String, String>> list = score ? state.feedbacks : state.reports;
            synchronized (state) {
                list.add(p);
                call.ok(new JSONObject().put("id", list.size()));
            }
        });
        backend.route("/common/translation/get", call -> {
            Map<String, String> p = call.params();
            String text = p.getOrDefault("text", "");
            String target = p.getOrDefault("target", "");
            if (text.isEmpty() || target.isEmpty()) {
                call.fail(BAD_REQUEST, "text and target language needed");
                return;
            }
            // No language detection is done here: without a source parameter, text that is all
            // ASCII counts as en and anything else as und.
            String source = p.getOrDefault("source", text.chars().allMatch(c -> c < 128) ? "en" : "und");
            call.ok(new JSONObject().put("source", source).put("text", source.equals(target) ? text : translate(text, target)));
        });
        backend.route("/ums/verify/client/get_state", call -> {
            State state = state(backend);
            long iggId = AccountRoutes.iggIdOfWebToken(backend, call.params().get("sso_token"));
            if (iggId == 0) {
                call.fail(AccountRoutes.SESSION_INVALID, "session invalid");
                return;
            }
            synchronized (state) {
                call.ok(realNameState(state.identities.get(iggId)));
            }
        });
        backend.route("/cn/user", call -> {
            State state = state(backend);
            Map<String, String> p = call.params();
            long iggId = AccountRoutes.iggIdOfWebToken(backend, p.get("sso_token"));
            if (iggId == 0 || !String.valueOf(iggId).equals(p.get("m_id"))) {
                call.send(403, "text/html", "<p>Please sign in again.</p>");
            } else if (call.method().equals("POST")) {
                Map<String, String> identity = new HashMap<>(Map.of("name", p.getOrDefault("name", ""), "id_number", p.getOrDefault("id_number", "")));
                identity.put("state", birthDate(identity.get("id_number")) == null || identity.get("name").isEmpty() ? "4" : "3");
                synchronized (state) {
                    state.identities.put(iggId, identity);
                }
                call.send(200, "text/html", identity.get("state").equals("3") ? "<p>Verified.</p>" : "<p>Not verified.</p>");
            } else {
                call.send(200, "text/html", "<form method=\"post\"><input type=\"hidden\" name=\"sso_token\" value=\"" + p.get("sso_token")
                        + "\"><input type=\"hidden\" name=\"m_id\" value=\"" + iggId + "\"><input name=\"name\"><input name=\"id_number\">"
                        + "<button>Verify</button></form>");
            }
        });
    }

    private static void policy(Call call, State state, Map<String, String> p) throws Exception {
        String gameId = String.valueOf(call.header("IGG-GameId"));
        if (!state.policies.containsKey(gameId)) {
            state.policies.put(gameId, defaultPolicies(gameId));
        }
        List<JSONObject> policies = state.policies.get(gameId);
        String path = call.path();
        if (path.equals("/ums/policy/policies")) {
            call.ok(new JSONArray(policies));
            return;
        }
        if (path.equals("/ums/policy/popup_in_setting_page")) {
            JSONArray shown = new JSONArray();
            policies.stream().filter(policy -> policy.optInt("showInSettingPage") == 1).forEach(shown::put);
            call.ok(new JSONObject().put("popupPolicies", shown).put("displayLabels", labels()
                    .put("labelOfDisAgreeButton", "Withdraw consent")
                    .put("popupConfirmDisagreeMessage", "Without your consent the game cannot go on. Withdraw it?")
                    .put("labelOfAgreeButtonInConfirmation", "Keep my consent")
                    .put("labelOfDisagreeButtonInConfirmation", "Withdraw")));
            return;
        }
        long iggId = AccountRoutes.iggIdOfWebToken(call.backend, p.get("sso_token"));
        if (iggId == 0) {
            call.fail(AccountRoutes.SESSION_INVALID, "session invalid");
            return;
        }
        Map<String, Long> signed = state.signed.computeIfAbsent(iggId, id -> new HashMap<>());
        switch (path) {
            case "/ums/policy/has_agreed": {
                JSONArray pending = new JSONArray();
                policies.stream().filter(policy -> !signed.containsKey(key(policy))).forEach(pending::put);
                if (pending.length() == 0) {
                    call.fail(NOTHING_TO_SIGN, "all agreements signed");
                } else {
                    call.ok(new JSONObject().put("policies", pending).put("displayLabels", labels()));
                }
                return;
            }
            case "/ums/policy/agree": {
                JSONArray agreed = new JSONArray(p.getOrDefault("policies", "[]"));
                List<String> keys = new ArrayList<>();
                for (int i = 0; i < agreed.length(); i++) {
                    String key = key(agreed.getJSONObject(i));
                    if (policies.stream().noneMatch(policy -> key(policy).equals(key))) {
                        call.fail(BAD_REQUEST, "no such agreement version: " + key);
                        return;
                    }
                    keys.add(key);
                }
                keys.forEach(key -> signed.put(key, System.currentTimeMillis()));
                call.ok(new JSONObject().put("signed", keys.size()));
                return;
            }
            case "/ums/policy/disagree":
                // The policies parameter is ignored: disagreeing clears every signed version for
                // the account, whatever the request names.
                signed.clear();
                call.ok(new JSONObject());
                return;
            default:
                call.send(404, "text/plain", "");
        }
    }

    /**
     * Every game gets the same two agreements on its first policy request, ids 100 and 200 at
     * version 1.0 and inner version 1, with only its game id in the title and URL; no per-game
     * catalogue is read.
     */
    private static List<JSONObject> defaultPolicies(String gameId) throws Exception {
        String root = System.getProperty("backend.root.domain");
        List<JSONObject> policies = new ArrayList<>();
        String[][] kinds = {{"1", "Terms of Service", "terms"}, {"2", "Privacy Policy", "privacy"}};
        for (String[] kind : kinds) {
            policies.add(new JSONObject().put("id", Integer.parseInt(kind[0]) * 100).put("title", kind[1] + " (" + gameId + ")")
                    .put("type", Integer.parseInt(kind[0])).put("typeLabel", kind[1]).put("version", "1.0").put("innerVersion", 1)
                    .put("showInSettingPage", 1).put("url", "https://policy." + root + "/" + gameId + "/" + kind[2]));
        }
        return policies;
    }

    private static String key(JSONObject policy) {
        return policy.optInt("id") + ":" + policy.optString("version") + ":" + policy.optInt("innerVersion");
    }

    private static JSONObject labels() throws Exception {
        return new JSONObject().put("popupTitle", "Before you play").put("popupMessage", "Please read and accept the agreements below.")
                .put("labelOfAgreeButton", "Accept");
    }

    /** The form's sign: MD5 of its other fields as "k=v&k=v", keys in ascending order. */
    private static boolean signed(Map<String, String> p) throws Exception {
        TreeMap<String, String> fields = new TreeMap<>(p);
        String sign = fields.remove("sign");
        StringBuilder data = new StringBuilder();
        fields.forEach((k, v) -> data.append(data.length() > 0 ? "&" : "").append(k).append('=').append(v));
        byte[] digest = MessageDigest.getInstance("MD5").digest(data.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest)).equals(sign);
    }

    /** The stand-in's translation: each word spelt backwards, marked with the target language. */
    static String translate(String text, String target) {
        StringBuilder out = new StringBuilder("[" + target + "]");
        for (String word : text.split(" ")) {
            out.append(' ').append(new StringBuilder(word).reverse());
        }
        return out.toString();
    }

    /** The id number's birth date (characters 7-14, yyyyMMdd), null if it has none. */
    private static LocalDate birthDate(String idNumber) {
        try {
            // Only the length of 18 and a valid yyyyMMdd date in characters 7 to 14 are checked;
            // the final check character of the number is not verified, and nothing matches the
            // name to the number.
            return idNumber.length() == 18 ? LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** States: 1 unauthorized, 3 authorized, 4 denied. A verified state may be cached for an hour. */
    private static JSONObject realNameState(Map<String, String> identity) throws Exception {
        JSONObject result = new JSONObject().put("state", 1).put("pi", "").put("juvenilesLevel", 0).put("isMinor", false)
                .put("holiday", false).put("duration", 0).put("expires_at", 0);
        if (identity == null) {
            return result;
        }
        result.put("state", Integer.parseInt(identity.get("state")));
        LocalDate birth = birthDate(identity.get("id_number"));
        if (birth != null) {
            int age = Period.between(birth, LocalDate.now()).getYears();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(identity.get("id_number").getBytes(StandardCharsets.UTF_8));
            // pi is the first 32 hex digits of the SHA-256 of the id number; holiday is true only
            // on Saturday and Sunday of the server's local date, with no public-holiday calendar.
            result.put("pi", String.format("%064x", new BigInteger(1, digest)).substring(0, 32)).put("isMinor", age < 18)
                    .put("juvenilesLevel", age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 0)
                    .put("holiday", LocalDate.now().getDayOfWeek().getValue() >= 6)
                    .put("duration", 3600).put("expires_at", System.currentTimeMillis() / 1000 + 3600);
        }
        return result;
    }
}
