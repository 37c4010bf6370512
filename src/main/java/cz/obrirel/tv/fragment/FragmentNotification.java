/*
 * Abstract base for programme detail screens that manages the user's notifications for a programme
 * and, when it belongs to a show, for the whole series. loadData and setProgrammeChannel call
 * requestSubscribe, which fetches both subscription states. subE and subS mark each reply, and
 * once both are set, requestDone updates the toolbar star and calls the subclass's checkData.
 * getDialog shows either a snackbar or a movie, series or cancel DialogFavouriteShow. The dialog
 * reports back through one, show, cancel or dismiss, which send the matching post or delete
 * request; CallbackChange then stores the new state, redraws the star and calls refresh.
 */
package cz.obrirel.tv.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.R;
import cz.obrirel.tv.activity.ActivityBase;
import cz.obrirel.tv.dialog.DialogFavouriteShow;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.net.entity.EProgrammeChannelDetail;
import cz.obrirel.tv.net.entity.EShow;
import cz.obrirel.tv.net.entity.ESubscribed;
import cz.obrirel.tv.net.entity.ESubscribedProgramme;
import cz.obrirel.tv.net.request.Request;
import cz.obrirel.tv.net.request.RequestProgrammeSubscribedDelete;
import cz.obrirel.tv.net.request.RequestProgrammeSubscribedGet;
import cz.obrirel.tv.net.request.RequestProgrammeSubscribedPost;
import cz.obrirel.tv.net.request.RequestSubscribedSerialDelete;
import cz.obrirel.tv.net.request.RequestSubscribedSerialGet;
import cz.obrirel.tv.net.request.RequestSubscribedSerialPost;
import cz.obrirel.tv.stats.HelperTVStat;

public abstract class FragmentNotification extends FragmentToolbar implements DialogFavouriteShow.IDialogFavouriteShow {

  public static final String TAG = "___FragmentNotification";
  public static final String SHOW_DIALOG = "SHOW_DIALOG";
  public static final String LINK = "link";
  public static final String PROG = "PROG";
  public static final String DIALOG_CONFIG = "DIALOG_CONFIG";
  /**
   * Runs during field initialisation, before any subclass constructor body, so getPage must not
   * depend on subclass fields.
   */
  private final String page = getPage();
  protected HalLink self;
  private DialogFavouriteShow dialog;
  private EProgrammeChannel programmeChannel;
  private ESubscribedProgramme subscribedProgramme;
  private ESubscribed subscribedShow;
  /**
   * subS marks the series reply and subE the programme reply; isDone needs both.
   */
  private boolean subS;
  private boolean subE;
  private DialogFavouriteShow.RestoreConfig dialogConfig;
  private boolean showDialog;
  private MenuItem menuItem;

  @Override
  public void loadData() {

    requestSubscribe();
  }

  @Override
  public void one(boolean email, boolean mobileApp, final long untilTimestamp) {
    HelperTVStat.Event.programmeSubscriptionSet(programmeChannel, false, page);

    final ActivityBase ab = getActivityBase();
    // For a series episode, the series subscription is deleted first, and ChainedCB then posts the
    // subscription for this programme alone.
    if (programmeChannel.show == null) {
      sendRequest(new RequestProgrammeSubscribedPost(new CallbackChange(this, email, mobileApp, untilTimestamp, true), ab, programmeChannel.subscribed, email, mobileApp, untilTimestamp));
    } else {
      sendRequest(new RequestSubscribedSerialDelete(programmeChannel.show.subscribed, new ChainedCB(this, email, mobileApp, untilTimestamp), ab));
    }
    // Clearing both keeps fillView from reopening the dialog once the choice is made.
    dialogConfig = null;
    showDialog = false;
  }

