/*
 * Stores and looks up cached response text in a LitePal table, keyed by the pair of url and urlId.
 * Writing inserts a new row with create and update times when no row matches the pair. Otherwise
 * it overwrites the matching row's columns by its dbId. Each database function calls getSqlite()
 * before using LitePal.
 */
package io.gitee.kotle.android.utils

import android.content.ContentValues

import org.litepal.LitePal

/**
 * The receiver string becomes the url column.
 */
fun String.cacheOrUpdateOkHttp(content: String?, urlId: String = KotleOkHttpCacheTable.EMPTY_URL_ID) {
    val bean = KotleOkHttpCacheTable().apply {
        this.urlId = urlId
        this.url = this@cacheOrUpdateOkHttp
        this.content = content
    }
    bean.cacheOrUpdateOkHttp()
}

fun KotleOkHttpCacheTable.cacheOrUpdateOkHttp() {
    val bean = this.url.findOkHttpCacheFromDb(this.urlId)
    if (bean == null) {
        this.createTime = System.currentTimeMillis()
        this.updateTime = this.createTime
        this.save()
    } else {
        // On update, createTime keeps its stored value and only updateTime gets the current time.
        val dbId = bean.dbId
        val contentValues = ContentValues()
        // Column keys come from the property names, so renaming a property changes the column it
        // writes.
        contentValues.put(KotleOkHttpCacheTable::urlId.name, this.urlId)
        contentValues.put(KotleOkHttpCacheTable::url.name, this.url)
        contentValues.put(KotleOkHttpCacheTable::heads.name, this.heads)
        contentValues.put(KotleOkHttpCacheTable::params.name, this.params)
        contentValues.put(KotleOkHttpCacheTable::method.name, this.method)
        contentValues.put(KotleOkHttpCacheTable::content.name, this.content)
        contentValues.put(KotleOkHttpCacheTable::updateTime.name, System.currentTimeMillis())
        if (!bean.isSaved) {
            bean.save()
        }
        getSqlite()
        LitePal.update(KotleOkHttpCacheTable::class.java, contentValues, dbId)
    }
}

fun String.findOkHttpCacheFromDb(urlId: String = KotleOkHttpCacheTable.EMPTY_URL_ID): KotleOkHttpCacheTable? {
    getSqlite()
    // Returns null when no row matches both url and urlId.
    return LitePal.where("url=? and urlId=?", this, urlId)
        .findFirst(KotleOkHttpCacheTable::class.java)
}

fun findAllOkHttpCacheFromDb(): MutableList<KotleOkHttpCacheTable> {
    getSqlite()
    return LitePal.findAll(KotleOkHttpCacheTable::class.java)
}
