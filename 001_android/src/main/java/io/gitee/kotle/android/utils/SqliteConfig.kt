package io.gitee.kotle.android.utils

/**
 * 数据库的配置参数
 * @property dbName 库名
 * @property version 库版本号
 * @property cls 创建数据库的原始类
 */
data class SqliteConfig(
    val dbName: String,
    val version: Int,
    val cls: List<Class<*>>,
)