  @Override
  public void show(boolean email, boolean mobileApp, long untilTimestamp) {
    HelperTVStat.Event.programmeSubscriptionSet(programmeChannel, true, page);

    final CallbackChange c = new CallbackChange(this, email, mobileApp, untilTimestamp, true);
    final ActivityBase ab = getActivityBase();
    final RequestSubscribedSerialPost r = new RequestSubscribedSerialPost(c, ab, programmeChannel.show.subscribed, email, mobileApp, untilTimestamp);
    // Marked as subscribed locally before the server answers, because CallbackChange updates only
    // the programme state.
    subscribedShow = new ESubscribedProgramme(true, untilTimestamp, email, mobileApp);
    sendRequest(r);
    dialogConfig = null;
    showDialog = false;
  }

  @Override
  public void cancel(boolean serial) {

    if (programmeChannel == null) {
      return;
    }
    HelperTVStat.Event.programmeSubscriptionCancel(programmeChannel, true, page);

    // subscribed is false, so on success the stored programme state and the star both turn off.
    final CallbackChange c = new CallbackChange(this, false, false, 5, false);
    final ActivityBase ab = getActivityBase();
    Request r;
    // The series is removed only when asked for and its subscription is on; otherwise only this
    // programme is removed.
    if (serial && programmeChannel.show != null && subscribedShow != null && subscribedShow.subscribed) {
      r = new RequestSubscribedSerialDelete(programmeChannel.show.subscribed, c, ab);
    } else {

      r = new RequestProgrammeSubscribedDelete(c, ab, programmeChannel.subscribed);
    }
    sendRequest(r);
    dialogConfig = null;
    showDialog = false;
  }

  @Override
  public void dismiss() {

    dialogConfig = null;
    showDialog = false;
  }

  @Override
  protected void fillView() {
    super.fillView();
    // A restored dialog configuration reopens its dialog after recreation.
    if (dialogConfig != null) {
      getDialog(false);
    }
    if (showDialog) {
      // Reopens the dialog requested by the arguments or by showDialog, using the fields already
      // held.
      getDialog(programmeChannel, subscribedProgramme, subscribedShow != null && subscribedShow.subscribed);
    }
  }

  public void subscribe() {
    getDialog(false);
  }

  public void openDialog(boolean forceCancel) {
    // && binds tighter than ||, so the cancel dialog opens when the programme is subscribed or
    // when forceCancel is set.
    if (subscribedProgramme != null && subscribedProgramme.subscribed || forceCancel) {
      openCancel();
    } else if (programmeChannel.show != null) {
      openSeries();
    } else {
      openMovie();
    }
  }

  public EProgrammeChannel getProgrammeChannel() {
    return programmeChannel;
  }

  protected void setProgrammeChannel(EProgrammeChannelDetail programmeChannelDetail) {

    this.programmeChannel = programmeChannelDetail;
    requestSubscribe();
  }

  protected abstract void checkData();

  protected void getDialog(boolean forceCancel) {

    if (subscribedProgramme != null) {
      // Nothing opens until subscription data and screen data are both present, and never while a
      // dialog is visible, so repeated calls do not stack dialogs.
      if (hasData) {
        if (dialog == null || !dialog.isVisible()) {
          // A stand-alone programme with positive progress only gets a snackbar. forceCancel is
          // passed as openDialog's force flag, so true opens the cancel dialog.
          if (programmeChannel.show == null && isOnlyNext()) {
            showSnack();
          } else {
            openDialog(forceCancel);
          }
        }
      }
    }
  }

  protected void getDialog(EProgrammeChannel programmeChannel, ESubscribedProgramme subscribed, boolean subscribedShow) {

    this.programmeChannel = programmeChannel;
    this.subscribedProgramme = subscribed;
    // The plain flag is wrapped in an ESubscribed so that the other methods can read
    // subscribedShow.subscribed.
    this.subscribedShow = new ESubscribed(subscribedShow);
    // A subscribed series forces the cancel dialog.
    getDialog(this.subscribedShow.subscribed);
  }

  private void openMovie() {

    ActivityBase context = getActivityBase();
    dialog = DialogFavouriteShow.movie(context, rootView, subscribedProgramme);
    dialog.setDoneCallback(this);
    // show is given the previous configuration to restore it, and the returned configuration is
    // kept so it can be saved.
    dialogConfig = dialog.show(context, dialogConfig);
  }

