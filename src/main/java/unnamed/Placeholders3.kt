/*
 * Holds an empty nested class and has no members of its own.
 */
package unnamed

class Placeholders3 {

    class Placeholder
}
