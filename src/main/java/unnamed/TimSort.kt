/*
 * Stably sorts fixed-size records packed in a ByteArray, where every index is a record index and
 * the byte offset is that index times elementSize. A ByteRangeComparator is used as a three-way
 * comparison between one record of one array and one record of another. runBase and runLength form
 * a stack of sorted runs with runCount live entries. mergeAt joins two adjacent runs by trimming
 * the records already in place through galloping, then merging the rest through tmpBuffer.
 * minGallop carries over between merges, so the point where galloping starts adapts to the data.
 */
package unnamed

class TimSort(
    val array: ByteArray,
    val comparator: ByteRangeComparator,
    val elementSize: Int,
) {

    /**
     * Parallel arrays: entry k is a run that starts at record runBase[k] and holds runLength[k]
     * records.
     */
    val runBase: IntArray
    val runLength: IntArray
    var runCount = 0

    var tmpBuffer: ByteArray

    /**
     * Number of consecutive wins needed before a merge switches from one-at-a-time comparing to
     * galloping. It is rewritten at the end of every merge and never stored below 1.
     */
    var minGallop = MIN_GALLOP

    init {
        val nRemaining = array.size / elementSize
        // Scratch starts at half the record count when there are fewer than 512 records, otherwise
        // at 256 records. For example, 100 records of 8 bytes give 50 records, which is 400 bytes.
        // The run stack depth grows with the record count.
        val tmpSize = if (nRemaining < 2 * INITIAL_TMP_STORAGE_LENGTH) nRemaining ushr 1 else INITIAL_TMP_STORAGE_LENGTH
        tmpBuffer = ByteArray(tmpSize * elementSize)
        val stackLen =
            if (nRemaining < 120) 5 else if (nRemaining < 1542) 10 else if (nRemaining < 119151) 19 else 40
        runBase = IntArray(stackLen)
        runLength = IntArray(stackLen)
    }

    /**
     * Returns a buffer with room for at least requestedSize records and replaces tmpBuffer only
     * when it is too small. Example: with elementSize 4, a 200-byte buffer and a request of 100,
     * the bit smearing turns 100 into 127 and then 128. That is capped at half the record count,
     * so 1000 records give 128 records, or 512 bytes. Callers pass the shorter of two adjacent
     * runs, which is at most half the records, so the cap never falls below the request.
     */
    fun ensureBuffer(requestedSize: Int): ByteArray {
        if (tmpBuffer.size < requestedSize * elementSize) {
            // Round up to the next power of two; a negative result means overflow
            var size = requestedSize
            size = size or (size shr 1)
            size = size or (size shr 2)
            size = size or (size shr 4)
            size = size or (size shr 8)
            size = size or (size shr 16)
            size++
            val allocationSize = if (size >= 0) minOf(size, array.size / elementSize ushr 1) else requestedSize
            tmpBuffer = ByteArray(allocationSize * elementSize)
        }
        return tmpBuffer
    }

    /**
     * Merges run i with run i+1, where i must be second or third from the top. The combined length
     * is stored first. When i is third from the top, the top run slides down into slot i+1.
     * Example: A=[1,2,5,8] and B=[3,4,9]. Record 3 goes after index 2, so A shrinks to [5,8].
     * Record 8 goes before 9, so B shrinks to [3,4]. Since lenA <= lenB, mergeLo runs.
     */
    fun mergeAt(i: Int) {
        var baseA = runBase[i]
        var lenA = runLength[i]
        val baseB = runBase[i + 1]
        var lenB = runLength[i + 1]

        runLength[i] = lenA + lenB
        if (i == runCount - 3) {
            runBase[i + 1] = runBase[i + 2]
            runLength[i + 1] = runLength[i + 2]
        }
        runCount--

        val k = gallopRight(array, baseB, array, baseA, lenA, 0, elementSize, comparator)
        baseA += k
        lenA -= k
        if (lenA == 0) return

        // Only B records strictly less than A's last record need merging, because the rest already
        // sit in place. A result of 0 means nothing is left to merge.
        lenB = gallopLeft(
            array,
            baseA + lenA - 1,
            array,
            baseB,
            lenB,
            lenB - 1,
            elementSize,
            comparator
        )
        if (lenB == 0) return

        if (lenA <= lenB) {
            mergeLo(baseA, lenA, baseB, lenB)
        } else {
            mergeHi(baseA, lenA, baseB, lenB)
        }
    }

    /**
     * Merges left to right, with A copied to scratch and B read in place. dest stays behind
     * cursorB while any A remains, so unread B records are never overwritten. After trimming, B's
     * first record is smaller than A's first, which lets it move unconditionally. A's last record
     * exceeds every B record, so it always lands last.
     */
    private fun mergeLo(baseA: Int, lenA: Int, baseB: Int, lenB: Int) {
        val tmp = ensureBuffer(lenA)

        val tmpElemBase = lenA * elementSize
        System.arraycopy(array, baseA * elementSize, tmp, 0, tmpElemBase)

        var cursorA = 0
        var cursorB = baseB
        var dest = baseA

        for (j in 0 until elementSize) array[dest * elementSize + j] = array[cursorB * elementSize + j]
        dest++
        cursorB++

        var lenA = lenA
        var lenB = lenB - 1

        if (lenB == 0) {
            System.arraycopy(tmp, 0, array, dest * elementSize, tmpElemBase)
            return
        }

        if (lenA == 1) {
            System.arraycopy(array, cursorB * elementSize, array, dest * elementSize, lenB * elementSize)
            for (j in 0 until elementSize) array[(dest + lenB) * elementSize + j] = tmp[cursorA * elementSize + j]
            return
        }

        var minGallop = minGallop
        outer@ while (true) {
            var A_wins = 0
            var B_wins = 0

            while (true) {
                // B is taken only when strictly smaller, so equal records keep A first and the
                // sort stays stable.
                if (comparator.compareAt(array, elementSize, cursorB, tmp, cursorA) < 0) {
                    for (j in 0 until elementSize) array[dest * elementSize + j] = array[cursorB * elementSize + j]
                    dest++
                    cursorB++
                    B_wins++
                    A_wins = 0
                    if (--lenB == 0) {
                        break@outer
                    }
                } else {
                    for (j in 0 until elementSize) array[dest * elementSize + j] = tmp[cursorA * elementSize + j]
                    dest++
                    cursorA++
                    A_wins++
                    B_wins = 0
                    if (--lenA == 1) {
                        break@outer
                    }
                }
                // One counter is always zero, so the bitwise or equals the current streak.
                if ((A_wins or B_wins) >= minGallop) {
                    break
                }
            }

            // Galloping mode: gallopRight counts the A records not greater than B's current record
            // and copies them as one block. gallopLeft then counts the B records strictly less
            // than A's current record and does the same. Every round lowers minGallop, and the
            // mode continues while either block reached MIN_GALLOP records.
            do {
                A_wins = gallopRight(
                    array,
                    cursorB,
                    tmp,
                    cursorA,
                    lenA,
                    0,
                    elementSize,
                    comparator
                )
                if (A_wins != 0) {
                    System.arraycopy(tmp, cursorA * elementSize, array, dest * elementSize, A_wins * elementSize)
                    dest += A_wins
                    cursorA += A_wins
                    lenA -= A_wins

                    if (lenA <= 1) {
                        break@outer
                    }
                }

                for (j in 0 until elementSize) array[dest * elementSize + j] = array[cursorB * elementSize + j]
                dest++
                cursorB++
                if (--lenB == 0) {
                    break@outer
                }

                B_wins = gallopLeft(tmp, cursorA, array, cursorB, lenB, 0, elementSize, comparator)
                if (B_wins != 0) {
                    System.arraycopy(array, cursorB * elementSize, array, dest * elementSize, B_wins * elementSize)
                    dest += B_wins
                    cursorB += B_wins
                    lenB -= B_wins

                    if (lenB == 0) {
                        break@outer
                    }
                }

                for (j in 0 until elementSize) array[dest * elementSize + j] = tmp[cursorA * elementSize + j]
                dest++
                cursorA++
                if (--lenA == 1) {
                    break@outer
                }

                minGallop--
            } while (A_wins >= MIN_GALLOP || B_wins >= MIN_GALLOP)

            // Leaving gallop mode clamps the threshold at zero and then raises it by 2, so the
            // next switch needs a longer streak.
            if (minGallop < 0) minGallop = 0
            minGallop += 2
        }

        this.minGallop = if (minGallop < 1) 1 else minGallop

        // With lenA at 1, the last A record goes after the rest of B. A value of 0 can only come
        // from inconsistent comparator answers, because A's last record exceeds all of B.
        // Otherwise B is used up, and the rest of A is copied back from scratch.
        when (lenA) {
            0 -> MultiListener.throwIllegalArgument("Comparison method violates its general contract!")
            1 -> {
                System.arraycopy(array, cursorB * elementSize, array, dest * elementSize, lenB * elementSize)
                for (j in 0 until elementSize) array[(dest + lenB) * elementSize + j] = tmp[cursorA * elementSize + j]
            }
            else -> System.arraycopy(tmp, cursorA * elementSize, array, dest * elementSize, lenA * elementSize)
        }
    }

    /**
     * Mirror of mergeLo that works right to left. B goes to scratch, A is read in place from its
     * end, and dest fills from the end of B's old slot. A's last record exceeds B's last, so it
     * moves first. B's first record is smaller than every remaining A record, so a single leftover
     * B record goes in front of the rest of A.
     */
    private fun mergeHi(baseA: Int, lenA: Int, baseB: Int, lenB: Int) {
        val tmp = ensureBuffer(lenB)

        var lenA = lenA
        var lenB = lenB
        var baseA = baseA

        val tmpBase = lenB * elementSize
        System.arraycopy(array, baseB * elementSize, tmp, 0, tmpBase)

        var cursorA = baseA + lenA - 1
        var cursorB = lenB - 1
        var dest = baseB + lenB - 1

        for (j in 0 until elementSize) array[dest * elementSize + j] = array[cursorA * elementSize + j]
        dest--
        cursorA--
        lenA--
        if (lenA == 0) {
            System.arraycopy(tmp, 0, array, (dest - lenB + 1) * elementSize, tmpBase)
            return
        }
        if (lenB == 1) {
            System.arraycopy(
                array,
                (cursorA - lenA + 1) * elementSize,
                array,
                (dest - lenA + 1) * elementSize,
                lenA * elementSize
            )
            for (j in 0 until elementSize) array[(dest - lenA) * elementSize + j] = tmp[cursorB * elementSize + j]
            return
        }

        var minGallop = minGallop
        outer@ while (true) {
            var A_wins = 0
            var B_wins = 0

            while (true) {
                // A is placed only when B is strictly smaller, so equal records keep B to the
                // right.
                if (comparator.compareAt(tmp, elementSize, cursorB, array, cursorA) < 0) {
                    for (j in 0 until elementSize) array[dest * elementSize + j] = array[cursorA * elementSize + j]
                    dest--
                    cursorA--
                    A_wins++
                    B_wins = 0
                    if (--lenA == 0) {
                        break@outer
                    }
                } else {
                    for (j in 0 until elementSize) array[dest * elementSize + j] = tmp[cursorB * elementSize + j]
                    dest--
                    cursorB--
                    B_wins++
                    A_wins = 0
                    if (--lenB == 1) {
                        break@outer
                    }
                }
                if ((A_wins or B_wins) >= minGallop) {
                    break
                }
            }

            do {
                // This searches the rest of A from its end for B's current record. The A records
                // after that position are greater and move as one block.
                A_wins = lenA - gallopRight(tmp, cursorB, array, baseA, lenA, lenA - 1, elementSize, comparator)
                if (A_wins != 0) {
                    dest -= A_wins
                    cursorA -= A_wins
                    lenA -= A_wins
                    System.arraycopy(
                        array,
                        (cursorA + 1) * elementSize,
                        array,
                        (dest + 1) * elementSize,
                        A_wins * elementSize
                    )
                    if (lenA == 0) {
                        break@outer
                    }
                }

                for (j in 0 until elementSize) array[dest * elementSize + j] = tmp[cursorB * elementSize + j]
                dest--
                cursorB--
                if (--lenB == 1) {
                    break@outer
                }

                // This searches scratch for A's current record. The B records from that position
                // on are not smaller and move as one block.
                B_wins = lenB - gallopLeft(array, cursorA, tmp, 0, lenB, lenB - 1, elementSize, comparator)
                if (B_wins != 0) {
                    dest -= B_wins
                    cursorB -= B_wins
                    lenB -= B_wins
                    System.arraycopy(
                        tmp,
                        (cursorB + 1) * elementSize,
                        array,
                        (dest + 1) * elementSize,
                        B_wins * elementSize
                    )
                    if (lenB <= 1) {
                        break@outer
                    }
                }

                for (j in 0 until elementSize) array[dest * elementSize + j] = array[cursorA * elementSize + j]
                dest--
                cursorA--
                if (--lenA == 0) {
                    break@outer
                }

                minGallop--
            } while (A_wins >= MIN_GALLOP || B_wins >= MIN_GALLOP)

            if (minGallop < 0) minGallop = 0
            minGallop += 2
        }

        this.minGallop = if (minGallop < 1) 1 else minGallop

        // With lenB at 1, the remaining A records shift right and B's first record goes before
        // them. A value of 0 signals an inconsistent comparator. Otherwise A is used up, and the
        // remaining scratch records fill the front.
        when (lenB) {
            0 -> MultiListener.throwIllegalArgument("Comparison method violates its general contract!")
            1 -> {
                dest -= lenA
                cursorA -= lenA
                System.arraycopy(array, (cursorA + 1) * elementSize, array, (dest + 1) * elementSize, lenA * elementSize)
                for (j in 0 until elementSize) array[dest * elementSize + j] = tmp[cursorB * elementSize + j]
            }
            else -> System.arraycopy(
                tmp,
                0,
                array,
                (dest - (lenB - 1)) * elementSize,
                lenB * elementSize
            )
        }
    }

    companion object {

        private const val MIN_GALLOP = 7
        private const val INITIAL_TMP_STORAGE_LENGTH = 256

        // Leftmost position in a[base, base + len) at which the key element can be inserted
        fun gallopLeft(
            key: ByteArray,
            keyIndex: Int,
            a: ByteArray,
            base: Int,
            len: Int,
            hint: Int,
            elemSize: Int,
            cmp: ByteRangeComparator,
        ): Int {
            // An exponential search from hint probes offsets 1, 3, 7 and onward, then a binary
            // search narrows (lastOfs, ofs]. The result k lies in [0, len], with a[base+k-1] < key
            // <= a[base+k]. Example: with hint 0 and len 10, a key greater than records 0, 1 and 3
            // but not 7 stops the probe at lastOfs 3 and ofs 7. The binary search then settles
            // between 4 and 7.
            var lastOfs = 0
            var ofs = 1
            if (cmp.compareAt(key, elemSize, keyIndex, a, base + hint) > 0) {
                val maxOfs = len - hint
                while (ofs < maxOfs && cmp.compareAt(key, elemSize, keyIndex, a, base + hint + ofs) > 0) {
                    lastOfs = ofs
                    ofs = ofs * 2 + 1
                    // Doubling can overflow to a negative int. Clamping to maxOfs ends the probe.
                    if (ofs <= 0) ofs = maxOfs
                }
                if (ofs > maxOfs) ofs = maxOfs
                lastOfs += hint
                ofs += hint
            } else {
                val maxOfs = hint + 1
                while (ofs < maxOfs && cmp.compareAt(key, elemSize, keyIndex, a, base + hint - ofs) <= 0) {
                    lastOfs = ofs
                    ofs = ofs * 2 + 1
                    if (ofs <= 0) ofs = maxOfs
                }
                if (ofs > maxOfs) ofs = maxOfs
                val previous = lastOfs
                lastOfs = hint - ofs
                ofs = hint - previous
            }

            lastOfs++
            while (lastOfs < ofs) {
                val mid = lastOfs + ((ofs - lastOfs) ushr 1)
                if (cmp.compareAt(key, elemSize, keyIndex, a, base + mid) > 0) {
                    lastOfs = mid + 1
                } else {
                    ofs = mid
                }
            }
            return ofs
        }

        // Rightmost position in a[base, base + len) at which the key element can be inserted
        fun gallopRight(
            key: ByteArray,
            keyIndex: Int,
            a: ByteArray,
            base: Int,
            len: Int,
            hint: Int,
            elemSize: Int,
            cmp: ByteRangeComparator,
        ): Int {
            // Same search as gallopLeft, but ties resolve to the right: the result k has
            // a[base+k-1] <= key < a[base+k], so the key lands after equal records.
            var lastOfs = 0
            var ofs = 1
            if (cmp.compareAt(key, elemSize, keyIndex, a, base + hint) < 0) {
                val maxOfs = hint + 1
                while (ofs < maxOfs && cmp.compareAt(key, elemSize, keyIndex, a, base + hint - ofs) < 0) {
                    lastOfs = ofs
                    ofs = ofs * 2 + 1
                    if (ofs <= 0) ofs = maxOfs
                }
                if (ofs > maxOfs) ofs = maxOfs
                val previous = lastOfs
                lastOfs = hint - ofs
                ofs = hint - previous
            } else {
                val maxOfs = len - hint
                while (ofs < maxOfs && cmp.compareAt(key, elemSize, keyIndex, a, base + hint + ofs) >= 0) {
                    lastOfs = ofs
                    ofs = ofs * 2 + 1
                    if (ofs <= 0) ofs = maxOfs
                }
                if (ofs > maxOfs) ofs = maxOfs
                lastOfs += hint
                ofs += hint
            }

            lastOfs++
            while (lastOfs < ofs) {
                val mid = lastOfs + ((ofs - lastOfs) ushr 1)
                if (cmp.compareAt(key, elemSize, keyIndex, a, base + mid) < 0) {
                    ofs = mid
                } else {
                    lastOfs = mid + 1
                }
            }
            return ofs
        }

        /**
         * Insertion sort over records [lo, hi), where [lo, start) is already sorted. Each record
         * is first copied into key, because the shift overwrites its slot. The binary search stops
         * after any equal records, which keeps the sort stable. Shifts of one or two records go
         * byte by byte, and larger ones use System.arraycopy, which handles overlapping ranges.
         */
        fun binarySort(
            a: ByteArray,
            lo: Int,
            hi: Int,
            start: Int,
            elemSize: Int,
            cmp: ByteRangeComparator,
        ) {
            var start = start
            if (start == lo) start++
            val key = ByteArray(elemSize)
            while (start < hi) {
                var left = lo
                var right = start
                for (j in 0 until elemSize) key[j] = a[start * elemSize + j]

                while (left < right) {
                    val mid = (left + right) ushr 1
                    if (cmp.compareAt(key, elemSize, 0, a, mid) < 0) {
                        right = mid
                    } else {
                        left = mid + 1
                    }
                }
                val i = left
                val n = start - left

                when (n) {
                    1 -> for (j in 0 until elemSize) a[(i + 1) * elemSize + j] = a[i * elemSize + j]
                    2 -> {
                        for (j in 0 until elemSize) a[(i + 2) * elemSize + j] = a[(i + 1) * elemSize + j]
                        for (j in 0 until elemSize) a[(i + 1) * elemSize + j] = a[i * elemSize + j]
                    }
                    else -> System.arraycopy(a, i * elemSize, a, (i + 1) * elemSize, n * elemSize)
                }
                for (j in 0 until elemSize) a[i * elemSize + j] = key[j]
                start++
            }
        }

        /**
         * Returns the length of the run starting at lo inside [lo, hi), and needs lo < hi. A
         * strictly descending run is reversed in place; the strict test means no equal records are
         * ever swapped. Example: [5, 3, 1, 4] becomes [1, 3, 5, 4] and returns 3.
         */
        fun countRunAndMakeAscending(a: ByteArray, lo: Int, hi: Int, elemSize: Int, cmp: ByteRangeComparator): Int {
            var runHi = lo + 1
            if (runHi == hi) return 1

            if (cmp.compareAt(a, elemSize, runHi++, a, lo) < 0) {
                while (runHi < hi && cmp.compareAt(a, elemSize, runHi, a, runHi - 1) < 0) runHi++
                var i = lo
                var j = runHi - 1
                while (i < j) {
                    for (k in 0 until elemSize) {
                        val swapped = a[i * elemSize + k]
                        a[i * elemSize + k] = a[j * elemSize + k]
                        a[j * elemSize + k] = swapped
                    }
                    i++
                    j--
                }
            } else {
                while (runHi < hi && cmp.compareAt(a, elemSize, runHi, a, runHi - 1) >= 0) runHi++
            }
            return runHi - lo
        }
    }
}
