/*
 * Supplies login collaborators from a Context: the back-key handler and the login view model come
 * only from a SznAccountActivity and throw otherwise, while the web URL handler prefers the one
 * set on SznAccountManager and falls back to ActivityComponents.
 */
package cz.obrirel.auth.app.login.di

import android.content.Context

import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.app.IBackKeyHandler
import cz.obrirel.auth.app.SznAccountActivity
import cz.obrirel.auth.app.login.viewmodel.ILoginViewModel
import cz.obrirel.auth.app.web.IWebUrlHandler
import cz.obrirel.auth.dimodule.ActivityComponents

internal class LoginComponents {

    fun provideBackKeyHandler(context: Context?): IBackKeyHandler {
        if (context is SznAccountActivity) return context
        throw RuntimeException("Back key handler is not set!")
    }

    fun provideWebUrlHandler(context: Context?): IWebUrlHandler {
        return SznAccountManager.webUrlHandler ?: ActivityComponents.provideWebUrlHandler(context)
    }

    /**
     * Unlike the back-key handler, this takes a non-null Context, but any Context other than that
     * activity still throws, so login screens must be hosted by it.
     */
    fun provideLoginViewModel(context: Context): ILoginViewModel {
        return if (context is SznAccountActivity) {
            context.loginViewModel
        } else {
            throw RuntimeException("Login only works via SznAccountActivity!")
        }
    }
}
