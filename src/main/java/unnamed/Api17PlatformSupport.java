/*
 * Empty PlatformSupport implementation annotated as targeting Android API level 17.
 */
package unnamed;

import android.annotation.TargetApi;

@TargetApi(17)
public class Api17PlatformSupport implements PlatformSupport {}
