package com.solsatra.gllib.stream;

final class ErrorForwarder implements ConnectionListener {
	@Override
	public final void onClosed() {
	}

	/**
	 * Every response reaches RmsStore as RequestTypes.ERROR, whatever its status code.
	 */
	@Override
	public final void onResponse(int statusCode, String statusMsg, String body, String url) {
		RmsStore.handleResponse(new HttpResponse(RequestTypes.ERROR, body, null, RmsStore.currentTag(), statusCode, statusMsg, null, url));
	}
}
