// Stand-in for the native payload cipher (com.mir.kcrypt). It cannot decrypt: it only recognises the
// cipher's header, and decrypt() refuses (returns null), so encrypted payloads are dropped.
package com.mir.kcrypt

object KCryptor {
    private val HEADER = byteArrayOf('K'.code.toByte(), 'C'.code.toByte(), 'R'.code.toByte(), 'Y'.code.toByte())

    @JvmStatic
    fun isEncrypted(data: ByteArray?): Boolean =
        data != null && data.size >= HEADER.size && HEADER.indices.all { data[it] == HEADER[it] }

    @JvmStatic
    fun decrypt(data: ByteArray?): ByteArray? = null
}
