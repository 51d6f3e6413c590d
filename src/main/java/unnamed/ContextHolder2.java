package unnamed;

import android.content.Context;

/**
 * <pre>
 * desc：上下文
 * </pre>
 */
public class ContextHolder2 {

    public Context context;
}
