package unnamed;

import org.briviro.test.MidpRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class ZzRunner extends MidpRunner {
	public ZzRunner(Class<?> c) throws InitializationError { super(c); }
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		final InstrumentationConfiguration base = super.createClassLoaderConfig(method);
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(base);
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
					b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
					b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			public boolean shouldAcquire(String name) { return base.shouldAcquire(name); }
			public boolean equals(Object o) { return o == this; }
			public int hashCode() { return System.identityHashCode(this); }
		};
	}
}
