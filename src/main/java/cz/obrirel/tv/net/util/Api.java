package cz.obrirel.tv.net.util;

/**
 * The API password sent with every request. None is shipped: it is the value of the system
 * property {@code tv.api.password}, empty when unset.
 */
public final class Api {

    private Api() {
    }

    public static String password(String path) {
        return System.getProperty("tv.api.password", "");
    }
}
