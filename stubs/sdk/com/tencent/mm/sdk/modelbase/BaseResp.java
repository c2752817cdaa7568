/*
 * Stand-in for the WeChat SDK's base answer class (no WeChat SDK can be had here): the type that
 * IWXAPIEventHandler.onResp receives.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * No errCode or errStr here, unlike the SDK's BaseResp.
 */
public abstract class BaseResp {
}
