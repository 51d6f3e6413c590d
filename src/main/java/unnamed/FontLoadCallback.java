package unnamed;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/* Stores the styled typeface on the owner and passes the load result to the callback. */
class FontLoadCallback extends ResourcesCompat.FontCallback {
   public final vr4 owner;
   public final xr4 callback;

   public FontLoadCallback(vr4 owner, xr4 callback) {
      this.owner = owner;
      this.callback = callback;
   }

   @Override
   public final void onFontRetrievalFailed(int reason) {
      this.owner.m = true;
      this.callback.a(reason);
   }

   @Override
   public final void onFontRetrieved(Typeface typeface) {
      vr4 appearance = this.owner;
      appearance.n = Typeface.create(typeface, appearance.c);
      appearance.m = true;
      this.callback.b(appearance.n, false);
   }
}
