package cz.obrirel.auth;

/**
 * Ids of the bindable variables of the library's data-binding layouts.
 */
public class BR {
  public static final int _all = 0;

  public static final int avatarImageUrl = 1;

  public static final int hasWarning = 2;

  public static final int isAuthorized = 3;

  public static final int isPremium = 4;

  public static final int viewModel = 5;

  public static final int withDivider = 6;

  public static final int withOpenProfileIcon = 7;
}
