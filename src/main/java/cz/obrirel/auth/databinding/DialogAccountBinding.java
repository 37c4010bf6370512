/*
 * Gives typed access to the views of the dialog_account layout and holds the one
 * AccountDialogViewModel bound to it. Callers get an instance from an inflate overload or from
 * bind, and each of these hands the dialog_account layout id to ViewDataBinding. They then pass
 * the model to setViewModel. The body of setViewModel, and the work of pushing model values into
 * these views, belong to a subclass.
 */
package cz.obrirel.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import cz.obrirel.auth.app.accountdialog.viewmodel.AccountDialogViewModel;

/**
 * Abstract so that the view fields and factory methods can be shared, while a subclass such as
 * DialogAccountBindingImpl supplies the model-to-view logic.
 */
public abstract class DialogAccountBinding extends ViewDataBinding {
  @NonNull public final ScrollView accountDialog;

  @NonNull public final View accountListDivider;

  /**
   * Holds the binding of the included account-row layout, not a plain view; the subclass sets that
   * binding's own model and flags.
   */
  @NonNull public final ListAccountBinding activeAccount;

  @NonNull public final LinearLayout activeAccountButtons;

  @NonNull public final LinearLayout addAccount;

  @NonNull public final ImageButton closeButton;

  @NonNull public final LinearLayout customAccountActions;

  @NonNull public final MaterialButton logOutButton;

  @NonNull public final MaterialButton logOutUnauthrorizedButton;

  @NonNull public final ImageView logoImage;

  @NonNull public final LinearLayout otherAccounts;

  @NonNull public final MaterialButton reloginButton;

  @NonNull public final TextView unauthorizedMessage;

  @NonNull public final MaterialButton warningButton;

  /**
   * setViewModel in the subclass writes this field and getViewModel reads it back; it stays null
   * until a model is assigned.
   */
  @Bindable
  protected AccountDialogViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observed values the subclass may register. Each
   * view argument is stored as given, with no null check here.
   */
  protected DialogAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ScrollView accountDialog, View accountListDivider, ListAccountBinding activeAccount,
      LinearLayout activeAccountButtons, LinearLayout addAccount, ImageButton closeButton,
      LinearLayout customAccountActions, MaterialButton logOutButton,
      MaterialButton logOutUnauthrorizedButton, ImageView logoImage, LinearLayout otherAccounts,
      MaterialButton reloginButton, TextView unauthorizedMessage, MaterialButton warningButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountDialog = accountDialog;
    this.accountListDivider = accountListDivider;
    this.activeAccount = activeAccount;
    this.activeAccountButtons = activeAccountButtons;
    this.addAccount = addAccount;
    this.closeButton = closeButton;
    this.customAccountActions = customAccountActions;
    this.logOutButton = logOutButton;
    this.logOutUnauthrorizedButton = logOutUnauthrorizedButton;
    this.logoImage = logoImage;
    this.otherAccounts = otherAccounts;
    this.reloginButton = reloginButton;
    this.unauthorizedMessage = unauthorizedMessage;
    this.warningButton = warningButton;
  }

  public abstract void setViewModel(@Nullable AccountDialogViewModel viewModel);

  @Nullable
  public AccountDialogViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses DataBindingUtil's default binding component and delegates to the four-argument overload.
   * The layout is added to root only when attachToRoot is true.
   */
  @NonNull
  public static DialogAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<DialogAccountBinding>inflateInternal(inflater, cz.obrirel.auth.R.layout.dialog_account, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static DialogAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is not attached to any view group.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<DialogAccountBinding>inflateInternal(inflater, cz.obrirel.auth.R.layout.dialog_account, null, false, bindingComponent);
  }

  /**
   * The view is expected to be the root of a layout inflated from dialog_account.
   */
  public static DialogAccountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogAccountBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The base bind returns a general ViewDataBinding, hence the cast to this type.
    return (DialogAccountBinding)bind(bindingComponent, view, cz.obrirel.auth.R.layout.dialog_account);
  }
}
