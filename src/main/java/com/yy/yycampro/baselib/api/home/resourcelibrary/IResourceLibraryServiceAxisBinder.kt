/*
 * Binds IResourceLibraryService to ResourceLibraryServiceImpl: each buildAxisPoint call returns a
 * new instance and ignores the class argument.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary

import com.yy.yycampro.home.impl.resourcelibrary.ResourceLibraryServiceImpl
import unnamed.AxisPointBuilder

class `IResourceLibraryService$$AxisBinder` : AxisPointBuilder<IResourceLibraryService> {

    override fun buildAxisPoint(clazz: Class<IResourceLibraryService>): IResourceLibraryService {
        return ResourceLibraryServiceImpl()
    }
}
