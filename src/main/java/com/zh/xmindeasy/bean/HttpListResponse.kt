/*
 * Generic list payload: nullable items plus page and total counts.
 */
package com.zh.xmindeasy.bean

class
HttpListResponse<T> {
    var select: List<T>?=null

    var pagination: PageCount?=null

    class PageCount {
        var pageCount :Int = 0
        var totalCount = 0
    }
}
