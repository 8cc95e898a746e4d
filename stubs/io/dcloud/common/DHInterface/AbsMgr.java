/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.DHInterface;

/**
 * One of the runtime's managers. The feature manager's event 4 answers a HashMap from each
 * packaged ad provider's name to its module class name.
 */
public abstract class AbsMgr {
    public abstract Object processEvent(IMgr.MgrType pMgrType, int pEventType, Object pArgs);
}
