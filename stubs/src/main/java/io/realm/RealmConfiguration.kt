/*
 * Stand-in for Realm Java's io.realm.RealmConfiguration (io.realm:realm-android), whose native library
 * cannot load on a JVM (Robolectric). Only the builder options the project sets, with Realm's names
 * and defaults (writes on the UI thread off, queries on the UI thread on).
 */
package io.realm

import java.io.File

class RealmConfiguration private constructor(builder: Builder) {
    val realmFileName: String = builder.fileName
    val path: String = File(builder.directory, builder.fileName).absolutePath
    val schemaVersion: Long = builder.schemaVersion
    val isAllowWritesOnUiThread: Boolean = builder.allowWritesOnUiThread
    val isAllowQueriesOnUiThread: Boolean = builder.allowQueriesOnUiThread

    fun shouldDeleteRealmIfMigrationNeeded(): Boolean = deleteRealmIfMigrationNeeded

    private val deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded

    class Builder {
        internal val directory: File = checkNotNull(Realm.applicationContext) {
            "Call `Realm.init(Context)` before creating a RealmConfiguration"
        }.filesDir
        internal var fileName = "default.realm"
        internal var schemaVersion = 0L
        internal var deleteRealmIfMigrationNeeded = false
        internal var allowWritesOnUiThread = false
        internal var allowQueriesOnUiThread = true

        fun name(filename: String) = apply {
            require(filename.isNotEmpty()) { "A non-empty filename must be provided" }
            fileName = filename
        }

        fun schemaVersion(schemaVersion: Long) = apply {
            require(schemaVersion >= 0) { "Realm schema version numbers must be 0 (zero) or higher. Yours was: $schemaVersion" }
            this.schemaVersion = schemaVersion
        }

        fun deleteRealmIfMigrationNeeded() = apply { deleteRealmIfMigrationNeeded = true }

        fun allowWritesOnUiThread(allowWritesOnUiThread: Boolean) =
            apply { this.allowWritesOnUiThread = allowWritesOnUiThread }

        fun allowQueriesOnUiThread(allowQueriesOnUiThread: Boolean) =
            apply { this.allowQueriesOnUiThread = allowQueriesOnUiThread }

        fun build() = RealmConfiguration(this)
    }
}
