package com.garlavo.engine.ui.fragment;

/**
 * Lets FragmentLookup find components by type through fragment and activity ancestors.
 */
public interface ComponentHost {
	/**
	 * 是否已就绪
	 */
	public boolean isReady();

    /**
     * 根据类型查找组件
     *
     * @param cls 组件类型
     * @return 找到的组件，找不到返回null
     */
	public <T> T findComponent(Class<T> cls);
}
