package com.selviro.elephantnose;

import org.junit.runners.model.InitializationError;
import org.objectweb.asm.tree.MethodNode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.MutableClass;

/**
 * Runs tests of pages that show a libpag view. libpag's classes, instrumented, get native methods
 * that do nothing on the JVM; their constructors are left as compiled, since they copy
 * {@code this} before calling super(), which Robolectric 4.18.1 can't split (robolectric#7269).
 * Used with {@code @Config(instrumentedPackages = {"org.libpag", "org.extra.tools"})}.
 */
public class PagTestRunner extends RobolectricTestRunner {
    public PagTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector().bind(ClassInstrumentor.class, new ClassInstrumentor() {
            @Override
            protected void instrumentConstructor(MutableClass mutableClass, MethodNode method) {
                if (!mutableClass.getName().startsWith("org.libpag.") && !mutableClass.getName().startsWith("org.extra.tools.")) {
                    super.instrumentConstructor(mutableClass, method);
                }
            }
        }).build());
    }
}
