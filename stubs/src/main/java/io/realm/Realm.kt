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
            checkNotNull(defaultConfiguration) { "Call `Realm.init(Context)` before calling this method." }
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
        check(!isClosed) { "This Realm instance has already been closed, making it unusable." }
        check(Thread.currentThread() === thread) {
            "Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created."
        }
        check(configuration.isAllowWritesOnUiThread || Looper.getMainLooper()?.thread !== thread) {
            "Running transactions on the UI thread has been disabled. It can be enabled by setting " +
                    "'RealmConfiguration.Builder.allowWritesOnUiThread(true)'."
        }
        check(!inTransaction) { "The Realm is already in a write transaction" }
        inTransaction = true
        try {
            transaction.execute(this)
        } finally {
            inTransaction = false
        }
    }

    override fun close() {
        check(Thread.currentThread() === thread) { "Realm access from incorrect thread. Realm instance can only be closed on the thread it was created." }
        isClosed = true
    }
}
