/*
 * Declares the avatar widget's binding: four ImageViews and four nullable inputs, namely an image
 * URL and three Booleans. The setters are left to a subclass, and the getters return the values
 * the setters have stored. The static inflate and bind methods create an instance for the
 * widget_user_avatar layout through ViewDataBinding and DataBindingUtil.
 */
package cz.obrirel.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cz.obrirel.auth.R;

public abstract class WidgetUserAvatarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView premiumIcon;

  @NonNull
  public final ImageView unauthorizedIcon;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final ImageView warningIcon;

  /**
   * These fields are written only by the subclass setters. Each getter returns null until its
   * setter has been called.
   */
  @Bindable
  protected String mAvatarImageUrl;

  @Bindable
  protected Boolean mIsPremium;

  @Bindable
  protected Boolean mIsAuthorized;

  @Bindable
  protected Boolean mHasWarning;

  /**
   * _localFieldCount is the number of observer slots the binding keeps. The subclass passes 0.
   */
  protected WidgetUserAvatarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView premiumIcon, ImageView unauthorizedIcon, ImageView userAvatar,
      ImageView warningIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.premiumIcon = premiumIcon;
    this.unauthorizedIcon = unauthorizedIcon;
    this.userAvatar = userAvatar;
    this.warningIcon = warningIcon;
  }

  public abstract void setAvatarImageUrl(@Nullable String avatarImageUrl);

  @Nullable
  public String getAvatarImageUrl() {
    return mAvatarImageUrl;
  }

  public abstract void setIsPremium(@Nullable Boolean isPremium);

  @Nullable
  public Boolean getIsPremium() {
    return mIsPremium;
  }

  public abstract void setIsAuthorized(@Nullable Boolean isAuthorized);

  @Nullable
  public Boolean getIsAuthorized() {
    return mIsAuthorized;
  }

  public abstract void setHasWarning(@Nullable Boolean hasWarning);

  @Nullable
  public Boolean getHasWarning() {
    return mHasWarning;
  }

  @NonNull
  public static WidgetUserAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WidgetUserAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates widget_user_avatar and returns its binding. attachToRoot works as it does for
    // LayoutInflater.
    return ViewDataBinding.<WidgetUserAvatarBinding>inflateInternal(inflater, R.layout.widget_user_avatar, root, attachToRoot, component);
  }

  @NonNull
  public static WidgetUserAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WidgetUserAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The layout is inflated with no parent and is not attached, so the caller must add
    // binding.getRoot() to a view tree.
    return ViewDataBinding.<WidgetUserAvatarBinding>inflateInternal(inflater, R.layout.widget_user_avatar, null, false, component);
  }

  @NonNull
  public static WidgetUserAvatarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WidgetUserAvatarBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a widget_user_avatar layout, because the result is cast to this
    // type.
    return (WidgetUserAvatarBinding)bind(component, view, R.layout.widget_user_avatar);
  }
}
