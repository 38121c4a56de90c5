/*
 * Provides two helpers for the biometric tests. `TestAndroidKeyStore` is a JCA `Provider` named
 * "AndroidKeyStore" that maps the keystore type and AES key generation onto two nested classes
 * sharing one in-memory key map: `Generator` writes each new key under the alias from its
 * `KeyGenParameterSpec`, and `Store` reads and deletes from that map. `CryptoBiometricPrompt` is a
 * Robolectric shadow of the platform `BiometricPrompt`. It captures an `authenticate` call and
 * lets the test decide later whether the call succeeds or fails. The key map is companion state
 * and only `engineDeleteEntry` removes from it.
 */
package io.gitee.kotle.android.utils

import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.Executor
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi

/** Stand-in for the device's "AndroidKeyStore": AES keys made on the JVM, kept in memory by alias */
class TestAndroidKeyStore : Provider("AndroidKeyStore", 1.0, "test stand-in") {
    /**
     * JCA looks up services by these names and creates the listed classes reflectively, which is
     * why they are referenced by class name.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    class Generator : KeyGeneratorSpi() {
        /**
         * Set only by the spec-taking `engineInit`; the size and randomness overloads ignore their
         * arguments.
         */
        private var alias = ""
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any parameter spec other than `KeyGenParameterSpec` fails here with a
            // `ClassCastException`.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        /**
         * Asks JCA for an AES generator, stores the new key under the current alias, and returns
         * the same key.
         */
        override fun engineGenerateKey() = KeyGenerator.getInstance("AES").generateKey().also { keys[alias] = it }
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored; an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?) = keys[alias]
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        /**
         * Loading does nothing because keys exist only in the map, but `KeyStore` callers must
         * still call `load` before use.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineAliases() = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        /**
         * There are no certificate entries, only secret keys, so every certificate query answers
         * false or null.
         */
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Entries cannot be written through the store; keys only arrive through `Generator`.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    }

    companion object {
        /**
         * JCA creates engine instances per lookup, so the keys must live in the companion for
         * `Generator` and `Store` to share them.
         */
        val keys = mutableMapOf<String, Key>()
    }
}

/** Stand-in for the device's biometric prompt: unlike Robolectric's, it hands the CryptoObject back */
@Implements(BiometricPrompt::class)
class CryptoBiometricPrompt {
    /**
     * Replaces this `authenticate` overload; nothing is shown, and the call is only recorded in
     * `answer` for the test to settle.
     */
    @Implementation
    protected fun authenticate(
        crypto: BiometricPrompt.CryptoObject, cancel: CancellationSignal,
        executor: Executor, callback: BiometricPrompt.AuthenticationCallback
    ) {
        // The closure captures `crypto`, so on success the result carries the caller's own
        // `CryptoObject` and its initialised cipher.
        answer = { pass ->
            executor.execute {
                // Both outcomes are delivered through the caller's executor, so a main-thread
                // executor needs the looper idled before the callback runs.
                if (pass) callback.onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult(crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
                ) else callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked out")
            }
        }
    }

    companion object {
        /** Answers the prompt shown last: true authenticates, false ends it with an error */
        var answer: ((Boolean) -> Unit)? = null
    }
}
