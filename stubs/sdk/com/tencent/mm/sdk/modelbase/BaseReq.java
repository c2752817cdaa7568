/*
 * Stand-in for the WeChat SDK's base request class (no WeChat SDK can be had here): the type that
 * IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; the SDK's BaseReq has transaction and getType.
 */
public abstract class BaseReq {
}
