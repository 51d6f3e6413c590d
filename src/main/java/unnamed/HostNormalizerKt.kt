/*
 * Normalizes a host string. Text containing a colon is treated as an IPv6 literal, with or without
 * brackets. parseIpv6 turns it into 16 bytes, and canonicalizeHost writes it out again with the
 * longest run of two or more zero groups collapsed. Any other text goes through IDN to ASCII, is
 * lowercased and is checked for forbidden characters. Both paths return null for input they
 * reject. The only link between the two functions is the returned InetAddress, whose byte length
 * shows whether Java produced an IPv4 address from an IPv4-mapped form.
 */
package unnamed

import java.net.IDN
import java.net.InetAddress
import java.util.Arrays
import java.util.Locale
import okio.Buffer

/**
 * Parses host[start, end) as IPv6 text and returns null on any syntax error. On success all 16
 * bytes are set. Empty input returns null, because no bytes are written and no :: is seen.
 */
fun parseIpv6(start: Int, end: Int, host: String): InetAddress? {
    val address = ByteArray(16)
    var addressByteIndex = 0

    // Byte offset just after the single allowed ::, or -1 if there is none. The zero fill at the
    // end widens the address from this point.
    var pieceIndex = -1
    // Text offset where the latest hex group began, so that a dotted IPv4 tail can read that group
    // again as its first octet.
    var groupOffset = -1
    var pointerIndex = start

    while (pointerIndex < end) {
        if (addressByteIndex == address.size) {
            // Too many bytes.
            return null
        }
        val expectedHexHeader = "::"

        // Expect a group separator (:01ff:0102) or :: (::1)
        if (pointerIndex + 2 <= end && host.regionMatches(pointerIndex, expectedHexHeader, 0, 2)) {
            // Only a single :: is allowed
            if (pieceIndex != -1) {
                // Invalid address, multiple :: encountered
                return null
            }

            pointerIndex += 2
            // The :: stands for at least one zero group, so two bytes are reserved here and the
            // final fill widens the gap. For ::1, both addressByteIndex and pieceIndex are 2 after
            // this step.
            addressByteIndex += 2
            pieceIndex = addressByteIndex
            if (pointerIndex == end) {
                break
            }
        } else if (addressByteIndex != 0) {
            if (host.regionMatches(pointerIndex, ":", 0, 1)) {
                pointerIndex += 1
            } else if (host.regionMatches(pointerIndex, ".", 0, 1)) {
                // Trailing dotted IPv4 part: the last group is read again as its first octet
                val ipv4Start = addressByteIndex - 2
                var ipv4ByteIndex = ipv4Start
                var octetStart = groupOffset
                while (octetStart < end) {
                    if (ipv4ByteIndex == address.size) {
                        return null
                    }
                    if (ipv4ByteIndex != ipv4Start) {
                        if (host[octetStart] != '.') {
                            return null
                        }
                        octetStart++
                    }

                    var octet = 0
                    var octetEnd = octetStart
                    while (octetEnd < end) {
                        val c = host[octetEnd]
                        if (c < '0' || c > '9') {
                            break
                        }
                        // Leading zeroes are not allowed
                        if (octet == 0 && octetStart != octetEnd) {
                            return null
                        }
                        octet = octet * 10 + (c - '0')
                        if (octet > 255) {
                            return null
                        }
                        octetEnd++
                    }
                    if (octetEnd - octetStart == 0) {
                        return null
                    }
                    address[ipv4ByteIndex] = octet.toByte()
                    ipv4ByteIndex++
                    octetStart = octetEnd
                }
                if (ipv4ByteIndex != addressByteIndex + 2) {
                    return null
                }
                addressByteIndex += 2
                break
            } else {
                // Invalid character
                return null
            }
        }

        var value = 0
        groupOffset = pointerIndex
        var pointerChange = pointerIndex

        // Reads hex digits until hexDigitValue gives -1. Since at most four digits are allowed,
        // the value fits in 16 bits and is stored high byte first.
        while (pointerChange < end) {
            val hexDigit = host[pointerChange].hexDigitValue
            if (hexDigit == -1) {
                break
            }
            value = (value shl 4) + hexDigit
            pointerChange += 1
        }
        val length = pointerChange - pointerIndex
        if (length == 0 || length > 4) {
            // One to four ascii hex digits
            return null
        }
        address[addressByteIndex++] = (value ushr 8 and 0xff).toByte()
        address[addressByteIndex++] = (value and 0xff).toByte()

        // Continue parsing
        pointerIndex = pointerChange
    }

    if (addressByteIndex != address.size) {
        // Early termination detected
        val compressIndex = pieceIndex
        if (compressIndex == -1) {
            return null
        }

        // Moves the bytes written after :: to the end of the array and zeroes the gap. For ::1,
        // bytesToMove is 2, bytes 2..3 move to 14..15 and bytes 2..13 become zero.
        val bytesToMove = addressByteIndex - compressIndex
        System.arraycopy(address, compressIndex, address, address.size - bytesToMove, bytesToMove)
        Arrays.fill(address, compressIndex, compressIndex + (address.size - addressByteIndex), 0.toByte())
    }

    return InetAddress.getByAddress(address)
}

