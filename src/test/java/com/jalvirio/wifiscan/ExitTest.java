/*
 * Checks how Files handles back presses. A first press shows the pexists toast, and a second press
 * within two seconds starts the home screen and then calls System.exit(0). A custom Runner has
 * Robolectric instrument Scan and adds RefuseExit, which turns that call into a SecurityException
 * carrying the status. The test catches that exception instead of losing its JVM. The main
 * looper's clock, advanced by back, sets the time between presses.
 */
package com.jalvirio.wifiscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Back twice within two seconds leaves Files. Scan's call to System.exit is intercepted
 * (Robolectric instruments Scan for this test) and throws a SecurityException, as a SecurityManager
 * would, so the test JVM lives on.
 */
@RunWith(ExitTest.Runner.class)
public class ExitTest {
	/** Robolectric's runner, with Scan instrumented and System.exit intercepted there. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> c) throws InitializationError {
			super(c);
		}

		@Override
		protected Collection<Interceptor> findInterceptors() {
			// Keeps Robolectric's own interceptors and adds RefuseExit to them.
			List<Interceptor> all = new ArrayList<Interceptor>(super.findInterceptors());
			all.add(new RefuseExit());
			return all;
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Only Scan is added to the instrumented classes, so only its System.exit calls pass
			// through the interceptors.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.addInstrumentedClass("com.jalvirio.wifiscan.Scan").build();
		}
	}

	public static class RefuseExit extends Interceptor {
		public RefuseExit() {
			// Names System.exit as the one method this interceptor takes over.
			super(new MethodRef(System.class, "exit"));
		}

		/**
		 * Target of getMethodHandle; its signature (int)void matches System.exit, so the lookup by
		 * the requested type finds it.
		 */
		static void refuse(int status) {
			throw new SecurityException("System.exit(" + status + ")");
		}

		public Function<Object, Object> handle(MethodSignature s) {
			// p[0] is exit's status argument; this path and refuse build the same message,
			// "System.exit(N)", which the test compares.
			return (c, v, p) -> { throw new SecurityException("System.exit(" + p[0] + ")"); };
		}

		public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			return MethodHandles.lookup().findStatic(RefuseExit.class, "refuse", type);
		}
	}

	@After
	public void clean() {
		// Removes the files the Files screen was built on.
		ScanPlus.delete(ScanPlus.DIR);
	}

	private static void back(Activity files, long thenWaitMs) {
		// Resets toasts, so the latest toast can only come from this press.
		ShadowToast.reset();
		files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Advancing the main looper's clock by thenWaitMs is what sets the gap before the next
		// press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenWaitMs));
	}

	@Test
	public void backTwiceWithinTwoSecondsGoesHomeAndEnds() throws Exception {
		Activity files = ScanPlus.files();
		String again = files.getString(R.string.pexists);
		// The first press shows the toast; the wait of 2100 ms runs past the two-second window.
		back(files, 2100);
		assertEquals(again, ShadowToast.getTextOfLatestToast());
		// Over two seconds later the first press has lapsed: the toast again, nothing started.
		back(files, 1900);
		assertEquals(again, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(files).getNextStartedActivity());
		try {
			// This press comes 1900 ms after the second one, inside the window, so Scan exits with
			// status 0.
			back(files, 0);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		}
		// The home intent was recorded before exit threw, so it can still be read.
		Intent home = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
