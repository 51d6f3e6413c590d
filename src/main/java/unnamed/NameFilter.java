/*
 * FilenameFilter for directory listings, which call accept once per entry name.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class NameFilter implements FilenameFilter {
	@Override
	public final boolean accept(File dir, String name) {
		throw null;
	}
}
