/*
 * Splits a header string into comma-separated values, each with its semicolon-separated name=value
 * parameters. For example, "text/html; q=0.8, *" gives "text/html" with q=0.8, then "*" with no
 * parameters. Each outer pass starts one value. The segment loop scans to that value's end and
 * hands each ';' to a parameter loop, which reads a name and an optional plain or quoted value.
 * Scanning then resumes where that parameter stopped, and addHeaderParam is the only place
 * parameters are stored.
 */
package unnamed

/**
 * Parse header value to elements.
 */
public fun String?.parseHeaderElements(): List<HeaderValue> {
  // A null receiver gives an empty list; so does an empty string, since the outer loop never runs.
  if (this == null) return emptyList()

  val result = lazy(LazyThreadSafetyMode.NONE) { ArrayList<HeaderValue>() }

  var index = 0
  while (index <= lastIndex) {
    // Allocated only when a parameter is actually added; otherwise the value gets emptyList().
    val parameter = lazy(LazyThreadSafetyMode.NONE) { ArrayList<HeaderParam>() }
    // Position of the first ';', which ends the value's own text; while null, the value runs to
    // the comma or to the end.
    var segmentEndAt: Int? = null
    var segmentIndex = index

    segments@ while (true) {
      // End of input closes the last value; empty values, such as the one between two adjacent
      // commas, are kept as empty strings.
      if (segmentIndex > lastIndex) {
        result.value.add(
          HeaderValue(
            substring(index, segmentEndAt ?: segmentIndex).trim(),
            if (parameter.isInitialized()) parameter.value else emptyList()
          )
        )
        break@segments
      }
      when (get(segmentIndex)) {
        ',' -> {
          result.value.add(
            HeaderValue(
              substring(index, segmentEndAt ?: segmentIndex).trim(),
              if (parameter.isInitialized()) parameter.value else emptyList()
            )
          )

          // Step past the comma so the next outer pass starts on the following value.
          segmentIndex++
          break@segments
        }
        ';' -> {
          if (segmentEndAt == null) segmentEndAt = segmentIndex//it's length of value without parameters

          val nameStart = segmentIndex + 1
          var parameterIndex = nameStart
          parameters@ while (true) {
            // A name that runs to the end of input is stored with an empty value.
            if (parameterIndex > lastIndex) {
              addHeaderParam(parameter, this, nameStart, parameterIndex, "")
              break@parameters
            }
            when (get(parameterIndex)) {
              '=' -> {
                val nextPosition = parameterIndex + 1
                // An '=' as the very last character gives an empty value and moves the scan to the
                // end.
                val (i, parsedValue) = if (length == nextPosition) {
                  nextPosition to ""
                } else {
                  if (get(nextPosition) == '"') {
                    run quoted@{
                      // Skip both the '=' and the opening quote.
                      val cur = parameterIndex + 2
                      val sb = StringBuilder()
                      var i = cur
                      while (i <= lastIndex) {
                        val c = get(i)
                        if (c == '"') {
                          val after = i + 1
                          var w = after
                          // A quote ends the value only when optional spaces and then the end, ';'
                          // or ',' follow it; any other quote is kept as text.
                          while (w < length && get(w) == ' ') w++
                          if (w == length || get(w) == ';' || get(w) == ',') {
                            return@quoted (after to sb.toString())
                          }
                        }
                        // A backslash far enough from the end is dropped, and the character after
                        // it is copied as is.
                        if (c == '\\' && i < lastIndex - 2) {
                          sb.append(get(i + 1))
                          i += 2
                          continue
                        }
                        sb.append(c)
                        i++
                      }
                      // Unterminated quote: keep the opening quote in the value
                      i to "\"" + sb.toString()
                    }
                  } else {
                    // Unquoted values run to the next ',' or ';' and are trimmed.
                    var i = nextPosition
                    while (i <= lastIndex) {
                      when (get(i)) {
                        ',', ';' -> break
                      }
                      i++
                    }

                    i to substring(nextPosition, i).trim()
                  }
                }
                addHeaderParam(parameter, this, nameStart, parameterIndex, parsedValue)
                // Scanning resumes at the stop point, which is the ',' or ';' itself or just after
                // the closing quote, so the segment loop handles that delimiter normally.
                segmentIndex = i
                continue@segments
              }
              ',', ';' -> {
                // A name with no '=' is stored with an empty value, and the delimiter is left for
                // the segment loop.
                addHeaderParam(parameter, this, nameStart, parameterIndex, "")
                break@parameters
              }
              else -> parameterIndex++
            }
          }

          segmentIndex = parameterIndex
        }
        else -> segmentIndex++
      }
    }

    index = segmentIndex
  }

  return if (result.isInitialized()) result.value else emptyList()
}

/**
 * Adds a parameter named by the trimmed text between [start] and [end], skipping empty names.
 */
public fun addHeaderParam(parameters: Lazy<ArrayList<HeaderParam>>, text: String, start: Int, end: Int, value: String) {
  val name = text.substring(start, end).trim()
  // Empty names, such as those from ";;" or a trailing ';', are dropped.
  if (name.isEmpty()) return
  parameters.value.add(HeaderParam(name, value))
}
