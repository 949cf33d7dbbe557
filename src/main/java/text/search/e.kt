/*
 * Gives static split and contains functions on CharSequence. Split hands the input, a start of 0,
 * the limit and a delimiter finder to d, then maps each element d yields through input.substring.
 */
@file:JvmName("e")

package text.search

import b.g.d

/*
 * Split and contains for CharSequence, called from Java in Kotlin's default-argument form: mask
 * bit 2 leaves ignoreCase at false, mask bit 4 leaves limit at 0, and the marker is unused.
 */

/** Splits around any of the delimiters; limit 0 keeps every part, limit n gives at most n. */
fun a(input: CharSequence, delimiters: Array<String>, ignoreCase: Boolean, limit: Int, mask: Int, marker: Any?): List<String> {
    val ignore = if (mask and 2 != 0) false else ignoreCase
    val max = if (mask and 4 != 0) 0 else limit
    // The array is wrapped as a list because findAnyOf takes a collection of strings.
    val delimiterList = delimiters.asList()
    // The finder gives the index and length of the earliest delimiter at or after start, or null
    // when none is left.
    return d(input, 0, max) { text, start ->
        text.findAnyOf(delimiterList, start, ignore)?.let { Pair(it.first, it.second.length) }
    }.map { input.substring(it) }.toList()
}

/**
 * Only mask bit 2 is read here, because contains takes no limit.
 */
fun a(input: CharSequence, other: CharSequence, ignoreCase: Boolean, mask: Int, marker: Any?): Boolean =
        input.contains(other, if (mask and 2 != 0) false else ignoreCase)
