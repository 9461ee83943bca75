package com.zh.xmindeasy.event

/**
 * 描述:列表刷新事件，isRefresh 默认为 true
 */
class RefreshListEvent(var isRefresh: Boolean = true)
