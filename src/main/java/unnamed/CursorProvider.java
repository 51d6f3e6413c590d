/*
 * Single-method contract that returns a Cursor for a Uri.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;

interface CursorProvider {

    Cursor query(Uri uri);

}
