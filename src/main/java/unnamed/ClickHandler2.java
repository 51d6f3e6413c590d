/*
 * Click listener that runs the wrapped Function0 on every click. Both kinds take the same path, so
 * kind does not change the outcome.
 */
package unnamed;

import android.view.View;

import com.yy.yycampro.baselib.framework.widget.TitleView;

import kotlin.jvm.functions.Function0;

public final class ClickHandler2 implements View.OnClickListener {
    public final Function0 action;
    public final int kind;

    /**
     * The action is stored as given and invoked once per click, with no filtering of repeated
     * clicks.
     */
    public ClickHandler2(Function0 function0, int i) {
        this.kind = i;
        this.action = function0;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Function0 function0 = this.action;
        switch (i) {
            case 0:
                int i2 = TitleView.DEFAULT_STYLE;
                function0.invoke();
                return;
            default:
                int i3 = TitleView.DEFAULT_STYLE;
                function0.invoke();
                return;
        }
    }
}
