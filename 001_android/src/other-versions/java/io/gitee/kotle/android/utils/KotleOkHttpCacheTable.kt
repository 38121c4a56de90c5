package io.gitee.kotle.android.utils

import org.litepal.annotation.Column

/**
 * Okhttp 缓存数据库表
 */
open class KotleOkHttpCacheTable : SqliteObject() {
    companion object {
        /**
         * Placeholder urlId for rows whose url has not been given an id.
         */
        const val EMPTY_URL_ID = "EMPTY_URL_ID"
    }

    /**
     * 当前的url id 这个值应该和url保持一一对应关系
     */
    @Column(nullable = false)
    var urlId: String = EMPTY_URL_ID

    /**
     * url
     */
    @Column(nullable = false)
    var url: String = ""

    /**
     * heads 可以使用json来进行存储
     */
    var heads: String? = null

    /**
     * params 可以使用json来进行存储
     */
    var params: String? = null

    /**
     * get post put
     */
    var method: String? = null

    /**
     * 缓存的内容
     */
    var content: String? = null

    /**
     * 创建时间
     */
    var createTime: Long = 0

    /**
     * 更新时间
     */
    var updateTime: Long = 0

}
