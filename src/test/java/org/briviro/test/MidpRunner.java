package org.briviro.test;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, except that the sandbox also loads the runtime's own javax.microedition
 * classes; Robolectric leaves javax.* to the system class loader, whose copies would bind a second,
 * unshadowed copy of the runtime.
 */
public class MidpRunner extends RobolectricTestRunner {
	public MidpRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b =
				new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		return new MidpConfiguration(b);
	}

	private static class MidpConfiguration extends InstrumentationConfiguration {
		MidpConfiguration(InstrumentationConfiguration.Builder b) {
			// Copies every setting of the built configuration, so only acquisition and equality
			// differ from it.
			super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
					b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
					b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			// Classes under javax.microedition. are loaded by the sandbox in addition to those
			// Robolectric acquires, so the game and the runtime bind the same copy.
			return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
		}

		// A sandbox built for plain Robolectric tests has the same settings, but must not be shared.
		@Override
		public boolean equals(Object o) {
			return o instanceof MidpConfiguration && super.equals(o);
		}

		@Override
		public int hashCode() {
			// Differs from the plain configuration's hash; equal objects still hash alike, since
			// equals requires both to be MidpConfiguration.
			return super.hashCode() + 1;
		}
	}
}
