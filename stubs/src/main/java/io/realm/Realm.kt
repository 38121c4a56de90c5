/*
 * Stand-in for Realm Java's io.realm.Realm (io.realm:realm-android), whose native library cannot load
 * on a JVM (Robolectric). Only the members the project calls, with Realm's rules: an instance is used
 * on the thread that opened it, a write transaction is not nested and is ended when its work throws,
 * a closed instance refuses work. No objects are kept.
 */
package io.realm

import android.content.Context
import android.os.Looper
import java.io.Closeable

class Realm private constructor(private val configuration: RealmConfiguration) : Closeable {

    /**
     * The work of a write transaction, run by [executeTransaction].
     */
    fun interface Transaction {
        fun execute(realm: Realm)
    }

    companion object {
        private var defaultConfiguration: RealmConfiguration? = null

        /**
         * Sets the default configuration ("default.realm").
         */
        @JvmStatic
        fun init(context: Context) {
            defaultConfiguration = RealmConfiguration.Builder().build()
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm = getInstance(
            checkNotNull(defaultConfiguration) { "No default configuration: Realm.init(Context) has not run yet." }
        )

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm = Realm(configuration)
    }

    private val thread = Thread.currentThread()
    private var inTransaction = false

    var isClosed = false
        private set

    /**
     * Runs [transaction] in a write transaction; if it throws, the transaction is cancelled and the
     * exception rethrown.
     */
    fun executeTransaction(transaction: Transaction) {
        check(!isClosed) { "This instance is closed; open a new one to write." }
        check(Thread.currentThread() === thread) {
            "This instance was opened on another thread and is only used there."
        }
        check(configuration.isAllowWritesOnUiThread || Looper.getMainLooper()?.thread !== thread) {
            "Writes on the main thread are off for this configuration; allowWritesOnUiThread(true) turns them on."
        }
        check(!inTransaction) { "A write transaction is running already; transactions do not nest." }
        inTransaction = true
        try {
            transaction.execute(this)
        } finally {
            inTransaction = false
        }
    }

    override fun close() {
        check(Thread.currentThread() === thread) { "This instance is closed only on the thread that opened it." }
        isClosed = true
    }
}