public fun canonicalizeHost(host: String): String? {
    // If the input contains a :, it’s an IPv6 address.
    if (":" in host) {
        // If the input starts with [ and ends with ], it’s an
        // IPv6 address in brackets.
        val address6 = if (host.startsWith("[") && host.endsWith("]")) {
            // Brackets are removed only when both are present. A lone bracket reaches the parser
            // and fails as an invalid character.
            parseIpv6(1, host.length - 1, host)
        } else {
            parseIpv6(0, host.length, host)
        } ?: return null
        val address = address6.address

        // If the IPv6 address is an IPv4-mapped IPv6 address, return
        // the IPv4 address.

        if (address.size != 16) {
            if (address.size == 4) {
                // Dotted IPv4 text built from the 4-byte address.
                return address6.hostAddress
            } else {
                reportError("Invalid IPv6 address: '$host'")
                return null
            }
        }

        // Convert the address to a hex string.
        var longestIndex = -1
        // Run sizes are counted in bytes. A run must cover at least two groups (4 bytes) to be
        // collapsed, and a later run must be strictly longer to win, so the first of several equal
        // runs is kept.
        var longestSize = 0
        var ix = 0

        // Find the longest run of zero groups
        while (ix < address.size) {
            var start = ix
            var end = ix
            // Counts consecutive all-zero groups starting at ix. For 2001:db8:0:0:1:0:0:0 there
            // are runs of 4 bytes at 4 and 6 bytes at 10, so longestIndex ends at 10 and
            // longestSize at 6.
            while (end < 16 && address.get(end) == 0.toByte() && address.get(end + 1) == 0.toByte()) {
                end += 2
            }
            val currentRun = end - start

            if (currentRun > longestSize && currentRun >= 4) {
                longestIndex = start
                longestSize = currentRun
            }
            // Skips past the group that ended the run, which is either nonzero or beyond the
            // array.
            ix = end + 2
        }

        val eliminateZeroes = Buffer()

        var index = 0
        while (index < address.size) {
            // At the start of the run one colon code is sent and the run is skipped. A second
            // colon is sent when the run reaches the end, making a pair. A run at index 0 gets its
            // second colon from the separator before the next group, so ::1 gives colon, colon, 1.
            if (index == longestIndex) {
                eliminateZeroes.j0(':'.code)
                index += longestSize
                if (index == 16) {
                    eliminateZeroes.j0(':'.code)
                }

                continue
            }

            if (index > 0) {
                eliminateZeroes.j0(':'.code)
            }

            // Rebuilds the 16-bit group from two bytes, high byte first, and masks each byte so
            // that sign extension cannot leak in.
            val segment = address[index].toInt() and 0xFF shl 8 or (address[index + 1].toInt() and 0xFF)
            eliminateZeroes.l0(segment)
            index += 2
        }

        return eliminateZeroes.f0()
    } else {
        try {
            // If the input contains unicode characters, transform the host to
            // ASCII.
            var result = IDN.toASCII(host)

            // Return the host as a lowercase string.
            result = result.lowercase(Locale.US)

            // Locale.US above keeps lowercasing the same on every device locale. An empty result
            // is rejected.
            if (result.isEmpty()) return null

            // Check for invalid host string values.
            for (element in result) {
                // Rejects control characters up to 0x1f, codes from 0x7f upward, and the
                // characters space, #, %, /, :, ?, @, [, backslash and ].
                if (element.code <= '\u001f'.code || element.code >= '\u007f'.code || " #%/:?@[\\]".indexOf(element) != -1) {
                    return null
                }
            }

            return result
        } catch (e: IllegalArgumentException) {
            // IDN.toASCII throws IllegalArgumentException for input it cannot convert, and that
            // case becomes null.
            return null
        }
    }
}
