/*
 * Marks a platform Fragment subclass as deprecated without adding any behaviour.
 */
package unnamed;

import android.app.Fragment;

@Deprecated
public class DeprecatedFragment extends Fragment {
}
