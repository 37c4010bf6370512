/*
 * Base for the app's fragments: it holds view and data flags, the root view, and a map of pending
 * requests keyed by their callback. sendRequest records each request and hands it to the hosting
 * ActivityBase. A WorkerCallback removes its entry when a success or error reply arrives, and
 * passes the result on to the activity's showContent, handleClientError, handleServerError or
 * handleFail. Callbacks reach the fragment only through a weak reference, so a reply that arrives
 * after the fragment is gone is dropped. Subclasses supply loadData, fillView and dumpData.
 */
package cz.obrirel.tv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.obrirel.tv.R;
import cz.obrirel.tv.activity.ActivityBase;
import cz.obrirel.tv.net.entity.E;
import cz.obrirel.tv.net.request.Request;
import cz.obrirel.tv.net.worker.Worker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class FragmentBase extends Fragment {

  protected static final String TAG = "___FragmentBase";
  protected boolean hasData;
  protected boolean hasView;
  protected ViewGroup rootView;
  /**
   * Keyed by callback object, so a second request that shares a callback replaces the first entry.
   */
  protected Map<Worker.IWorkerResponse, Request> callbacks = new HashMap<>();

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);
    View v = inflater.inflate(R.layout.empty_frame, container, false);
    return v;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);
    rootView = (ViewGroup) view;
  }

  public abstract void loadData();

  protected abstract void fillView();

  protected void sendRequest(Request request) {

    // The request is recorded even when no activity is attached, but in that case it is never
    // sent.
    callbacks.put(request.getCallback(), request);
    ActivityBase b = getActivityBase();
    if (b != null) {
      b.sendRequest(request);
    }
  }

  @Nullable
  protected <A extends ActivityBase> A getActivityBase() {

    // Unchecked cast: the caller picks the ActivityBase subtype, and a wrong choice fails at the
    // assignment, not here.
    return (A) getActivity();
  }

  protected boolean isAuthorized() {

    // Requires an attached activity; when detached, getActivityBase returns null and this call
    // throws NullPointerException.
    return getActivityBase().isAuthorized();
  }

  public abstract Bundle dumpData();

  public boolean backButtonPropagation() {

    // Returns true by default; subclasses override it to change how the back button is handled.
    return true;
  }

  interface IContentTab {

    void loading();

    void content();

    void error();
  }

  abstract static class WorkerCallback<T extends E> implements Worker.IWorkerResponse<T> {

    /**
     * Weak, so a request still in flight does not keep a closed fragment in memory.
     */
    private final WeakReference<FragmentBase> context;
    private final IContentTab cb;

    WorkerCallback(FragmentBase context) {

      this.context = new WeakReference<>(context);
      this.cb = null;
    }

    protected final <F extends FragmentBase> F get() {

      return (F) context.get();
    }

    @Override
    public void onSuccess(T data) {

      FragmentBase context = this.context.get();
      if (context == null) {
        return;
      }
      // The reply has arrived, so this callback's pending-request entry is dropped before any UI
      // work.
      context.callbacks.remove(this);
      if (cb != null) {
        cb.content();
      }
      ActivityBase ab = context.getActivityBase();
      if (ab == null) {
        return;
      }
      // The content is shown only while the fragment is still attached to an activity.
      ab.showContent();
    }

    @Override
    public void onClientError(int code) {

      FragmentBase context = get();
      if (context == null) {
        return;
      }
      // Once the fragment is detached there is no activity to show the error.
      if (cb != null) {
        cb.error();
      } else if (context.getActivityBase() != null) {
        context.getActivityBase().handleClientError(code);
      }
      context.callbacks.remove(this);
    }

    @Override
    public void onServerError(int code) {

      FragmentBase context = get();
      if (context == null) {
        return;
      }
      // Once the fragment is detached there is no activity to show the error.
      if (cb != null) {
        cb.error();
      } else if (context.getActivityBase() != null) {
        context.getActivityBase().handleServerError(code);
      }
      context.callbacks.remove(this);
    }

    @Override
    public void fail(Request<T> request, IOException e) {

      // On an I/O failure only the activity is told; the pending-request entry is left in place.
      FragmentBase frm = get();
      if (frm != null) {
        ActivityBase activityBase = frm.getActivityBase();
        if (activityBase != null) {
          activityBase.handleFail();
        }
      }
    }
  }
}
