/*
 * Holds a shared constant naming the key under which run data is saved.
 */
package jk;

public class AppConfig {
	//#保存运行数据命名
	public static final String KEY_SAVE_RTD = "save_rtd";
}
