/*
 * Each buildAxisPoint call returns a new UltronManagerImpl and ignores the class argument.
 */
package com.yy.yycampro.home.main.ui.startway.ultron;

import unnamed.AxisPointBuilder;

public final class IUltronManager$$AxisBinder implements AxisPointBuilder<IUltronManager> {
    @Override
    public IUltronManager buildAxisPoint(Class<IUltronManager> clazz) {
        return new UltronManagerImpl();
    }
}
