/*
 * Checks that Result reads resultStatus from its braced field wherever that field stands in the
 * pay result string, and leaves it null for an empty or a null string.
 */
package cn.com.dordevel.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	@Test
	public void readsTheStatusOfAPayResult() {
		assertEquals("9000", new Result("resultStatus={9000};memo={};result={ok}").resultStatus);
		assertEquals("4000", new Result("memo={系统繁忙};resultStatus={4000};result={}").resultStatus);
		assertNull(new Result("").resultStatus);
		assertNull(new Result(null).resultStatus);
	}
}
