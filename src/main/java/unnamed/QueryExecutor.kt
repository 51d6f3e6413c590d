/*
 * Contract for running a query against a target KClass with positional arguments.
 */
package unnamed

import kotlin.reflect.KClass

interface QueryExecutor<T> {
    /**
     * 执行查询
     * @param name 目标类型
     * @param param 参数列表
     */
    fun execute(name: KClass<*>, param: ArrayList<Any?>): T
}
