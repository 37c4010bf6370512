package cz.obrirel.ads.request;

import cz.obrirel.ads.model.BaseModel;
import cz.obrirel.ads.request.cert.TrustCaManagerPlainJava;
import cz.obrirel.ads.worker.ConnectionConfig;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Abstract class to represent logic about building HTTP request
 */
public abstract class BaseRequest<RESP extends BaseModel> {

    /**
     * Trust manager whose SSL context is used for created connections, if set
     */
    public static TrustCaManagerPlainJava trustManager;

    /**
     * Enum represents method that need to be used when creating request connection
     */
    public enum Method {
        GET("GET"),
        POST("POST");

        private final String text;

        Method(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Types of environments
     */
    public @interface EnvType {
        int PROD = 1;
        int TEST = 2;
        int DEV = 3;
    }

    /**
     * User agent set by the builder
     */
    protected String userAgent;

    /**
     * HttpURLConnection request properties
     */
    protected Map<String, String> requestProperties = new HashMap<>();

    /**
     * HttpURLConnection HTTP method
     */
    protected Method method;

    /**
     * Payload message for the request
     */
    public abstract String getPayload();

    /**
     * Method for mapping response string to list of Model objects
     */
    public abstract List<RESP> response(String response);

    /**
     * URL the request is sent to
     */
    protected String url = null;

    /**
     * Cookies to set for API request
     */
    protected List<HttpCookie> cookies = new ArrayList<>();

    /**
     * Headers to set for API requests
     */
    protected Map<String, String> headers = new HashMap<>();

    /**
     * Constant of EnvType interface.
     */
    protected int type = EnvType.PROD;

    /**
     * Constructor with required method of request as param
     *
     * @param method - request method type
     */
    protected BaseRequest(final Method method) {
        // Must not be null, because createConnection dereferences it.
        this.method = method;
    }

    /**
     * Getter for HTTP request type
     *
     * @return int representation of request type
     */
    public int getEnvType() {
        // Defaults to EnvType.PROD, and nothing in this class changes it.
        return type;
    }

    /**
     * Abstract Builder class of the Request object
     *
     * @param <R> Class that extends BaseRequest for building
     * @param <B> Builder that builds the BaseRequest
     */
    public static abstract class Builder<R extends BaseRequest, B extends Builder> {
        /**
         * Reference of the request that is building
         */
        protected R request;

        /**
         * Each builder method writes straight into the request held in `request`, so a subclass
         * builder must assign it before any of these is called. The unchecked cast to B keeps
         * chained calls on the concrete builder type, so B must be the subclass builder itself.
         */
        public B addHeader(final String key, final String value) {
            request.headers.put(key, value);
            return (B) this;
        }

        /**
         * Returns the raw Builder rather than B, so a chain that continues after this call only
         * sees the base builder methods.
         */
        public Builder addHeader(final Map.Entry<String, String> header) {
            return addHeader(header.getKey(), header.getValue());
        }

        /**
         * Keys already present are overwritten by the values in the given map.
         */
        public B addHeader(final Map<String, String> headers) {
            request.headers.putAll(headers);
            return (B) this;
        }

        public B removeHeader(final String key) {
            request.headers.remove(key);
            return (B) this;
        }

        public B removeHeader(final Map.Entry<String, String> header) {
            return removeHeader(header.getKey());
        }

        /**
         * Removal goes by key only; the values in the given map are ignored.
         */
        public B removeHeader(final Map<String, String> headers) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                removeHeader(header);
            }
            return (B) this;
        }

        /**
         * The list keeps duplicates, so adding the same cookie twice sends it twice.
         */
        public B addCookie(final HttpCookie cookie) {
            request.cookies.add(cookie);
            return (B) this;
        }

        public B addCookie(final Collection<HttpCookie> cookies) {
            request.cookies.addAll(cookies);
            return (B) this;
        }

        /**
         * Matching uses HttpCookie.equals (name, domain and path), not identity, and List.remove
         * drops only the first match.
         */
        public B removeCookie(final HttpCookie cookie) {
            request.cookies.remove(cookie);
            return (B) this;
        }

        /**
         * Unlike the single-cookie overload, every matching occurrence is removed.
         */
        public B removeCookie(final Collection<HttpCookie> cookies) {
            request.cookies.removeAll(cookies);
            return (B) this;
        }

        public B setUserAgent(final String userAgent) {
            request.userAgent = userAgent;
            return (B) this;
        }

        /**
         * @return BaseRequest with parameters set by Builder
         */
        public abstract R build();
    }

    /**
     * Get the cookies that are set for the request
     *
     * @return cookie collection
     */
    protected List<HttpCookie> getCookies() {
        // Returns the live list, so changes made by the caller alter the request itself.
        return cookies;
    }

    protected Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Getter to retrieve the URL
     *
     * @return base URL that is used for request.
     */
    public String getUrl() {
        return url;
    }

    //region Request

    /**
     * Method for adding property in request
     *
     * @param key   - request property key as String
     * @param value - request property value as String
     */
    protected void addRequestProperty(final String key, final String value) {
        requestProperties.put(key, value);
    }

    //region Create HttpURLConnection

    /**
     * Method to create a request with HttpURLConnection
     *
     * @return created Http URL connection, or null if the URL is not set or the connection failed
     */
    public HttpsURLConnection createConnection() {
        HttpsURLConnection connection = null;

        if (url != null) {
            try {
                URL finalUrl = new URL(url);
                // The URL must use https. For http, openConnection returns a plain
                // HttpURLConnection and the cast throws ClassCastException, which the IOException
                // handler does not catch.
                HttpsURLConnection urlConnection = (HttpsURLConnection) finalUrl.openConnection();

                if (method == Method.POST) {
                    // Output has to be enabled before the connection is opened. The payload itself
                    // is not written here.
                    urlConnection.setDoOutput(true);
                }

                // The trust manager is static, so it affects every request created afterwards.
                // Connections created earlier keep their socket factory.
                if (trustManager != null) {
                    urlConnection.setSSLSocketFactory(trustManager.sslContext.getSocketFactory());
                }

                urlConnection.setReadTimeout(ConnectionConfig.ReadTimeout);
                urlConnection.setConnectTimeout(ConnectionConfig.ConnectionTimeout);
                urlConnection.setRequestMethod(method.toString());

                // Set request properties

                for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                // Set headers

                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                connection = urlConnection;
            } catch (IOException e) {
            }
        }

        return connection;
    }

    //endregion

    //endregion
}
