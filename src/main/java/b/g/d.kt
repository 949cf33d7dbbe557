package b.g

/**
 * implements a Sequence that allows for lazy iteration over the ranges
 * between matches in a CharSequence
 */
internal class d(
        private val input: CharSequence,
        private val startIndex: Int,
        private val limit: Int,
        private val getNextMatch: (input: CharSequence, startIndex: Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {

        private var matchCount = 0
        // Holds -1 when the next range is not yet computed, 0 when the ranges are used up, and 1
        // when nextItem is ready.
        private var state = -1
        // Clamped so that a start below 0 or past the end still yields one range, which may be
        // empty, instead of failing.
        private var nextFirst: Int = startIndex.coerceIn(0, input.length)
        private var nextExtraSkip: Int = 0//1 when the next search has to skip one character after a zero-length match
        private var nextStart: Int = nextFirst
        private var nextItem: IntRange? = null

        private fun calcNext() {
            // A negative nextStart marks that the final range has already been returned.
            if (nextStart < 0) {
                state = 0
                nextItem = null
            } else {
                // With limit n, at most n-1 matches are used. For limit 2, the first call counts 1
                // and uses a match, and the second counts 2, so the rest of the input becomes the
                // last range.
                val match = if (limit > 0 && ++matchCount >= limit) null
                else if (nextFirst + nextExtraSkip <= input.length) getNextMatch(input, nextFirst + nextExtraSkip)
                else null

                if (match == null) {
                    // When nextFirst equals the length, this is empty. For length 5 it is 5..4.
                    nextItem = nextFirst.rangeTo(input.lastIndex)
                    nextStart = -1
                } else {
                    // This is empty when the match starts at nextFirst, as in 3..2.
                    nextItem = nextFirst.rangeTo(match.first - 1)
                    nextFirst = match.first + match.second

                    //nextFirst now points to suffix of match
                    //to prevent looping indefinately on zero-length matches, we
                    //will indicate that at least 1 char should be skipped if
                    //the length of the current match is zero
                    nextExtraSkip = if (match.second == 0) 1 else 0
                }
                state = 1
            }
        }

        override fun next(): IntRange {

            // Both next and hasNext compute lazily, so repeated hasNext calls never skip a range.
            if (state == -1) { calcNext() }

            if (state == 0) { throw NoSuchElementException() }

            val result = nextItem as IntRange
            nextItem = null
            state = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (state == -1) { calcNext() }
            return state == 1
        }
    }
}
