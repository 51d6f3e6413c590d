/*
 * Declares an empty outer class with two empty nested classes, none holding state.
 */
package unnamed

class EmptyHolders {
        class InnerHolder {
        }

        class ExtraHolder {
        }

    }
