package com.privivia.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** res/ packaged by aapt answers under the ids that R.java holds. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void stringResolvesUnderRJavasId() {
		// The id is pinned so a change in R.java's numbering fails here, not in the screens.
		assertEquals(0x7f080000, R.string.app_name);
		assertEquals("ActiveMeeting7", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
