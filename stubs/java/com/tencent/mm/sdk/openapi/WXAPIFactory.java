// Stand-in for the outside library: WeChat's old Android SDK (com.tencent.mm.sdk.openapi),
// which no package registry serves. Only the members the app calls; WeChat is never installed here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/**
	 * All arguments are ignored here, unlike in the real factory, which uses them.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean openWXApp() {
				return false;
			}
		};
	}
}
