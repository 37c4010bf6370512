/*
 * Abstract binding for the dialog shown for an unauthorized account, exposing its scroll root,
 * account name, close, relogin and log out views as fields, plus a bindable view model whose
 * setter a subclass implements. inflate and bind both go through ViewDataBinding with the default
 * binding component, so the subclass tied to this layout does the view lookup.
 */
package cz.obrirel.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import cz.obrirel.auth.R;
import cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel;

/**
 * Holds the views of the dialog_account_unauthorized layout and its view model.
 */
public abstract class DialogAccountUnauthorizedBinding extends ViewDataBinding {
  @NonNull public final ScrollView accountDialog;

  @NonNull public final TextView accountName;

  @NonNull public final ImageButton closeButton;

  @NonNull public final MaterialButton logOutUnauthrorizedButton;

  @NonNull public final MaterialButton reloginButton;

  /**
   * Written by the subclass's setViewModel and read back unchanged by getViewModel; null is
   * allowed.
   */
  @Bindable
  protected AccountViewModel mViewModel;

  /**
   * The views arrive already found by the subclass, which also passes how many observable fields
   * it watches.
   */
  protected DialogAccountUnauthorizedBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ScrollView accountDialog, TextView accountName,
      ImageButton closeButton, MaterialButton logOutUnauthrorizedButton,
      MaterialButton reloginButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountDialog = accountDialog;
    this.accountName = accountName;
    this.closeButton = closeButton;
    this.logOutUnauthrorizedButton = logOutUnauthrorizedButton;
    this.reloginButton = reloginButton;
  }

  public abstract void setViewModel(@Nullable AccountViewModel viewModel);

  @Nullable
  public AccountViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static DialogAccountUnauthorizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // inflateInternal inflates the layout and returns its binding; attachToRoot follows the
    // LayoutInflater rule of adding the view to root.
    return ViewDataBinding.<DialogAccountUnauthorizedBinding>inflateInternal(inflater, R.layout.dialog_account_unauthorized, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of an inflated dialog_account_unauthorized layout.
   */
  public static DialogAccountUnauthorizedBinding bind(@NonNull View view) {
    return (DialogAccountUnauthorizedBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_account_unauthorized);
  }
}
