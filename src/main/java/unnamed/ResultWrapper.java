/*
 * Generic ResultProvider implementation for result type R that adds no members of its own.
 */
package unnamed;

public class ResultWrapper<R> implements ResultProvider<R> {}
