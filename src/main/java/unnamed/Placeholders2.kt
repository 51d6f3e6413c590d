/*
 * Empty holder class with a nested Placeholder class; neither has members.
 */
package unnamed

class Placeholders2 {

    class Placeholder
}
