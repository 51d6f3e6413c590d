/*
 * Loads a drawable resource by trying the AppCompat path first, with any theme applied. On failure
 * it falls back to ResourcesCompat, using the given theme or else the context's theme.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public final class DrawableLoader {
    /**
     * Once AppCompat classes turn out to be missing, this flag stays false for the rest of the
     * process, so later calls go straight to the fallback.
     */
    public static volatile boolean useCompatDrawable = true;


    public static Drawable loadDrawable(Context activityContext, Context context, int id,
                                        Resources.Theme theme) {
        if (useCompatDrawable) {
            try {
                return getThemedDrawable(context, id, theme);
            } catch (NoClassDefFoundError e) {
                useCompatDrawable = false;
            } catch (IllegalStateException e) {
                // The exception is rethrown when both contexts share a package. For another
                // package's context, the drawable is loaded without a theme instead.
                if (activityContext.getPackageName().equals(context.getPackageName()))
                    throw e;
                return ContextCompat.getDrawable(context, id);
            } catch (Resources.NotFoundException e) {
            }
        }

        // A Resources.NotFoundException from the AppCompat path also ends up here.
        if (theme == null) {
            theme = context.getTheme();
        }
        return ResourcesCompat.getDrawable(context.getResources(), id, theme);
    }

    public static Drawable getThemedDrawable(Context context, int resId,
                                             Resources.Theme theme) {
        // Wrapping the context applies both the theme and its resources' configuration to
        // AppCompat's lookup.
        if (theme != null) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, theme);
            wrapper.applyOverrideConfiguration(theme.getResources().getConfiguration());
            context = wrapper;
        }
        return AppCompatResources.getDrawable(context, resId);
    }
}
