/*
 * Groups two empty nested shape model classes under a BaseModel subclass.
 */
package unnamed

class ShapeModels : BaseModel() {
    class ShapeModelA
    class ShapeModelB
}
