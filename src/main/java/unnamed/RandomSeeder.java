/*
 * Creates and discards one java.util.Random when the class is initialized, and does nothing more.
 */
package unnamed;

import java.util.Random;

public class RandomSeeder {
    static {
        new Random();
    }
}
