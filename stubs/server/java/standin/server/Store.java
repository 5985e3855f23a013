// Stand-in for the app's server, which cannot be had (see shared/API.md): the server's state
// (videos, music, artists, users, captchas, tokens, comments, likes, favourites, avatars) kept in
// memory, seeded from data.json, and the answer to each API path.
package standin.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

final class Store {
	private static final String KEY = "welrotix_googgossip_sign";
	private static final int PAGE = 10;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final LocalDateTime SEED_TIME = LocalDateTime.of(2017, 6, 30, 20, 0);
	private static final Set<String> AUTH = Set.of("comment/send/video", "comment/send/music", "comment/like",
			"user/favorite", "user/favorite/add/video", "user/favorite/add/music", "user/info/update",
			"user/avatar/upload");

	private record Artist(int id, String name) {
	}

	/** A video or a music item. */
	private static final class Item {
		int id, views;
		String title, author, summary, updatedAt;
		List<Artist> artists = List.of();
	}

	private static final class User {
		String mobile, password, name, sex, avatar;
		final List<Item> kept = new ArrayList<>(); // newest first

		User(String mobile, String password, String name, String sex) {
			this.mobile = mobile;
			this.password = password;
			this.name = name;
			this.sex = sex;
		}
	}

	/** A comment; its like count is the seed's count plus the users who liked it here. */
	private record Comment(int id, Item on, User user, String content, String time, int seedLikes, Set<User> likers) {
		int likes() {
			return seedLikes + likers.size();
		}
	}

	/** One request: its form fields, its file parts and the user its token names (or null). */
	private record Req(Map<String, String> fields, Map<String, byte[]> files, User user) {
		String s(String key) {
			return fields.getOrDefault(key, "");
		}

		int n(String key, int missing) {
			try {
				return Integer.parseInt(s(key).trim());
			} catch (NumberFormatException e) {
				return missing;
			}
		}
	}

	private final String base;
	private final Map<String, List<Item>> videoLists = new LinkedHashMap<>();
	private final Map<String, List<Item>> musicLists = new LinkedHashMap<>();
	private final Map<Integer, Item> videos = new LinkedHashMap<>();
	private final Map<Integer, Item> music = new LinkedHashMap<>();
	private final List<Artist> artists = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>(); // newest first
	private final Map<String, User> users = new HashMap<>(); // by mobile
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>(); // mobile -> latest code
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final Map<String, Function<Req, Map<String, Object>>> routes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextComment = 1;

