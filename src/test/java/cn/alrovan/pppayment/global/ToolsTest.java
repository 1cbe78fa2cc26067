package cn.alrovan.pppayment.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolsTest {
	private final Tools tools = new Tools();

	@Test
	public void idCardNumberHas15DigitsOr17AndACheckCode() {
		assertEquals(0, tools.checkInput("11010519491231002x", 0));
		assertEquals(0, tools.checkInput("11010519491231002X", 0));
		assertEquals(0, tools.checkInput("110105491231002", 0));
		assertEquals(-1, tools.checkInput("110105194912310021", 0));
		assertEquals(-1, tools.checkInput("1101051949123100", 0));
	}

	@Test
	public void mobileNumberIs11DigitsFrom13To19() {
		assertEquals(0, tools.checkInput("13800138000", 1));
		assertEquals(-1, tools.checkInput("12800138000", 1));
		assertEquals(-1, tools.checkInput("1380013800", 1));
	}

	@Test
	public void bankCardNumberIs16To19DigitsWithLuhnCheck() {
		assertEquals(0, tools.checkInput("6225880137000007", 4));
		assertEquals(-1, tools.checkInput("6225880137000005", 4));
		assertEquals(-1, tools.checkInput("622588013700007", 4));
		assertEquals(-1, tools.checkInput("62258801370000a7", 4));
	}

	@Test
	public void otherTypesAreNotValid() {
		assertEquals(-1, tools.checkInput("13800138000", 2));
	}
}
