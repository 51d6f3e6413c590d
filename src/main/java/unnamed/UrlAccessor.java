/*
 * Deferred accessor over one captured Url that calls a different static Url method depending on
 * the kind fixed at construction. Nothing is cached, so each invoke calls the Url method again.
 */
package unnamed;

import io.ktor.http.Url;

import kotlin.jvm.functions.Function0;

/**
 * Returns a value derived from the captured {@link Url}, selected by kind.
 */
public final class UrlAccessor implements Function0 {
  public final Url $this_host;

  public final int $ekind;

  public UrlAccessor(Url $anon0, int $completed) {
    this.$ekind = $completed;
    this.$this_host = $anon0;
  }

  @Override
  public final Object invoke() {
    // The kind-to-method mapping is not alphabetical: 0 calls a, 1 calls c, 2 calls d, 3 calls b,
    // and any other kind calls e.
    switch (this.$ekind) {
      case 0:
        return Url.a(this.$this_host);

      case 1:
        return Url.c(this.$this_host);

      case 2:
        return Url.d(this.$this_host);

      case 3:
        return Url.b(this.$this_host);

      default:
        return Url.e(this.$this_host);
    }
  }
}
