/*
 * Checks device helpers against Robolectric shadows. Dynamic shortcuts are read back through
 * `ShortcutManagerCompat`, installed apps are faked with `ShadowPackageManager`, and MediaStore
 * and contacts queries are answered by one content provider registered for both authorities. The
 * provider records every cursor it returns, so the test can confirm the helpers close each one
 * after reading its rows.
 */
package io.gitee.kotle.android.utils

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ShortcutManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.ShortcutManagerCompat
import io.gitee.kotle.android.BaseGlobalConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    /**
     * The title becomes the shortcut's short label, as the "a=A" check shows; the icon is a
     * platform drawable.
     */
    private fun shortcut(id: String, title: String) = ShortcutBean(
        id, AppCompatActivity::class.java, title, "$title!", "off", android.R.drawable.ic_menu_add, null
    )

    /**
     * Reduces the dynamic shortcuts to sorted "id=label" strings, so creation order does not
     * affect comparisons.
     */
    private fun shortcuts() = ShortcutManagerCompat.getDynamicShortcuts(BaseGlobalConst.app)
        .map { "${it.id}=${it.shortLabel}" }.sorted()

    @Test
    fun dynamicShortcutsAreSetUpdatedAndRemoved() {
        setShortsCuts(listOf(shortcut("a", "A"), shortcut("b", "B")))
        assertEquals(listOf("a=A", "b=B"), shortcuts())
        // Updating relabels the existing id "a"; removing drops "b", leaving only "a=A2".
        updateShortcuts(listOf(shortcut("a", "A2")))
        removeShortcuts(listOf(shortcut("b", "B")))
        assertEquals(listOf("a=A2"), shortcuts())

        shadowOf(BaseGlobalConst.app.getSystemService(ShortcutManager::class.java)).setMaxShortcutCountPerActivity(2)
        // With the cap at 2, three shortcuts keep the first two; "z" is dropped rather than
        // raising an error.
        setShortsCuts(listOf(shortcut("x", "X"), shortcut("y", "Y"), shortcut("z", "Z")))
        assertEquals(listOf("x=X", "y=Y"), shortcuts())
    }

    @Test
    fun installedAppsAreListedAndLaunchableOnesFound() {
        val packageManager = shadowOf(BaseGlobalConst.app.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.example.notes"
                nonLocalizedLabel = "Notes"
            }
        })
        // The package is listed under the label given through `nonLocalizedLabel`.
        assertTrue(getAllInstallAppInfo().any { it.name == "Notes" })
        // Being installed is not enough; `isAppInstalled` turns true only once a MAIN/LAUNCHER
        // activity exists.
        assertFalse("com.example.notes".isAppInstalled())
        val main = ComponentName("com.example.notes", "com.example.notes.Main")
        packageManager.addActivityIfNotPresent(main)
        packageManager.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        assertTrue("com.example.notes".isAppInstalled())
        // A null package name counts as not installed.
        assertFalse(null.isAppInstalled())
    }

    /** Rows by uri: each media collection gives its own name, contacts give two people and their phones */
    private class RowsProvider : ContentProvider() {
        /**
         * Every cursor `query` returns is kept here so the test can check that all were closed.
         */
        val cursors = mutableListOf<Cursor>()
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            when (uri) {
                ContactsContract.Contacts.CONTENT_URI -> MatrixCursor(
                    arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)
                ).apply {
                    addRow(arrayOf(1, "Ann"))
                    // The second contact has no display name.
                    addRow(arrayOf(2, null))
                }
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI -> MatrixCursor(
                    arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
                ).apply {
                    // Phones are returned only for the exact selection "contact_id=1"; the null in
                    // the middle checks that empty numbers are skipped.
                    if (selection == "contact_id=1") listOf("110", null, "120").forEach { addRow(arrayOf(it)) }
                }
                else -> MatrixCursor(arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)).apply {
                    addRow(arrayOf(uri.pathSegments[1]))
                    addRow(arrayOf(selection))
                }
            }.also { cursors += it }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun queriesReadTheRowsOfTheRegisteredProviders() {
        val provider = RowsProvider()
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider)
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider)
        val rows = mutableListOf<String?>()
        var columns = -1
        // `beforeBlock` receives the cursor before any rows and sees its single column.
        contentResolverQueryVideo(selection = "v", beforeBlock = { columns = it.columnCount }) { rows += it.getString(0) }
        contentResolverQueryImages { rows += it.getString(0) }
        contentResolverQueryAudio { rows += it.getString(0) }
        contentResolverQueryDownloads { rows += it.getString(0) }
        // With legacy external storage, the downloads query goes to a uri whose second segment is
        // "file" instead of "downloads".
        ShadowEnvironment.setIsExternalStorageLegacy(true)
        contentResolverQueryDownloads { rows += it.getString(0) }
        assertEquals(1, columns)
        // Each query adds the collection name and then the selection; only the video query passed
        // one, "v".
        assertEquals(listOf("video", "v", "images", null, "audio", null, "downloads", null, "file", null), rows)

        // The unnamed contact has no "name" field, and the empty phone cursor gives an empty list.
        assertEquals("""[{"name":"Ann","phone":["110","120"]},{"phone":[]}]""", getSimpleContacts().toString())
        // Every cursor the helpers received was closed.
        assertTrue(provider.cursors.all { it.isClosed })
    }
}
