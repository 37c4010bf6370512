// Stand-in for the consent (CMP) service: the callbacks its caller implements.
package cz.obrirel.cmp

import cz.obrirel.cmp.model.Consent

interface ICmp {
    fun enableCmpUpdate(): Boolean
    fun getCmpConsetCallback(): ICmpConsentCallback
}

interface ICmpConsentCallback {
    fun onConsentSuccess(consent: Consent)
    fun onConsentError(error: String)
}

interface ICmpCallback : ICmpConsentCallback {
    fun onCmpDialogShow()
    fun onCmpDialogShowDisable()
    fun onCmpDialogMultipleViewsDisable()
    fun onCmpDialogHide(closeFromInside: Boolean)
    fun shouldOverrideUrlLoading(url: String): Boolean
    fun onCmpDialogError(errorCode: Int, error: String)
}
