/*
 * Encrypts backup bytes under a password and decrypts them again, using a key derived for each
 * file from a random salt. encrypt makes a fresh salt and nonce, derives the key through key, and
 * puts MAGIC, the salt and the nonce in front of the GCM output. decrypt reads those same offsets
 * back in the same order, so the layout in both methods must change together. isEncrypted lets
 * callers tell an encrypted backup from other data before they ask for a password.
 */
package kr.welvalor.asset.backup

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * 백업 파일용 비밀번호 암호화. 암호화 방식은 PBKDF2(120,000회, SHA-256) + AES-256-GCM.
 *
 * 파일 구조: [MAGIC] [salt(16)] [iv(12)] [ciphertext+tag]
 */
object Crypto {
    private val MAGIC = "PGNA1".toByteArray()
    private const val ITER = 120_000

    /**
     * A 256-bit output gives an AES-256 key, and the same password and salt always give the same
     * key, which is why the salt is stored in the file.
     */
    private fun key(pw: CharArray, salt: ByteArray): SecretKeySpec {
        val f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val bits = f.generateSecret(PBEKeySpec(pw, salt, ITER, 256)).encoded
        return SecretKeySpec(bits, "AES")
    }

    fun encrypt(plain: ByteArray, pw: CharArray): ByteArray {
        val rnd = SecureRandom()
        val salt = ByteArray(16).also(rnd::nextBytes)
        // The salt and the nonce are new on every call, because reusing a GCM nonce with the same
        // key breaks confidentiality.
        val iv = ByteArray(12).also(rnd::nextBytes)
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.ENCRYPT_MODE, key(pw, salt), GCMParameterSpec(128, iv))
        // doFinal appends the 128-bit tag to the ciphertext, so a 100-byte input gives 5 + 16 + 12
        // + 100 + 16 = 149 bytes.
        return MAGIC + salt + iv + c.doFinal(plain)
    }

    class WrongPassword : Exception("비밀번호가 틀렸거나 파일이 손상되었습니다.")
    class NotBackup : Exception("이 앱의 백업 파일이 아닙니다.")

    /** 암호화된 백업인지 맨 앞 매직바이트로 판별합니다. */
    fun isEncrypted(data: ByteArray): Boolean =
        data.size > MAGIC.size &&
            data.copyOfRange(0, MAGIC.size).contentEquals(MAGIC)

    fun decrypt(data: ByteArray, pw: CharArray): ByteArray {
        /**
         * The shortest valid input is 5 + 16 + 12 + 16 = 49 bytes, an empty plaintext with only
         * its tag, so anything shorter is reported as NotBackup and not as WrongPassword.
         */
        if (!isEncrypted(data) ||
            data.size < MAGIC.size + 16 + 12 + 16) throw NotBackup()
        var p = MAGIC.size
        val salt = data.copyOfRange(p, p + 16); p += 16
        val iv = data.copyOfRange(p, p + 12); p += 12
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.DECRYPT_MODE, key(pw, salt), GCMParameterSpec(128, iv))
        /**
         * A wrong password and corrupted bytes both fail the GCM tag check in the same way, so
         * every failure here becomes WrongPassword and the two cases cannot be told apart.
         */
        return try {
            c.doFinal(data, p, data.size - p)
        } catch (e: Exception) {
            throw WrongPassword()
        }
    }
}
