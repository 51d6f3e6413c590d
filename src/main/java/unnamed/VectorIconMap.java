/*
 * Builds once, at class initialisation, a read-only table from integer keys to ColorFunctions
 * bundles. Each bundle gathers up to four small function objects made from an int selector, some
 * of them bound to one shared ColorScheme. A few bundles come ready-made from that scheme. Lookups
 * by key return the same bundle instances every time.
 */
package unnamed;

import androidx.annotation.RestrictTo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RestrictTo
public final class VectorIconMap {
    /**
     * Unmodifiable, so put or remove on it throws UnsupportedOperationException; a key absent from
     * the table yields null from get.
     */
    public static final Map<Integer, ColorFunctions> iconMap;

    static {
        // One scheme instance is shared by every function and bundle that takes it.
        ColorScheme colorScheme = new ColorScheme();
        HashMap map = new HashMap();
        // ColorFunctions.of takes four slots; a null in the last slot or the last two means that
        // part is absent for this key.
        map.put(Integer.valueOf(2131100413), ColorFunctions.of(new UnitFunction(3), new UnitFunction(4), new UnitFunction(colorScheme, 5), new DispatchFunction3(colorScheme, 0)));
        map.put(Integer.valueOf(2131100402), ColorFunctions.of(new DispatchFunction2(9), new DispatchFunction2(10), new DispatchFunction3(colorScheme, 2), null));
        map.put(Integer.valueOf(2131100415), ColorFunctions.of(new DispatchFunction2(12), new DispatchFunction2(13), new DispatchFunction2(colorScheme, 14), null));
        // The scheme itself supplies the bundle here, so it shares state with the functions built
        // from the same scheme.
        map.put(Integer.valueOf(2131100414), colorScheme.surfaceFunctions());
        map.put(Integer.valueOf(2131100403), ColorFunctions.of(new DispatchFunction2(19), new DispatchFunction3(colorScheme, 4), new DispatchFunction3(colorScheme, 5), null));
        map.put(Integer.valueOf(2131100418), ColorFunctions.of(new ConstantFunction(2), new ConstantFunction(3), new UnitFunction(colorScheme, 5), new DispatchFunction3(colorScheme, 7)));
        map.put(Integer.valueOf(2131100404), ColorFunctions.of(new ConstantFunction(0), new ConstantFunction(1), new DispatchFunction3(colorScheme, 6), null));
        map.put(Integer.valueOf(2131100419), colorScheme.containerFunctions());
        map.put(Integer.valueOf(2131100405), ColorFunctions.of(new ConstantFunction(13), new DispatchFunction3(colorScheme, 10), new DispatchFunction3(colorScheme, 11), null));
        map.put(Integer.valueOf(2131100432), ColorFunctions.of(new MapFunction(5), new MapFunction(6), new UnitFunction(colorScheme, 5), new DispatchFunction3(colorScheme, 1)));
        map.put(Integer.valueOf(2131100409), ColorFunctions.of(new DispatchFunction2(20), new DispatchFunction2(29), new DispatchFunction3(colorScheme, 8), null));
        map.put(Integer.valueOf(2131100433), colorScheme.outlineFunctions());
        map.put(Integer.valueOf(2131100410), ColorFunctions.of(new ConstantFunction(11), new ConstantFunction(colorScheme, 12), new DispatchFunction3(colorScheme, 9), null));
        // Entries with only two functions leave the third and fourth slots null.
        map.put(Integer.valueOf(2131100393), ColorFunctions.of(new MapFunction(27), new MapFunction(28), null, null));
        map.put(Integer.valueOf(2131100399), ColorFunctions.of(new DispatchFunction2(2), new DispatchFunction2(3), new DispatchFunction2(colorScheme, 4), null));
        map.put(Integer.valueOf(2131100422), ColorFunctions.of(new MapFunction(4), new MapFunction(19), null, null));
        map.put(Integer.valueOf(2131100406), ColorFunctions.of(new ConstantFunction(15), new ConstantFunction(25), new UnitFunction(colorScheme, 5), null));
        map.put(Integer.valueOf(2131100431), ColorFunctions.of(new DispatchFunction2(21), new DispatchFunction2(22), null, null));
        map.put(Integer.valueOf(2131100408), ColorFunctions.of(new ConstantFunction(21), new ConstantFunction(22), new ConstantFunction(colorScheme, 23), null));
        map.put(Integer.valueOf(2131100430), ColorFunctions.of(new ConstantFunction(24), new ConstantFunction(26), null, null));
        map.put(Integer.valueOf(2131100407), ColorFunctions.of(new ConstantFunction(8), new ConstantFunction(9), new ConstantFunction(colorScheme, 10), null));
        map.put(Integer.valueOf(2131100423), ColorFunctions.of(new DispatchFunction2(7), new DispatchFunction2(8), null, null));
        map.put(Integer.valueOf(2131100429), ColorFunctions.of(new MapFunction(9), new MapFunction(10), null, null));
        map.put(Integer.valueOf(2131100424), ColorFunctions.of(new ConstantFunction(19), new ConstantFunction(20), null, null));
        map.put(Integer.valueOf(2131100427), ColorFunctions.of(new MapFunction(15), new MapFunction(16), null, null));
        map.put(Integer.valueOf(2131100425), ColorFunctions.of(new MapFunction(29), new DispatchFunction2(1), null, null));
        map.put(Integer.valueOf(2131100428), ColorFunctions.of(new ConstantFunction(4), new ConstantFunction(5), null, null));
        map.put(Integer.valueOf(2131100426), ColorFunctions.of(new DispatchFunction2(25), new DispatchFunction2(26), null, null));
        map.put(Integer.valueOf(2131100411), ColorFunctions.of(new ConstantFunction(6), new ConstantFunction(7), new UnitFunction(colorScheme, 5), null));
        map.put(Integer.valueOf(2131100412), ColorFunctions.of(new DispatchFunction2(5), new DispatchFunction2(6), new UnitFunction(colorScheme, 5), null));
        map.put(Integer.valueOf(2131100397), ColorFunctions.of(new ConstantFunction(14), new ConstantFunction(16), new UnitFunction(colorScheme, 5), new DispatchFunction3(colorScheme, 12)));
        map.put(Integer.valueOf(2131100400), ColorFunctions.of(new DispatchFunction2(15), new DispatchFunction2(16), new DispatchFunction3(colorScheme, 3), null));
        map.put(Integer.valueOf(2131100398), colorScheme.backgroundFunctions());
        map.put(Integer.valueOf(2131100401), ColorFunctions.of(new ConstantFunction(27), new ConstantFunction(28), new DispatchFunction3(colorScheme, 13), null));
        map.put(Integer.valueOf(2131100394), ColorFunctions.of(new MapFunction(13), new MapFunction(14), null, null));
        map.put(Integer.valueOf(2131100396), ColorFunctions.of(new MapFunction(11), new MapFunction(12), null, null));
        // Built with the eight-argument constructor rather than of, with the same function in the
        // first two slots and nulls in the fifth and eighth.
        map.put(Integer.valueOf(2131100395), new ColorFunctions(new MapFunction(20), new MapFunction(20), new MapFunction(21), new MapFunction(22), null, new MapFunction(23), new MapFunction(24), null));
        map.put(Integer.valueOf(2131100435), ColorFunctions.of(new ConstantFunction(17), new ConstantFunction(18), null, null));
        // Function kinds may be mixed within a bundle; here a constant pairs with a unit function.
        map.put(Integer.valueOf(2131100437), ColorFunctions.of(new ConstantFunction(29), new UnitFunction(0), null, null));
        map.put(Integer.valueOf(2131100438), ColorFunctions.of(new DispatchFunction2(0), new DispatchFunction2(11), null, null));
        map.put(Integer.valueOf(2131100436), ColorFunctions.of(new DispatchFunction2(17), new DispatchFunction2(18), null, null));
        map.put(Integer.valueOf(2131100434), ColorFunctions.of(new DispatchFunction2(23), new DispatchFunction2(24), null, null));
        // Every key above is put once, so no entry overwrites another before the map is frozen.
        iconMap = Collections.unmodifiableMap(map);
    }
}
