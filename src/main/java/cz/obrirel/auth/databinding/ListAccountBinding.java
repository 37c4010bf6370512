/*
 * Abstract binding for one account row: name texts, an open profile icon and the nested avatar
 * binding, plus bindable divider and profile icon switches and the row's AccountViewModel. Setters
 * are left to the subclass for the layout; inflate and bind use the default binding component.
 */
package cz.obrirel.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cz.obrirel.auth.R;
import cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel;

/**
 * Holds the views of the list_account layout: one account row with its avatar.
 */
public abstract class ListAccountBinding extends ViewDataBinding {
  @NonNull public final TextView accountName;

  @NonNull public final ImageView openProfileIcon;

  /**
   * A binding of its own for the avatar layout included in the row, not a plain view.
   */
  @NonNull public final WidgetUserAvatarBinding userAvatar;

  @NonNull public final TextView userName;

  /**
   * Default false; neither switch has a getter here, so only the subclass reads them.
   */
  @Bindable
  protected boolean mWithDivider;

  @Bindable
  protected boolean mWithOpenProfileIcon;

  @Bindable
  protected AccountViewModel mViewModel;

  protected ListAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accountName, ImageView openProfileIcon, WidgetUserAvatarBinding userAvatar,
      TextView userName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountName = accountName;
    this.openProfileIcon = openProfileIcon;
    this.userAvatar = userAvatar;
    this.userName = userName;
  }

  public abstract void setWithDivider(boolean withDivider);

  public abstract void setWithOpenProfileIcon(boolean withOpenProfileIcon);

  public abstract void setViewModel(@Nullable AccountViewModel viewModel);

  @Nullable
  public AccountViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ListAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the row is added to root and the binding still refers to the row.
    return ViewDataBinding.<ListAccountBinding>inflateInternal(inflater, R.layout.list_account, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListAccountBinding bind(@NonNull View view) {
    return (ListAccountBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.list_account);
  }
}
