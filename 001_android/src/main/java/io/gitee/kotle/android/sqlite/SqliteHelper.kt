/*
 * Ties one Realm instance's lifetime to a LifecycleOwner. The constructor registers itself as an
 * observer and opens the Realm, either at once on the calling thread or, when noUiThread is true,
 * on a new single-thread executor. runSqlite then runs transactions on that same thread, and
 * onDestroy closes the Realm there too. A Realm instance must be used on the thread that opened
 * it, so opening, writing and closing all go through the same path.
 */
package io.gitee.kotle.android.sqlite

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.concurrent.Executors
import kotlin.coroutines.ContinuationInterceptor

/**
 * sqlite助手
 * @param lifecycleOwner 生命周期对象
 * @param noUiThread 是否单独在非ui线程运行sqlite操作
 * @param configuration realm配置
 */
class SqliteHelper(
    lifecycleOwner: LifecycleOwner,
    noUiThread: Boolean = false,
    configuration: RealmConfiguration? = null
) : DefaultLifecycleObserver {
    /**
     * Non-null only when noUiThread was true; whether it is null picks the executor path or the
     * direct path in runSqlite and onDestroy.
     */
    private var coroutineScope: CoroutineScope? = null
    private var _sqlite: Realm? = null

    /**
     * 获取Realm
     */
    val sqlite: Realm?
        get() = _sqlite

    init {
        lifecycleOwner.lifecycle.addObserver(this)
        if (noUiThread) {
            val service = Executors.newSingleThreadExecutor()
            val dispatcher = service.asCoroutineDispatcher()
            coroutineScope = CoroutineScope(dispatcher)
            // Opening is asynchronous here, so sqlite can still be null just after construction;
            // tasks launched later run after it, in order, on the single executor thread.
            coroutineScope?.launch {
                _sqlite = getSqlite(configuration)
            }
        } else {
            _sqlite = getSqlite(configuration)
        }

    }

    /**
     * 执行sqlite操作
     * @param transaction sqlite操作逻辑
     */
    fun runSqlite(transaction: Realm.Transaction) {
        // launch returns a Job, so the elvis fallback runs only when there is no scope, and the
        // transaction then runs synchronously on the caller's thread.
        coroutineScope?.launch {
            _sqlite?.useTransaction(transaction)
        } ?: _sqlite?.useTransaction(transaction)

    }


    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Closes on the executor thread that opened the Realm, then cancels the scope and shuts
        // its executor down.
        coroutineScope?.launch {
            _sqlite?.closeSqlite()
            coroutineScope?.cancel()
            (coroutineContext[ContinuationInterceptor] as? ExecutorCoroutineDispatcher)?.close()
        } ?: _sqlite?.closeSqlite()
    }

}
