/*
 * For a heap instance, walks its class and each superclass and adds a reason for every class name
 * that appears in the singleton class list.
 */
package unnamed

import kshark.HeapObject

class AppSingletonInspector : Inspector {

    override fun inspect(context: InspectionContext) {
        val heapObject = context.heapObject
        if (heapObject is HeapObject.HeapInstance) {
            // 未配置单例类名列表
            val singletonClasses: Array<String>? = null
            for (heapClass in heapObject.instanceClass.classHierarchy) {
                if (singletonClasses?.contains(heapClass.name) == true) {
                    context.reasons.add(heapClass.name + " is an app singleton")
                }
            }
        }
    }
}
