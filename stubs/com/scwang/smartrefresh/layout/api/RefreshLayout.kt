// Stands in for SmartRefreshLayout 1.x's api.RefreshLayout (the members the app calls).
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    fun finishRefresh(): RefreshLayout
    fun finishLoadMore(): RefreshLayout
    fun setEnableLoadMore(enabled: Boolean): RefreshLayout
    fun autoRefresh(): Boolean
    fun autoLoadMore(): Boolean
}
