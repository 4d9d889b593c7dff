// Stand-in for the app's backend server (test and start use only): the community's endpoints.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.garlalin.server.stub.Router.Failure;
import com.garlalin.server.stub.Router.Reply;
import com.garlalin.server.stub.Store.User;

/**
 * Community posts (tweets) the users publish, with their pictures, likes and comments, each user's
 * own posts and the notifications of likes and comments on them; the essence topics and their
 * articles come from the seed ("community": scream_tags, scream).
 */
public class CommunityApi implements ServerStub.Api {

	static final int PAGE = 10;

	private static class Comment {
		User by;
		String text;
		long time;
	}

	private static class Post {
		int id;
		User by;
		String content;
		long time;
		List<byte[]> images = new ArrayList<byte[]>();
		List<String> imageTypes = new ArrayList<String>();
		Set<User> likes = new LinkedHashSet<User>();
		List<Comment> comments = new ArrayList<Comment>();
		int shares;
	}

	private final List<Post> posts = new ArrayList<Post>();
	/** Per user, newest last: {notify_type, target_type, target_id, actor_name, actor_thumburl, created_at, read_at, comment, image}. */
	private final java.util.Map<User, JsonArray> notes = new java.util.HashMap<User, JsonArray>();
	private int nextId = 1;

	@Override
	public void register(Router r, final Store s) {
		r.open("GET", "tweets", q -> page(q, all(), q.user));
		r.user("GET", "tweets/myself", q -> {
			List<Post> mine = new ArrayList<Post>();
			for (Post p : all()) {
				if (p.by == q.user) {
					mine.add(p);
				}
			}
			return page(q, mine, q.user);
		});
		r.user("POST", "tweets", q -> publish(q));
		r.open("GET", "tweets/{id}/images/{n}", q -> {
			Post p = post(q);
			int n;
			try {
				n = Integer.parseInt(q.param("n"));
			} catch (NumberFormatException e) {
				n = -1;
			}
			synchronized (this) {
				if (n < 0 || n >= p.images.size()) {
					throw new Failure(404, "图片不存在");
				}
				return new Reply(200, p.imageTypes.get(n), p.images.get(n));
			}
		});
		r.open("GET", "tweets/{id}/likes_and_comments", q -> {
			Post p = post(q);
			synchronized (this) {
				JsonArray likes = new JsonArray();
				for (User u : p.likes) {
					likes.add(Json.obj("id", u.userId, "thumburl", u.avatarUrl));
				}
				return Json.obj("likes", likes, "likes_count", p.likes.size(), "comments_count",
						p.comments.size(), "liked", q.user != null && p.likes.contains(q.user));
			}
		});
		r.open("GET", "tweets/{id}/comments", q -> {
			Post p = post(q);
			int page = Math.max(1, q.integer("page", 1));
			JsonArray out = new JsonArray();
			synchronized (this) {
				for (int i = (page - 1) * PAGE; i < Math.min(p.comments.size(), page * PAGE); i++) {
					Comment c = p.comments.get(i);
					out.add(Json.obj("name", name(c.by), "thumburl", c.by.avatarUrl, "comment", c.text,
							"timestamp", c.time));
				}
			}
			return out;
		});
		r.user("POST", "tweets/{id}/comment", q -> {
			Post p = post(q);
			String text = q.str("comment");
			if (text == null || text.isEmpty()) {
				throw new Failure(422, "评论内容不能为空");
			}
			synchronized (this) {
				Comment c = new Comment();
				c.by = q.user;
				c.text = text;
				c.time = System.currentTimeMillis() / 1000;
				p.comments.add(c);
				notify(p, q.user, "comment", text);
				return article(q, p, q.user);
			}
		});
		r.user("POST", "tweets/{id}/toggle_like", q -> {
			Post p = post(q);
			synchronized (this) {
				if (!p.likes.remove(q.user)) {
					p.likes.add(q.user);
					notify(p, q.user, "like", null);
				}
				return article(q, p, q.user);
			}
		});
		r.user("DELETE", "tweets/{id}", q -> {
			Post p = post(q);
			synchronized (this) {
				if (p.by != q.user) {
					throw new Failure(403, "只能删除自己的动态");
				}
				posts.remove(p);
			}
			return null;
		});
		r.user("GET", "tweets/{id}/share", q -> {
			Post p = post(q);
			synchronized (this) {
				p.shares++;
				String content = p.content == null ? "" : p.content;
				return Json.obj("title", name(p.by) + "的动态", "desc",
						content.length() > 40 ? content.substring(0, 40) : content, "link",
						q.base() + "/api/v4/tweets/" + p.id, "img_url",
						p.images.isEmpty() ? "" : q.base() + "/api/v4/tweets/" + p.id + "/images/0");
			}
		});
		r.user("GET", "tweets/notifications", q -> {
			JsonArray mine;
			synchronized (this) {
				mine = notes.get(q.user);
				mine = mine == null ? new JsonArray() : mine.deepCopy();
			}
			JsonArray newest = new JsonArray();
			for (int i = mine.size() - 1; i >= 0; i--) {
				newest.add(mine.get(i));
			}
			int page = Math.max(1, q.integer("page", 1));
			JsonArray out = new JsonArray();
			for (int i = (page - 1) * PAGE; i < Math.min(newest.size(), page * PAGE); i++) {
				out.add(newest.get(i));
			}
			synchronized (this) {
				JsonArray kept = notes.get(q.user);
				if (kept != null) {
					for (JsonElement e : kept) {
						if (Json.lng(e.getAsJsonObject(), "read_at", 0) == 0) {
							e.getAsJsonObject().addProperty("read_at", System.currentTimeMillis() / 1000);
						}
					}
				}
			}
			return out;
		});
		r.open("GET", "tweets/scream/tags", q -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : community(s, "scream_tags")) {
				out.add(Json.obj("name", e.getAsString()));
			}
			return out;
		});
		r.open("GET", "tweets/scream", q -> {
			String tag = q.str("tag");
			JsonArray out = new JsonArray();
			for (JsonElement e : community(s, "scream")) {
				if (tag == null || tag.equals(Json.str(e.getAsJsonObject(), "type"))) {
					out.add(e);
				}
			}
			return out;
		});
		favourites(r, s);
		knowledge(r, s);
		r.open("GET", "ads", q -> s.seedArray("ads"));
	}

	/** Per writing id, how often its share card was asked for (api/shares). */
	private final java.util.Map<Integer, Integer> writingShares = new java.util.HashMap<Integer, Integer>();

	/**
	 * The knowledge circle: live rooms (their state computed from their times), encyclopedia
	 * writings by tag, subjects and their writings, and a writing's share card.
	 */
	private void knowledge(Router r, final Store s) {
		r.open("GET", "live_rooms/current", q -> {
			long now = System.currentTimeMillis() / 1000;
			JsonArray rooms = new JsonArray();
			for (JsonElement e : community(s, "live_rooms")) {
				JsonObject room = room(e.getAsJsonObject(), now);
				if (!"finished".equals(Json.str(room, "living_state"))) {
					rooms.add(room);
				}
			}
			JsonObject c = Json.object(s.seed(), "community");
			String banner = c == null ? null : Json.str(c, "live_banner_url");
			return Json.obj("banner_url", banner == null || banner.isEmpty() ? null : banner, "rooms", rooms);
		});
		r.open("GET", "live_rooms", q -> {
			long now = System.currentTimeMillis() / 1000;
			List<JsonObject> past = new ArrayList<JsonObject>();
			for (JsonElement e : community(s, "live_rooms")) {
				JsonObject room = room(e.getAsJsonObject(), now);
				if ("finished".equals(Json.str(room, "living_state"))) {
					past.add(room);
				}
			}
			past.sort((a, b) -> Long.compare(Json.lng(b, "start_time", 0), Json.lng(a, "start_time", 0)));
			return paged(q, past);
		});
		r.open("GET", "writings/tags", q -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : community(s, "writing_tags")) {
				out.add(Json.obj("id", Json.integer(e.getAsJsonObject(), "id", 0), "name",
						Json.str(e.getAsJsonObject(), "name")));
			}
			return out;
		});
		r.open("GET", "writings", q -> {
			String tag = q.str("tag");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : community(s, "writings")) {
				JsonObject w = e.getAsJsonObject();
				JsonArray tags = Json.array(w, "tags");
				if (tag == null || tag.isEmpty() || (tags != null && tags.contains(new com.google.gson.JsonPrimitive(tag)))) {
					list.add(writing(w));
				}
			}
			return paged(q, list);
		});
		r.open("GET", "writings/subjects", q -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : community(s, "subjects")) {
				JsonObject o = e.getAsJsonObject();
				list.add(Json.obj("id", Json.integer(o, "id", 0), "title", Json.str(o, "title"), "thumburl",
						Json.str(o, "thumburl")));
			}
			return paged(q, list);
		});
		r.open("GET", "writings/subjects/{id}", q -> {
			JsonObject subject = Json.find(community(s, "subjects"), "id", q.param("id"));
			if (subject == null) {
				throw new Failure(404, "专题不存在");
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			JsonArray ids = Json.array(subject, "writing_ids");
			for (JsonElement id : ids == null ? new JsonArray() : ids) {
				JsonObject w = Json.find(community(s, "writings"), "id", id.getAsInt());
				if (w != null) {
					list.add(writing(w));
				}
			}
			return Json.obj("id", Json.integer(subject, "id", 0), "title", Json.str(subject, "title"), "digest",
					Json.str(subject, "digest"), "writings", paged(q, list));
		});
		r.open("GET", "shares", q -> {
			int id = q.integer("id", 0);
			JsonObject w = Json.find(community(s, "writings"), "id", id);
			if (w == null) {
				for (JsonElement e : community(s, "scream")) {
					String url = Json.str(e.getAsJsonObject(), "url");
					if (url != null && url.endsWith("app_writings/" + id)) {
						w = e.getAsJsonObject();
					}
				}
			}
			if (w == null) {
				throw new Failure(404, "文章不存在");
			}
			synchronized (this) {
				Integer n = writingShares.get(id);
				writingShares.put(id, n == null ? 1 : n + 1);
			}
			JsonObject author = Json.object(w, "author");
			String by = author == null ? null : Json.str(author, "name");
			return Json.obj("title", Json.str(w, "title"), "desc", by == null ? "" : by + "：" + Json.str(w, "title"),
					"link", Json.str(w, "url"), "img_url", Json.str(w, "thumburl"));
		});
	}

	/** How often the share card of a writing was asked for. */
	public synchronized int writingShares(int id) {
		Integer n = writingShares.get(id);
		return n == null ? 0 : n;
	}

	/** A live room with its state now: living, will_begin (within a day), notice (later) or finished. */
	private static JsonObject room(JsonObject seed, long now) {
		JsonObject room = Json.copy(seed);
		long start = Json.lng(seed, "start_time", 0);
		long end = Json.lng(seed, "end_time", 0);
		String state = now >= end ? "finished" : now >= start ? "living" : start - now <= 24 * 3600 ? "will_begin"
				: "notice";
		room.addProperty("living_state", state);
		return room;
	}

	/** A writing as SubjectDetailListInfo reads it. */
	private static JsonObject writing(JsonObject w) {
		JsonObject o = Json.copy(w);
		o.remove("tags");
		return o;
	}

	/** One page of ?page=N&limit=M (limit 10 when absent). */
	private static JsonArray paged(Request q, List<JsonObject> list) {
		int page = Math.max(1, q.integer("page", 1));
		int limit = Math.max(1, q.integer("limit", PAGE));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) {
			out.add(list.get(i));
		}
		return out;
	}

	/** My favourites: the categories, and the articles and lives a user collected (from their web pages). */
	private void favourites(Router r, final Store s) {
		r.open("GET", "collect/category", q -> {
			JsonArray out = new JsonArray();
			String[] names = { "商品", "食物", "文章", "直播" };
			for (int i = 0; i < names.length; i++) {
				out.add(Json.obj("id", i + 1, "type", i + 1, "name", names[i]));
			}
			return out;
		});
		goodsAndFoods(r, s);
		for (final String kind : new String[] { "articles", "lives" }) {
			final String seedKey = kind.equals("articles") ? "writings" : "live_rooms";
			final String listName = "collect_" + kind;
			r.user("POST", "collect/{user_id}/" + kind, q -> {
				owner(q);
				JsonObject item = Json.find(community(s, seedKey), "id", q.str("id"));
				if (item == null) {
					throw new Failure(404, "内容不存在");
				}
				synchronized (this) {
					JsonArray mine = q.user.list(listName);
					if (Json.find(mine, "id", q.str("id")) == null) {
						JsonObject c = Json.copy(item);
						c.addProperty("collect_time", ++lastCollect);
						mine.add(c);
					}
				}
				return null;
			});
			r.user("GET", "collect/{user_id}/" + kind, q -> {
				owner(q);
				long cursor;
				try {
					cursor = Long.parseLong(q.str("cursor_item"));
				} catch (NumberFormatException e) {
					cursor = 0;
				}
				int size = Math.max(1, q.integer("page_size", PAGE));
				JsonArray out = new JsonArray();
				synchronized (this) {
					JsonArray mine = q.user.list(listName);
					for (int i = mine.size() - 1; i >= 0 && out.size() < size; i--) {
						JsonObject c = mine.get(i).getAsJsonObject();
						if (cursor <= 0 || Json.lng(c, "collect_time", 0) < cursor) {
							out.add(c);
						}
					}
				}
				return out;
			});
			r.user("DELETE", "collect/{user_id}/" + kind + "/{id}", q -> {
				owner(q);
				synchronized (this) {
					JsonArray mine = q.user.list(listName);
					JsonObject c = Json.find(mine, "id", q.param("id"));
					if (c == null) {
						throw new Failure(404, "没有收藏");
					}
					mine.remove(c);
				}
				return null;
			});
		}
	}

	private long lastCollect = System.currentTimeMillis() / 1000;

	/**
	 * The mall's goods favourites (ProductDetailsActivity collects, MyCollectionActivity lists and
	 * removes) and the paged diet favourites over DietApi's list.
	 */
	private void goodsAndFoods(Router r, final Store s) {
		r.user("POST", "user/addcollect", q -> {
			JsonObject product = MallApi.product(s, q.integer("goods_id", 0));
			synchronized (this) {
				JsonArray mine = q.user.list("collect_goods");
				if (Json.find(mine, "goods_id", Json.integer(product, "goods_id", 0)) == null) {
					mine.add(Json.obj("goods_id", Json.integer(product, "goods_id", 0), "collect_time", ++lastCollect));
				}
			}
			return null;
		});
		r.user("POST", "user/deleteCollect", q -> {
			synchronized (this) {
				JsonObject c = Json.find(q.user.list("collect_goods"), "goods_id", q.integer("goods_id", 0));
				if (c == null) {
					throw new Failure(404, "没有收藏");
				}
				q.user.list("collect_goods").remove(c);
			}
			return null;
		});
		r.user("GET", "user/getCollectGoods/{user_id}", q -> {
			owner(q);
			List<JsonObject> out = new ArrayList<JsonObject>();
			synchronized (this) {
				for (JsonElement e : q.user.list("collect_goods")) {
					JsonObject c = e.getAsJsonObject();
					JsonObject p = Json.find(s.seedArray("mall_products"), "goods_id", Json.integer(c, "goods_id", 0));
					if (p != null) {
						out.add(Json.obj("goods_id", Json.integer(p, "goods_id", 0), "goods_name",
								Json.str(p, "goods_name"), "goods_thumb", Json.str(p, "goods_thumb"), "shop_price",
								p.get("shop_price"), "market_price", p.get("market_price"), "is_real", p.get("is_real"),
								"collect_time", Json.lng(c, "collect_time", 0)));
					}
				}
			}
			return cursorPage(q, out);
		});
		r.user("GET", "dietrecord/getCollectionIngredientsByPage/{user_id}", q -> {
			owner(q);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonElement e : DietApi.collections(s, q.user)) {
				out.add(e.getAsJsonObject());
			}
			java.util.Collections.reverse(out);
			return cursorPage(q, out);
		});
	}

	/** Newest first, those collected before ?cursor_item (all when 0), at most ?page_size; list oldest first. */
	private static JsonArray cursorPage(Request q, List<JsonObject> oldestFirst) {
		long cursor;
		try {
			cursor = Long.parseLong(q.str("cursor_item"));
		} catch (NumberFormatException e) {
			cursor = 0;
		}
		int size = Math.max(1, q.integer("page_size", PAGE));
		JsonArray out = new JsonArray();
		for (int i = oldestFirst.size() - 1; i >= 0 && out.size() < size; i--) {
			JsonObject c = oldestFirst.get(i);
			if (cursor <= 0 || Json.lng(c, "collect_time", 0) < cursor) {
				out.add(c);
			}
		}
		return out;
	}

	/** The {user_id} segment must be the signed-in user. */
	private static void owner(Request q) throws Failure {
		if (!String.valueOf(q.user.userId).equals(q.param("user_id"))) {
			throw new Failure(403, "无权访问");
		}
	}

	private static JsonArray community(Store s, String key) {
		JsonObject c = Json.object(s.seed(), "community");
		JsonArray a = c == null ? null : Json.array(c, key);
		return a == null ? new JsonArray() : a;
	}

	/** All posts, newest first. */
	private synchronized List<Post> all() {
		List<Post> out = new ArrayList<Post>(posts);
		java.util.Collections.reverse(out);
		return out;
	}

	private synchronized Post post(Request q) throws Failure {
		String id = q.param("id");
		for (Post p : posts) {
			if (String.valueOf(p.id).equals(id)) {
				return p;
			}
		}
		throw new Failure(404, "动态不存在");
	}

	private JsonArray page(Request q, List<Post> list, User viewer) {
		int page = Math.max(1, q.integer("page", 1));
		JsonArray out = new JsonArray();
		synchronized (this) {
			for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) {
				out.add(article(q, list.get(i), viewer));
			}
		}
		return out;
	}

	private Object publish(Request q) throws Failure {
		String content = q.str("content");
		List<Request.Part> files = q.files("images");
		if ((content == null || content.isEmpty()) && files.isEmpty()) {
			throw new Failure(422, "请输入内容或添加图片");
		}
		synchronized (this) {
			Post p = new Post();
			p.id = nextId++;
			p.by = q.user;
			p.content = content == null ? "" : content;
			p.time = System.currentTimeMillis() / 1000;
			for (Request.Part f : files) {
				p.images.add(f.bytes);
				p.imageTypes.add(f.contentType == null ? "image/jpeg" : f.contentType);
			}
			posts.add(p);
			return article(q, p, q.user);
		}
	}

	/** The post as the app reads it (CommunityArticle), liked for the viewer. */
	private JsonObject article(Request q, Post p, User viewer) {
		JsonArray images = new JsonArray();
		for (int i = 0; i < p.images.size(); i++) {
			String url = q.base() + "/api/v4/tweets/" + p.id + "/images/" + i;
			images.add(Json.obj("originurl", url, "thumburl", url));
		}
		return Json.obj("id", p.id, "name", name(p.by), "avatar_url", p.by.avatarUrl, "content", p.content,
				"timestamp", p.time, "images", images, "liked", viewer != null && p.likes.contains(viewer),
				"share_count", p.shares, "cached_votes_up", p.likes.size(), "comments_count", p.comments.size());
	}

	/** A like or comment by someone else on the author's post. */
	private void notify(Post p, User actor, String type, String comment) {
		if (actor == p.by) {
			return;
		}
		JsonArray list = notes.get(p.by);
		if (list == null) {
			list = new JsonArray();
			notes.put(p.by, list);
		}
		list.add(Json.obj("notify_type", type, "target_type", "tweet", "target_id", p.id, "actor_name", name(actor),
				"actor_thumburl", actor.avatarUrl, "created_at", System.currentTimeMillis() / 1000, "read_at", 0,
				"comment", comment, "image", p.images.isEmpty() ? null : "/api/v4/tweets/" + p.id + "/images/0"));
	}

	private static String name(User u) {
		return u.nickname != null && !u.nickname.isEmpty() ? u.nickname : u.name != null ? u.name : u.phone;
	}
}
