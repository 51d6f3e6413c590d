/*
 * State holder that adds nothing to StateHolderBase.
 */
package unnamed;

public class DefaultStateHolder extends StateHolderBase {


}
