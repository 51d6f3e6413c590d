/*
 * A pay flow view that the pay UI releases (ViewDisposeListenerHolder): dialog flow views hear
 * onPayFlowViewRelease, wallet flow views onWalletFlowRelease, web ones both.
 */
package unnamed;

public interface PayDialogListener {
    void onPayFlowViewRelease(boolean innerRelease);

    void onWalletFlowRelease(boolean innerRelease);
}
