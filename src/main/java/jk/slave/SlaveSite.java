package jk.slave;

import java.util.HashSet;
import java.util.Set;

//站点
public class SlaveSite {
	public String code;
	public int areaCount;// 机组数
	public Set<String> missRd = new HashSet<String>();// 不读取的数据项名称
	// 各机组最新读数,每机组一行:0状态(-1离线) 1二网流量 2总频率 3分机频率 4设备电流一 5设备电流二
	// 6一网供压 7一网回压 8二网供压 9二网回压 10一网供温 11二网供温 12二网回温 14一网流量
	public int[][] zl;
	public long[] zlTime;

	public SlaveSite(String code, int areaCount) {
		this.code = code;
		this.areaCount = areaCount;
		zl = new int[areaCount][15];
		zlTime = new long[areaCount];
	}

	// 在线机组某列的平均值,没有在线机组时为0
	private int avgOnline(int col) {
		int sum = 0, n = 0;
		for (int i = 0; i < areaCount; i++) {
			if (zl[i][0] != -1) {
				sum += zl[i][col];
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	public int calGw1() {// 一网供温
		return avgOnline(10);
	}

	public int calGy1() {// 一网供压
		return avgOnline(6);
	}

	public int calHy1() {// 一网回压
		return avgOnline(7);
	}
}
