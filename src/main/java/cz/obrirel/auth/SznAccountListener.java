package cz.obrirel.auth;

import android.os.Bundle;

/**
 * Receives the outcome of a login started by {@link SznAccountManager#login}, see
 * {@link SznLoginResultHelper#handleResult}.
 */
public interface SznAccountListener {
    void onUserLoggedIn(SznUser user, Bundle extras);

    void onLoginError(String errorMessage, Bundle extras);

    void onCancel();
}
