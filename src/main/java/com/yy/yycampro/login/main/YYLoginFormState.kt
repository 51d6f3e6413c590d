/*
 * Holds the account/password form's state and derives whether submission is allowed.
 */
package com.yy.yycampro.login.main

data class YYLoginFormState(
    val account: String,
    val password: String,
    val passwordVisible: Boolean,
    val submitting: Boolean,
) {

    /**
     * Blank text counts as empty, so account "a" with password " " gives false. Submitting also
     * stays disabled while a submission is in progress.
     */
    val canSubmit: Boolean
        get() = account.isNotBlank() && password.isNotBlank() && !submitting
}
