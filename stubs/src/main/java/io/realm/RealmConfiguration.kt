/*
 * Stand-in for Realm Java's io.realm.RealmConfiguration (io.realm:realm-android), whose native library
 * cannot load on a JVM (Robolectric). Only the builder options the project sets, with Realm's names;
 * of them only writes on the UI thread (off by default) changes what the stand-in Realm does.
 */
package io.realm

class RealmConfiguration private constructor(val isAllowWritesOnUiThread: Boolean) {

    class Builder {
        private var allowWritesOnUiThread = false

        fun name(filename: String) = this

        fun schemaVersion(schemaVersion: Long) = this

        fun deleteRealmIfMigrationNeeded() = this

        fun allowWritesOnUiThread(allowWritesOnUiThread: Boolean) =
            apply { this.allowWritesOnUiThread = allowWritesOnUiThread }

        fun allowQueriesOnUiThread(allowQueriesOnUiThread: Boolean) = this

        fun build() = RealmConfiguration(allowWritesOnUiThread)
    }
}
