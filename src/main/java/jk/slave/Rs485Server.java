/*
 * One static dmps flag; the RunDat_tmp test sets it before building each record.
 */
package jk.slave;

// RS485总线读取程序(设备侧)不在本工程内,这里只有它留下的dmps输入状态
public class Rs485Server {
	public static boolean dmps;
}
