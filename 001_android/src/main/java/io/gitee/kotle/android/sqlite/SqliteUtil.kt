/*
 * Top-level helpers for configuring and opening Realm databases. initSqlite builds a preset
 * configuration and registers it as the default; getSqlite and getSqliteByName then open either
 * that default or a named configuration. closeSqlite and useTransaction wrap closing and running
 * transactions. initSqlite has to run before any default-instance lookup, because Realm.init and
 * the default configuration are set there.
 */
package io.gitee.kotle.android.sqlite

import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration

/**
 * sqlite配置
 * 在Application onCreate中调用该方法
 * @param context 上下文
 * @param version 数据库版本号
 * @param sqliteName sqlite名称，默认以包名为数据库名称
 * @param block realm配置
 * */
public inline fun initSqlite(
    context: Context,
    version: Long,
    sqliteName: String = context.packageName,
    block: (RealmConfiguration.Builder.() -> RealmConfiguration) = { this.build() }
) {
    // Realm must be initialised with a context before any configuration builder or instance is
    // created.
    Realm.init(context)
    // deleteRealmIfMigrationNeeded means a schema version change deletes the existing data instead
    // of migrating it.
    val configuration = RealmConfiguration.Builder()
        .allowWritesOnUiThread(true)
        .allowQueriesOnUiThread(true)
        .name(sqliteName)
        .schemaVersion(version)
        .deleteRealmIfMigrationNeeded()

    // The block receives the preset builder and must return the built configuration; it can add
    // settings, while the default just calls build().
    configuration.block().also {
        setDefaultSqliteConfiguration(it)
    }

}

/**
 * 设置默认realm配置
 * realm配置有多个，user需要通过到SqliteHelper指定
 * @param configuration realm配置
 */
public fun setDefaultSqliteConfiguration(configuration: RealmConfiguration) {
    Realm.setDefaultConfiguration(configuration)
}

/**
 * 获取默认realm或指定配置的realm
 * 获取的realm用完记得使用closeSqlite
 * 也可以通过isClosed判断状态
 * @param configuration realm配置，为空时使用默认配置
 */
public fun getSqlite(configuration: RealmConfiguration? = null): Realm {
    // A null configuration falls back to the default configuration registered through initSqlite.
    return configuration?.let {
        Realm.getInstance(configuration)
    } ?: Realm.getDefaultInstance()
}


/**
 * 获取指定名称的sqlite配置
 */
public inline fun getSqliteConfigurationByName(
    sqliteName: String,
    block: (RealmConfiguration.Builder.() -> RealmConfiguration) = { this.build() }
) = RealmConfiguration.Builder()
    .name(sqliteName)
    .block()

/**
 * 获取指定名称的sqlite，名称为空时获取默认sqlite
 * 生成的Realm用完记得用closeSqlite
 */
public inline fun getSqliteByName(
    sqliteName: String? = null,
    block: (RealmConfiguration.Builder.() -> RealmConfiguration) = { this.build() }
) =
    if (sqliteName.isNullOrBlank())
        /**
         * Null, empty or whitespace-only names use the default; a named one starts from a fresh
         * builder, so none of initSqlite's presets, such as the schema version, apply.
         */
        getSqlite(null)
    else
        getSqlite(
            RealmConfiguration.Builder()
                .name(sqliteName)
                .run(block)
        )


/**
 * 关闭sqlite
 */
public fun Realm.closeSqlite() {
    // Checking isClosed first lets this be called more than once without closing twice.
    if (!this.isClosed) {
        this.close()
    }
}

/**
 * 执行sqlite
 * @param transaction 具体的执行逻辑
 */
public fun Realm.useTransaction(transaction: Realm.Transaction) {
    // executeTransaction runs synchronously on the calling thread and commits when the transaction
    // returns.
    this.executeTransaction(transaction)
}
