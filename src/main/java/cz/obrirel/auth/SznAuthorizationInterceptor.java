package cz.obrirel.auth;

import android.text.TextUtils;
import android.util.Log;

import cz.obrirel.auth.exception.SznAuthorizationException;
import cz.obrirel.auth.exception.SznExceptionTools;
import cz.obrirel.auth.exception.SznOAuthException;
import cz.obrirel.auth.exception.SznTokenStorageException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the access token (as a Bearer header or a ds/lsds cookie) to requests, if user is set.
 * If the token expires, request is retried precisely once with a new token.
 */
public class SznAuthorizationInterceptor implements Interceptor {

    private final SznAccountManager mSznAccountManager;
    private SznUser mUser;
    private final String mScopes;
    private SznAuthMethod mAuthMethod;
    private boolean mRetryAll400;

    public SznAuthorizationInterceptor(SznAccountManager manager, SznUser user, String scopes, SznAuthMethod authMethod, boolean retryAll400) {
        mUser = user;
        mScopes = scopes;
        mAuthMethod = authMethod;
        mSznAccountManager = manager;
        mRetryAll400 = retryAll400;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The user is read once under the lock, so token lookups for this call, including a retry,
        // use the same user even if setUser runs concurrently.
        final SznUser user = getUser();
        if (user != null)
            return makeAuthorizedRequest(user, chain.request(), chain, true);
        else
            return chain.proceed(chain.request());
    }

    /**
     * Override the user whose access token will be added to authorized requests.
     * Can be null, in which case no access token will be added.
     */
    public synchronized void setUser(SznUser user) {
        mUser = user;
    }

    private synchronized SznUser getUser() {
        return mUser;
    }

    private Response makeAuthorizedRequest(SznUser user, Request originalRequest, Chain chain, boolean firstTry) throws IOException {

        try {
            // This blocks the calling OkHttp thread until a token is available.
            final String accessToken = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> mSznAccountManager.obtainAccessToken(user, mScopes, continuation));

            Request.Builder builder = originalRequest.newBuilder();

            switch (mAuthMethod) {
                case Bearer:
                    builder.addHeader("Authorization", "Bearer " + accessToken);
                    break;
                case DsCookie:
                    builder.addHeader("Cookie", "ds=" + accessToken + ";");
                    break;
                case LsdsCookie:
                    builder.addHeader("Cookie", "lsds=" + accessToken + ";");
                    break;
            }

            Response response = chain.proceed(builder.build());

            final int responseCode = response.code();
            // On 401 or 403 the cached token is invalidated and the request is rebuilt from the
            // original, so the old Authorization or Cookie header is not carried into the retry.
            // Passing firstTry=false limits this to one retry.
            if (responseCode == 403 || responseCode == 401) {
                if (firstTry) { // invalidate token and retry if this is the first request
                    invalidateAccessToken(user);
                    response.close();
                    return makeAuthorizedRequest(user, originalRequest, chain, false);
                } else {
                    // if this happens even when retrying, we really can't authorize at the moment
                    response.close();
                    throw new SznAuthorizationException(response.code(), response.message());
                }
            } else if (responseCode == 400 && "application/json".equals(response.header("Content-Type"))) {
                // there was something nasty in the request (it wasn't properly parameterized)

                Throwable throwable = SznExceptionTools.parseJSONErrorResponse(response.body().string());
                // Only InvalidGrant and UnauthorizedClient errors trigger a retry. Other OAuth
                // errors fall through to the throw below, even when mRetryAll400 is set.
                if (throwable instanceof SznOAuthException && firstTry) {

                    SznOAuthException sznOAuthException = (SznOAuthException) throwable;

                    if (sznOAuthException.error == SznOAuthException.OAuthError.InvalidGrant || sznOAuthException.error == SznOAuthException.OAuthError.UnauthorizedClient) {
                        invalidateAccessToken(user);
                        return makeAuthorizedRequest(user, originalRequest, chain, false);
                    }

                } else if (mRetryAll400 && firstTry) {

                    invalidateAccessToken(user);
                    return makeAuthorizedRequest(user, originalRequest, chain, false);
                }

                // This is reached on the second try or for errors that are not retried. Unless it
                // is already an IOException or SznAuthorizationException, the catch below wraps
                // it.
                throw throwable;

            } else {
                // it's too late to retry the request, check if response contains new access token
                if(mAuthMethod == SznAuthMethod.DsCookie) {
                    tryUpdateDsCookie(user, response, "ds");
                } else if(mAuthMethod == SznAuthMethod.LsdsCookie) {
                    tryUpdateDsCookie(user, response, "lsds");
                }

                return response;
            }

        } catch (SznAuthorizationException e) {
            throw e; // rethrow sznAuthorizationException - if the result is ANY authorizationException, we cannot retry
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            // intercept may only declare IOException, so other checked failures are wrapped with
            // their cause kept.
            throw new IOException("Error when authorizing request", e);
        }
    }

    /**
     * Check if response contains new ds token
     * if so, notify account manager about it
     *
     * @param response ok http response
     */
    private void tryUpdateDsCookie(SznUser user, Response response, String dsCookieName) {

        final HashMap<String, String> cookies = getCookiesFromResponse(response);
        final String ds = cookies.get(dsCookieName);

        // A missing or empty cookie value leaves the stored token unchanged.
        if (!TextUtils.isEmpty(ds)) {
            Log.i("AuthInterceptor", "Saving new access token");

            try {
                mSznAccountManager.updateAccessToken(user, ds);
            } catch (SznTokenStorageException s) {
                // A storage failure is only logged, and the response is still returned.
                Log.w("AuthInterceptor", s.toString());
            }
        }
    }

    private void invalidateAccessToken(SznUser user) throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> mSznAccountManager.invalidateAccessToken(user, continuation));
    }

    private static HashMap<String, String> getCookiesFromResponse(Response response) {
        HashMap<String, String> cookies = new HashMap<>();
        final String responseCookies = response.header("Set-Cookie");

        if (!TextUtils.isEmpty(responseCookies)) {

            // Only the first name=value pair is kept and cookie attributes are ignored. For
            // example, "ds=abc; Path=/" gives {ds=abc}. A value containing "=" splits into more
            // than two parts and is dropped with a warning.
            final String[] keyValuePairs = responseCookies.split(";");
            final String[] cookieTuple;

            if(keyValuePairs.length > 0) {
                cookieTuple = keyValuePairs[0].split("=");

                if (cookieTuple.length == 2) {
                    cookies.put(cookieTuple[0], cookieTuple[1]);
                } else if (cookieTuple.length == 1) {
                    cookies.put(cookieTuple[0], "");
                } else {
                    Log.w("AuthInterceptor", "Bad cookie: " + Arrays.toString(cookieTuple));
                }
            }
        }

        return cookies;
    }
}