  private void openSeries() {

    ActivityBase context = getActivityBase();
    dialog = DialogFavouriteShow.series(context, rootView, subscribedProgramme, isOnlyNext());
    dialog.setDoneCallback(this);
    dialogConfig = dialog.show(context, dialogConfig);
  }

  private void openCancel() {

    ActivityBase context = getActivityBase();
    boolean show = programmeChannel.show != null;
    dialog = DialogFavouriteShow.cancel(context, rootView, subscribedProgramme, show, subscribedShow != null && subscribedShow.subscribed, isOnlyNext());
    dialog.setDoneCallback(this);
    dialogConfig = dialog.show(context, dialogConfig);
  }

  private boolean isOnlyNext() {

    // Positive progress means the programme has already started.
    return programmeChannel.getProgress() > 0;
  }

  private void showSnack() {

    Snackbar s = Snackbar.make(rootView, R.string.now_playing, Snackbar.LENGTH_LONG);
    ActivityBase ac = getActivityBase();
    int colorPrimary = ContextCompat.getColor(ac, R.color.colorPrimary);
    final int white = ContextCompat.getColor(ac, R.color.white);

    // Snackbar background and message text colors
    View sbView = s.getView();
    TextView textView = sbView.findViewById(R.id.snackbar_text);
    sbView.setBackgroundColor(colorPrimary);
    textView.setTextColor(white);

    s.show();
    initStar();
  }

  private void initStar() {

    if (menuItem == null) {
      return;
    }

    EShow show = programmeChannel.show;
    // Example: a stand-alone programme with progress -1 is enabled, but with progress 0 or more it
    // is disabled; a series episode is always enabled.
    boolean enable = (show != null || (programmeChannel.getProgress() < 0 && programmeChannel.show == null));
    // The filled star needs the programme subscribed, and it a series episode or not yet started.
    boolean isSet = (subscribedProgramme != null && subscribedProgramme.subscribed)
        & (programmeChannel.isShow() || programmeChannel.getProgress() < 0);
    // The filled star means subscribed, the white outline means available, and the grey outline
    // means disabled.
    if (enable && isSet) {
      menuItem.setIcon(R.drawable.ic_star_white_24dp);
    } else if (enable) {
      menuItem.setIcon(R.drawable.ic_star_border_white_24dp);
    } else {
      menuItem.setIcon(R.drawable.ic_star_border_gray);
    }
    menuItem.setEnabled(enable);
  }

  protected void requestSubscribe() {

    if (getActivityBase() == null || programmeChannel == null) {
      return;
    }
    // Both flags are reset before the new requests, so isDone stays false until each reply arrives
    // again.
    subS = subE = false;
    if (isAuthorized()) {
      HalLink progHalLink = programmeChannel.subscribed;
      RequestProgrammeSubscribedGet req = new RequestProgrammeSubscribedGet(progHalLink, new SubscribeCallback(this), getActivityBase());
      sendRequest(req);

      if (programmeChannel.show != null) {
        HalLink subsSHalLink = programmeChannel.show.subscribed;
        RequestSubscribedSerialGet req2 = new RequestSubscribedSerialGet(subsSHalLink, new SubscribeShowCallback(this), getActivityBase());
        sendRequest(req2);
      } else {
        // A programme outside any series has no series state to wait for.
        subS = true;
      }
    } else {
      // Without authorization nothing is fetched, and both replies count as done.
      subS = subE = true;
    }
  }

  protected boolean isDone() {

    return subE && subS;
  }

  private void requestDone() {

    if (isDone()) {
      initStar();
      checkData();
    }
  }

  protected abstract void refresh();

