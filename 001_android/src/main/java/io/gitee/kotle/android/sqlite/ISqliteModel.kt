/*
 * Marker interface extending RealmModel, used as a common base type for stored model classes.
 */
package io.gitee.kotle.android.sqlite

import io.realm.RealmModel

open interface ISqliteModel : RealmModel {

}
