package unnamed

import androidx.fragment.app.Fragment

/**
 * @des  Fragment基类
 */
open abstract class BaseFragment: Fragment() {


}
