/*
 * While the class initializes, builds a ThreadLocal that gives each thread its own Random, seeded
 * from both clocks, the thread id and Math.random.
 */
package unnamed;

import java.util.Random;

class RandomHolder {

    static {
        new ThreadLocal<Random>() {
            @Override
            public final Random initialValue() {
                long currentTimeMillis = System.currentTimeMillis();
                long seedBase = System.nanoTime() % 1000000L * currentTimeMillis;
                return new Random(Thread.currentThread().getId() * seedBase * (long) (Math.random() * 1024.0d));
            }
        };
    }
}
