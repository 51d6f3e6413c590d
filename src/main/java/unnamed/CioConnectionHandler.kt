/*
 * Public subclass of CioMessage, built from a g input and a b output.
 */
package unnamed

import io.ktor.http.cio.g
import io.ktor.http.cio.internals.b

public class CioConnectionHandler(
    input: g,
    output: b
) : CioMessage(input, output)
