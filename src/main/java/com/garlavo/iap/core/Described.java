package com.garlavo.iap.core;

/**
 * 用于方便日志的描述
 */
public interface Described {
	/**
	 * 
	 * @return 返回可用于日志描述字符串
	 */
	public String describe();
}
