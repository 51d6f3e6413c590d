/*
 * Permission-granted variant of CellularStatus carrying speed, dual-channel, dynamic-switch and
 * host settings as read-only values.
 */
package com.yy.fastnet.persist.cellular

class CellularHasPermissionStatus(
    val openNetworkSpeed: Boolean,//状态和cfg内容
    val openFastNetTwoChannelSwitch: Boolean,//状态和cfg内容
    val speedLimitMills: Long,
    val openCellularDynamic: Boolean,//状态和cfg内容
    val openAllRequestUseTwoChannel: Boolean,
    val hosts: HashSet<String>//状态和cfg内容
) : CellularStatus()
