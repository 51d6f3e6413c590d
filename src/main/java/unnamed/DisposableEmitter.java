/*
 * ValueEmitter that can report disposal and accept a cancellable or disposable resource.
 */
package unnamed;

public interface DisposableEmitter<T> extends ValueEmitter<T> {
   boolean isDisposed();

   void setCancellable(Cancellable2 cancellable);

   void setDisposable(DisposableRef disposable);
}