  protected abstract String getPage();

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle a = getArguments();
    if (a != null) {
      // Arguments can ask for the dialog at once and can supply the programme link.
      showDialog = a.getBoolean(SHOW_DIALOG, false);
      if (a.containsKey(PROG)) {
        self = a.getParcelable(PROG);
      }
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(DIALOG_CONFIG)) {
        dialogConfig = savedInstanceState.getParcelable(DIALOG_CONFIG);
      }
      if (savedInstanceState.containsKey(SHOW_DIALOG)) {
        showDialog = savedInstanceState.getBoolean(SHOW_DIALOG);
      }
      if (savedInstanceState.containsKey(PROG)) {
        self = savedInstanceState.getParcelable(PROG);
      }
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(PROG, programmeChannel);
    outState.putParcelable(DIALOG_CONFIG, dialogConfig);
    // On restore, the dialog is flagged to reopen only if a dialog configuration was saved.
    outState.putBoolean(SHOW_DIALOG, dialogConfig != null);
    outState.putParcelable(PROG, self);
  }

  @Override
  public void onDestroy() {

    super.onDestroy();
    // A visible dialog is dismissed so it does not outlive the fragment.
    if (dialog != null && dialog.isVisible()) {
      dialog.dismiss();
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Cached so that initStar can update the icon when a later reply arrives.
    menuItem = menu.findItem(R.id.action_subscribe);
    // The subscription may have arrived before the menu was there to show it.
    if (subscribedProgramme != null) {
      initStar();
    }
  }

  @Override
  protected int getTBBottomSpace() {
    return 0;
  }

  public void showDialog() {
    // This only sets the flag; the dialog opens at the next fillView.
    showDialog = true;
  }

  private static class SubscribeCallback extends WorkerCallback<ESubscribedProgramme> {

    SubscribeCallback(FragmentNotification context) {
      super(context);
    }

    @Override
    public void onSuccess(ESubscribedProgramme data) {
      super.onSuccess(data);
      FragmentNotification c = get();
      if (c == null) {
        return;
      }
      // Stores the programme state and marks its half done; requestDone acts only once the series
      // reply is also in.
      c.subscribedProgramme = data;
      c.subE = true;
      c.requestDone();
    }
  }

  private static class ChainedCB extends WorkerCallback<ESubscribedProgramme> {

    private final boolean email;
    private final boolean mobileApp;
    private final long time;

    ChainedCB(FragmentNotification c, boolean email, boolean mobileApp, long time) {
      super(c);
      this.email = email;
      this.mobileApp = mobileApp;
      this.time = time;
    }

    @Override
    public void onSuccess(ESubscribedProgramme data) {
      super.onSuccess(data);
      FragmentNotification c = get();
      if (c == null) {
        return;
      }
      // serial subscription removed, now subscribe the single programme
      final CallbackChange cb = new CallbackChange(c, email, mobileApp, time, true);
      // Posts to the programme's own link with the choices the user made in the dialog.
      c.sendRequest(new RequestProgrammeSubscribedPost(cb, c.getActivityBase(), c.programmeChannel.subscribed, email, mobileApp, time));
    }
  }

  private class SubscribeShowCallback extends WorkerCallback<ESubscribed> {

    /**
     * When done is false, the reply still clears its pending entry through super, but its data is
     * ignored.
     */
    private final boolean done;

    SubscribeShowCallback(FragmentNotification context) {

      super(context);
      done = true;
    }

    SubscribeShowCallback(FragmentNotification context, boolean done) {
      super(context);
      this.done = done;
    }

    @Override
    public void onSuccess(ESubscribed data) {
      super.onSuccess(data);
      FragmentNotification c = get();
      if (c == null || !done) {
        return;
      }
      c.subscribedShow = data;
      c.subS = true;
      c.requestDone();
    }
  }

  private static class CallbackChange extends WorkerCallback<ESubscribedProgramme> {

    private final boolean email;
    private final boolean mobileApp;
    private final long time;
    private final boolean subscribed;

    CallbackChange(FragmentNotification c, boolean email, boolean mobileApp, long time, boolean subscribed) {
      super(c);
      this.email = email;
      this.mobileApp = mobileApp;
      this.time = time;
      this.subscribed = subscribed;
    }

    @Override
    public void onSuccess(ESubscribedProgramme data) {
      super.onSuccess(data);
      final FragmentNotification c = get();
      if (c == null) {
        return;
      }
      // Built from the values sent with the request rather than from the reply, so the star
      // reflects the user's choice.
      c.subscribedProgramme = new ESubscribedProgramme(subscribed, time, email, mobileApp);
      c.initStar();
      c.refresh();
    }
  }
}
