package cz.obrirel.tv.net.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.net.request.Request;
import cz.obrirel.tv.net.util.Api;
import cz.obrirel.tv.utils.HelperLibAuth;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for handling {@link Request}s and {@link Call}s
 * <p>
 * Class is using {@link OkHttpClient} for sending {@link okhttp3.Request} and
 * parsing {@link Response}
 * <p>
 * {@link Request}'s callback is stored in {@link WeakHashMap} key by {@link Call}
 * <p>
 * Parsing is done in different Thread and again changed to UIThread after parse is done
 */
public final class Worker implements Callback
{
  private static final String TAG = "___Worker";
  /**
   * Posting through a main-looper Handler moves results onto the UI thread, because OkHttp calls
   * onFailure and onResponse on its own background threads.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  @SuppressWarnings("Java8MapApi")
  private final Map<Call, Pair<Request, IWorkerResponse>> cache = Collections.synchronizedMap(new WeakHashMap<>());
  private final OkHttpClient client;

  private static Worker INSTANCE = null;

  //region BASIC
  private Worker()
  {
    client = ApplicationTV.certEnabledOkHttpClient;
  }

  /**
   * Lazily created single instance shared by all requests.
   */
  public static Worker get()
  {
    if (INSTANCE == null)
      INSTANCE = new Worker();

    return INSTANCE;
  }
  //endregion

  //region CALLBACK
  @Override
  public void onFailure(final Call call, final IOException e)
  {
    final Pair<Request, IWorkerResponse> pair = cache.get(call);

    // A call whose entry is gone, or whose request or callback is null, is dropped without
    // notifying anyone.
    if (pair == null || pair.first == null || pair.second == null) return;

    final IWorkerResponse callback = pair.second;

    // The failure is delivered on the main thread together with the originating request.
    handler.post(() -> callback.fail(pair.first, e));
  }

  @Override
  public void onResponse(final Call call, final Response response) throws IOException
  {
    // Removing the entry ensures each call is delivered at most once.
    final Pair<Request, IWorkerResponse> pair = cache.remove(call);
    try
    {
      if (pair == null || pair.first == null || pair.second == null) return;

      final StringBuilder text = new StringBuilder();
      // Lines are joined with no separator. JSON tolerates this because raw line breaks can only
      // appear as whitespace between tokens.
      final BufferedSource source = response.body().source();

      String line;
      while ((line = source.readUtf8Line()) != null)
      {
        text.append(line);
      }

      final IWorkerResponse callback = pair.second;

      Object data = null;

      final int code = response.code();
      // Only 2xx bodies are parsed, as a JSON object, into the entity. Other codes, error pages
      // included, reach switchThread with null data.
      if (response.isSuccessful())
      {
        data = pair.first.getEntity(new JSONObject(text.toString()));
      }

      // A final copy is needed because the lambda below captures it.
      final Object entity = data;

      handler.post(() -> switchThread(callback, entity, code));
    }
    catch (JSONException | IOException e)
    {
      e.printStackTrace();
      // A body that can't be read, or a 2xx body that is no JSON object, fails the request.
      final IOException failure = e instanceof IOException ? (IOException) e : new IOException(e);
      handler.post(() -> pair.second.fail(pair.first, failure));
    }
    finally
    {
      response.close();
    }
  }
  //endregion

  //region SEND REQUEST
  public void sendRequest(final Request request)
  {
    Context context = (Context) request.context.get();
    if (context == null) return;

    final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

    // 1 = GET, 2 = POST, 3 = PUT, 4 = DELETE, 5 = PATCH
    switch (request.getHttpMethod())
    {
      case 1 -> builder.get();

      case 2 -> builder.post(createPayload(request));

      case 3 -> builder.put(createPayload(request));

      case 5 -> builder.patch(createPayload(request));

      case 4 -> builder.delete(createPayload(request));

      default -> throw new IllegalArgumentException();
    }

    builder.url(request.getFullPath());

    // Authorized requests go through the client returned by HelperLibAuth.authClient.
    final OkHttpClient client = request.isAuthorized() ?
                                HelperLibAuth.authClient(context, this.client) :
                                this.client;

    builder.addHeader("Accept", "application/vnd.seznam.tv.api+hal+json;profile=mobile-android;version=2");
    builder.addHeader("Api-Password", Api.password(request.getMethod()));
    builder.addHeader("App-Version", "android/3.12.0");

    final Call call = client.newCall(builder.build());
    // Cached before enqueue, so a fast reply finds its callback. enqueue returns at once; the
    // outcome arrives later via onFailure or onResponse on this instance.
    cache.put(call, new Pair<>(request, request.getCallback()));
    call.enqueue(this);
  }

  /**
   * Null data or a JSONException produces an empty body instead of an exception.
   */
  private RequestBody createPayload(final Request request)
  {
    String json = "";

    try
    {
      JSONObject object = request.getNonGetData();
      if (object != null) json = object.toString();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return RequestBody.create(MediaType.parse("application/json"), json);
  }

  /**
   * Routes by status class, e.g. 404 / 100 = 4 means client error. Codes outside 2xx, 4xx and 5xx,
   * such as 3xx, are logged and reported as server errors.
   */
  private void switchThread(final IWorkerResponse callBack, final Object data, final int code)
  {
    switch (code / 100)
    {
      case 2:
        callBack.onSuccess(data);
        break;
      case 4:
        callBack.onClientError(code);
        break;
      case 5:
        callBack.onServerError(code);
        break;
      default:
        Log.e(TAG, "switchThread() called with: callBack = [" + callBack + "], data = [" + data + "], code = [" + code + "]");
        callBack.onServerError(code);
        break;
    }
  }
  //endregion


  //region INTERFACE

  public interface IWorkerResponse<E>
  {
    void onSuccess(final E entity);
    void onServerError(final int code);
    void onClientError(final int code);
    void fail(final Request<E> request, final IOException e);
  }

  @Deprecated
  public interface IWorkerFail
  {
    void fail(final Call call, final IOException e);
  }
  //endregion
}
