package com.qualator.rochman;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import stub.Backend;

/**
 * Robolectric's runner, leaving the backend stand-in (package stub) to the JVM's own class loader,
 * so that one server on port 443 serves every test class. TLS is set up before Robolectric puts its
 * security provider first, as the JDK's TLS cannot start under that provider.
 */
public class StandInRunner extends RobolectricTestRunner {

    static {
        try {
            SSLContext.getDefault().createSSLEngine();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Backend.start();
    }

    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.").build();
    }
}
