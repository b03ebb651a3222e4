// Stand-in for the RongCloud IM SDK's Conversation (io.rong.imlib.model): conversation types.
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE;

		public String getName() {
			return name().toLowerCase();
		}
	}
}
