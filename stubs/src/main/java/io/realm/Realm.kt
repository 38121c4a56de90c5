/*
 * Stand-in for Realm Java's io.realm.Realm (io.realm:realm-android), whose native library cannot load
 * on a JVM (Robolectric). Only the members the project calls (plus insert/where to put and count
 * objects), with Realm's rules: an instance is used on the thread that opened it, writes happen in a
 * transaction that commits or is cancelled, a closed instance refuses work. The objects of each Realm
 * file live in memory for the process (one list per path), not on disk.
 */
package io.realm

import android.content.Context
import android.os.Looper
import java.io.Closeable

class Realm private constructor(val configuration: RealmConfiguration) : Closeable {

    /**
     * The work of a write transaction, run by [executeTransaction].
     */
    fun interface Transaction {
        fun execute(realm: Realm)
    }

    private class Store(val schemaVersion: Long) {
        var objects: List<RealmModel> = emptyList()
    }

    companion object {
        internal var applicationContext: Context? = null
        private var defaultConfiguration: RealmConfiguration? = null
        private val stores = HashMap<String, Store>()

        /**
         * Must be called before a configuration is built; also sets the default configuration
         * ("default.realm" in the files folder).
         */
        @JvmStatic
        fun init(context: Context) {
            applicationContext = context.applicationContext ?: context
            defaultConfiguration = RealmConfiguration.Builder().build()
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm = getInstance(
            checkNotNull(defaultConfiguration) { "Call `Realm.init(Context)` before calling this method." }
        )

        /**
         * Opens the file of [configuration]; a file kept under another schema version is emptied when
         * the configuration allows it, otherwise the open fails.
         */
        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm {
            synchronized(stores) {
                val store = stores[configuration.path]
                if (store != null && store.schemaVersion != configuration.schemaVersion) {
                    check(configuration.shouldDeleteRealmIfMigrationNeeded()) {
                        "Migration is required: schema version ${store.schemaVersion} -> ${configuration.schemaVersion}"
                    }
                    stores.remove(configuration.path)
                }
                stores.getOrPut(configuration.path) { Store(configuration.schemaVersion) }
            }
            return Realm(configuration)
        }
    }

    private val thread = Thread.currentThread()
    private val store = synchronized(stores) { stores.getValue(configuration.path) }

    /**
     * The objects written in the open transaction, published by [commitTransaction].
     */
    private var pending: MutableList<RealmModel>? = null

    var isClosed = false
        private set

    val isInTransaction: Boolean
        get() = pending != null

    private fun checkIfValid() {
        check(!isClosed) { "This Realm instance has already been closed, making it unusable." }
        check(Thread.currentThread() === thread) {
            "Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created."
        }
    }

    private fun isUiThread() = Looper.getMainLooper()?.thread === Thread.currentThread()

    fun beginTransaction() {
        checkIfValid()
        check(pending == null) { "The Realm is already in a write transaction" }
        pending = synchronized(stores) { store.objects.toMutableList() }
    }

    fun commitTransaction() {
        checkIfValid()
        val objects = checkNotNull(pending) { "Not in a write transaction" }
        synchronized(stores) { store.objects = objects }
        pending = null
    }

    fun cancelTransaction() {
        checkIfValid()
        checkNotNull(pending) { "Not in a write transaction" }
        pending = null
    }

    /**
     * Runs [transaction] in a write transaction and commits it; if it throws, the transaction is
     * cancelled and the exception rethrown.
     */
    fun executeTransaction(transaction: Transaction) {
        checkIfValid()
        check(configuration.isAllowWritesOnUiThread || !isUiThread()) {
            "Running transactions on the UI thread has been disabled. It can be enabled by setting " +
                    "'RealmConfiguration.Builder.allowWritesOnUiThread(true)'."
        }
        beginTransaction()
        try {
            transaction.execute(this)
            commitTransaction()
        } catch (e: Throwable) {
            if (isInTransaction) cancelTransaction()
            throw e
        }
    }

    fun insert(obj: RealmModel) {
        checkIfValid()
        checkNotNull(pending) { "Cannot modify managed objects outside of a write transaction." }.add(obj)
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> {
        checkIfValid()
        check(configuration.isAllowQueriesOnUiThread || !isUiThread()) {
            "Queries on the UI thread have been disabled. They can be enabled by setting " +
                    "'RealmConfiguration.Builder.allowQueriesOnUiThread(true)'."
        }
        val objects = pending ?: synchronized(stores) { store.objects }
        return RealmQuery(objects.filterIsInstance(clazz))
    }

    /**
     * Closes this instance; an open transaction is cancelled.
     */
    override fun close() {
        check(Thread.currentThread() === thread) { "Realm access from incorrect thread. Realm instance can only be closed on the thread it was created." }
        pending = null
        isClosed = true
    }
}

/**
 * The objects of one class in a Realm.
 */
class RealmQuery<E : RealmModel> internal constructor(private val objects: List<E>) {
    fun count(): Long = objects.size.toLong()
}
