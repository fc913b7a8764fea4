/*
 * Serializable control settings that JkSlaver stores in ctrl.dat and mirrors to Redis.
 */
package jk.slave;

import java.io.Serializable;

//控制数据
public class CtrlDat implements Serializable {
	private static final long serialVersionUID = 1L;
	public int SbPlS1;// 一网频率
	public int[] SbPlS2;// 二网各机组频率
	public int bpqKG;// 水泵启动开关,每位一台

	public CtrlDat(int areaCount) {
		SbPlS2 = new int[areaCount];
	}
}
