/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.DHInterface;

/**
 * A feature the runtime creates, initialises once and hands every call of a page to.
 */
public interface IFeature {
    void init(AbsMgr pFeatureMgr, String pFeatureName);

    String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs);

    void dispose(String pAppid);
}
