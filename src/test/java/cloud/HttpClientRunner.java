package cloud;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

// The sandbox would take the few org.apache.http classes that android-all carries (an older
// SSLSocketFactory among them, which does not fit httpclient 4.5's Scheme) before the served
// httpclient: here the whole package comes from the class path, as one library. (The class named
// too gives this setup a sandbox of its own: Robolectric tells sandboxes apart by the classes not
// acquired, not by the packages.)
public class HttpClientRunner extends RobolectricTestRunner {
	public HttpClientRunner(Class<?> test) throws InitializationError {
		super(test);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
