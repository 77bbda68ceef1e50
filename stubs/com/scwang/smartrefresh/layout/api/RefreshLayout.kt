// Stands in for SmartRefreshLayout 1.x's api.RefreshLayout (the type the listener callbacks take).
package com.scwang.smartrefresh.layout.api

/**
 * Declares no members, while the library's interface carries finishRefresh, autoRefresh and the
 * other controls.
 */
interface RefreshLayout
