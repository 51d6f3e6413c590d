/*
 * Translator that runs its component translators in order and stops at the first one that handles
 * the input at the given index, so earlier translators win over later ones.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class ChainedEscaper extends Translator {
    public final ArrayList processors;

    public ChainedEscaper(Translator... translators) {
        ArrayList arrayList = new ArrayList();
        this.processors = arrayList;
        // Null entries are dropped, so passing nulls only shortens the chain.
        for (Translator translator : translators) {
            if (translator != null) {
                arrayList.add(translator);
            }
        }
    }

    @Override
    public final int translate(CharSequence charSequence, int i, StringWriter stringWriter) throws IOException {
        Iterator it = this.processors.iterator();
        while (it.hasNext()) {
            int translate = ((Translator) it.next()).translate(charSequence, i, stringWriter);
            // The first nonzero result is returned as is; when every translator returns 0, or the
            // chain is empty, the result is 0.
            if (translate != 0) {
                return translate;
            }
        }
        return 0;
    }
}
