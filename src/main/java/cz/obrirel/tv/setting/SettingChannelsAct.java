package cz.obrirel.tv.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.R;
import cz.obrirel.tv.activity.ActToolbar;
import cz.obrirel.tv.fragment.FragmentBase;
import cz.obrirel.tv.net.entity.EBroadCast;
import cz.obrirel.tv.recycler.draganddrop.SimpleItemTouchHelperCallback;
import cz.obrirel.tv.setting.recycler.adapter.HorizontalAdapter;
import cz.obrirel.tv.setting.recycler.adapter.SettingAdapter;
import cz.obrirel.tv.setting.recycler.adapter.VerticalAdapter;
import cz.obrirel.tv.setting.recycler.holder.HorizontalHolder;
import cz.obrirel.tv.setting.viewmodel.SettingViewModel;
import cz.obrirel.tv.utils.HelperSharedPref;
import cz.obrirel.tv.widget.ViewSwap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity with channel selector.
 */
public class SettingChannelsAct
		extends ActToolbar
		implements DialogInterface.OnClickListener,
		HorizontalHolder.ISettingItemClick,
		SettingAdapter.ISettingChange,
		MenuItem.OnActionExpandListener,
		SearchView.OnQueryTextListener {

	private static final String TAG = "SettingChannelsAct";

	// default button
	private TextView defaultChannels;

	// adapter horizontal for fav channels
	private HorizontalAdapter aSelected;

	// adapter vertical for all channels - all channels are inside other adapter
	private VerticalAdapter aTypes;

	// view model with meat
	private SettingViewModel vm;

	// horizontal recycler
	private RecyclerView rvSelected;

	// scroller for the horizontal recycler
	private RecyclerView.SmoothScroller scroller;

	// vertical recycler
	private RecyclerView rvTypes;

	public SettingChannelsAct() {
	}

	/**
	 * @param c   context
	 * @param bc the broadcast we show
	 * @return intent for act.
	 */
	public static Intent getIntent(Context c, EBroadCast bc) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_menu", R.menu.menu_setting);
		bundle.putParcelable("EXTRAS_B_C", bc);
		return new Intent(c, SettingChannelsAct.class)
				.putExtras(bundle);
	}

	@Override
	protected void starDataLoad() {
		// If the view model is already initialised, its ids are reused and nothing is fetched
		// again; the top row is rebound and scrolled to position 0.
		if (!vm.isInit()) {
			if (isAuthorized()) {
				vm.fetchState.observe(this, new FetchUserObserver(this));
				vm.fetchUser(getApp());
			} else {
				hasData = true;
				fillView();
				// Called after fillView so that IdsObserver finds the adapters and rebinds them.
				vm.setIds(HelperSharedPref.SelectedChannels.bundleToIds(this));
			}
		} else {
			hasData = true;
			fillView();
			rebindAdapter(0);
			// onStop stopped the shake; a row kept from before the stop shakes again
			aSelected.starShake();
		}
	}

	@Override
	protected void fillView() {
		// Adapters are built only once both hasData and hasView are set, so whichever of onCreate
		// and starDataLoad comes second builds them.
		if (hasData && hasView && aSelected == null) {
			// top select row
			aSelected = new HorizontalAdapter(true);
			aSelected.setCBClick(this);
			aSelected.setCBChange(this);

			rvSelected.setAdapter(aSelected);

			// list all types dependent on the broadcast we choose
			aTypes = new VerticalAdapter(this);
			// a query typed while the user was being fetched filters the list from the start
			if (vm.hasQuery()) aTypes.setFilterQuery(vm.getQuery());
			aTypes.setCBClick(this);
			rvTypes.setAdapter(aTypes);

			// swith the state from progress to content
			showContent();

			// swipe to erase fron row
			SimpleItemTouchHelperCallback call =
					new SimpleItemTouchHelperCallback(aSelected);

			new ItemTouchHelper(call).attachToRecyclerView(rvSelected);

			// start shaking before  the delete item label
			aSelected.starShake();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vm = ViewModelProviders.of(this).get(SettingViewModel.class);
		vm.changeIds.observe(this, new IdsObserver(this));

		// basic setup
		root.changeView(ViewSwap.IState.CONTENT, R.layout.setting_channels);

		defaultChannels = findViewById(R.id.setting_channels_default);
		defaultChannels.setOnClickListener(this);

		// specific setup
		rvSelected = findViewById(R.id.setting_channels_selected);
		rvTypes = findViewById(R.id.setting_channels_types);

		rvSelected.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		rvTypes.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

		Bundle extras = getIntent().getExtras();
		if (extras == null) throw new IllegalStateException("Broadcast missing!!!");

		// The broadcast must be in the view model before fillView runs, because the
		// VerticalAdapter constructor reads it through getBroadcast().
		vm.setBroadcast(extras.getParcelable("EXTRAS_B_C"));

		hasView = true;
		fillView();

		// scrolls the horizontal row to a changed item
		scroller = new LinearSmoothScroller(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass gets the item first; this switch runs only if it did not handle it.
		boolean result = super.onOptionsItemSelected(item);
		if (!result) {
			switch (item.getItemId()) {
				case android.R.id.home:
					goBack();
					result = true;
					break;
				// The search item is consumed here; expanding it is handled by the
				// OnActionExpandListener.
				case R.id.action_setting_search:
					result = true;
					break;
				default:
					result = false;
			}
		}
		return result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button resets to the default channels; the negative button has no
		// listener.
		if (which == DialogInterface.BUTTON_POSITIVE) vm.setDefaultChannels();
	}

	@Override
	public void itemClick(Long id) {
		// A click toggles the channel: a selected id is removed and any other id is added.
		if (vm.getIds().contains(id)) {
			vm.removeId(id);
		} else {
			vm.addId(id);
		}

		vm.settingChange();
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// The query listener is attached only while search is expanded, so text changes after
		// collapse do not filter the list.
		handleMenuItem(item, this);
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		handleMenuItem(item, null);
		return true;
	}

	private void handleMenuItem(MenuItem item, SearchView.OnQueryTextListener cb) {
		SearchView sv = (SearchView) item.getActionView();
		sv.setOnQueryTextListener(cb);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		handleQuery(query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		handleQuery(newText);
		return true;
	}

	private void handleQuery(String query) {
		// Before the user fetch ends there is no list yet; fillView applies the stored query.
		if (aTypes != null) {
			aTypes.setFilterQuery(query);
			aTypes.notifyDataSetChanged();
		}

		// The query is stored so that onCreateOptionsMenu and fillView can restore it.
		vm.setQuery(query);
	}

	/**
	 * @return broadcast we are handling.
	 */
	public EBroadCast getBroadcast() {
		return vm.getBroadcast();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.setting_channels_default:
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setPositiveButton(R.string.setting_dialog_yes, this)
						.setNegativeButton(R.string.setting_dialog_no, null)
						.setMessage(R.string.setting_dialog_message)
						.setTitle(R.string.setting_default)
						.create()
						.show();
				break;
		}
	}

	/**
	 * Selected channels.
	 *
	 * @return ids of the selected channels
	 */
	public List<Long> getIds() {
		return vm.getIds();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The shake animator is cancelled when the activity is no longer visible.
		if (aSelected != null) aSelected.stopShake();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		// The RESTART flag is written on every exit, so an exit without changes also stores false.
		boolean change = vm.isChange();
		boolean auth = isAuthorized();

		// if change we want to restart the whole app
		HelperSharedPref.save(this,
				"APP",
				"RESTART",
				change);

		if (change) {
			if (auth) {
				if (hasInternetConnection()) {
					// When authorised and online, finishing is left to PatchUser.ok. The activity
					// stays open after ko.
					getApp().patchUser(new PatchUser(this), vm.getIds());
				} else {
					Snackbar snack = Snackbar.make(root, R.string.settings_invalid, Snackbar.LENGTH_LONG);
					int colorActionText = ContextCompat.getColor(this, R.color.colorPrimary);
					int colorText = ContextCompat.getColor(this, R.color.white);

					TextView text = snack.getView().findViewById(R.id.snackbar_text);
					snack.getView().setBackgroundColor(colorActionText);
					text.setTextColor(colorText);

					// When offline, the activity stays open until the user confirms with OK, and
					// it then finishes without saving the changes.
					snack.setAction(android.R.string.ok, v -> finish());
					snack.setActionTextColor(colorText);
					snack.show();
				}
			} else {
				// if not authorized save ids to prefs
				HelperSharedPref.SelectedChannels.save(this, vm.getIds());
			}
		}

		// Finish at once unless an authorised change still waits for the patch or for the
		// snackbar.
		if (!change || !auth) finish();
	}

	/**
	 * data have change
	 */
	private void rebindAdapter(Integer pos) {
		// adapter
		aSelected.replaceData(vm.getChannels());

		// notify
		aSelected.notifyDataSetChanged();
		aTypes.notifyDataSetChanged();

		// scroll to the changed position
		if (pos != null && pos >= 0) {
			// A null or negative position only rebinds the adapters, without scrolling.
			scroller.setTargetPosition(pos);
			rvSelected.getLayoutManager().startSmoothScroll(scroller);
		}
	}

	@Override
	public void itemMove(int from, int to) {
		// adjust the ids
		List<Long> ids = vm.getIds();
		// Keeps the id order in step with the top row, which the adapter has already reordered.
		// For example, moving from 0 to 2 turns [a, b, c] into [b, c, a].
		ids.add(to, ids.remove(from));

		vm.settingChange();
	}

	@Override
	public void itemDismiss(int pos) {
		// Read the id before removing it. The position is valid here because the ids and the top
		// row share the same order.
		Long id = vm.getIds().get(pos);

		vm.settingChange();
		vm.removeId(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.action_setting_search);
		SearchView view = (SearchView) item.getActionView();

		// Restores a query kept in the view model. The filter is applied at once, but the text is
		// set later in a posted call. The listener is attached by hand because the expand listener
		// is only set after expandActionView.
		if (vm.hasQuery()) {
			String query = vm.getQuery();

			handleQuery(query);
			view.post(() -> view.setQuery(query, false));
			view.setOnQueryTextListener(this);
			item.expandActionView();
		}

		item.setOnActionExpandListener(this);

		return true;
	}

	@Override
	protected <T extends FragmentBase> T getCurrentFrag() {
		return null;
	}

	@Override
	protected boolean isHomeButtonEnabled() {
		return true;
	}

	/**
	 * Patch user response
	 */
	private static class PatchUser implements ApplicationTV.IUser {

		/**
		 * Weak reference, so a slow patch call does not keep a finished activity alive.
		 */
		private final WeakReference<SettingChannelsAct> ctx;

		public PatchUser(SettingChannelsAct ctx) {
			this.ctx = new WeakReference<>(ctx);
		}

		@Override
		public void ok() {
			SettingChannelsAct act = ctx.get();
			if (act != null) {
				// The cached user is cleared before finishing, after the server accepted the new
				// ids.
				act.getApp().clearUser();
				act.finish();
			}
		}

		@Override
		public void ko() {
			SettingChannelsAct act = ctx.get();
			if (act != null) act.showError();
		}
	}

	/**
	 * Observer for fetching ids
	 */
	private static class IdsObserver implements Observer<Integer> {
		private final WeakReference<SettingChannelsAct> act;

		private IdsObserver(SettingChannelsAct act) {
			this.act = new WeakReference<>(act);
		}

		@Override
		public void onChanged(Integer pos) {
			// handle it if we have adapter (= content is rendered)
			SettingChannelsAct act = this.act.get();
			// Ignore changes until fillView has created both adapters.
			if (act != null && act.aSelected != null && act.aTypes != null) {
				act.rebindAdapter(pos);
			}
		}
	}

	/**
	 * Observer for fetching user
	 */
	private static class FetchUserObserver implements Observer<Boolean> {
		private final WeakReference<SettingChannelsAct> ctx;

		public FetchUserObserver(SettingChannelsAct ctx) {
			this.ctx = new WeakReference<>(ctx);
		}

		@Override
		public void onChanged(Boolean success) {
			// just handle response
			SettingChannelsAct act = ctx.get();
			// A null value carries no result and is ignored.
			if (success != null && act != null) {
				if (success) {
					act.hasData = true;
					act.fillView();
					// Copied into a new list so that edits to the ids do not change the user's
					// list.
					act.vm.setIds(new ArrayList<>(act.getApp().getFetchedUser().subscribedChannels));
				} else {
					act.showError();
				}
			}
		}
	}
}
