/*
 * Drives `startBiometric` and `canAuthenticateBiometric` through `CryptoBiometricPrompt` and the
 * in-memory "AndroidKeyStore" provider, which is added before and removed after each test.
 * `ShadowBiometricManager.setCanAuthenticate` decides whether biometrics are available. A prompt
 * started with no IV yields a result whose cipher encrypts. A second prompt given that cipher's IV
 * under the same alias yields one that decrypts the secret.
 */
package io.gitee.kotle.android.utils

import android.hardware.biometrics.BiometricManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import io.gitee.kotle.android.BaseGlobalConst
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import java.security.Security
import java.util.concurrent.CancellationException

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CryptoBiometricPrompt::class])
class BiometricTest {
    /**
     * The shadow is re-extracted from the app's `BiometricManager` on every access.
     */
    private val biometrics: ShadowBiometricManager
        get() = Shadow.extract(BaseGlobalConst.app.getSystemService(BiometricManager::class.java))
    /**
     * Lazy, so the activity is built only by the tests that prompt.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @Before
    fun addKeyStore() {
        // `addProvider` appends the provider; `removeKeyStore` drops it again by its name.
        Security.addProvider(TestAndroidKeyStore())
    }

    @After
    fun removeKeyStore() = Security.removeProvider("AndroidKeyStore")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the prompt, answers it, and gives what the callback received */
    private fun prompt(iv: ByteArray?, pass: Boolean): Pair<BiometricPrompt.AuthenticationResult?, Throwable?> {
        var outcome: Pair<BiometricPrompt.AuthenticationResult?, Throwable?>? = null
        // Cleared so that the `!!` below fails if this call never reached `authenticate`, instead
        // of answering an earlier prompt.
        CryptoBiometricPrompt.answer = null
        activity.startBiometric(iv, "utils-key") { result, error -> outcome = result to error }
        // The first idle lets `startBiometric`'s main-thread work reach `authenticate`; the second
        // delivers the callback through the executor.
        idle()
        CryptoBiometricPrompt.answer!!(pass)
        idle()
        // The `!!` fails if the callback never ran.
        return outcome!!
    }

    @Test
    fun promptUnlocksAKeyThatEncryptsAndDecrypts() {
        biometrics.setCanAuthenticate(true)
        assertTrue(canAuthenticateBiometric())
        val encrypting = prompt(null, true).first!!
        val secret = encrypting.encrypt("密码 123")!!
        // Decryption needs the IV the encrypting cipher used, with the key under the same
        // "utils-key" alias.
        val decrypting = prompt(encrypting.cryptoObject!!.cipher!!.iv, true).first!!
        assertEquals("密码 123", decrypting.decrypt(secret))
        // A null input gives null rather than an error.
        assertNull(decrypting.decrypt(null))
    }

    @Test
    fun unavailableOrRefusedBiometricsReportErrors() {
        biometrics.setCanAuthenticate(false)
        assertFalse(canAuthenticateBiometric())
        var error: Throwable? = null
        activity.startBiometric(null, "utils-key") { _, e -> error = e }
        // With biometrics unavailable, the callback runs before `startBiometric` returns, with no
        // looper idling, and carries an `UnsupportedOperationException`.
        assertTrue(error is UnsupportedOperationException)

        biometrics.setCanAuthenticate(true)
        val (result, refused) = prompt(null, false)
        assertNull(result)
        // The shadow's lockout error reaches the callback as a `CancellationException` carrying
        // the error string.
        assertEquals("locked out", (refused as CancellationException).message)
    }
}
