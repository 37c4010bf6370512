/*
 * Resolves this library's four data-binding layouts to their binding classes. A layout resource id
 * is first mapped through INTERNAL_LAYOUT_ID_LOOKUP to a small local number. An unknown id gives
 * 0, and the method then returns null because the layout belongs to no binding of this mapper. For
 * a known layout, the root view's tag must equal the expected string or an exception is thrown.
 * The two nested lookup holders give the reverse direction: from tag to layout id, and from BR id
 * to variable name.
 */
package cz.obrirel.auth;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cz.obrirel.auth.databinding.DialogAccountBindingImpl;
import cz.obrirel.auth.databinding.DialogAccountUnauthorizedBindingImpl;
import cz.obrirel.auth.databinding.ListAccountBindingImpl;
import cz.obrirel.auth.databinding.WidgetUserAvatarBindingImpl;

import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the library's data-binding layouts to their binding classes. A layout's root view carries
 * the tag "layout/&lt;name&gt;_0" that is checked here.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as not belonging to this mapper.
   */
  private static final int LAYOUT_DIALOGACCOUNT = 1;

  private static final int LAYOUT_DIALOGACCOUNTUNAUTHORIZED = 2;

  private static final int LAYOUT_LISTACCOUNT = 3;

  private static final int LAYOUT_WIDGETUSERAVATAR = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(cz.obrirel.auth.R.layout.dialog_account, LAYOUT_DIALOGACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cz.obrirel.auth.R.layout.dialog_account_unauthorized, LAYOUT_DIALOGACCOUNTUNAUTHORIZED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cz.obrirel.auth.R.layout.list_account, LAYOUT_LISTACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cz.obrirel.auth.R.layout.widget_user_avatar, LAYOUT_WIDGETUSERAVATAR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id not put in the static block yields 0, skips the whole block and ends in
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag fails here, before the switch is reached.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGACCOUNT: {
          if ("layout/dialog_account_0".equals(tag)) {
            return new DialogAccountBindingImpl(component, view);
          }
          // The comparison is equals on the tag object, so a tag that is not this exact String
          // also lands here.
          throw new IllegalArgumentException("The tag for dialog_account is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGACCOUNTUNAUTHORIZED: {
          if ("layout/dialog_account_unauthorized_0".equals(tag)) {
            return new DialogAccountUnauthorizedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_account_unauthorized is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTACCOUNT: {
          if ("layout/list_account_0".equals(tag)) {
            return new ListAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_account is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETUSERAVATAR: {
          if ("layout/widget_user_avatar_0".equals(tag)) {
            return new WidgetUserAvatarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_user_avatar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Both branches return null, so this mapper binds no layout from an array of root views.
    if(views == null || views.length == 0) {
      return null;
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // This is the reverse of the tags checked in getDataBinder; an unknown tag gives 0, just like
    // a null one.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The result is null when the id has no entry; for example, 5 gives "viewModel", matching
    // BR.viewModel.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list is empty because this mapper pulls in no other mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(0);
    return result;
  }

  /**
   * The map lives in a holder class, so it is built the first time convertBrIdToString reads it,
   * under JVM class initialization. Its keys must stay equal to the BR constants.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "avatarImageUrl");
      sKeys.put(2, "hasWarning");
      sKeys.put(3, "isAuthorized");
      sKeys.put(4, "isPremium");
      sKeys.put(5, "viewModel");
      sKeys.put(6, "withDivider");
      sKeys.put(7, "withOpenProfileIcon");
    }
  }

  /**
   * This is the same lazy holder for tags; each key is the tag string getDataBinder expects for
   * that layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/dialog_account_0", cz.obrirel.auth.R.layout.dialog_account);
      sKeys.put("layout/dialog_account_unauthorized_0", cz.obrirel.auth.R.layout.dialog_account_unauthorized);
      sKeys.put("layout/list_account_0", cz.obrirel.auth.R.layout.list_account);
      sKeys.put("layout/widget_user_avatar_0", cz.obrirel.auth.R.layout.widget_user_avatar);
    }
  }
}
