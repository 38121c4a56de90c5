/*
 * Stand-in for Realm Java's io.realm.RealmModel (io.realm:realm-android), whose native library cannot
 * load on a JVM (Robolectric): the marker interface of the classes a Realm stores.
 */
package io.realm

interface RealmModel
