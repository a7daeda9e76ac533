/*
 * Wraps the authentication form in a GlassCard so it can be drawn as a single item of a lazy list.
 * The constructor captures the language, the callbacks, the plain loading and message values, and
 * a set of MutableState holders. invoke hands all of them unchanged to AuthCardContent. Because
 * the holders are passed as references, any edit made inside the form is written into state owned
 * by whoever built this item.
 */
package com.gardalio.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Plain values such as loading and message are fixed for each instance, so showing a changed value
 * needs a new instance. The MutableState fields are shared with the caller and are not copied.
 */
internal class AuthCardItem(
    private val language: String,
    private val onLanguageChange: (String) -> Unit,
    private val emailState: MutableState<String>,
    private val loading: Boolean,
    private val onLogin: (email: String, password: String, rememberLogin: Boolean) -> Unit,
    private val onRegister: (displayName: String, email: String, city: String, profileType: String, password: String, birthDate: String, acceptedTerms: Boolean) -> Unit,
    private val message: String,
    private val modeState: MutableState<String>,
    private val nameState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val profileTypeState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val birthDateState: MutableState<String>,
    private val formErrorState: MutableState<String>,
    private val rememberLoginState: MutableState<Boolean>,
    private val showForgotState: MutableState<Boolean>,
    private val acceptedTermsState: MutableState<Boolean>,
    private val context: Context,
) {
    /**
     * Takes a LazyItemScope so it can be called from a lazy list item, and draws the card with the
     * form inside it.
     */
    @Composable
    fun invoke(scope: LazyItemScope) {
        GlassCard {
            // Named arguments keep each holder matched to its own parameter. Many of them share
            // the type MutableState<String>, so swapping two positional arguments would still
            // compile.
            AuthCardContent(
                language = language,
                onLanguageChange = onLanguageChange,
                emailState = emailState,
                loading = loading,
                onLogin = onLogin,
                onRegister = onRegister,
                message = message,
                modeState = modeState,
                nameState = nameState,
                cityState = cityState,
                profileTypeState = profileTypeState,
                passwordState = passwordState,
                birthDateState = birthDateState,
                formErrorState = formErrorState,
                rememberLoginState = rememberLoginState,
                showForgotState = showForgotState,
                acceptedTermsState = acceptedTermsState,
                context = context,
            )
        }
    }
}
