/*
 * Declares a single release method that implementing adapters expose to callers.
 */
package com.pelvaro.pda.interf;

public interface AneBaseAdapterInterf {
    void release();
}
