/*
 * Builds and shows a dialog in which the user picks how to be notified about a programme: mail and
 * push checkboxes, one of three advance-time buttons, and a radio choice between this programme,
 * the series, or cancelling. The factories series, movie and cancel construct the view, then
 * preset which radio options are checked, hidden or disabled. Listeners mirror every change into a
 * RestoreConfig, which can be parcelled and passed back to show() to restore the same choices. On
 * save, CallbackDialog turns the config into a call on the IDialogFavouriteShow set through
 * setDoneCallback; without one, clicks send nothing.
 */
package cz.obrirel.tv.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.R;
import cz.obrirel.tv.net.entity.ESubscribedProgramme;

import java.lang.ref.WeakReference;
import java.util.List;

public class DialogFavouriteShow implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Every call comes from CallbackDialog: one, show or cancel on the positive button according
	 * to the chosen radio option, and dismiss on any other button and again whenever the dialog
	 * closes.
	 */
	public interface IDialogFavouriteShow {
		/**
		 * Inform app that use want to see one show
		 *
		 * @param mail       mail notification
		 * @param mobile_app push notification
		 * @param time       minutes advance
		 */
		void one(boolean mail, boolean mobile_app, long time);

		/**
		 * Inform app that use want to see show
		 *
		 * @param mail       mail notification
		 * @param mobile_app push notification
		 * @param time       minutes advance
		 */
		void show(boolean mail, boolean mobile_app, long time);

		/**
		 * Inform app that use don't want more notification for this show
		 */
		void cancel(boolean old);

		/**
		 * Inform app that use cancel the action
		 */
		void dismiss();
	}

	/**
	 * Model containing data to restore checks in dialog view
	 */
	public static class RestoreConfig implements Parcelable {
		/**
		 * Notification mail checked
		 */
		private boolean mail = false;
		/**
		 * Notifications push checked
		 */
		private boolean app = false;
		/**
		 * id option of {@link RadioButton}
		 */
		private int option = R.id.radioButton1;
		/**
		 * id of selected {@link Button}
		 */
		private int time = R.id.buttonLeft;

		/**
		 * A new config selects the first radio option and the left time button, with both
		 * notifications off.
		 */
		public RestoreConfig() {
		}

		/**
		 * Reads the fields in the order writeToParcel writes them: mail byte, app byte, option id,
		 * time id; changing one side requires the same change on the other.
		 */
		protected RestoreConfig(Parcel in) {
			mail = in.readByte() != 0;
			app = in.readByte() != 0;
			option = in.readInt();
			time = in.readInt();
		}

		/**
		 * set mail
		 *
		 * @return config
		 */
		public RestoreConfig mail(boolean mail) {
			this.mail = mail;
			return this;
		}

		/**
		 * set app
		 *
		 * @return config
		 */
		public RestoreConfig app(boolean app) {
			this.app = app;
			return this;
		}

		/**
		 * set option
		 *
		 * @return config
		 */
		public RestoreConfig option(int option) {
			this.option = option;
			return this;
		}

		/**
		 * set time
		 *
		 * @return config
		 */
		public RestoreConfig time(int time) {
			this.time = time;
			return this;
		}

		public int getOption() {
			return option;
		}

		public int getTime() {
			return time;
		}

		public boolean isMail() {
			return mail;
		}

		public boolean isApp() {
			return app;
		}

		@Override
		public boolean equals(Object o) {
			if(this == o) return true;
			if(!(o instanceof RestoreConfig)) return false;
			RestoreConfig that = (RestoreConfig) o;
			if(mail != that.mail) return false;
			if(app != that.app) return false;
			if(option != that.option) return false;
			return time == that.time;
		}

		/**
		 * Combines the same four fields that equals compares, so equal configs hash alike.
		 */
		@Override
		public int hashCode() {
			int result = (mail ? 1 : 0);
			result = 31 * result + (app ? 1 : 0);
			result = 31 * result + option;
			result = 31 * result + time;
			return result;
		}

		@Override
		public String toString() {
			return "RestoreConfig{" +
					"mail=" + mail +
					", app=" + app +
					", option=" + option +
					", time=" + time +
					'}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeByte(mail ? (byte) 1 : (byte) 0);
			dest.writeByte(app ? (byte) 1 : (byte) 0);
			dest.writeInt(option);
			dest.writeInt(time);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<RestoreConfig> CREATOR = new Creator<RestoreConfig>() {
			@Override
			public RestoreConfig createFromParcel(Parcel in) {
				return new RestoreConfig(in);
			}

			@Override
			public RestoreConfig[] newArray(int size) {
				return new RestoreConfig[size];
			}
		};
	}

	/**
	 * Writes each newly checked radio id into the dialog's config, which CallbackDialog reads on
	 * save; it holds the dialog weakly and ignores changes once the dialog is gone.
	 */
	private static class OnCheckedChangeRadioButton implements RadioGroup.OnCheckedChangeListener {

		private final WeakReference<DialogFavouriteShow> ctx;

		OnCheckedChangeRadioButton(DialogFavouriteShow ctx) {
			this.ctx = new WeakReference<>(ctx);
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			final DialogFavouriteShow root = ctx.get();
			if(root == null) return;

			root.config.option(checkedId);
		}
	}

	private static class CallbackDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

		private final WeakReference<DialogFavouriteShow> ctx;

		CallbackDialog(DialogFavouriteShow ctx) {
			this.ctx = new WeakReference<>(ctx);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			final DialogFavouriteShow root = ctx.get();
			if(root == null || root.callback == null) {
				return;
			}

			if(DialogInterface.BUTTON_POSITIVE == which) {
				final boolean mailNotification = root.mCheckBox1.isChecked();
				final boolean appNotification = root.mCheckBox2.isChecked();
				// The time button picks an index into the configured notification times: left 0,
				// centre 1, right 2, so the list needs at least three entries. With times [5, 15,
				// 30], choosing the centre button passes 15. Any other id throws.
				final List<Long> times = ApplicationTV.root.defaultConfig.getNotificationTimes();
				final long noticeTime;
				switch(root.config.getTime()) {
					case R.id.buttonLeft: {
						noticeTime = times.get(0);
						break;
					}
					case R.id.buttonCenter: {
						noticeTime = times.get(1);
						break;
					}
					case R.id.buttonRight: {
						noticeTime = times.get(2);
						break;
					}
					default:
						throw new IllegalArgumentException("Unknown time button");
				}
				final IDialogFavouriteShow cb = root.callback;
				// An option id other than the three radio buttons sends no callback. The cancel
				// case passes the isShow flag given at construction.
				switch(root.config.getOption()) {
					case R.id.radioButton1: {
						cb.one(mailNotification, appNotification, noticeTime);
						break;
					}
					case R.id.radioButton2: {
						cb.show(mailNotification, appNotification, noticeTime);
						break;
					}
					case R.id.radioButton3: {
						cb.cancel(root.show);
						break;
					}
				}
			} else {
				root.callback.dismiss();
			}
		}

		/**
		 * This also fires after either button closes the dialog, so dismiss() reaches the callback
		 * after a save as well.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			final DialogFavouriteShow root = ctx.get();
			if(root == null || root.callback == null) {
				return;
			}

			root.callback.dismiss();
		}
	}

	/**
	 * Keep state of dialog
	 */
	private RestoreConfig config = new RestoreConfig();
	private final View root;
	private IDialogFavouriteShow callback;
	private WeakReference<AlertDialog> alertDialog = new WeakReference<>(null);
	/**
	 * The isShow flag from the factory, later handed to cancel() on save.
	 */
	private final boolean show;

	private final CheckBox mCheckBox1;
	private final CheckBox mCheckBox2;
	private final Button mButtonLeft;
	private final Button mButtonCenter;
	private final Button mButtonRight;

	private final RadioButton mRadioProgramme;
	private final RadioButton mRadioSeries;
	private final RadioButton mRadioCancel;

	/**
	 * Preselects the series option and greys out and disables the cancel option; with
	 * oldRadioButton the single-programme option is disabled as well.
	 */
	public static DialogFavouriteShow series(Context context, ViewGroup root, @Nullable ESubscribedProgramme show, boolean oldRadioButton) {
		DialogFavouriteShow instance = new DialogFavouriteShow(context, root, show, true);
		final int color = ContextCompat.getColor(context, R.color.gray7);
		if(oldRadioButton) {
			onlyNext(context, instance);
		}
		instance.mRadioSeries.setChecked(true);
		instance.mRadioCancel.setTextColor(color);
		instance.root.findViewById(R.id.radioButton3).setEnabled(false);

		instance.config.option(instance.mRadioSeries.getId());
		return instance;
	}

	/**
	 * Preselects the single-programme option, hides the series option and disables cancel, so the
	 * programme choice is the only one available.
	 */
	public static DialogFavouriteShow movie(Context context, ViewGroup root, @Nullable ESubscribedProgramme show) {
		DialogFavouriteShow instance = new DialogFavouriteShow(context, root, show, false);
		instance.mRadioProgramme.setChecked(true);
		instance.mRadioSeries.setVisibility(View.GONE);

		final int color = ContextCompat.getColor(context, R.color.gray7);
		instance.mRadioCancel.setTextColor(color);
		instance.root.findViewById(R.id.radioButton3).setEnabled(false);
		instance.config.option(instance.mRadioProgramme.getId());

		return instance;
	}


	/**
	 * Enables the cancel option in the normal colour. When singleSelect is false the programme
	 * option is preselected; when it is true series is preselected and, with oldRadioButton, the
	 * programme option is disabled. isShow false hides the series option.
	 */
	public static DialogFavouriteShow cancel(Context context, ViewGroup root, @Nullable ESubscribedProgramme show, boolean isShow, boolean singleSelect, boolean oldRadioButton) {
		DialogFavouriteShow instance = new DialogFavouriteShow(context, root, show, isShow);
		RadioButton selectedRadio;
		if(!singleSelect) {
			selectedRadio = instance.mRadioProgramme;

			instance.mRadioProgramme.setChecked(true);
			instance.config.option(instance.mRadioProgramme.getId());
		} else {
			if(oldRadioButton) {
				onlyNext(context, instance);
			}

			selectedRadio = instance.mRadioSeries;
			instance.mRadioSeries.setChecked(true);
			instance.config.option(instance.mRadioSeries.getId());
		}
		if(!isShow) {
			instance.root.findViewById(R.id.radioButton2).setVisibility(View.GONE);
		}

		final int color = ContextCompat.getColor(context, R.color.gray0);
		instance.mRadioCancel.setTextColor(color);
		instance.root.findViewById(R.id.radioButton3).setEnabled(true);

		return instance;
	}

	/**
	 * disable radioButton
	 */
	private static void onlyNext(Context context, DialogFavouriteShow instance) {
		final int color = ContextCompat.getColor(context, R.color.gray7);
		instance.mRadioProgramme.setTextColor(color);
		instance.mRadioProgramme.setEnabled(false);
	}

	private DialogFavouriteShow(Context context, ViewGroup root, @Nullable ESubscribedProgramme show, boolean isShow) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		this.root = inflater.inflate(R.layout.dialog_favourite_show, root, false);
		this.show = isShow;

		mButtonLeft = this.root.findViewById(R.id.buttonLeft);
		mButtonCenter = this.root.findViewById(R.id.buttonCenter);
		mButtonRight = this.root.findViewById(R.id.buttonRight);
		mCheckBox1 = this.root.findViewById(R.id.checkBox1);
		mCheckBox2 = this.root.findViewById(R.id.checkBox2);
		mRadioProgramme = this.root.findViewById(R.id.radioButton1);
		mRadioSeries = this.root.findViewById(R.id.radioButton2);
		mRadioCancel = this.root.findViewById(R.id.radioButton3);

		// set listener to all radio buttons
		((RadioGroup) this.root.findViewById(R.id.radioGroup)).setOnCheckedChangeListener(new OnCheckedChangeRadioButton(this));
		// group of time buttons
		final RadioGroup radioGroupTime = this.root.findViewById(R.id.time_buttons);

		mCheckBox1.setOnCheckedChangeListener(this);
		mCheckBox2.setOnCheckedChangeListener(this);

		// set listener to time buttons
		View.OnClickListener handler = this::setSelectedButton;
		mButtonLeft.setOnClickListener(handler);
		mButtonCenter.setOnClickListener(handler);
		mButtonRight.setOnClickListener(handler);

		/* Get list of callback_time */
		final List<Long> list = ApplicationTV.root.defaultConfig.getNotificationTimes();

		/* Init notification times buttons */
		final int index;
		// With times [5, 15, 30] and a show whose advance is 15, indexOf gives 1 and the centre
		// button starts selected; an advance of 20 gives -1, which falls back to the first button,
		// as does having no show.
		if(show == null) {
			/* no program -> first item of callback_time */
			index = 0;
		} else {
			/*
			* get current index from list of callback_time
			* if not exists -> get default option
			* */
			index = list.indexOf(show.notification_time_advance);
		}

		/*
		* set selected
		* if program doesn't exist or callback_time doesn't have definite notification_time_advance
		* set default option
		*/
		final View child = radioGroupTime.getChildAt(index < 0 ? 0 : index);
		child.setSelected(true);
		// Recording the id keeps config.time in step with the preselected button even if the user
		// never taps one.
		config.time(child.getId());

		// These calls fire onCheckedChanged, which is already attached, so config.mail and
		// config.app start equal to the show's settings.
		mCheckBox1.setChecked(show != null && show.email);
		mCheckBox2.setChecked(show != null && show.mobile_app);
	}

	/**
	 * Shows the dialog. When a config is given, restores button RadioGroup + time ButtonGroup + checkboxes first
	 *
	 * @param context       context
	 * @param restoreConfig RestoreConfig
	 * @return current restore data
	 * @see RestoreConfig
	 */
	public RestoreConfig show(Context context, RestoreConfig restoreConfig) {
		// Restoring fires the listeners, which write into the current config, and then the given
		// config replaces it. Its time must name one of the three time buttons and its option one
		// of the radio buttons in this layout, or the lookups return null.
		if(restoreConfig != null) {
			/* Checkbox */
			mCheckBox1.setChecked(restoreConfig.isMail());
			mCheckBox2.setChecked(restoreConfig.isApp());
			/* Restore time box */
			setSelectedButton(root.findViewById(restoreConfig.getTime()));

			/* Restore radio button */
			((RadioButton) root.findViewById(restoreConfig.getOption())).setChecked(true);

			this.config = restoreConfig;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.favourite_show);
		// set group layout
		builder.setView(root);
		final CallbackDialog listener = new CallbackDialog(this);
		builder.setPositiveButton(R.string.save, listener);
		builder.setNegativeButton(R.string.close, listener);
		builder.setOnDismissListener(listener);

		// Only a weak reference is kept, so isVisible and dismiss report false once the dialog has
		// been collected.
		alertDialog = new WeakReference<>(builder.show());

		// The returned config is the live state object: later taps keep updating it, so the caller
		// can hand it back to show() to restore the dialog.
		return config;
	}

	public void setDoneCallback(IDialogFavouriteShow callback) {
		this.callback = callback;
	}

	public boolean isVisible() {
		final AlertDialog dialog = alertDialog.get();
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Returns true whenever the dialog is still referenced, even if it was already closed.
	 */
	public boolean dismiss() {
		final AlertDialog dialog = alertDialog.get();
		if(dialog != null) {
			dialog.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// config starts set and show() replaces it only with a non-null value, so on the paths
		// shown here this guard never stops the update.
		if(config == null) {
			return;
		}

		switch(buttonView.getId()) {
			case R.id.checkBox1:
				config.mail(isChecked);
				break;
			case R.id.checkBox2:
				config.app(isChecked);
				break;
		}
	}

	/**
	 * Makes the time buttons single-select: it clears all three, selects the given one and records
	 * its id. Used both by taps and by show() when restoring.
	 */
	private void setSelectedButton(View view) {
		/* Change selected button */
		mButtonCenter.setSelected(false);
		mButtonRight.setSelected(false);
		mButtonLeft.setSelected(false);
		view.setSelected(true);
		config.time(view.getId());
	}
}
