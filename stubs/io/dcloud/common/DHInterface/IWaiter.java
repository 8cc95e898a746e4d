/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.DHInterface;

public interface IWaiter {
    Object doForFeature(String pActionType, Object pArgs);
}
