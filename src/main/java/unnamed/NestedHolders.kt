/*
 * Declares an empty class that nests Holder, which in turn nests InnerHolder.
 */
package unnamed

class NestedHolders {
    class Holder {
        class InnerHolder
    }
}
