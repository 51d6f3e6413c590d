/*
 * Declares the upgrade strategy contract, with numeric check types and the sources a check can
 * come from.
 */
package com.yy.yycampro.person.main.appupdate

import unnamed.BaseUpgradeStrategy

interface UpgradeStrategy : BaseUpgradeStrategy {

    enum class CheckUpdateType(val value: Int) {
        Auto(0),
        Manual(1);
    }

    enum class CheckSource {
        HOME, ME, ABOUT_US
    }
}
