/*
 * Empty subclass of BaseTask that adds only a public no-argument constructor.
 */
package unnamed;

class SubclassStub extends BaseTask {
    public SubclassStub() {
    }
}
