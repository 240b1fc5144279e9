/*
 * Empty interface: it declares no methods, so any class can implement it.
 */
package io.rollout.client;

public interface Settings {
}
