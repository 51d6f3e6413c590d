/*
 * State of the cellular second channel that FastNet is told about; CellularHasPermissionStatus is
 * the variant for a granted permission.
 */
package com.yy.fastnet.persist.cellular

open class CellularStatus
