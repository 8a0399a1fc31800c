// Stand-in for the game maker's backend: the account server (/ums/member/...) and the passport's sign-in service (/passport/...).
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts by device and by passport, and the logins into them. A device's first guest login needs a new
 * account (member/guest); each login replaces the account's previous access key. An e-mail account is the
 * passport account of its address, with a password.
 */
public final class AccountRoutes {
    static final int SESSION_INVALID = 10301;
    static final int AUTHORIZATION_INVALID = 10302;
    static final int ALREADY_BOUND = 10303;
    static final int NOT_FOUND = 10304;
    static final int HAS_PASSPORT = 10305;

    /** Accounts, logins and tokens of one server run. */
    public static final class State {
        /** Seconds an access key is used before the client has it verified again. */
        public long lifecycle = 24 * 60 * 60;
        /** Seconds from a login to the end of its session (token_info.key). */
        public long sessionLimit = 30L * 24 * 60 * 60;
        long nextIggId = 10000001;
        final Map<Long, Account> accounts = new HashMap<>();
        final Map<String, Long> devices = new HashMap<>();
        final Map<String, Long> passports = new HashMap<>();
        final Map<String, String> passportUsers = new HashMap<>();
        final Map<String, String> passportTokens = new HashMap<>();
        final Map<String, String> emailPasswords = new HashMap<>();
        /** The validation codes mailed to addresses that have no account (on a bind check), by address. */
        final Map<String, String> mailedCodes = new HashMap<>();
        final Map<String, Login> keys = new HashMap<>();
        final Map<String, String> ssoTokens = new HashMap<>();
        final Map<String, Long> webTokens = new HashMap<>();
    }

    static final class Account {
        long iggId;
        String device;
        String passport;
        String passportEmail;
        String liveKey;
    }

    static final class Login {
        long iggId;
        long limit;
    }

    public static State state(Backend backend) {
        return backend.state("accounts", State::new);
    }

    /** The account a web SSO token was issued for, 0 for none. */
    public static long iggIdOfWebToken(Backend backend, String token) {
        State state = state(backend);
        synchronized (state) {
            return token == null ? 0 : state.webTokens.getOrDefault(token, 0L);
        }
    }

    /** The validation code last mailed to the address, null for none. */
    public static String mailedCode(Backend backend, String email) {
        State state = state(backend);
        synchronized (state) {
            return state.mailedCodes.get(email);
        }
    }

    static void register(Backend backend) {
        backend.route("/ums/member/", call -> {
            State state = state(backend);
            synchronized (state) {
                ums(call, state, call.params());
            }
        });
        backend.route("/passport/authorize", call -> {
            State state = state(backend);
            synchronized (state) {
                String email = call.params().getOrDefault("email", "").trim();
                if (!email.contains("@")) {
                    call.fail(AUTHORIZATION_INVALID, "not an e-mail address");
                    return;
                }
                String user = passportUser(state, email);
                String token = UUID.randomUUID().toString();
                state.passportTokens.put(token, user);
                call.ok(new JSONObject().put("token", token));
            }
        });
    }

