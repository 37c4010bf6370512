package cz.obrirel.tv.schedule.grid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.R;
import cz.obrirel.tv.activity.ActToolbarFrag;
import cz.obrirel.tv.net.entity.EChannel;
import cz.obrirel.tv.net.entity.ESchedule;
import cz.obrirel.tv.net.request.Request;
import cz.obrirel.tv.net.request.RequestChannel;
import cz.obrirel.tv.net.worker.Worker;
import cz.obrirel.tv.schedule.ActSchedule;
import cz.obrirel.tv.schedule.grid.entity.WrapChannel;
import cz.obrirel.tv.schedule.grid.entity.WrapProgramme;
import cz.obrirel.tv.schedule.grid.widget.ViewGridBase;
import cz.obrirel.tv.schedule.grid.widget.ViewGridCell;
import cz.obrirel.tv.stats.HelperTVStat;
import cz.obrirel.tv.utils.HelperJoda;
import cz.obrirel.tv.utils.rx.RX;
import cz.obrirel.tv.widget.ViewSwap;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Grid view of one day's schedule. It sends one request per channel and draws nothing until every
 * channel has answered.
 */
public final class ActGrid extends ActSchedule implements Worker.IWorkerResponse<ESchedule>, ViewGridCell.IViewGridCell {

  private static final String TAG = String.format("%s %s", ActSchedule.TAG, "ActGrid");

  public static Intent getIntent(Context context) {
    return new Intent(context, ActGrid.class);
  }

  private ViewGridBase  grid;

  private Map<WrapChannel, List<WrapProgramme>> data;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set grid layout to root view
    root.changeView(ViewSwap.IState.CONTENT, R.layout.view_grid);
    // Init grid
    grid = findViewById(R.id.grid_view_root);
  }

  @Override
  protected void starDataLoad() {
    super.starDataLoad();
    // Data repaired or setted
    if (hasData) return;

    showLoading();
    // Disable flag for has data
    hasData = false;
    // Clearing the map matters: onSuccess counts its entries against the channel count, so stale
    // entries from the previous load would end it early.
    data    = null;
    // Get selected day
    LocalDate day = LocalDate.now(ZONE.instance).plusDays(indexDay);
    // Params
    Map<String, Object> params = new HashMap<>();
    // The range runs from the start of the selected day to the start of the next, both in Prague
    // time.
    params.put("timestamp_from", tsWithHelper(day));
    // From + 1 day
    params.put("timestamp_to", tsWithHelper(day.plusDays(1)));

    // Responses arrive one at a time in any order; onSuccess collects them.
    for (EChannel channel : channels) {
      sendRequest(new RequestChannel(this, this, channel, params));
    }
  }

  @Override
  protected void checkSubscribed() {
    // Grid may not be created yet
    ViewGridBase grid = this.grid;
    // This can be called before onCreate has looked up the grid.
    if (grid != null) {
      grid.update();
    }
  }

  @Override
  protected ViewSwap getCurrentViewSwap() {
    return root;
  }

  @Override
  public void event() {
    grid.update();
  }

  @Override
  public void onSuccess(ESchedule data) {
    // Data one po one
    if (this.data == null) {
      final List<Long> requested = RX.map(channels, channel -> channel.id);
      // Init data map
      this.data = new TreeMap<>(new Comparator<WrapChannel>() {
        @Override
        public int compare(WrapChannel lhs, WrapChannel rhs) {
          // Compare on the requested channels
          Integer lh = requested.indexOf(lhs.id);
          // Keys are ordered by their position in the requested channel list (the selected type's,
          // or the default one when the type has none). The TreeMap uses this comparator, not
          // equals, to tell keys apart.
          Integer rh = requested.indexOf(rhs.id);
          return lh.compareTo(rh);
        }
      });
    }

    // Add data and map it
    this.data.put(new WrapChannel(data.channel), RX.map(data.programmes, WrapProgramme::new));
    // Add programmes to cache for details
    addSubscribedProgrammesToCache(root, data.programmes);

    // Zpracuj data jen pokud máme veškeré data
    if (this.data.size() == this.channels.size()) {
      // Get now as start day
      final long min = LocalDate.now(ZONE.instance).plusDays(indexDay).toDateTimeAtStartOfDay().getMillis();
      // Repair data
      for (Map.Entry<WrapChannel, List<WrapProgramme>> entry : this.data.entrySet()) {
        // Get programmes
        List<WrapProgramme> programmes = entry.getValue();

        // Skip empty
        if (programmes.isEmpty()) continue;

        // Remove first program if start < min
        if (programmes.get(0).timeFrom < min) {
          // The range also returns a programme that started before midnight and runs into the day.
          // Only the first entry of each channel is checked and dropped.
          programmes.remove(0);
        }
      }

      // Has data for programmes
      this.hasData = true;
      // Init grid view
      fillView();
    }
  }


  @Override
  public void fail(Request request, IOException e) {
    // Any failing channel request shows the error state, and no partial grid is drawn.
    showError();
  }

  @Override
  public void onClientError(int code) {
    showError();
  }

  @Override
  public void onServerError(int code) {
    showError();
  }

  @Override
  protected void fillView() {
    super.fillView();

    // fillView is also reached from the base class, so it draws only once data, view and user are
    // all present.
    if (hasData && hasView && predicateHasUser.apply(this)) {
      // Now date a datetime
      LocalDate now = LocalDate.now(HelperJoda.ETimeZone.PRAGUE.instance);
      // Today scrolls to the current time; other days scroll to 08:00 of that day.
      DateTime time = now.plusDays(indexDay).toDateTimeAtStartOfDay();
      // Clear grid
      grid.clear();
      // On down to grid listener
      grid.setItemClick(this);
      // Init grid view
      grid.init(data, indexDay);
      // Set current time or 8 AM
      if (indexDay == 0) grid.scroll(now.toDateTimeAtCurrentTime());
      else grid.scroll(time.plusHours(8).toDateTime());
      // Send stats event
      HelperTVStat.Event.scheduleMode(true, spinnerAdapterType.getSelectedItemText());
      // Show grid layout
      root.showContent();
      // Disable scroll for fragment
      disabledScrolling();
    }

  }

  @Override
  protected String getLogTag() {
    return TAG;
  }

  @Override
  public void itemClick(HalLink link) {
    // Open programme detail
    startActivity(ActToolbarFrag.getFragDetail(this, link));
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    super.onItemSelected(parent, view, position, id);
    // Load data again
    if (parent != null && view != null && hasData) {
      // Cleared first, or starDataLoad would return at once. A reload happens only when a real
      // selection is made after data is loaded.
      hasData = false;
      starDataLoad();
    }

  }

  private long tsWithHelper(LocalDate day) {
    return HelperJoda.timestampForBackend(day, HelperJoda.ETimeZone.PRAGUE);
  }

}
