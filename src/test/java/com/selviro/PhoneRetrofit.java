package com.selviro;

/**
 * Retrofit as on a phone, where it calls back on the main thread. It tells a phone by the VM's
 * name, read once when its Platform class is set up (first Retrofit built): the tests set it up
 * here before the app builds one (the test app at its start, the assistant's and the AI module's
 * tests under a plain Application where they start them).
 */
public final class PhoneRetrofit {

    private PhoneRetrofit() {
    }

    public static void setUp() {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, PhoneRetrofit.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }
}
