/*
 * Robolectric tests of the photo album: paging and pull-to-refresh of one's own and a friend's
 * album, posting up to six pictures from camera or gallery, the photo pager's like state, and
 * comments, likes and deletes on the comment screen. Test data is put on the server by uploads
 * from a separate synchronous client, so the app sees it only through its own requests. Screens
 * are chained with next, which keeps each started intent in request, and back hands a child's
 * result to its parent. Gestures are built from MotionEvents, and the main looper is idled so that
 * layout and posted work run before views are read.
 */
package com.dalvovel.safe;

import static com.dalvovel.safe.TestSupport.befriend;
import static com.dalvovel.safe.TestSupport.newUser;
import static com.dalvovel.safe.TestSupport.post;
import static com.dalvovel.safe.TestSupport.signIn;
import static com.dalvovel.safe.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovel.safe.activity.MyAlbumActivity;
import com.dalvovel.safe.activity.SendTalkActivity;
import com.dalvovel.safe.activity.ShowCommentListActivity;
import com.dalvovel.safe.activity.ShowOneImageActivity;
import com.dalvovel.safe.activity.ShowPhotoViewPageActivity;
import com.dalvovel.safe.activity.UserinfoActivity;
import com.dalvovel.safe.domain.PhotoListBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * The Robolectric application, used for the config preferences, the sign-in and the intents
	 * built by album().
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** A picture as a camera saves it. */
	private static File png(File f, int color) throws Exception {
		// Writes an 8x8 PNG filled with a single colour, creating any missing parent directories
		// first. The quality value of 100 has no effect for PNG, which is lossless.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** A multipart upload by u as another client (UPIMGTEXT, IMAGEHEAD); returns data. */
	static Object upload(String url, JSONObject u, String note, int pictures) throws Exception {
		// Sends the token, the note and every picture under the one photo key. SyncHttpClient runs
		// the request on this thread, so out[0] is set before the parse at the end.
		RequestParams p = new RequestParams();
		p.put("token", u.getString("utoken"));
		p.put("note", note);
		File[] files = new File[pictures];
		for (int i = 0; i < pictures; i++) {
			// Each picture gets its own colour: i = 0 gives 0xFF000000 and i = 1 gives 0xFF000028.
			files[i] = png(File.createTempFile("pic", ".png"), 0xFF000000 + i * 40);
		}
		p.put("photo", files);
		// A one-element array lets the anonymous handler store the reply body. onFailure leaves it
		// unset.
		Object[] out = new Object[1];
		new SyncHttpClient().post(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int s, Header[] h, byte[] body) {
				out[0] = new String(body);
			}

			@Override
			public void onFailure(int s, Header[] h, byte[] body, Throwable e) {
			}
		});
		// For IMAGEHEAD the data is read as a String URL in me(); for UPIMGTEXT the tests cast it
		// to the new group's JSONObject.
		return new JSONObject((String) out[0]).get("data");
	}

	private JSONObject me(String nick) throws Exception {
		// Makes the user, uploads an avatar, signs in and stores the nickname, avatar URL and
		// label in config, the values that the album header is checked for.
		JSONObject u = newUser(nick);
		String avatar = (String) upload(Constant.IMAGEHEAD, u, "", 1);
		signIn(app, u);
		app.getSharedPreferences("config", 0).edit().putString(UserinfoActivity.USER_NICKNAME, nick)
				.putString(UserinfoActivity.USER_HEADIMAGE, avatar).putString(UserinfoActivity.USER_LABLE, "平安就好").commit();
		return u;
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * A null uid opens one's own album, and a friend's uid opens that friend's album.
	 */
	private MyAlbumActivity album(String uid) {
		return open(MyAlbumActivity.class, new Intent(app, MyAlbumActivity.class).putExtra("uid", uid));
	}

	/**
	 * Returns the ListView wrapped by the pull-to-refresh view, which holds the adapter and rows.
	 */
	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh)).getRefreshableView();
	}

	/**
	 * Subtracts the header row, so ten groups give an adapter count of 11. Before an adapter is
	 * set, it returns -1.
	 */
	private static int groups(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - 1;
	}

	/** Row i of the list (0 is the header). */
	private static View row(ListView lv, int i) {
		// Asks the adapter for a fresh view with no view to reuse, so it shows current data but is
		// not the child on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(Activity a, int id) {
		// Searches the whole window, so views outside the content layout are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * A non-null drawable is how these tests tell that an image has loaded.
	 */
	private static boolean loaded(View v, int id) {
		return ((ImageView) v.findViewById(id)).getDrawable() != null;
	}

	private static void layout() {
		// Runs the main looper for 100 ms of virtual time, so posted layout and loader work
		// happens before views are measured or read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Drags the list down (dy > 0, from its top) or up (dy < 0, scrolled to its end). */
	private static void pull(Activity a, int dy) {
		if (dy < 0) {
			// For an upward drag, the list first jumps to its last item so that the pull works at
			// its end.
			list(a).setSelection(list(a).getCount() - 1);
		}
		layout();
		View v = a.findViewById(R.id.pull_refresh);
		long t = SystemClock.uptimeMillis();
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < acts.length; i++) {
			// DOWN at y = 300, then two MOVEs and an UP at 300 + dy, 1 ms apart. dy = 300 drags
			// down to 600, and dy = 0 makes a tap.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, acts[i], 100, i == 0 ? 300 : 300 + dy, 0));
		}
	}

	private static String photoId(JSONObject group, int i) throws Exception {
		// Reads the photoId of the i-th photo in a group returned by the server.
		return group.getJSONArray("photoRecords").getJSONObject(i).getString("photoId");
	}

	private static JSONArray serverGroups(JSONObject u) throws Exception {
		// Fetches the user's groups straight from the server; the tests read index 0 as the newest
		// upload.
		return post(Constant.GETPHOTO, "token", u.getString("utoken"), "type", "1").getJSONArray("data");
	}

	private static String myLaud(JSONObject u) throws Exception {
		// Reads the isMyLaud value of the first photo of the newest group.
		return serverGroups(u).getJSONObject(0).getJSONArray("photoRecords").getJSONObject(0).getString("isMyLaud");
	}

	private static int heart(Activity c) {
		// Returns the resource id of the heart icon's drawable, so the liked and unliked states
		// can be compared.
		return shadowOf(((ImageView) c.findViewById(R.id.iv_zan)).getDrawable()).getCreatedFromResId();
	}

	private Intent request;

	private <T extends Activity> T next(Activity from, Class<T> c) {
		// Takes the next started intent and keeps it in request for a later back(). The class
		// check fails the test if a different screen was started.
		request = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), request.getComponent().getClassName());
		return open(c, request);
	}

	/** The child's result as the parent receives it. */
	private static void back(Activity parent, Intent request, Activity child) {
		// Hands the child's result code and intent to the parent along with the intent that
		// started the child, as a real result would arrive.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void albumPagesPullsAndShowsFriend() throws Exception {
		JSONObject me = me("阿明"), bob = newUser("阿波");
		// Twelve groups are uploaded, more than the ten that the first page holds.
		for (int i = 1; i <= 12; i++) {
			upload(Constant.UPIMGTEXT, me, "第" + i + "组", 1);
		}
		MyAlbumActivity a = album(null);
		ListView lv = list(a);
		// Waits for the first page of ten groups and for the header avatar to load.
		waitUntil(() -> groups(lv) == 10 && loaded(row(lv, 0), R.id.rlv_myalbum_head_userimg));
		View head = row(lv, 0);
		assertEquals("阿明", text(head, R.id.tv_myalbum_head_name));
		assertEquals("平安就好", text(head, R.id.tv_myalbum_head_lable));
		assertEquals(View.VISIBLE, head.findViewById(R.id.ll_myalbum_my).getVisibility());
		// Groups are listed newest first, so the first row after the header is the twelfth.
		assertEquals("第12组", text(row(lv, 1), R.id.tv_album_content));

		upload(Constant.UPIMGTEXT, me, "第13组", 1);
		pull(a, 300);
		pull(a, 0); // a tap on the list while it reloads
		waitUntil(() -> groups(lv) > 0 && "第13组".equals(text(row(lv, 1), R.id.tv_album_content)));
		// The refresh reloads the first page instead of appending, so the count stays at ten.
		assertEquals(10, groups(lv));
		// a next page lost to the network is asked for again by the next pull
		View footer = ((ViewGroup) a.findViewById(R.id.pull_refresh)).getChildAt(2);
		// With the server down, the footer shows while the next page loads, then hides when the
		// request fails.
		backend.SafeServer.down(true);
		try {
			pull(a, -300);
			assertEquals(View.VISIBLE, footer.getVisibility());
			waitUntil(() -> footer.getVisibility() == View.GONE);
		} finally {
			backend.SafeServer.down(false);
		}
		// Once the server is back, the next pull loads the remaining groups: 10 + 3 = 13.
		pull(a, -300);
		waitUntil(() -> groups(lv) == 13);
		assertEquals("第1组", text(row(lv, 13), R.id.tv_album_content));
		pull(a, -300);
		// Another pull at the end gives the no-more-content toast and adds nothing.
		waitUntil(() -> "没有更多内容了!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, groups(lv));

		// Befriending lets me's album screen open bob's album and comment on his group.
		befriend(me, bob);
		JSONObject bg = (JSONObject) upload(Constant.UPIMGTEXT, bob, "波的照片", 2);
		// Two comments on bob's first photo: one by me, then one by bob.
		post(Constant.PHOTOCOMMENT, "token", me.getString("utoken"), "photoId", photoId(bg, 0), "comment", "明说");
		post(Constant.PHOTOCOMMENT, "token", bob.getString("utoken"), "photoId", photoId(bg, 0), "comment", "波说");
		MyAlbumActivity f = album(bob.getString("uid"));
		ListView flv = list(f);
		waitUntil(() -> groups(flv) == 1);
		View fhead = row(flv, 0);
		assertEquals("阿波", text(fhead, R.id.tv_myalbum_head_name));
		// A friend's album hides the own-album section of the header.
		assertEquals(View.GONE, fhead.findViewById(R.id.ll_myalbum_my).getVisibility());
		assertEquals("波的照片", text(row(flv, 1), R.id.tv_album_content));
		// deleting one's own comment on the friend's group reloads that group, not one's own
		row(flv, 1).findViewById(R.id.iv_album_image1).performClick();
		ShowPhotoViewPageActivity fpg = next(f, ShowPhotoViewPageActivity.class);
		fpg.findViewById(R.id.tv_photo_comment).performClick();
		ListView clv = next(fpg, ShowCommentListActivity.class).findViewById(R.id.lv_comment_list);
		// The comment screen lists both comments on the photo.
		assertEquals(2, clv.getAdapter().getCount());
		// Lays the list out so that getChildAt returns real row views.
		layout();
		// A long-press on the first row and the positive button delete that comment; afterwards
		// only bob's remains.
		clv.getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> clv.getAdapter().getCount() == 1);
		assertEquals("波说", ((PhotoListBean.Comments) clv.getAdapter().getItem(0)).replyContent);

		// back on one's own album, a group's page names its owner, not the friend seen before
		MyAlbumActivity own = album(null);
		// The first page of one's own album is back at ten groups.
		waitUntil(() -> groups(list(own)) == 10);
		row(list(own), 1).findViewById(R.id.iv_album_image1).performClick();
		ShowPhotoViewPageActivity pg = next(own, ShowPhotoViewPageActivity.class);
		pg.findViewById(R.id.tv_photo_comment).performClick();
		assertEquals("阿明", text(next(pg, ShowCommentListActivity.class), R.id.tv_user_name));
	}

	/** The gallery flow: the add button, the popup's gallery button, a picture from the media store. */
	private static void pickFrom(Activity a, View add, int n) throws Exception {
		// Runs the gallery flow and writes a PNG to the media-store path, so the returned content
		// Uri is readable. The colour 0xFF0000FF + n gives 0xFF000100 for n = 1.
		add.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pop_choicephoto).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + n + ".png");
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// try-with-resources closes the cursor once the file is written.
		try (Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			png(new File(c.getString(0)), 0xFF0000FF + n);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The camera flow, with a thumbnail that the media store fails to save. */
	private static void shoot(Activity a, View add) {
		// Returns a bitmap in the data extra, the way a camera's thumbnail comes back. The toast
		// is asserted right after the result, and the six-picture test shows that no picture is
		// added.
		add.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pop_takephoto).performClick();
		Intent take = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertEquals("图片保存失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postSixPicturesFromTheAlbum() throws Exception {
		JSONObject me = me("阿明");
		upload(Constant.UPIMGTEXT, me, "旧的", 1);
		MyAlbumActivity a = album(null);
		ListView lv = list(a);
		waitUntil(() -> groups(lv) == 1);
		shoot(a, row(lv, 0).findViewById(R.id.iv_myalbum_camera));
		pickFrom(a, row(lv, 0).findViewById(R.id.iv_myalbum_camera), 0);
		SendTalkActivity s = next(a, SendTalkActivity.class);
		Intent sent = request;
		// The intent's data extra is the path of the picked picture, which must exist as a file.
		File first = new File(sent.getStringExtra("data"));
		assertTrue(first.isFile());
		View add = s.findViewById(R.id.iv_sendtalk_addimg);
		shoot(s, add);
		for (int i = 1; i < 6; i++) {
			pickFrom(s, add, i);
		}
		// Once the sixth slot is filled, the add button is hidden, and clicking it only shows the
		// limit toast.
		assertEquals(View.VISIBLE, s.findViewById(R.id.iv_sendtalk_img6).getVisibility());
		assertEquals(View.GONE, add.getVisibility());
		add.performClick();
		assertEquals("最多可以上传六张图片!", ShadowToast.getTextOfLatestToast());

		// a picture gone before sending: the send fails and can be tried again
		first.delete();
		s.findViewById(R.id.tv_sendtalk_ok).performClick();
		// After the failed send, the progress bar is hidden again, leaving the screen ready for a
		// retry.
		assertEquals(View.GONE, s.findViewById(R.id.pb_sending).getVisibility());
		// The missing file is written again at the same path.
		png(first, 0xFF0000FF);
		((TextView) s.findViewById(R.id.et_sendtalk_content)).setText("六张新照片");
		s.findViewById(R.id.tv_sendtalk_ok).performClick();
		waitUntil(s::isFinishing);
		JSONObject g = serverGroups(me).getJSONObject(0);
		assertEquals("六张新照片", g.getString("content"));
		// The new group on the server has the content that was typed and all six pictures.
		assertEquals(6, g.getJSONArray("photoRecords").length());
		// The album gets the send screen's result with the intent that started it, and then shows
		// both groups.
		back(a, sent, s);
		waitUntil(() -> groups(lv) == 2 && "六张新照片".equals(text(row(lv, 1), R.id.tv_album_content)));
		View r = row(lv, 1);
		// The first and sixth images of the new group must both load.
		waitUntil(() -> loaded(r, R.id.iv_album_image1) && loaded(r, R.id.iv_album_image6));
	}

	@Test
	public void photoPagesFollowTheShownPhotosLike() throws Exception {
		JSONObject me = me("阿明");
		JSONObject g = (JSONObject) upload(Constant.UPIMGTEXT, me, "海边", 3);
		// me posts PHOTOPRAISE for the second photo only. The pager's IS_PHOTO_PRAISE must then be
		// true on that page and false on the third.
		post(Constant.PHOTOPRAISE, "token", me.getString("utoken"), "photoId", photoId(g, 1), "laud", "0");
		MyAlbumActivity a = album(null);
		waitUntil(() -> groups(list(a)) == 1);
		// Tapping the second image opens the pager at index 1, and the count label is one-based,
		// showing 2/3.
		row(list(a), 1).findViewById(R.id.iv_album_image2).performClick();
		ShowPhotoViewPageActivity pg = next(a, ShowPhotoViewPageActivity.class);
		ViewPager vp = pg.findViewById(R.id.vp_photo);
		assertEquals(1, vp.getCurrentItem());
		assertEquals("2/3", text(pg, R.id.tv_photo_count));
		// IS_PHOTO_PRAISE is a static flag that follows the page shown, flipping as the pager
		// moves.
		assertTrue(ShowPhotoViewPageActivity.IS_PHOTO_PRAISE);
		vp.setCurrentItem(2);
		assertEquals("3/3", text(pg, R.id.tv_photo_count));
		assertFalse(ShowPhotoViewPageActivity.IS_PHOTO_PRAISE);
		vp.setCurrentItem(1);
		assertTrue(ShowPhotoViewPageActivity.IS_PHOTO_PRAISE);
		// Waits until the pager holds three child views and the first and third have loaded their
		// images.
		waitUntil(() -> vp.getChildCount() == 3 && ((ImageView) vp.getChildAt(0)).getDrawable() != null
				&& ((ImageView) vp.getChildAt(2)).getDrawable() != null);

		pg.findViewById(R.id.tv_photo_comment).performClick();
		ShowCommentListActivity c = next(pg, ShowCommentListActivity.class);
		// The comment screen is given the pager's current index as currentPhotoPosition.
		assertEquals(1, request.getIntExtra("currentPhotoPosition", -1));
		// For the liked photo, the like button shows the undo label.
		assertEquals("取消", text(c, R.id.tv_zan));
	}

	@Test
	public void commentsLikesAndDeletes() throws Exception {
		JSONObject me = me("阿明"), bob = newUser("阿波");
		befriend(me, bob);
		upload(Constant.IMAGEHEAD, bob, "", 1);
		upload(Constant.UPIMGTEXT, me, "去年", 1);
		JSONObject g = (JSONObject) upload(Constant.UPIMGTEXT, me, "海边", 2);
		// bob likes the second photo and comments on the first, so the comment screen starts with
		// one comment.
		post(Constant.PHOTOPRAISE, "token", bob.getString("utoken"), "photoId", photoId(g, 1), "laud", "0");
		post(Constant.PHOTOCOMMENT, "token", bob.getString("utoken"), "photoId", photoId(g, 0), "comment", "真好看");
		MyAlbumActivity a = album(null);
		waitUntil(() -> groups(list(a)) == 2);
		row(list(a), 1).findViewById(R.id.iv_album_image1).performClick();
		ShowPhotoViewPageActivity pg = next(a, ShowPhotoViewPageActivity.class);
		// The intents are kept so that back() can return each result to the screen that started
		// it.
		Intent toPages = request;
		pg.findViewById(R.id.tv_photo_comment).performClick();
		ShowCommentListActivity c = next(pg, ShowCommentListActivity.class);
		Intent toComments = request;
		ListView lv = c.findViewById(R.id.lv_comment_list);
		assertEquals("海边", text(c, R.id.tv_content));
		// The date is shown as two-digit month and day, then hours and minutes.
		assertTrue(text(c, R.id.tv_date).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("真好看", ((PhotoListBean.Comments) lv.getAdapter().getItem(0)).replyContent);
		LinearLayout zans = c.findViewById(R.id.ll_zanlist);
		// Waits for one entry in the like list and for its image to load.
		waitUntil(() -> zans.getChildCount() == 1 && loaded(c.getWindow().getDecorView(), R.id.iv_list1_image2));

		// Each tap on the like button switches the heart between zan and hongxin, and the server's
		// isMyLaud between 1 and 0.
		assertEquals(R.drawable.zan, heart(c));
		c.findViewById(R.id.ll_zan).performClick();
		waitUntil(() -> "取消".equals(text(c, R.id.tv_zan)));
		assertEquals(R.drawable.hongxin, heart(c));
		assertEquals("1", myLaud(me));
		c.findViewById(R.id.ll_zan).performClick();
		waitUntil(() -> "赞".equals(text(c, R.id.tv_zan)));
		assertEquals(R.drawable.zan, heart(c));
		assertEquals("0", myLaud(me));

		c.findViewById(R.id.tv_send).performClick();
		// An empty comment is rejected at once with a toast.
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) c.findViewById(R.id.et_comment)).setText("谢谢");
		c.findViewById(R.id.tv_send).performClick();
		// The new comment is listed first, ahead of bob's.
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		assertEquals("谢谢", ((PhotoListBean.Comments) lv.getAdapter().getItem(0)).replyContent);
		layout();
		// the bar still opens after the window gets focus back (a closed dialog)
		c.onWindowFocusChanged(true);
		layout();
		c.onWindowFocusChanged(false);
		c.onWindowFocusChanged(true);
		c.findViewById(R.id.iv_comment).performClick();
		layout();
		// A width above zero shows that the bar opened after the focus changes.
		assertTrue(c.findViewById(R.id.ll_zan_comment).getLayoutParams().width > 0);
		// A long-press on bob's comment opens no dialog, so only one's own comment offers
		// deletion.
		lv.getChildAt(1).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		lv.getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals("真好看", ((PhotoListBean.Comments) lv.getAdapter().getItem(0)).replyContent);
		// The server keeps one comment, bob's.
		assertEquals(1, serverGroups(me).getJSONObject(0).getJSONArray("comments").length());

		c.findViewById(R.id.iv_list1_image2).performClick();
		ShowOneImageActivity one = next(c, ShowOneImageActivity.class);
		// Tapping the image opens it alone with position 1, and tapping it there finishes that
		// screen.
		assertEquals(1, request.getIntExtra("position", -1));
		waitUntil(() -> loaded(one.getWindow().getDecorView(), R.id.iv_one_image));
		one.findViewById(R.id.iv_one_image).performClick();
		assertTrue(one.isFinishing());

		// Clicking the dialog's negative button deletes the group: the comment screen finishes.
		c.findViewById(R.id.tv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(c::isFinishing);
		// The comment screen's result finishes the pager, and the pager's result makes the album
		// reload, leaving only the older group.
		back(pg, toComments, c);
		assertTrue(pg.isFinishing());
		back(a, toPages, pg);
		waitUntil(() -> groups(list(a)) == 1 && "去年".equals(text(row(list(a), 1), R.id.tv_album_content)));
		assertEquals(1, serverGroups(me).length());
	}
}
