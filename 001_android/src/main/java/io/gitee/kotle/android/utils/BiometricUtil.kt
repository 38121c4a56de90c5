/*
 * Wraps AndroidX BiometricPrompt around an AES key kept in the Android keystore, so that a cipher
 * can only be used after the user authenticates. startBiometric checks the API level and the
 * BiometricManager status first. requestBiometric then looks up or creates the named key through
 * getSecretKey and initialises a CBC cipher from getCipher, in encrypt mode or, when an IV is
 * given, in decrypt mode. It shows the prompt with that cipher attached. The AuthenticationResult
 * handed to the callback carries the now-usable cipher, which the encrypt and decrypt extensions
 * apply to Base64 text, and the lazily created BiometricManager serves every status check.
 */
package io.gitee.kotle.android.utils

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import io.gitee.kotle.android.BaseGlobalConst
import io.gitee.kotle.android.BaseLibraryConfig

import java.security.KeyStore
import java.util.concurrent.CancellationException

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * 生物识别验证
 */
private val biometricManager: BiometricManager by lazy {
    BiometricManager.from(BaseGlobalConst.app)
}

/** 密钥仓库名称 */
private const val ANDROID_KEY_STORE = "AndroidKeyStore"

////////////////////////////////////////////////////通用方法/////////////////////////////////////////////////////////////////

/**
 * 启动生物识别验证
 *
 * @param iv            加密解密钥偏移数据
 * @param keyName       密钥名称
 * @param authenticators 要接受的生物的类型组合
 * @param dialogInfo    生物识别提示框显示内容，默认不设置任何内容
 * @param cryptoObjectCall 生物识别结果回调
 */
fun AppCompatActivity.startBiometric(
    iv: ByteArray?,
    keyName: String,
    authenticators: Int = BiometricManager.Authenticators.BIOMETRIC_WEAK,
    dialogInfo: (BiometricPrompt.PromptInfo.Builder.() -> Unit)? = null,
    cryptoObjectCall: (result: BiometricPrompt.AuthenticationResult?, error: Throwable?) -> Unit
) {
    // Below API 24 the status check is skipped by short-circuit, yet the message still asks
    // BiometricManager for its status, so the error text ends with that raw status code in
    // parentheses.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
        canAuthenticateBiometric(authenticators).not()
    ) {
        cryptoObjectCall(
            null, UnsupportedOperationException(
                "此设备不支持生物识别（" + biometricManager.canAuthenticate(
                    authenticators
                ) + '）'
            )
        )
    } else {
        requestBiometric(iv, keyName, dialogInfo) { result, error ->
            cryptoObjectCall(result, error)
        }
    }
}

//////////////////////////////////////////////////end/////////////////////////////////////////////////////////////////



/////////////////////////////////////////////////Android 11 API/////////////////////////////////////////////////////////////////

fun isNeedAddBiometric(
    authenticators: Int = BiometricManager.Authenticators.BIOMETRIC_WEAK
): Boolean {
    // True only for the nothing-enrolled status; success, missing hardware and every other code
    // give false, so this tells whether sending the user to enrolment could help.
    return biometricManager.canAuthenticate(authenticators) ==
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
}

/**
 * 跳转添加生物识别
 */
@RequiresApi(30)
fun AppCompatActivity?.gotoAddBiometric() {
    // A null activity makes this a no-op.
    this ?: return
    val enrollIntent = Intent(Settings.ACTION_BIOMETRIC_ENROLL).apply {
        // The enrolment screen is told to accept strong biometrics or device credential,
        // independent of the authenticators argument taken by the other functions here.
        putExtra(
            Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
            BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
        )
    }
    startActivity(enrollIntent)
}

//////////////////////////////////////////////////end/////////////////////////////////////////////////////////////////

/////////////////////////////////////////////////Android 6.0 API/////////////////////////////////////////////////////////////////

/**
 * 是否可以生物识别
 *
 * @param authenticators 要接受的生物的类型组合
 *
 * @return 是否可识别生物
 */
