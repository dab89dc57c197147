// The start: launches MainActivity under Robolectric against the stand-in gateway server, prints
// each screen the app reaches and stops at the first one that waits for the user.
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.dorrerio.smsfriend.host;

import android.app.Activity;

import com.dorrerio.smsfriend.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("gateway: " + Host.prepare().url());
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("screen: " + Host.describe(screen));
		while (true) {
			Host.idleUntil(() -> !Host.waiting());
			Object next = Host.startNext();
			if (next == null) {
				break;
			}
			if (next instanceof Activity) {
				screen = (Activity) next;
				System.out.println("screen: " + Host.describe(screen));
			} else {
				System.out.println("service: " + next.getClass().getSimpleName());
			}
		}
		System.out.println("waits for the user on " + screen.getClass().getSimpleName());
	}
}
