// Stands in for RxPermissions 2's Permission: whether a requested permission is granted.
package com.tbruyelle.rxpermissions2

/**
 * Holds only granted; the library's class also carries the name and
 * shouldShowRequestPermissionRationale.
 */
class Permission(@JvmField val granted: Boolean)