fun canAuthenticateBiometric(
    authenticators: Int = BiometricManager.Authenticators.BIOMETRIC_WEAK
): Boolean {
    return when (biometricManager.canAuthenticate(authenticators)) {
        // Any status other than success, including nothing enrolled, yields false.
        BiometricManager.BIOMETRIC_SUCCESS -> true
        else -> false
    }
}

//////////////////////////////////////////////////end/////////////////////////////////////////////////////////////////

/////////////////////////////////////////////////Android N API/////////////////////////////////////////////////////////////////

/**
 * 加密
 */
fun BiometricPrompt.AuthenticationResult.encrypt(input: String?): String? {
    // Null input returns null before the cipher is touched; a result without a crypto object or
    // cipher also gives null.
    input ?: return null
    return cryptoObject?.cipher?.let {
        try {
            // Text becomes UTF-8 bytes, is encrypted, then Base64 encoded with the URL-safe
            // alphabet, which decrypt must match. In encrypt mode the cipher picked its own IV at
            // init, readable from cipher.iv, and that IV is what a later requestBiometric call
            // needs for decrypting.
            Base64.encodeToString(it.doFinal(input.toByteArray()), Base64.URL_SAFE)
        } catch (t: Throwable) {
            if (BaseLibraryConfig.isDebug) {
                t.printStackTrace()
            }
            // Any failure, such as a padding error or an unusable key, collapses to null; the
            // stack trace prints only in debug builds.
            null
        }
    }
}

/**
 * 解密
 */
fun BiometricPrompt.AuthenticationResult.decrypt(input: String?): String? {
    input ?: return null
    return cryptoObject?.cipher?.let {
        try {
            // Reverses encrypt: URL-safe Base64 decode, decrypt with the cipher initialised from
            // the caller's IV, then read the bytes back as UTF-8 text.
            String(it.doFinal(Base64.decode(input, Base64.URL_SAFE)))
        } catch (t: Throwable) {
            if (BaseLibraryConfig.isDebug) {
                t.printStackTrace()
            }
            null
        }
    }
}

/**
 * 请求生物识别
 *
 * 最低支持24
 *
 * @param iv            加密解密的偏移向量
 * @param keyName       密钥名称
 * @param dialogInfo    生物识别提示框显示内容，默认不设置任何内容
 * @param cryptoObjectCall 生物识别结果回调
 */
@RequiresApi(24)
fun AppCompatActivity.requestBiometric(
    iv: ByteArray?,
    keyName: String,
    dialogInfo: (BiometricPrompt.PromptInfo.Builder.() -> Unit)? = null,
    cryptoObjectCall: (result: BiometricPrompt.AuthenticationResult?, error: Throwable?) -> Unit
) {
    try {
        // getSecretKey returns either a key or an error, never both, so when no error comes back
        // the key is non-null and the !! below holds.
        val (key, exception) = getSecretKey(keyName)
        exception?.also {
            cryptoObjectCall(null, it)
            return
        }
        val cipher = getCipher()

        // A null IV selects encrypt mode, where the cipher generates a fresh IV; a non-null IV
        // selects decrypt mode and has to be the IV produced when the same key encrypted the data.
        if (iv == null) {
            cipher.init(Cipher.ENCRYPT_MODE, key!!)
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key!!, IvParameterSpec(iv))
        }
        // Defaults for title, subtitle and a cancel button are set first so dialogInfo, applied
        // last, can override any of them; a negative button is required because device credential
        // is not offered in this prompt.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("生物认证")
            .setNegativeButtonText(
                BaseGlobalConst.app.getString(
                    android.R.string.cancel
                )
            )
            .setSubtitle("请求生物识别")
            .apply {
                dialogInfo?.invoke(this)
            }
            .build()

        // Callbacks run on the main thread through the application's main executor.
        val biometricPrompt = BiometricPrompt(
            this,
            ContextCompat.getMainExecutor(BaseGlobalConst.app),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // Every prompt error, including the user pressing cancel, reaches the caller
                    // as a CancellationException carrying the system message.
                    cryptoObjectCall(null, CancellationException(errString.toString()))
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    cryptoObjectCall(result, null)
                }

                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    // A rejected biometric does not close the prompt, so the caller may get this
                    // error and later still a success or an error for the same request.
                    cryptoObjectCall(null, Throwable("验证失败"))
                }
            })

        // Displays the biometric prompt.
        biometricPrompt.authenticate(
            promptInfo, BiometricPrompt.CryptoObject(
                cipher
            )
        )

    } catch (t: Throwable) {
        // Anything thrown while loading or creating the key, building or initialising the cipher,
        // or building the prompt is passed to the callback instead of escaping; for example,
        // cipher.init throwing for a key invalidated by a new enrolment ends up here.
        if (BaseLibraryConfig.isDebug) {
            t.printStackTrace()
        }
        cryptoObjectCall(null, t)
    }
}

