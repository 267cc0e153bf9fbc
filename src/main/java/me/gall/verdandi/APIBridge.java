package me.gall.verdandi;

/**
 * This is the core class of this lib. it could generated all APIs at runtime.
 * 
 */
public final class APIBridge {

	/**
	 * Instantiates the implementation class of the given API from the
	 * me.gall.verdandi.impl package.
	 * 
	 * @param target
	 *            simple name of the implementation class
	 * @return the new implementation instance
	 * @throws APINotAvailableException
	 *             if the implementation could not be created
	 */
	private static Object createImpl(final String target)
			throws APINotAvailableException {
		// The class name is this fixed package prefix plus the simple name, e.g. "Graphics" gives
		// me.gall.verdandi.impl.Graphics. A rename on either side only shows up at run time.
		StringBuffer sb = new StringBuffer("me.gall.verdandi.impl.");
		sb.append(target);

		String className = sb.toString();
		Object impl = null;

		try {
			Class cls = Class.forName(className);
			// newInstance needs an accessible no-argument constructor. Otherwise it ends in the
			// InstantiationException or IllegalAccessException branch below.
			impl = cls.newInstance();

		} catch (InstantiationException e) {

			throw new APINotAvailableException(
					className
							+ " could not be right instantiation. Check if you are using a wrong implements lib jar.");
		} catch (IllegalAccessException e) {
			throw new APINotAvailableException(className
					+ " could not be access. Wired...");
		} catch (ClassNotFoundException e) {
			throw new APINotAvailableException(
					className
							+ " is not found in the classpath. Check if the lib jar is right included and imported.");
		}

		return impl;
	}

	private static IGraphics graphics = null;

	public static IGraphics getGraphics() throws APINotAvailableException {
		// The instance is made on the first call and then reused. If creation throws, the field
		// stays null and the next call tries again.
		if (graphics == null) {
			// If the loaded class does not implement IGraphics, this cast throws
			// ClassCastException rather than APINotAvailableException.
			graphics = (IGraphics) createImpl("Graphics");
		}

		return graphics;
	}

	private static IControl control = null;

	public static IControl getControl() throws APINotAvailableException {
		if (control == null) {
			control = (IControl) createImpl("Control");
		}

		return control;
	}

	private static IDevice device = null;

	public static IDevice getDevice() throws APINotAvailableException {
		if (device == null) {
			device = (IDevice) createImpl("Device");
		}

		return device;
	}

	private static ISocial social = null;

	public static ISocial getSocial() throws APINotAvailableException {
		if (social == null) {
			social = (ISocial) createImpl("Social");
		}

		return social;
	}

	private static ILogger logger = null;

	public static ILogger getLogger() throws APINotAvailableException {
		if (logger == null) {
			logger = (ILogger) createImpl("Logger");
		}

		return logger;
	}

	private static IPayment payment = null;

	public static IPayment getPayment() throws APINotAvailableException {
		if (payment == null) {
			payment = (IPayment) createImpl("Payment");
		}

		return payment;
	}

}
