package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo
public class RestrictedBase2 extends RestrictedHelper {
}
