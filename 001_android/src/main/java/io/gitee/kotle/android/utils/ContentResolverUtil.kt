/*
 * Runs content-provider queries through the application context's ContentResolver and hands each
 * result row to a caller block. The media and download helpers only choose a MediaStore URI and
 * pass every other argument to the generic query function, which owns and closes the cursor. A
 * separate contacts reader builds a JSON array from the Contacts table, running one extra Phone
 * query per contact to collect that contact's numbers.
 */
package io.gitee.kotle.android.utils

import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.os.Environment
import android.provider.ContactsContract
import android.provider.MediaStore
import io.gitee.kotle.android.BaseGlobalConst
import org.json.JSONArray
import org.json.JSONObject

/**
 * query的高阶函数版本：
 * 查询前先对Cursor调用[beforeBlock]，之后每移动到一行调用一次[eachBlock]，最后关闭Cursor
 */
inline fun contentResolverQuery(
    uri: Uri,
    projection: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
    cancellationSignal: CancellationSignal? = null,
    beforeBlock: (Cursor) -> Unit = {},
    eachBlock: (Cursor) -> Unit
) {
    // A null cursor, which the resolver can return when the provider is unavailable, is handled
    // below by running neither block, so the caller sees no rows.
    val cursor = BaseGlobalConst.app.contentResolver.query(
        uri, projection,
        selection, selectionArgs, sortOrder, cancellationSignal
    )
    if (cursor != null) {
        // The cursor is closed even when a block throws.
        cursor.use {
            // The cursor still sits before the first row here, so this block suits one-time work
            // such as resolving column indexes or reading the row count.
            beforeBlock(cursor)
            // A fresh cursor starts at position -1, so the first moveToNext lands on row 0 and
            // every row is visited exactly once; an empty result calls eachBlock zero times.
            while (cursor.moveToNext()) eachBlock(cursor)
        }
    }
}

inline fun contentResolverQueryVideo(
    projection: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
    cancellationSignal: CancellationSignal? = null,
    beforeBlock: (Cursor) -> Unit = {},
    eachBlock: (Cursor) -> Unit
) {
    contentResolverQuery(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
        selection, selectionArgs, sortOrder, cancellationSignal,
        beforeBlock, eachBlock
    )
}

inline fun contentResolverQueryImages(
    projection: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
    cancellationSignal: CancellationSignal? = null,
    beforeBlock: (Cursor) -> Unit = {},
    eachBlock: (Cursor) -> Unit
) {
    contentResolverQuery(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
        selection, selectionArgs, sortOrder, cancellationSignal,
        beforeBlock, eachBlock
    )
}

inline fun contentResolverQueryAudio(
    projection: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
    cancellationSignal: CancellationSignal? = null,
    beforeBlock: (Cursor) -> Unit = {},
    eachBlock: (Cursor) -> Unit
) {
    contentResolverQuery(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
        selection, selectionArgs, sortOrder, cancellationSignal,
        beforeBlock, eachBlock
    )
}

/**
 * 非传统存储模式下查询[MediaStore.Downloads.EXTERNAL_CONTENT_URI]，
 * 否则查询外部存储的Files表
 */
inline fun contentResolverQueryDownloads(
    projection: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
    cancellationSignal: CancellationSignal? = null,
    beforeBlock: (Cursor) -> Unit = {},
    eachBlock: (Cursor) -> Unit
) {
    // Because the legacy check is true on every version below Android 10, the Downloads URI is
    // only read on Android 10 and later.
    val uri = if (!isExternalStorageLegacy()) MediaStore.Downloads.EXTERNAL_CONTENT_URI else {
        @Suppress("DEPRECATION")
        MediaStore.Files.getContentUri("external")
    }
    contentResolverQuery(
        uri, projection,
        selection, selectionArgs, sortOrder, cancellationSignal,
        beforeBlock, eachBlock
    )
}

/**
 * 是否为传统存储模式(Android 10 以下总是)
 */
fun isExternalStorageLegacy(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()

/**
 * 查询到通讯录信息
 */
fun getSimpleContacts(): JSONArray {
    // Each element is an object with an optional "name" string and a "phone" array, which is
    // present even when empty.
    val contactsList = JSONArray()
    val uri = ContactsContract.Contacts.CONTENT_URI
    BaseGlobalConst.app.contentResolver.query(
        uri,
        null,
        null,
        null,
        null,
        null
    )?.let { cursor ->
        while (cursor.moveToNext()) {
            val itemInfo = JSONObject()
            // The id is read as a string and spliced into the phone query's selection text rather
            // than passed as a selection argument.
            val contactId = cursor.getColumnIndex(ContactsContract.Contacts._ID)
                .let { id -> if (cursor.isNull(id)) null else cursor.getString(id) }
            // A null display name leaves the "name" key absent instead of storing a JSON null.
            cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                .let { id -> if (cursor.isNull(id)) null else cursor.getString(id) }
                ?.let { itemInfo.put("name", it) }
            //得到联系人电话信息
            val phones = JSONArray()
            // One query per contact: for example, 50 contacts cost 51 provider queries in total.
            BaseGlobalConst.app.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID}=${contactId}",
                null,
                null,
                null
            )?.let { phoneCursor ->
                while (phoneCursor.moveToNext()) {
                    val phoneStr = phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        .let { id -> if (phoneCursor.isNull(id)) null else phoneCursor.getString(id) }
                    // Null numbers are skipped, so a contact with two rows, one of them null, gets
                    // a one-element phone array.
                    phoneStr?.let { phones.put(it) }
                }
                phoneCursor.close()
            }
            //增加联系人电话数组；如果有多个则填入多个
            itemInfo.put("phone", phones)
            contactsList.put(itemInfo)
        }
        cursor.close()
    }
    return contactsList
}
