package org.lorvorio.srms.cheminventory.ui.base;

import com.gardevex.baselibrary.ui.BasicFragment;

/**
 * @Description Fragment基类
 */

public abstract class BaseFragment extends BasicFragment {


}
