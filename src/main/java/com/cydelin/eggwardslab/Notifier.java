/*
 * Reports either a text message or a Throwable through the same method name.
 */
package com.cydelin.eggwardslab;

public interface Notifier {
    void nofify(String message);
    void nofify(Throwable e);
}
