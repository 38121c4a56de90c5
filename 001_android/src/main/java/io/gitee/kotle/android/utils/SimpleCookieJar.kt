package io.gitee.kotle.android.utils

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import io.gitee.kotle.android.BaseGlobalConst

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

@Keep
open class SimpleCookieJar: CookieJar {
    private val cookieStoreMap = mutableMapOf<String, CookieStoreBean>()
    // Both methods run on the client's dispatcher threads: one at a time, so the map and each
    // host's merged list stay whole.
    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val urlHost = url.host
        val bean = CookieStoreBean().apply {
            this.url = url.host
            // A cookie replaces the host's cookie of the same name, domain and path; the others stay.
            this.cookies = loadForRequest(url).filter { old ->
                cookies.none { it.name == old.name && it.domain == old.domain && it.path == old.path }
            } + cookies
        }
        // The host's merged cookie list is kept in memory and in storage.
        cookieStoreMap[urlHost] = bean
        mmkvPutValue(urlHost, bean.toJsonString())
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val urlHost = url.host
        var cookieStore = cookieStoreMap[urlHost]
        if (cookieStore == null) {
            // Fall back to the persisted cookies for this host
            val valueCookieStore = mmkvGetValue(urlHost, "")
            if (valueCookieStore.isNotBlank()) {
                cookieStore = BaseGlobalConst.gson.fromJson(
                    valueCookieStore,
                    object : TypeToken<CookieStoreBean>() {}.type)
                // Caching the decoded value means storage is read once per host.
                cookieStore?.let { cookieStoreMap[urlHost] = it }
            }
        }
        // Cookies are matched by host only; expiry and path are not checked.
        return cookieStore?.cookies ?: arrayListOf()
    }

    @Keep
    class CookieStoreBean{
        @SerializedName("url")
        var url:String? = null
        @SerializedName("cookies")
        var cookies:List<Cookie>? = null
    }
}
