package com.jaldano.aow.library;

import static org.junit.Assert.assertSame;

import cn.norvato.aow.I360;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AowTest {
	@Test
	public void startCreatesThe360Bridge() {
		aow activity = Robolectric.buildActivity(aow.class).setup().get();
		assertSame(activity, aow.getInstance());
		assertSame(activity, I360._activity);
		assertSame(I360.s_Instance, I360.rtnObject());
	}
}
