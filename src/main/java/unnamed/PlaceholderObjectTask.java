/*
 * A concrete Object-typed TaskHolder.BaseTask that adds no members, so all of its behaviour comes
 * from BaseTask.
 */
package unnamed;

class PlaceholderObjectTask extends TaskHolder.BaseTask<Object> {}