    private static void ums(Call call, State state, Map<String, String> p) throws Exception {
        String guest = p.get("guest_id");
        String user = "passport".equals(p.get("type")) ? state.passportTokens.get(p.get("token")) : null;
        Login login = live(state, p.get("access_key"));
        String email = p.get("email");
        Long emailAccount = email == null ? null : state.passports.get(state.passportUsers.get(email));
        switch (call.path()) {
            case "/ums/member/binding/guest":
                call.ok(new JSONObject().put("iggid", state.devices.getOrDefault(guest, 0L)));
                return;
            case "/ums/member/access_token/guest":
                if (state.devices.containsKey(guest)) {
                    call.ok(login(state, state.devices.get(guest), "guest"));
                } else {
                    call.fail(NOT_FOUND, "no account for this device");
                }
                return;
            case "/ums/member/guest": {
                Account account = create(state);
                Long previous = state.devices.put(guest, account.iggId);
                if (previous != null) {
                    state.accounts.get(previous).device = null;
                }
                account.device = guest;
                call.ok(login(state, account.iggId, "guest"));
                return;
            }
            case "/ums/member/access_token/get":
                if (login == null) {
                    call.fail(SESSION_INVALID, "session invalid");
                } else {
                    call.ok(new JSONObject().put("iggid", login.iggId).put("access_token", JSONObject.NULL)
                            .put("lifecycle", state.lifecycle).put("sso_token", ssoToken(state, p.get("access_key"))));
                }
                return;
            case "/ums/member/sso_token": {
                String key = state.ssoTokens.get(p.get("sso_token"));
                Login owner = live(state, key);
                if (owner == null) {
                    call.fail(SESSION_INVALID, "session invalid");
                    return;
                }
                String token = UUID.randomUUID().toString();
                state.webTokens.put(token, owner.iggId);
                call.ok(new JSONObject().put("token", token));
                return;
            }
            case "/ums/member/get":
                if (login == null) {
                    call.fail(SESSION_INVALID, "session invalid");
                } else {
                    call.ok(profile(state.accounts.get(login.iggId)));
                }
                return;
            case "/ums/member/binding/email":
                if (emailAccount == null) {
                    state.mailedCodes.put(email, String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000)));
                }
                call.ok(new JSONObject().put("iggid", emailAccount == null ? 0L : emailAccount));
                return;
            case "/ums/member/access_token/email":
                if (emailAccount == null) {
                    call.fail(NOT_FOUND, "no account for this address");
                } else if (!p.getOrDefault("password", "").equals(state.emailPasswords.get(email))) {
                    call.fail(AUTHORIZATION_INVALID, "wrong password");
                } else {
                    call.ok(login(state, emailAccount, "passport"));
                }
                return;
            case "/ums/member/email/new":
                if (!p.getOrDefault("validate_code", "").equals(state.mailedCodes.get(email))) {
                    call.fail(AUTHORIZATION_INVALID, "wrong validation code");
                    return;
                }
                // fall through: an address with its code is created like any other
            case "/ums/member/email": {
                if (emailAccount != null) {
                    call.fail(ALREADY_BOUND, "address taken");
                    return;
                }
                Account account = create(state);
                bindPassport(state, account, passportUser(state, email));
                state.emailPasswords.put(email, p.get("password"));
                state.mailedCodes.remove(email);
                call.ok(login(state, account.iggId, "passport"));
                return;
            }
            case "/ums/member/binding/platform":
            case "/ums/member/access_token/platform":
            case "/ums/member/platform":
            case "/ums/member/binding/with_platform":
                break;
            default:
                call.send(404, "text/plain", "");
                return;
        }
        if (user == null) {
            call.fail(AUTHORIZATION_INVALID, "authorization not accepted");
            return;
        }
        Long bound = state.passports.get(user);
        switch (call.path()) {
            case "/ums/member/binding/platform":
                call.ok(new JSONObject().put("iggid", bound == null ? 0L : bound));
                return;
            case "/ums/member/access_token/platform":
                if (bound == null) {
                    call.fail(NOT_FOUND, "no account for this passport");
                } else {
                    call.ok(login(state, bound, "passport"));
                }
                return;
            case "/ums/member/platform":
            case "/ums/member/binding/with_platform": {
                boolean create = call.path().equals("/ums/member/platform");
                if (bound != null) {
                    call.json(200, new JSONObject().put("error", new JSONObject().put("code", ALREADY_BOUND).put("message", "passport bound"))
                            .put("data", new JSONObject().put("iggid", bound)));
                    return;
                }
                if (!create && login == null) {
                    call.fail(SESSION_INVALID, "session invalid");
                    return;
                }
                Account account = create ? create(state) : state.accounts.get(login.iggId);
                if (account.passport != null) {
                    call.fail(HAS_PASSPORT, "account has a passport");
                    return;
                }
                bindPassport(state, account, user);
                call.ok(create ? login(state, account.iggId, "passport") : new JSONObject().put("iggid", account.iggId));
                return;
            }
        }
    }

    private static String passportUser(State state, String email) {
        return state.passportUsers.computeIfAbsent(email, e -> "p" + (state.passportUsers.size() + 1));
    }

    private static void bindPassport(State state, Account account, String user) {
        account.passport = user;
        account.passportEmail = emailOf(state, user);
        state.passports.put(user, account.iggId);
    }

    private static Account create(State state) {
        Account account = new Account();
        account.iggId = state.nextIggId++;
        state.accounts.put(account.iggId, account);
        return account;
    }

    /** A new access key for the account; its previous one stops working. */
    private static JSONObject login(State state, long iggId, String type) throws Exception {
        Login login = new Login();
        login.iggId = iggId;
        login.limit = System.currentTimeMillis() + state.sessionLimit * 1000;
        String key = UUID.randomUUID().toString().replace("-", "");
        state.keys.put(key, login);
        state.accounts.get(iggId).liveKey = key;
        return new JSONObject().put("iggid", iggId).put("access_token", key).put("sso_token", ssoToken(state, key))
                .put("token_info", new JSONObject().put("type", type).put("lifecycle", state.lifecycle)
                        .put("key", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(login.limit))));
    }

    private static String ssoToken(State state, String key) {
        String token = UUID.randomUUID().toString();
        state.ssoTokens.put(token, key);
        return token;
    }

    /** The login of a key that is still the account's latest and within its limit, else null. */
    private static Login live(State state, String key) {
        Login login = key == null ? null : state.keys.get(key);
        if (login == null || !key.equals(state.accounts.get(login.iggId).liveKey) || System.currentTimeMillis() >= login.limit) {
            return null;
        }
        return login;
    }

    private static JSONObject profile(Account account) throws Exception {
        JSONArray bindings = new JSONArray();
        if (account.device != null) {
            bindings.put(new JSONObject().put("type", "guest").put("key", account.device).put("display_name", ""));
        }
        if (account.passport != null) {
            bindings.put(new JSONObject().put("type", "passport").put("key", account.passport).put("display_name", account.passportEmail));
        }
        return new JSONObject().put("iggid", account.iggId).put("bindings", bindings);
    }

    private static String emailOf(State state, String user) {
        for (Map.Entry<String, String> entry : state.passportUsers.entrySet()) {
            if (entry.getValue().equals(user)) {
                return entry.getKey();
            }
        }
        return "";
    }
}
