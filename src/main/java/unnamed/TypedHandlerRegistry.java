/*
 * Stores decoders in groups keyed by a string flag, keeping the flags in first-registration order.
 * A registration matches when its input type is a supertype of the requested model class and its
 * output type is a subtype of the requested transcode class. Lookups walk the groups in flag order
 * and each group's entries in insertion order, so earlier flags' matches come first. Every method
 * is synchronized on the registry, so registrations and lookups never interleave.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TypedHandlerRegistry {

    /**
     * Flags in first-registration order; lookups iterate this list rather than the map, so their
     * order is stable.
     */
    public final ArrayList keys = new ArrayList();
    public final HashMap listenersByKey = new HashMap();

    /**
     * Appends without checking for duplicates, so registering the same handler twice makes it
     * appear twice in findHandlers.
     */
    public final synchronized void register(ResourceDecoder handler,Class modelClass,Class transcodeClass,String flag){
        List<Registration> registrations = getOrCreateList(flag);
        registrations.add(new Registration(modelClass, transcodeClass, handler));
    }
    // 按照输入和输出类型获取已注册的处理器
    public final synchronized ArrayList findHandlers(Class modelClass,Class transcodeClass){
        ArrayList result = new ArrayList();
        for (Object key : keys) {
            List<Registration> registrations = (List) listenersByKey.get(key);
            if (registrations == null) {
                continue;
            }

            for (Registration<?, ?> registration : registrations) {
                // A registration from Object to String matches a request from Integer to
                // CharSequence, because Object accepts Integer and String is a CharSequence.
                if (registration.inputType.isAssignableFrom(modelClass)
                        && transcodeClass.isAssignableFrom(registration.outputType)) {
                    result.add(registration.handler);
                }
            }
        }
        return result;
    }

    // 获取或创建指定分组的注册列表
    public final synchronized List getOrCreateList(String flag) {
        // The membership check is a linear scan, which keeps each flag in the list only once.
        if (!keys.contains(flag)) {
            keys.add(flag);
        }
        List currentList = (List) listenersByKey.get(flag);
        if (currentList == null) {
            currentList = new ArrayList();
            listenersByKey.put(flag, currentList);
        }
        return currentList;
    }

    // 按照输入和输出类型获取已注册的输出类型（去重）
    public final synchronized ArrayList findHandlerClasses(Class modelClass,Class transcodeClass){
        ArrayList result = new ArrayList();
        for (Object key : keys) {
            List<Registration> registrations = (List) listenersByKey.get(key);

            if (registrations == null) {
                continue;
            }

            for (Registration<?, ?> registration : registrations) {
                if (registration.inputType.isAssignableFrom(modelClass)
                        && transcodeClass.isAssignableFrom(registration.outputType)
                        && !result.contains(registration.outputType)) {
                    result.add(registration.outputType);
                }
            }
        }
        return result;
    }

    /**
     * Records the input type, output type and decoder of one registration.
     */
    public static class Registration<T, R> {

        public final Class inputType;
        public final Class outputType;

        public final ResourceDecoder handler;

        public Registration(Class modelClass, Class transcodeClass, ResourceDecoder handler) {
            this.inputType = modelClass;
            this.outputType = transcodeClass;
            this.handler = handler;
        }
    }

}
