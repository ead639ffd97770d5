package push;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the push-messaging service and its server: the device's registration token, handed
 * out on first use, and, per token, the titles it receives pushes for.
 */
public final class PushService {
    private static String token = UUID.randomUUID().toString();
    private static final Map<String, String> registrations = new HashMap<>();

    private PushService() {}

    public static String getToken() {
        return token;
    }

    public static void register(String token, String titles) {
        registrations.put(token, titles);
    }

    public static void unregister(String token) {
        registrations.remove(token);
    }

    public static String getRegisteredTitles(String token) {
        return registrations.get(token);
    }
}
