/*
 * Lazily starts LitePal with the app context, switches it to a database built from a SqliteConfig
 * plus the cache table, and updates rows through ContentValues filled by a block.
 */
package io.gitee.kotle.android.utils

import android.content.ContentValues
import io.gitee.kotle.android.BaseGlobalConst
import org.litepal.LitePal
import org.litepal.LitePalDB

/**
 * @description : 基于LitePal的数据库帮助类
 * @property sqlite LitePal 懒加载一个今后使用的保存缓存住的
 */
val sqlite: LitePal by lazy {
    // Initialization runs once, on the first access of sqlite.
    LitePal.initialize(BaseGlobalConst.app)
    LitePal
}

/**
 * 初始化自定义的LitePalDB
 */
fun SqliteConfig.toCurrentSqlite() {
    val litePalDb = LitePalDB(dbName, version)
    cls.forEach {
        litePalDb.addClassName(it.name)
    }
    // 自带的数据库表
    litePalDb.addClassName(KotleOkHttpCacheTable::class.java.name)
    // 应用数据库
    sqlite.use(litePalDb)
    sqlite.getDatabase()
}

/**
 * 实现快捷更新数据库
 */
inline fun <reified T : SqliteObject> T.updateColumn(v: ContentValues = ContentValues(), block: ContentValues.() -> Unit) {
    v.block()
    if (!this.isSaved) this.save()
    // Read after save, which gives an unsaved object its row id.
    val currentId = this.dbId
    // Updates only the columns set in the block, on this object's row.
    sqlite.update(T::class.java, v, currentId)
}

/**
 * 按条件批量更新数据库
 */
inline fun <reified T : SqliteObject> LitePal.updateAllColumn(conditions: Array<String>, block: ContentValues.() -> Unit) {
    val v = ContentValues()
    v.block()
    // The conditions are spread as varargs: a where clause, then its placeholder values.
    sqlite.updateAll(T::class.java, v, *conditions)
}
