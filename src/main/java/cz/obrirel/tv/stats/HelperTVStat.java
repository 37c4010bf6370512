/*
 * Wraps the SznStats singleton for the TV app: with registers the WA and Firebase clients,
 * setAccount and setEuConsent supply identity and consent, and the error and impress helpers log
 * ready-made events. The nested Event class maps each user action to a named event whose
 * parameters are built as Arg key-value pairs. Those pass through event, which switches the event
 * to typed JSON output, copies each Arg into it and hands it to SznStats.logEvent through hit.
 */
package cz.obrirel.tv.stats;

import android.content.Context;

import cz.obrirel.auth.SznUser;
import cz.obrirel.stats.ActionEvent;
import cz.obrirel.stats.ActionImpress;
import cz.obrirel.stats.SznBaseEvent;
import cz.obrirel.stats.SznEvent;
import cz.obrirel.stats.SznStats;
import cz.obrirel.stats.firebaseclient.FirebaseStatsClient;
import cz.obrirel.stats.wastatsclient.WAConfig;
import cz.obrirel.stats.wastatsclient.WAStatsClient;
import cz.obrirel.tv.net.entity.EChannel;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.net.entity.EShow;
import cz.obrirel.tv.utils.AuthProxy;
import cz.obrirel.tv.utils.rx.RX;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public final class HelperTVStat {

  private static final String TAG = "___" + HelperTVStat.class.getSimpleName();
  private static final String FLURRY_PROD = "FLURRY_PROD_KEY";
  private static final String FLURRY_DEV = "FLURRY_DEV_KEY";

  private HelperTVStat() {
  }

  public static void setAccount(Context context, SznUser user) {
    // A logged-out user is recorded as Long.MIN_VALUE; for a null user, this id is the only value
    // reset here.
    SznStats.INSTANCE.setRusId(user == null ? Long.MIN_VALUE : user.getUserId());

    if (user != null) {
      // pouze pokud je uzivatel prihlaseny, tak nastavujeme said
      AuthProxy.getInstance(context)
          .obtainSaid(user)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(said -> {
            // obtainSaid runs on the io scheduler and its result arrives here on the main thread.
            // An empty said is ignored, and the error handler below drops failures without
            // logging, so the rus id set above stays in place either way.
            if (!said.isEmpty()) {
              SznStats.INSTANCE.setSaid(said);
            }
          }, throwable -> {
          });
    }
  }

  public static void setEuConsent(String euConsent) {
    // A null consent leaves whatever value SznStats already holds.
    if (euConsent != null) {
      SznStats.INSTANCE.setEuconsent(euConsent);
    }
  }

  public static void with(Context context, WAConfig config) {
    // Registers one WA client built from the given config and one Firebase client.
    SznStats.INSTANCE.withClients(
        context,
        new WAStatsClient(context, config),
        new FirebaseStatsClient()
    );
  }

  /**
   * Logs an error event with a null message; the two-argument form attaches msg.
   */
  public static void error(String type) {
    hit(SznEvent.INSTANCE.createError(type, null));
  }

  public static void error(String type, String msg) {
    hit(SznEvent.INSTANCE.createError(type, msg));
  }

  public static void impress(String id) {
    hit(SznEvent.INSTANCE.createImpress(id));
  }

  /**
   * The uid goes into the impression's url field; in the three-argument form below, src also goes
   * into its query field.
   */
  public static void impress(String id, String uid) {
    ActionImpress impress = SznEvent.INSTANCE.createImpress(id);
    impress.setUrl(uid);
    hit(impress);
  }

  public static void impress(String id, String uid, String src) {
    ActionImpress impress = SznEvent.INSTANCE.createImpress(id);
    impress.setUrl(uid);
    impress.setQuery(src);
    hit(impress);
  }

  /**
   * Calling with no args yields an empty array, so the null check only matters when null is passed
   * explicitly; each Arg is added as one event parameter, in array order.
   */
  private static void event(final String key, final Arg... args) {
    ActionEvent event = SznEvent.INSTANCE.createEvent(key);
    event.setTypedJsonOutput(true);
    if (args != null) {
      addArgs(event, args);
    }
    hit(event);
  }

  private static void addArgs(final ActionEvent event, final Arg... args) {
    for (Arg arg : args) {
      event.addParam(arg.key, arg.value);
    }
  }

  private static void hit(SznBaseEvent event) {
    SznStats.INSTANCE.logEvent(event);
  }

  /**
   * Immutable key-value pair for one event parameter; value may be null, but key must not be,
   * because equals and hashCode call key's methods directly.
   */
  private static final class Arg {
    final String key;
    final Object value;

    Arg(String key, Object value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Arg arg = (Arg) o;

      if (!key.equals(arg.key)) return false;
      // Two args are equal when their keys match and their values are either both null or equal.
      return value != null ? value.equals(arg.value) : arg.value == null;
    }

    @Override
    public int hashCode() {
      int result = key.hashCode();
      // Standard 31-based combination with a null value counting as 0, so args that are equal
      // under equals share a hash.
      result = 31 * result + (value != null ? value.hashCode() : 0);
      return result;
    }

    @Override
    public String toString() {
      return "Arg{" +
          "key='" + key + '\'' +
          ", value=" + value +
          '}';
    }
  }

  /**
   * Each public method logs one named event. The string constants are event names and parameter
   * keys, and I_MIN marks a missing series id.
   */
  public static class Event {
    private static final String DATE_FORMAT = "YYYY-MM-dd";
    private static final int I_MIN = Integer.MIN_VALUE;
    //
    private static final String PAGE = "page";
    private static final String SHEET = "sheet";
    private static final String ROW = "row";
    private static final String MODE = "mode";
    //
    private static final String FOLLOWED_CHANNELS_BROWSED = "followedChannelsBrowsed";
    private static final String CHANNELS = "channels";
    private static final String CHANNEL_NAMES = "channelNames";
    private static final String CHANNELS_COUNT = "channelsCount";
    //
    private static final String DELTA = "delta";
    private static final String CALENDAR_TOGGLED = "calendarToggled";
    private static final String DATE_PICKED = "datePicked";
    private static final String CHOSEN = "chosen";
    //
    private static final String TOGGLE_SHARE_CLICK = "toggleShareClick";
    private static final String DESCRIPTION_MORE_CLICK = "descriptionMoreClick";
    private static final String DESCRIPTION_LESS_CLICK = "descriptionLessClick";
    private static final String PLAY_CLICK = "playClick";
    private static final String FOLLOWING_CLICK = "followingClick";
    private static final String SEARCH = "search";
    private static final String QUERY = "query";
    private static final String RECOMMENDATIONS_CLICK = "recommendationsClick";
    private static final String VIDEO_ARCHIVE_SEASON_CLICK = "videoArchiveSeasonClick";
    private static final String VIDEO_ARCHIVE_EPISODE_CLICK = "videoArchiveEpisodeClick";
    //
    private static final String PROGRAMME_DETAIL_VISITED = "programmeDetailVisited";
    private static final String PROGRAMME_SUBSCRIPTION_SET = "programmeSubscriptionSet";
    private static final String PROGRAMME_SUBSCRIPTION_CANCEL = "programmeSubscriptionCancel";
    private static final String PROGRAMME_ID = "programmeId";
    private static final String SERIES_ID = "seriesId";
    private static final String PROGRAMME_TITLE = "programmeTitle";
    private static final String CHANNEL_TITLE = "channelTitle";
    private static final String PROGRAMME_CATEGORY = "programmeCategory";
    private static final String CHANNEL_TYPE = "channelType";
    private static final String SCHEDULE_MODE = "scheduleMode";
    private static final String ALL_SERIES_EPISODES = "allSeriesEpisodes";
    private static final String CHANNEL_ID = "channelId";
    private static final String FEEDBACK_FORM_SHOWN = "feedbackFormShown";
    //
    private static final String GALLERY_ELEMENT_CHANGE = "galleryElementChange";
    private static final String ELEMENT_INDEX = "elementIndex";
    private static final String GALLERY_FULLSCREEN_ENTERED = "galleryFullscreenEntered";
    private static final String GALLERY_FULLSCREEN_EXITED = "galleryFullscreenExited";
    private static final String GALLERY_LISTING_SHOWN = "galleryListingShown";
    //
    private static final String CMP_DIALOG_HIDE = "dialog_cmp_hide";
    private static final String CMP_DIALOG_HIDE_AGREED = "consent_agreed";
    private static final String CMP_DIALOG_CLICK = "dialog_cmp_click";
    private static final String CMP_DIALOG_CLICK_URL = "url";
    private static final String CMP_DIALOG_ERROR = "dialog_cmp_error";
    private static final String CMP_DIALOG_SHOW = "dialog_cmp_show";
    private static final String CMP_DIALOG_ERROR_MESSAGE = "error_message";
    private static final String LOGIN = "login";
    private static final String LOGOUT = "logout";

    public static void scheduleMode(boolean rowMode, CharSequence channelType) {
      // mode is sent as "row" when rowMode is true and as "sheet" otherwise.
      event(SCHEDULE_MODE,
          new Arg(MODE, rowMode ? ROW : SHEET),
          new Arg(CHANNEL_TYPE, channelType));
    }

    public static void followedChannelsBrowsed(List<EChannel> channels) {
      // Null entries are removed before ids and names are mapped, but the count uses the
      // unfiltered list; for example, [A, null, B] gives two ids, two names and a count of 3.
      List<EChannel> nchannels = RX.filter(channels, eChannel -> eChannel != null);
      List<Long> ch = RX.map(nchannels, channel -> channel.id);
      List<String> names = RX.map(nchannels, channel -> channel.name);
      event(FOLLOWED_CHANNELS_BROWSED,
          new Arg(CHANNELS, ch),
          new Arg(CHANNEL_NAMES, names),
          new Arg(CHANNELS_COUNT, channels.size()));
    }

    public static void calendarToggled() {
      event(CALENDAR_TOGGLED);
    }

    public static void datePicked(LocalDate chosen) {
      // delta is the signed number of days from today to the chosen date: tomorrow gives 1,
      // yesterday gives -1 and today gives 0. chosen is formatted with DATE_FORMAT.
      event(DATE_PICKED,
          new Arg(CHOSEN, chosen.toString(DATE_FORMAT)),
          new Arg(DELTA, Days.daysBetween(LocalDate.now(), chosen)
              .getDays()));
    }

    /**
     * Sends the programme id, series id and category built by programme().
     */
    public static void programmeDetailVisited(EProgrammeChannel programme) {
      event(PROGRAMME_DETAIL_VISITED,
          programme(programme));
    }

    public static void toggleShareClick() {
      event(TOGGLE_SHARE_CLICK);
    }

    public static void descriptionMoreClick() {
      event(DESCRIPTION_MORE_CLICK);
    }

    public static void descriptionLessClick() {
      event(DESCRIPTION_LESS_CLICK);
    }

    public static void playClick(EProgrammeChannel programme) {
      event(PLAY_CLICK,
          programme(programme));
    }

    public static void followingClick() {
      event(FOLLOWING_CLICK);
    }

    public static void recommendationsClick() {
      event(RECOMMENDATIONS_CLICK);
    }

    public static void videoArchiveSeasonClick() {
      event(VIDEO_ARCHIVE_SEASON_CLICK);
    }

    public static void videoArchiveEpisodeClick() {
      event(VIDEO_ARCHIVE_EPISODE_CLICK);
    }

    /**
     * Set and cancel send the same parameter array from sub and differ only in event name; all is
     * sent as allSeriesEpisodes.
     */
    public static void programmeSubscriptionSet(EProgrammeChannel programme, boolean all, String page) {
      event(PROGRAMME_SUBSCRIPTION_SET,
          sub(programme, all, page));
    }

    public static void programmeSubscriptionCancel(EProgrammeChannel programme, boolean all, String page) {
      event(PROGRAMME_SUBSCRIPTION_CANCEL,
          sub(programme, all, page));
    }

    public static void feedbackFormShown() {
      event(FEEDBACK_FORM_SHOWN);
    }

    /**
     * query is sent exactly as given, including when it is null or empty.
     */
    public static void search(String query) {
      event(SEARCH, new Arg(QUERY, query));
    }
    public static void galleryElementChange(int index) {
      event(GALLERY_ELEMENT_CHANGE, new Arg(ELEMENT_INDEX, index));
    }
    public static void galleryFullscreenEntered() {
      event(GALLERY_FULLSCREEN_ENTERED);
    }
    public static void galleryFullscreenExited() {
      event(GALLERY_FULLSCREEN_EXITED);
    }
    public static void galleryListingShown() {
      event(GALLERY_LISTING_SHOWN);
    }

    public static void hitCmpDialogShow() {
      event(CMP_DIALOG_SHOW);
    }

    public static void hitCmpDialogHide(Boolean agreed) {
      // agreed is passed through unchanged, so a null Boolean becomes a null parameter value.
      event(CMP_DIALOG_HIDE, new Arg(CMP_DIALOG_HIDE_AGREED, agreed));
    }

    public static void hitCmpError(String message) {
      event(CMP_DIALOG_ERROR, new Arg(CMP_DIALOG_ERROR_MESSAGE, message));
    }

    public static void hitCmpDialogClick(String url) {
      event(CMP_DIALOG_CLICK, new Arg(CMP_DIALOG_CLICK_URL, url));
    }

    public static void login(Context context, SznUser user) {
      // The rus id is set synchronously before the login event is logged; the said follows later
      // from the asynchronous lookup.
      setAccount(context, user);
      event(LOGIN);
    }

    public static void logout(Context context) {
      // Resets the rus id to Long.MIN_VALUE before the logout event is logged.
      setAccount(context, null);
      event(LOGOUT);
    }

    /**
     * Builds eight parameters for subscription events. A programme without a show sends I_MIN as
     * its series id, and one without a channel sends Long.MIN_VALUE and an empty channel title.
     * The programme itself must not be null.
     */
    private static Arg[] sub(EProgrammeChannel programme, boolean all, String page) {
      return new Arg[]{
          new Arg(PAGE, page),
          new Arg(PROGRAMME_ID, programme.id),
          new Arg(SERIES_ID, programme.show != null ? programme.show.id : I_MIN),
          new Arg(PROGRAMME_TITLE, programme.name),
          new Arg(PROGRAMME_CATEGORY, programme.type),
          new Arg(ALL_SERIES_EPISODES, all),
          new Arg(CHANNEL_ID, programme.channel != null ? programme.channel.id : Long.MIN_VALUE),
          new Arg(CHANNEL_TITLE, programme.channel != null ? programme.channel.name : ""),
      };
    }

    private static Arg[] programme(EProgrammeChannel programme) {
      // Shorter parameter set used for detail visits and play clicks: the programme id, the series
      // id (I_MIN when there is no show) and the category.
      EShow seria = programme.show;
      return new Arg[]{
          new Arg(PROGRAMME_ID, programme.id),
          new Arg(SERIES_ID, seria != null ? seria.id : I_MIN),
          new Arg(PROGRAMME_CATEGORY, programme.type),
      };
    }
  }
}
