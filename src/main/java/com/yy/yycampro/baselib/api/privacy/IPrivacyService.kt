/*
 * Privacy consent: whether the user agreed to the privacy policy, recording the answer, and the
 * setup that may only run after agreement.
 */
package com.yy.yycampro.baselib.api.privacy

import kotlinx.coroutines.flow.StateFlow

interface IPrivacyService {
    fun initPrivacySdk()
    fun checkPrivacyAgree(): Boolean
    fun setPrivacyAgree(value: Boolean)
    fun doAfterPrivacyAgree()
    fun getPrivacyFlow(): StateFlow<Boolean?>
}
