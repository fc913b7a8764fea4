/*
 * Holds one snapshot of a unit's run data built from a site's raw register rows. The constructor
 * reads one row of site.zl into fields, wraps second-network values in one-element arrays and
 * packs status flags into ErrCodeS1. Equality compares only time, while hashCode uses time divided
 * by cycle.
 */
package jk.slave;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import org.apache.commons.lang.BitField;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

//运行数据
public class RunDat_tmp implements Serializable {

	// 运行状态
	public final static BitField SxD = new BitField(0x4000);
	public int count;
	public String code;
	public int bpqKG = 0;//水泵启动开关
	public long time;
	public long time_local;
	public long id;
	public long addr;
	public int cycle;
	public int CtrlPlS1; // *0.1 Hz 总频率 设置
	public int[] CtrlPlS2; // 分机频率(*0.1Hz)
	public int[] BsBpqFlag = new int[2];// 变送变频器工作标志
	public int ErrCodeS1;// 机组故障代码1
	public int[] ErrCodeS2;// 机组故障代码2
	public int Sw;
	public int GsWdS1;// 供水温度一
	public int[] HsWdS1;// 回水温度一(C)，包括分机回水
	public int GsYlS1;// 供水压力一(KPa)，一网压力
	public int HsYlS1;// 回水压力一(KPa)
	public int LlS1;// 一网流量
	public int SbDlS1;// 设备电流一(A)
	public int[] GsWdS2;// 供水温度二(C)
	public int[] HsWdS2;// 回水温度二(C)
	public int[] GsYlS2;// 供水压力二(KPa)
	public int[] HsYlS2;// 回水压力二(KPa)
	public int[] LlS2;// 二网流量
	public int[] SbDlS2;// 设备电流二(A)

	public RunDat_tmp() {
	}

	/**
	 * Mask 0x30000 spans bits 16 and 17 of ErrCodeS1.
	 */
	public final static BitField Dmps = new BitField(0x30000);

	/**
	 * The unit number is 1-based: unit 1 reads row zl[0] and produces code "<site>_1".
	 */
	public RunDat_tmp(int mcu, SlaveSite site) {// 机组编号
		count = 1;
		this.code = site.code + "_" + mcu;
		mcu = mcu - 1;
		this.CtrlPlS2 = new int[] { site.zl[mcu][3] };
		this.SbDlS2 = new int[] { site.zl[mcu][5] };
		this.GsWdS2 = new int[] { site.zl[mcu][11] };
		this.HsWdS2 = new int[] { site.zl[mcu][12] };
		this.GsYlS2 = new int[] { site.zl[mcu][8] };
		this.HsYlS2 = new int[] { site.zl[mcu][9] };
		this.LlS2 = new int[] { site.zl[mcu][1] };
		// Sized by count, which is 1 here, so it matches the other one-element arrays.
		this.ErrCodeS2 = new int[count];// 应该不是null
		this.CtrlPlS1 = site.zl[mcu][2];
		this.SbDlS1 = site.zl[mcu][4];
		this.GsWdS1 = site.calGw1();
		// First-network return temperature reuses the unit's second-network return value in a new
		// array.
		this.HsWdS1 = new int[] { HsWdS2[0] };
		this.GsYlS1 = site.calGy1();
		this.HsYlS1 = site.calHy1();
		this.LlS1 = site.zl[mcu][14];
		this.ErrCodeS1 = 0;
		// A first column of -1 sets bit 14 (0x4000) through SxD.
		if (site.zl[mcu][0] == -1) {
			ErrCodeS1 = SxD.set(ErrCodeS1);
		}

		if (Rs485Server.dmps) {
			// Value 2 in the two-bit field sets only bit 17, e.g. 0x4000 becomes 0x24000.
			this.ErrCodeS1 = Dmps.setValue(this.ErrCodeS1, 0x2);
		} else {
			this.ErrCodeS1 = Dmps.setValue(this.ErrCodeS1, 0);
		}

		// The cycle of 5000 is the divisor hashCode uses, e.g. time 12000 hashes as bucket 2.
		this.cycle = 5000;
		this.time = site.zlTime[mcu];
	}

	public void reset() {
	}

	@JsonIgnore
	public boolean isValid() {
		return true;
	}

	@Override
	public String toString() {
		ToStringBuilder ts = new ToStringBuilder(this);
		// Shifting right by 14 exposes the flag bits, e.g. 0x24000 prints 9 followed by hex
		// "24000".
		ts.append(time).append(ErrCodeS1 >> 14)
				.append(Integer.toHexString(ErrCodeS1));
		return ts.toString();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
		hcb.append(time / cycle);
		return hcb.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}
		RunDat_tmp tgtObj = (RunDat_tmp) obj;
		// Only time is compared, so snapshots with the same time but different readings count as
		// equal.
		return new EqualsBuilder().append(time, tgtObj.time).isEquals();
	}
}
