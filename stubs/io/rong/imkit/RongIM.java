// Stand-in for the RongCloud IM kit's RongIM (io.rong.imkit): connects with any non-empty token and opens the app's own
// conversation screens through the rong:// URIs they read.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;

public class RongIM {
	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
			void onSuccess(LocationMessage message);

			void onFailure(String message);
		}
	}

	private static RongIM instance;
	private RongIMClient client;
	private static LocationProvider locationProvider;

	/**
	 * The kit uses the context to set up its SDK, but this stub ignores it and only creates the
	 * singleton, which connect also does when needed.
	 */
	public static void init(Context context) {
		if (instance == null) instance = new RongIM();
	}

	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	public static RongIM getInstance() {
		return instance;
	}

	/**
	 * RongCloud checks the token with its server, but here any non-empty token connects. onSuccess
	 * then receives the token itself, not the user id the kit reports.
	 */
	public static RongIMClient connect(final String token, final RongIMClient.ConnectCallback callback) {
		init(null);
		final RongIMClient client = TextUtils.isEmpty(token) ? null : new RongIMClient(token);
		if (client != null) instance.client = client;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (client != null) callback.onSuccess(token);
				else callback.onError(RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR);
			}
		});
		return client;
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
				.appendPath(type.getName()).appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		start(context, uri, "com.talrolio.rongcloud.ConversationActivity");
	}

	public void startConversationList(Context context) {
		start(context, Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversationlist").build(),
				"com.talrolio.rongcloud.ConversationListActivity");
	}

	private static void start(Context context, Uri uri, String activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClassName(context, activity);
		if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