	/** Fresh state from data.json; base is the address urls point at, e.g. http://localhost:8080. */
	Store(String base) {
		this.base = base;
		JsonObject d;
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("data.json"), UTF_8)) {
			d = JsonParser.parseReader(in).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (JsonElement a : d.getAsJsonArray("artists")) {
			artists.add(new Artist(artists.size() + 1, a.getAsString()));
		}
		int id = 1; // video ids 1.., music ids 1001.., so that no two items share one
		for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("videos").entrySet()) {
			JsonObject l = e.getValue().getAsJsonObject();
			List<Item> list = new ArrayList<>();
			for (JsonElement t : l.getAsJsonArray("titles")) {
				list.add(item(id++, t.getAsString(), l.get("author").getAsString(), list.size(), videos));
			}
			videoLists.put(e.getKey(), list);
		}
		id = 1001;
		for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("music").entrySet()) {
			List<Item> list = new ArrayList<>();
			for (JsonElement m : e.getValue().getAsJsonArray()) {
				List<Artist> by = new ArrayList<>();
				for (JsonElement a : m.getAsJsonObject().getAsJsonArray("artists")) {
					by.add(artists.get(a.getAsInt() - 1));
				}
				String author = String.join("、", by.stream().map(Artist::name).toList());
				Item it = item(id++, m.getAsJsonObject().get("title").getAsString(), author, list.size(), music);
				it.artists = by;
				list.add(it);
			}
			musicLists.put(e.getKey(), list);
		}
		JsonObject u = d.getAsJsonObject("user");
		users.put(u.get("mobile").getAsString(), new User(u.get("mobile").getAsString(),
				u.get("password").getAsString(), u.get("name").getAsString(), u.get("sex").getAsString()));
		seedComments(d.getAsJsonObject("comments").getAsJsonArray("video"), videos.values().iterator().next());
		seedComments(d.getAsJsonObject("comments").getAsJsonArray("music"), music.values().iterator().next());

		for (String l : videoLists.keySet()) {
			routes.put("video/" + l, r -> list(videoLists.get(l), r));
		}
		for (String l : musicLists.keySet()) {
			routes.put("music/" + l, r -> list(musicLists.get(l), r));
		}
		routes.put("video/detail", this::videoDetail);
		routes.put("music/detail", this::musicDetail);
		routes.put("music/artist", this::artistMusic);
		routes.put("comment/video", r -> comments(videos.get(r.n("video_id", 0)), r));
		routes.put("comment/music", r -> comments(music.get(r.n("music_id", 0)), r));
		routes.put("comment/send/video", r -> sendComment(videos.get(r.n("commentable_id", 0)), r));
		routes.put("comment/send/music", r -> sendComment(music.get(r.n("commentable_id", 0)), r));
		routes.put("comment/like", this::like);
		routes.put("user/send_captcha", this::sendCaptcha);
		routes.put("user/register", this::register);
		routes.put("user/auth", this::auth);
		routes.put("user/find_password", this::findPassword);
		routes.put("user/favorite", this::favorites);
		routes.put("user/favorite/add/video", r -> keep(videos.get(r.n("video_id", 0)), r.user()));
		routes.put("user/favorite/add/music", r -> keep(music.get(r.n("music_id", 0)), r.user()));
		routes.put("user/info/update", this::updateInfo);
		routes.put("user/avatar/upload", this::uploadAvatar);
	}

	private Item item(int id, String title, String author, int position, Map<Integer, Item> into) {
		Item it = new Item();
		it.id = id;
		it.title = title;
		it.author = author;
		it.summary = "<p>" + title + "</p><p>来源：" + author + "</p>";
		it.updatedAt = TIME.format(SEED_TIME.minusHours(6L * position));
		it.views = 100 + id * 37 % 900;
		into.put(id, it);
		return it;
	}

	private void seedComments(JsonArray list, Item on) {
		for (JsonElement e : list) {
			JsonArray c = e.getAsJsonArray();
			User by = new User(null, null, c.get(0).getAsString(), null);
			String time = TIME.format(SEED_TIME.minusMinutes(30L * nextComment)); // listed newest first
			comments.add(new Comment(nextComment++, on, by, c.get(1).getAsString(), time, c.get(2).getAsInt(), new HashSet<>()));
		}
	}

	boolean knows(String path) {
		return routes.containsKey(path);
	}

	/** The answer to a known path: checks the sign, then the token where the path needs one. */
	synchronized Map<String, Object> answer(String path, Map<String, String> fields, Map<String, byte[]> files,
			String authorization) {
		String time = fields.getOrDefault("time", "");
		if (time.isEmpty() || !md5(time + KEY).equals(fields.get("sign"))) {
			return msg(-1, "签名错误");
		}
		User user = authorization != null && authorization.startsWith("Basic ")
				? tokens.get(authorization.substring("Basic ".length()).trim()) : null;
		if (user == null && AUTH.contains(path)) {
			return msg(-1, "请登录");
		}
		return routes.get(path).apply(new Req(fields, files, user));
	}

	synchronized byte[] avatar(String name) {
		return avatars.get(name);
	}

	private Map<String, Object> list(List<Item> items, Req r) {
		return ok("data", obj("data", rows(items, r)));
	}

	private List<Object> rows(List<Item> items, Req r) {
		List<Object> rows = new ArrayList<>();
		for (Item it : page(items, r)) {
			rows.add(obj("id", it.id, "title", it.title, "updated_at", it.updatedAt, "video_info", videoInfo()));
		}
		return rows;
	}

	private Map<String, Object> videoDetail(Req r) {
		Item it = videos.get(r.n("id", 0));
		if (it == null) {
			return msg(-1, "视频不存在");
		}
		it.views++;
		long count = comments.stream().filter(c -> c.on() == it).count();
		return ok("data", obj("id", it.id, "title", it.title, "author", it.author, "updated_at", it.updatedAt,
				"summary", it.summary, "view_count", it.views, "comment_count", String.valueOf(count),
				"video_info", videoInfo()));
	}

	private Map<String, Object> musicDetail(Req r) {
		Item it = music.get(r.n("id", 0));
		if (it == null) {
			return msg(-1, "音乐不存在");
		}
		it.views++;
		List<Object> by = new ArrayList<>();
		for (Artist a : it.artists) {
			by.add(obj("id", a.id(), "name", a.name()));
		}
		return ok("music", obj("id", it.id, "title", it.title, "author", it.author, "summary", it.summary,
				"view_count", it.views, "video_info", videoInfo(), "artist", by));
	}

	private Map<String, Object> artistMusic(Req r) {
		int id = r.n("artist_id", 0);
		if (id < 1 || id > artists.size()) {
			return msg(-1, "歌手不存在");
		}
		List<Item> by = music.values().stream().filter(it -> it.artists.contains(artists.get(id - 1))).toList();
		List<Object> rows = new ArrayList<>();
		for (Item it : page(by, r)) {
			rows.add(obj("title", it.title, "author", it.author, "video_info", videoInfo()));
		}
		return ok("data", obj("music", rows));
	}

	private Map<String, Object> comments(Item on, Req r) {
		if (on == null) {
			return msg(-1, "内容不存在");
		}
		List<Object> rows = new ArrayList<>();
		for (Comment c : page(comments.stream().filter(c -> c.on() == on).toList(), r)) {
			rows.add(obj("id", c.id(), "content", c.content(), "updated_at", c.time(), "like_count", String.valueOf(c.likes()),
					"user", obj("name", c.user().name, "avatar", c.user().avatar)));
		}
		return ok("data", rows);
	}

	private Map<String, Object> sendComment(Item on, Req r) {
		if (on == null) {
			return msg(0, "评论的内容不存在");
		}
		comments.add(0, new Comment(nextComment++, on, r.user(), r.s("content"), now(), 0, new HashSet<>()));
		return msg(1, "评论成功");
	}

	private Map<String, Object> like(Req r) {
		int id = r.n("comment_id", 0);
		for (Comment c : comments) {
			if (c.id() == id) {
				if (!c.likers().add(r.user())) {
					return msg(0, "已经赞过了");
				}
				return msg(1, "点赞成功");
			}
		}
		return msg(-1, "评论不存在");
	}

	private Map<String, Object> sendCaptcha(Req r) {
		String mobile = r.s("mobile");
		if (!mobile.matches("\\d{11}")) {
			return msg(-1, "请输入11位手机号");
		}
		String code = String.format("%06d", random.nextInt(1_000_000));
		captchas.put(mobile, code);
		System.out.println("captcha for " + mobile + ": " + code);
		return msg(1, "验证码已发送");
	}

	private Map<String, Object> register(Req r) {
		for (String k : List.of("username", "password", "mobile", "sex", "captcha")) {
			if (r.s(k).isEmpty()) {
				return msg(0, "请填写完整信息");
			}
		}
		String mobile = r.s("mobile");
		if (!r.s("captcha").equals(captchas.get(mobile))) {
			return msg(-1, "验证码错误");
		}
		if (users.containsKey(mobile)) {
			return msg(-1, "该手机号已注册");
		}
		users.put(mobile, new User(mobile, r.s("password"), r.s("username"), r.s("sex")));
		return msg(1, "注册成功");
	}

	private Map<String, Object> auth(Req r) {
		User u = users.get(r.s("mobile"));
		if (u == null) {
			return msg(0, "用户不存在");
		}
		if (!u.password.equals(r.s("password"))) {
			return msg(-1, "密码错误");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, u);
		return ok("data", obj("token", token, "name", u.name, "sex", u.sex, "avatar", u.avatar));
	}

	private Map<String, Object> findPassword(Req r) {
		User u = users.get(r.s("mobile"));
		if (u == null) {
			return msg(-1, "该手机号未注册");
		}
		if (!r.s("captcha").equals(captchas.get(u.mobile))) {
			return msg(-1, "验证码错误");
		}
		if (r.s("newPassword").isEmpty()) {
			return msg(-1, "请输入新密码");
		}
		u.password = r.s("newPassword");
		return msg(1, "密码修改成功");
	}

	private Map<String, Object> favorites(Req r) {
		return ok("data", rows(r.user().kept, r));
	}

	private Map<String, Object> keep(Item it, User u) {
		if (it == null) {
			return msg(-1, "内容不存在");
		}
		if (u.kept.contains(it)) {
			return msg(0, "已经收藏过了");
		}
		u.kept.add(0, it);
		return msg(1, "收藏成功");
	}

	private Map<String, Object> updateInfo(Req r) {
		User u = r.user();
		if (!r.s("username").isBlank()) {
			u.name = r.s("username");
		}
		if (!r.s("sex").isBlank()) {
			u.sex = r.s("sex");
		}
		return ok("data", obj("name", u.name, "sex", u.sex));
	}

	private Map<String, Object> uploadAvatar(Req r) {
		byte[] file = r.files().get("avatar");
		if (file == null || file.length == 0) {
			return msg(-1, "没有收到头像");
		}
		String filename = r.s("filename");
		int dot = filename.lastIndexOf('.');
		String ext = dot < 0 ? "jpg" : filename.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "");
		String name = UUID.randomUUID() + "." + ext;
		avatars.put(name, file);
		r.user().avatar = base + "/files/avatar/" + name;
		return ok("data", r.user().avatar);
	}

	private Map<String, Object> videoInfo() {
		return obj("cover_url", base + "/files/cover.png", "url", base + "/files/video.mp4");
	}

	private static <T> List<T> page(List<T> all, Req r) {
		int from = (r.n("page", 1) - 1) * PAGE;
		return from < 0 || from >= all.size() ? List.of() : all.subList(from, Math.min(from + PAGE, all.size()));
	}

	private static String now() {
		return TIME.format(LocalDateTime.now());
	}

	private static Map<String, Object> msg(int status, String message) {
		return obj("status", status, "message", message);
	}

	private static Map<String, Object> ok(String key, Object value) {
		return obj("status", 1, "message", "成功", key, value);
	}

	/** A JSON object from key, value pairs, in that order (null values kept). */
	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
