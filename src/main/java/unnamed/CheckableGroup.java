package unnamed;

import android.widget.Checkable;

import androidx.annotation.RestrictTo;

/**
 * 用于定义组件可处于选中/未选中状态下的方法
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CheckableGroup<T extends CheckableGroup<T>> extends Checkable {

    /**
     * @return 组件的 ID
     */
    int getId();

    /**
     * 设置选中状态发生变化时的回调监听器
     *
     * @param listener 监听器实例
     */
    void setInternalOnCheckedChangeListener(CheckedChangeListener<T> listener);

    /**
     * 用于监听选中状态改变的接口
     *
     * @param <C> 监听的组件类型
     */
    interface CheckedChangeListener<C> {
        /**
         * 选中状态改变时回调
         *
         * @param compoundButton   状态改变的组件
         * @param checkedChanged       改变后的选中状态
         */
        void onCheckedChanged(Object compoundButton, boolean checkedChanged);
    }
}
