// Stand-in for the RongCloud IM SDK's RongIMClient (io.rong.imlib): the connection; no messages arrive in the stand-in.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;

public class RongIMClient {
	public enum ErrorCode {
		RC_CONN_USER_OR_PASSWD_ERROR
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	private String token;

	public RongIMClient(String token) {
		this.token = token;
	}

	/** No IM server stands behind the stand-in, so no message has arrived unread. */
	public int getUnreadCount(Conversation.ConversationType type) {
		return 0;
	}

	public void logout() {
		token = null;
	}
}
