// Stand-in for the game maker's backend: the push device service (device tokens of users, message marks).
package standin.backend;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * POST /common/push/register_device (game_id, iggid, push_type, reg_id, adid): pushes to that user
 * reach the device's token; /common/push/unregister_device (game_id, reg_id): they no longer do;
 * /common/push/set_msg_opened (game_id, message_read_id, message_read_type): the message's state
 * is recorded. A missing field is error 1, an unknown device error 2.
 */
public final class PushRoutes {

    /** Registered devices by token: the register call's fields. */
    public static Map<String, Map<String, String>> devices(Backend backend) {
        return backend.state("push.devices", ConcurrentHashMap::new);
    }

    /** The states reported for each message id, in order. */
    public static Map<String, List<String>> marks(Backend backend) {
        return backend.state("push.marks", ConcurrentHashMap::new);
    }

    static void register(Backend backend) {
        backend.route("/common/push/", call -> {
            Map<String, String> params = call.params();
            String action = call.path().substring("/common/push/".length());
            String[] fields;
            switch (action) {
                case "register_device":
                    fields = new String[] {"game_id", "iggid", "push_type", "reg_id"};
                    break;
                case "unregister_device":
                    fields = new String[] {"game_id", "reg_id"};
                    break;
                case "set_msg_opened":
                    fields = new String[] {"game_id", "message_read_id", "message_read_type"};
                    break;
                default:
                    call.send(404, "text/plain", "");
                    return;
            }
            for (String field : fields) {
                if (params.get(field) == null || params.get(field).isEmpty()) {
                    call.fail(1, "missing " + field);
                    return;
                }
            }
            if (action.equals("register_device")) {
                devices(backend).put(params.get("reg_id"), params);
            } else if (action.equals("set_msg_opened")) {
                marks(backend).computeIfAbsent(params.get("message_read_id"), id -> new CopyOnWriteArrayList<>())
                        .add(params.get("message_read_type"));
            } else if (devices(backend).remove(params.get("reg_id")) == null) {
                call.fail(2, "unknown device");
                return;
            }
            call.ok(new JSONObject());
        });
    }
}
