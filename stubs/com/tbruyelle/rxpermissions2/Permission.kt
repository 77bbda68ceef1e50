// Stands in for RxPermissions 2's Permission: one permission name and whether it is granted.
package com.tbruyelle.rxpermissions2

class Permission(@JvmField val name: String, @JvmField val granted: Boolean)
