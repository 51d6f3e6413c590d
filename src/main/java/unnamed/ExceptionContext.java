/*
 * Declares a store of labelled context values for exceptions. Add and set return the context, so
 * calls can be chained. Values are read back per label or folded into a formatted message.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public interface ExceptionContext {
    ExceptionContext addContextValue(String label, Object value);

    ExceptionContext setContextValue(String label, Object value);

    List getContextEntries();

    Set getContextLabels();

    List getContextValues(String label);

    Object getFirstContextValue(String label);

    String getFormattedExceptionMessage(String baseMessage);
}
