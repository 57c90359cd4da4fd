/*
 * Inflates every layout resource in R.layout through a real Robolectric activity, to catch layouts
 * that fail to build.
 */
package com.ymhx.journey;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		for (Field layout : R.layout.class.getFields()) {
			// Each public field of R.layout is a layout id. The field name is the failure message,
			// and a null parent means no parent layout parameters are needed.
			assertNotNull(layout.getName(), LayoutInflater.from(activity).inflate(layout.getInt(null), null));
		}
	}
}
