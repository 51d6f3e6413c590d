/*
 * Stand-in for the protocol SDK's service binding: Axis finds the IProtoMgr through this class,
 * which builds a ProtoMgr (a service channel that never connects).
 */
package com.yyproto.api

import tv.athena.core.axis.AxisProvider

class `IProtoMgr$$AxisBinder` : AxisProvider<IProtoMgr> {
    override fun buildAxisPoint(clazz: Class<*>): IProtoMgr = ProtoMgr()
}
