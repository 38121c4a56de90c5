/*
 * A base class for LitePal-stored models that exposes LitePal's base row id as a readable,
 * writable dbId.
 */
package io.gitee.kotle.android.utils

import org.litepal.crud.LitePalSupport

/**
 * 使用本框架的需要存入数据库的类可继承该基类
 * 它继承了 LitePal 库的 LitePalSupport
 */
open class SqliteObject : LitePalSupport() {

    /**
     * 设置和获取数据在数据库中的id，不用你操心id了
     */
    var dbId: Long
        get() = baseObjId
        set(value) {
            assignBaseObjId(value)
        }

}
