// Stand-in for the outside library: WeChat's old Android SDK (com.tencent.mm.sdk.openapi),
// which no package registry serves. Only the members the app calls; WeChat is never installed here.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** false: WeChat is not installed. */
	boolean openWXApp();
}
