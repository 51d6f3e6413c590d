/*
 * Implements com.google.common.io.x over List<String> and declares no members of its own.
 */
package unnamed;

import java.util.List;

class StringListSink implements com.google.common.io.x<List<String>> {}