//////////////////////////////////////////////////end/////////////////////////////////////////////////////////////////

/////////////////////////////////////////////////私有方法/////////////////////////////////////////////////////////////////

////////////////////////////////////////////////Android N API////////////////////////////////////////////////////////////


/**
 * 生成密钥
 *
 * 最低支持24
 *
 */
@RequiresApi(24)
private fun generateSecretKey(keyName: String): SecretKey {
    // Purposes, CBC mode and PKCS7 padding must match the transformation built in getCipher,
    // otherwise cipher.init rejects the key.
    val keyGenParameterSpec = KeyGenParameterSpec.Builder(
        keyName,
        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
    )
        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
        //要求用户通过生物识别认证后才能使用密钥
        .setUserAuthenticationRequired(true)
        //新录入生物特征后密钥失效
        .setInvalidatedByBiometricEnrollment(true)
        .build()

    // With the AndroidKeyStore provider the key material stays inside the keystore; the returned
    // SecretKey is a handle stored under keyName.
    val keyGenerator =
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
    keyGenerator.init(keyGenParameterSpec)
    return keyGenerator.generateKey()
}

/**
 * 获取安全密钥
 *
 * 最低支持24
 */
@RequiresApi(24)
private fun getSecretKey(keyName: String): Pair<SecretKey?, Throwable?> {
    // The keystore must be loaded, here with no parameters, before aliases can be queried.
    val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
    keyStore.load(null)
    // The same keyName always resolves to the same stored key, so encryption and decryption under
    // one name share it; a missing alias gets a newly generated key.
    return if (keyStore.containsAlias(keyName)) {
        try {
            // The cast throws if the alias holds something other than a secret key, which lands in
            // the catch like any read failure.
            val key = keyStore.getKey(keyName, null) as SecretKey
            Pair(key, null)
        } catch (t: Throwable) {
            if (BaseLibraryConfig.isDebug) {
                t.printStackTrace()
            }
            try {
                // The unreadable entry is removed so the next call with this name generates a
                // fresh key, while this call still reports the error; data encrypted under the old
                // key can no longer be decrypted.
                keyStore.deleteEntry(keyName)
            } catch (ex: Throwable) {
                if (BaseLibraryConfig.isDebug) {
                    ex.printStackTrace()
                }
            }
            Pair(null, t)
        }
    } else {
        // Exceptions from key generation are not caught here and propagate to requestBiometric's
        // catch.
        Pair(generateSecretKey(keyName), null)
    }
}

/////////////////////////////////////////////////Android 6.0 API////////////////////////////////////////////////////////////////

/**
 * 获取密钥
 *
 * 最低支持23
 */
@RequiresApi(23)
private fun getCipher(): Cipher {
    // Builds "AES/CBC/PKCS7Padding".
    val transformation =
        KeyProperties.KEY_ALGORITHM_AES + "/" +
                KeyProperties.BLOCK_MODE_CBC + "/" +
                KeyProperties.ENCRYPTION_PADDING_PKCS7
    return Cipher.getInstance(transformation)
}

////////////////////////////////////////////////////end/////////////////////////////////////////////////////////////////
