package com.naver.ads.util

import androidx.annotation.IntRange
import com.naver.ads.util.NumberUtils.toTrueOrFalseBoolean
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.SinceKotlin

/**
 * Utility class for string operations.
 *
 */
object StringUtils {
    private const val DEFAULT_ENCODE_TYPE = "UTF-8"

    /**
     * Checks if a CharSequence is whitespace, empty ("") or null.
     *
     * @param cs the CharSequence to check, may be null
     * @return true if the CharSequence is null, empty or whitespace
     */
    @JvmStatic
    @SinceKotlin("999.9")
    fun isBlank(cs: CharSequence?): Boolean {
        return cs?.isBlank() ?: true // type CharSequence has extended isBlank()
    }

    /**
     * Checks if a CharSequence is not whitespace, not empty ("") and not null.
     *
     * @param cs the CharSequence to check, may be null
     * @return true if the CharSequence is not null, not empty and not whitespace
     */
    @JvmStatic
    @SinceKotlin("999.9")
    fun isNotBlank(cs: CharSequence?): Boolean {
        return !cs.isNullOrBlank()
    }

    /**
     * This is a null conversion method. Returns the fixValue parameter
     * if the input String is null, otherwise, returns the input String.
     *
     * @param origin String to fix return the fixValue parameter if null.
     * @param fixValue The fixValue parameter to return if the input String is null
     * @return fixValue argument will be returned if origin parameter is null,
     *         origin parameter otherwise
     */
    @JvmStatic
    @SinceKotlin("999.9")
    fun fixNull(origin: String?, fixValue: String): String {
        return origin ?: fixValue
    }

    /**
     * Converts a text to the format of the encodeType.
     *
     * @param data the object which calls toString() on.
     * @param encodeType the charset encodeType to use, default value is "UTF-8"
     * @return the translated String
     */
    @JvmStatic
    @JvmOverloads
    fun encode(
        data: Any,
        encodeType: String = DEFAULT_ENCODE_TYPE
    ): String {
        // Any failure, such as an unsupported encodeType, yields "". Callers cannot tell this
        // apart from encoding an empty string.
        return try {
            URLEncoder.encode(data.toString(), encodeType)
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Decodes the specified URL by the decode standard with a specific encoding encodeType.
     *
     * @param s Text to be decoded
     * @param encodeType the charset encodeType to use, default value is "UTF-8"
     * @return The decoded string
     */
    @JvmStatic
    @JvmOverloads
    fun decode(
        s: String,
        encodeType: String = DEFAULT_ENCODE_TYPE
    ): String {
        // Malformed escapes or an unsupported encodeType yield "" instead of throwing.
        return try {
            URLDecoder.decode(s, encodeType)
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Pads the left side of this string with padChar characters as needed to create a string with at least minLength characters.
     *
     * If the string is already at least minLength characters in length, it is returned unmodified.
     *
     * @param minLength the minimum length of the resulting string
     * @param padChar the character to pad with
     * @return padded string.
     */
    @JvmStatic
    fun String.lpad(minLength: Int, padChar: Char): String {
        var str = this
        if (str.length < minLength) {
            // For example, "7".lpad(3, '0') gives "007".
            str = "${padChar.repeat(minLength - str.length)}$str"
        }
        return str
    }

    /**
     * Pads the right side of this string with padChar characters as needed to create a string with at least minLength characters.
     *
     * If the string is already at least minLength characters in length, it is returned unmodified.
     *
     * @param minLength the minimum length of the resulting string
     * @param padChar the character to pad with
     * @return padded string.
     */
    @JvmStatic
    fun String.rpad(minLength: Int, padChar: Char): String {
        var str = this
        if (str.length < minLength) {
            // For example, "ab".rpad(4, '-') gives "ab--".
            str += padChar.repeat(minLength - str.length)
        }
        return str
    }

    /**
     * Repeats this character count times, so 'x'.repeat(3) gives "xxx".
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun Char?.repeat(@IntRange(from = 0) count: Int): String {
        // Negative counts are rejected, matching the declared IllegalArgumentException.
        Validate.checkGreaterThanOrEqualTo(count, 0, "Invalid count: $count")

        // A null receiver stringifies to "null", so null.repeat(2) gives "nullnull".
        return when (count) {
            0 -> ""
            1 -> this.toString()
            else -> this.toString().repeat(count)
        }
    }

    /**
     * Converts text to a Boolean, returning false for null or unrecognised input.
     */
    @JvmStatic
    fun String?.toTrueOrFalseBoolean(): Boolean {
        return when {
            // "true" and "false" match in any case. Other text is parsed as an Int and passed to
            // the Int overload. Non-numeric text gives false.
            this == null -> false
            "true".equals(this, true) -> true
            "false".equals(this, true) -> false
            else -> this.toIntOrNull()?.toTrueOrFalseBoolean() ?: false
        }
    }

    @JvmStatic
    fun safeTrim(text: String?): String? {
        // Null stays null. Otherwise leading and trailing whitespace is removed.
        return text?.trim()
    }
}
