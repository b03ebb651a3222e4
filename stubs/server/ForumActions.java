// Stands in for the server's forum actions: circles, posts with pictures, comments, comment messages and image uploads.
package server;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.on;
import static server.StubServer.page;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers forum handlers over the Store tables coteries, posts, comments, forum_messages and
 * forum_images, with view filling author and circle into a copy of each stored post. add_comment
 * leaves a message for the post's author unless the author comments on their own post, and reading
 * the message list marks those messages read. post_image takes over any handler already registered
 * under that name and passes requests without a coterie_id to it, so the result depends on which
 * register runs first.
 */
public class ForumActions {

	static void register() {
		on("get_coterie_list", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONArray coteries = new JSONArray();
			for (JSONObject c : Store.rows(page(Store.list("coteries"), r))) {
				JSONArray posts = Store.filter("posts", "coterie_id", c.getString("coterie_id"));
				int mine = 0;
				for (JSONObject p : Store.rows(posts)) {
					mine += user != null && p.getString("user_id").equals(user.getString("user_id")) ? 1 : 0;
				}
				coteries.put(new JSONObject().put("id", c.get("coterie_id")).put("name", c.get("coterie_name"))
						.put("cover_img", c.optString("cover_img")).put("post_count", String.valueOf(posts.length()))
						.put("current_post_count", posts.length()).put("often_go_to", mine > 0 ? "1" : "0"));
			}
			return ok(coteries);
		});
		on("get_post_list", r -> {
			JSONArray all = Store.list("posts"), found = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject p = all.getJSONObject(i);
				String type = r.get("type");
				if (type.equals("0") ? p.getString("coterie_id").equals(r.get("coterie_id"))
						: type.equals("1") ? p.getString("user_id").equals(idOf(r.get("user_id"))) : true) {
					found.put(view(p));
				}
			}
			return ok(page(found, r)).put("errcode", 0);
		});
		on("post_detail", r -> {
			JSONObject post = Store.find("posts", "post_id", r.get("post_id"));
			if (post == null) {
				return fail("0601", 1, "帖子不存在");
			}
			post.put("view_count", post.optInt("view_count") + 1);
			return ok(view(post));
		});
		on("add_post", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			if (Store.find("coteries", "coterie_id", r.get("coterie_id")) == null) {
				return fail("0602", 2, "请选择圈子");
			}
			if (r.get("content").trim().isEmpty() && r.get("attach_ids").isEmpty()) {
				return fail("0603", 3, "请输入内容");
			}
			JSONArray attach = new JSONArray();
			for (String id : r.get("attach_ids").split(",")) {
				JSONObject image = Store.find("forum_images", "attach_id", id);
				if (image != null) {
					attach.put(image);
				}
			}
			long now = System.currentTimeMillis() / 1000;
			JSONObject post = new JSONObject().put("post_id", Store.nextId()).put("coterie_id", r.get("coterie_id"))
					.put("user_id", user.get("user_id")).put("title", r.get("title")).put("content", r.get("content"))
					.put("add_time", now).put("last_update_time", now).put("attach_list", attach).put("comment_count", 0).put("view_count", 0);
			Store.list("posts").put(post);
			return ok(view(post)).put("post_id", post.get("post_id"));
		});
		on("comment_list", r -> {
			JSONArray all = Store.filter("comments", "post_id", r.get("post_id")), out = new JSONArray();
			for (JSONObject c : Store.rows(all)) {
				JSONObject user = Store.user(c.getString("user_id"));
				out.put(new JSONObject().put("add_time", c.getLong("add_time")).put("content", c.get("content"))
						.put("user_name", user == null ? "" : user.optString("nick_name"))
						.put("user_avatar", user == null ? "" : user.optString("avatar")));
			}
			return ok(page(out, r));
		});
		on("add_comment", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONObject post = Store.find("posts", "post_id", r.get("post_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			if (post == null || r.get("content").trim().isEmpty()) {
				return fail("0604", 4, post == null ? "帖子不存在" : "请输入评论内容");
			}
			long now = System.currentTimeMillis() / 1000;
			Store.list("comments").put(new JSONObject().put("comment_id", Store.nextId()).put("post_id", post.get("post_id"))
					.put("coterie_id", post.get("coterie_id")).put("user_id", user.get("user_id")).put("content", r.get("content"))
					.put("add_time", now));
			post.put("comment_count", post.optInt("comment_count") + 1).put("last_update_time", now);
			if (!post.getString("user_id").equals(user.getString("user_id"))) {
				Store.list("forum_messages").put(new JSONObject().put("to_user_id", post.get("user_id")).put("from_user_id", user.get("user_id"))
						.put("post_id", post.get("post_id")).put("com_content", r.get("content")).put("add_time", now).put("is_read", 0));
			}
			return ok(null);
		});
		on("get_comment_message_list", r -> {
			JSONArray all = Store.filter("forum_messages", "to_user_id", idOf(r.get("user_id"))), out = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject m = all.getJSONObject(i);
				JSONObject from = Store.user(m.getString("from_user_id")), post = Store.find("posts", "post_id", m.getString("post_id"));
				JSONArray attach = post.getJSONArray("attach_list");
				m.put("is_read", 1);
				out.put(new JSONObject().put("add_time", m.getLong("add_time")).put("com_content", m.get("com_content"))
						.put("from_user_name", from.optString("nick_name")).put("from_user_avatar", from.optString("avatar"))
						.put("post_content", post.optString("content"))
						.put("thumb_url", attach.length() > 0 ? attach.getJSONObject(0).optString("thumb_url") : "").put("post_id", post.get("post_id")));
			}
			return ok(page(out, r));
		});
		// The coach recruit form posts pictures under the same path and action, without a circle.
		StubServer.Handler other = StubServer.actions.get("post_image");
		on("post_image", r -> other == null || r.params.containsKey("coterie_id") ? upload(r) : other.handle(r));
		on("del_image", r -> deleteImage(r.get("attach_id")));
	}

	/** The user id behind an id or a login token, as sent. */
	static String idOf(String idOrToken) throws Exception {
		JSONObject user = Store.user(idOrToken);
		return user == null ? idOrToken : user.getString("user_id");
	}

	/** A post as the list and detail screens read it: author, circle and pictures filled in. */
	static JSONObject view(JSONObject post) throws Exception {
		JSONObject user = Store.user(post.getString("user_id")), coterie = Store.find("coteries", "coterie_id", post.getString("coterie_id"));
		JSONArray attach = new JSONArray();
		for (JSONObject a : Store.rows(post.getJSONArray("attach_list"))) {
			attach.put(new JSONObject(a.toString()).put("url", a.optString("image_url", a.optString("url"))));
		}
		return new JSONObject(post.toString()).put("id", post.get("post_id")).put("attach_list", attach)
				.put("last_update_time", post.optLong("last_update_time", post.getLong("add_time")))
				.put("user_name", user == null ? "" : user.optString("nick_name")).put("user_avatar", user == null ? "" : user.optString("avatar"))
				.put("city_name", user == null ? "" : user.optString("city_name"))
				.put("coterie_name", coterie == null ? "" : coterie.optString("coterie_name"))
				.put("coterie_cover_img", coterie == null ? "" : coterie.optString("cover_img"));
	}

	/** Keeps an uploaded picture; answers its id and URL as ret/data, the way the release screen reads them. */
	static JSONObject upload(StubServer.Req r) throws Exception {
		if (r.files.isEmpty()) {
			return fail("0605", 5, "上传失败").put("ret", "1");
		}
		String id = Store.nextId(), name = "forum" + id + ".png", url = StubServer.base + "/static/" + name;
		Store.uploads.put(name, r.files.values().iterator().next());
		Store.list("forum_images").put(new JSONObject().put("attach_id", id).put("user_id", idOf(r.get("user_id")))
				.put("thumb_url", url).put("image_url", url));
		return ok(new JSONObject().put("image", id).put("id", id).put("attach_id", id).put("url", "/static/" + name)
				.put("image_url", url).put("thumb_url", url)).put("ret", "0");
	}

	static JSONObject deleteImage(String ids) throws Exception {
		for (String id : ids.split(",")) {
			JSONObject image = Store.find("forum_images", "attach_id", id);
			if (image == null) {
				return fail("0606", 6, "图片不存在");
			}
			Store.remove(Store.list("forum_images"), image);
		}
		return ok(null);
	}
}
