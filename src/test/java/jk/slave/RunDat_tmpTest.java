/*
 * Checks that a RunDat_tmp record for unit 2 copies that unit's row of readings and averages the
 * primary-side values over online units only.
 */
package jk.slave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RunDat_tmpTest {

	@Test
	public void recordOfUnitTakesOwnColumnsAndPrimaryMeanOfOnlineUnits() {
		SlaveSite site = new SlaveSite("XJY", 2);
		// Row 0 holds 100+c and row 1 holds 200+c, so each expected value names its column; for
		// example, 214 is column 14 of unit 2.
		for (int c = 1; c < 15; c++) {
			site.zl[0][c] = 100 + c;
			site.zl[1][c] = 200 + c;
		}
		site.zlTime[1] = 12345L;
		Rs485Server.dmps = true;
		RunDat_tmp r = new RunDat_tmp(2, site);
		assertEquals("XJY_2", r.code);
		assertEquals(201, r.LlS2[0]);
		assertEquals(202, r.CtrlPlS1);
		assertEquals(203, r.CtrlPlS2[0]);
		assertEquals(204, r.SbDlS1);
		assertEquals(205, r.SbDlS2[0]);
		assertEquals(208, r.GsYlS2[0]);
		assertEquals(209, r.HsYlS2[0]);
		assertEquals(211, r.GsWdS2[0]);
		assertEquals(212, r.HsWdS2[0]);
		assertEquals(214, r.LlS1);
		assertEquals(12345L, r.time);
		// With both units online, column 10 averages (110 + 210) / 2 = 160.
		assertEquals(160, r.GsWdS1);
		assertEquals(156, r.GsYlS1);
		assertEquals(157, r.HsYlS1);
		assertFalse(RunDat_tmp.SxD.isSet(r.ErrCodeS1));
		assertEquals(2, RunDat_tmp.Dmps.getValue(r.ErrCodeS1));

		site.zl[1][0] = -1;
		Rs485Server.dmps = false;
		r = new RunDat_tmp(2, site);
		assertTrue(RunDat_tmp.SxD.isSet(r.ErrCodeS1));
		assertEquals(0, RunDat_tmp.Dmps.getValue(r.ErrCodeS1));
		// With unit 2 offline (status -1), only unit 1 counts, giving 110.
		assertEquals(110, r.GsWdS1);
		assertEquals(106, r.GsYlS1);
		assertEquals(107, r.HsYlS1);

		// With no unit online, the average falls to 0.
		site.zl[0][0] = -1;
		assertEquals(0, new RunDat_tmp(2, site).GsWdS1);
	}
}
