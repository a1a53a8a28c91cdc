/*
 * Robolectric tests for groups: creating and joining, group chat, inviting friends and leaving.
 * as() signs a user in to both the app and the IM client, because group creation, membership and
 * messages go through EMGroupManager and EMChatManager. The server is also involved: an invitation
 * must appear in the invitee's server group list. The group list screen is refreshed by a pause
 * and resume in list(). Screens started by clicks are captured and checked by next() and then
 * built by open().
 */
package com.dalvovel.safe;

import static com.dalvovel.safe.TestSupport.befriend;
import static com.dalvovel.safe.TestSupport.newUser;
import static com.dalvovel.safe.TestSupport.post;
import static com.dalvovel.safe.TestSupport.signIn;
import static com.dalvovel.safe.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovel.safe.activity.AddGroupActivity;
import com.dalvovel.safe.activity.ChartActivity;
import com.dalvovel.safe.activity.CreatGroupActivity;
import com.dalvovel.safe.activity.GroupDetailActivity;
import com.dalvovel.safe.activity.MyGroupListActivity;
import com.dalvovel.safe.activity.PutongMyFriendsActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/** Signs the user in as LoginActivity does, the IM stand-in included (IM name = uid). */
	private static String as(JSONObject u) throws Exception {
		signIn(RuntimeEnvironment.getApplication(), u);
		EMChatManager.getInstance().login(u.getString("uid"), "123456", null);
		return u.getString("uid");
	}

	/** A group made by the owner's own IM client, with the given members. */
	private static String group(JSONObject owner, String name, String... members) throws Exception {
		as(owner);
		// Signs in as owner first so the IM client creates the group under that user; the caller
		// is still signed in as owner afterwards.
		return EMGroupManager.getInstance().createPublicGroup(name, "", members, false).getGroupId();
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Throws if the click started nothing, and fails unless the started component is c.
	 */
	private static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(AdapterView<?> v, int pos, int id) {
		// Builds the row at pos with a fresh view, so rows that are not on screen can be read too.
		return ((TextView) v.getAdapter().getView(pos, null, v).findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void toast(String s) {
		// Waits until the latest toast equals s.
		waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Group list with its rows (header first), once it holds n groups. */
	private static AdapterView<?> list(ActivityController<MyGroupListActivity> c, int n) {
		c.pause().resume();
		AdapterView<?> lv = c.get().findViewById(R.id.mygrouplist);
		// n + 1 because position 0 is the header row, which opens the create-group screen.
		waitUntil(() -> lv.getAdapter().getCount() == n + 1);
		return lv;
	}

	@Test
	public void createGroupAndOpenItsChat() throws Exception {
		as(newUser("甲"));
		ActivityController<MyGroupListActivity> c = Robolectric.buildActivity(MyGroupListActivity.class).setup();
		AdapterView<?> lv = c.get().findViewById(R.id.mygrouplist);
		// Clicking the header row starts the create screen.
		lv.getAdapter().getView(0, null, lv).performClick();
		Activity create = open(CreatGroupActivity.class, next(c.get(), CreatGroupActivity.class));
		create.findViewById(R.id.btn_creat).performClick();
		// An empty name is rejected with a toast and the screen stays open.
		toast("群组名称不能为空");
		// The nanoTime suffix keeps this name distinct from groups made by other tests.
		String name = "同学" + System.nanoTime();
		type(create, R.id.et_groupname, name);
		create.findViewById(R.id.btn_creat).performClick();
		waitUntil(create::isFinishing);
		lv = list(c, 1);
		assertEquals(name, text(lv, 1, R.id.grouplist_nickname));
		// Tapping the group at position 1 opens its chat, carrying the name and the IM group id.
		lv.performItemClick(null, 1, 1);
		Intent chat = next(c.get(), ChartActivity.class);
		assertEquals(name, chat.getStringExtra("groupName"));
		assertEquals(EMGroupManager.getInstance().getAllGroups().get(0).getGroupId(), chat.getStringExtra("groupId"));
	}

	@Test
	public void joinGroupById() throws Exception {
		JSONObject a = newUser("甲"), b = newUser("乙");
		String name = "家人" + System.nanoTime();
		String id = group(a, name);
		as(b);
		ActivityController<MyGroupListActivity> c = Robolectric.buildActivity(MyGroupListActivity.class).setup();
		c.get().findViewById(R.id.groupadd).performClick();
		Activity add = open(AddGroupActivity.class, next(c.get(), AddGroupActivity.class));
		// An id with no group gives the not-found toast; the real id joins the group and closes
		// the screen.
		type(add, R.id.et_groupid, "99");
		add.findViewById(R.id.btn_add).performClick();
		toast("该群组不存在");
		type(add, R.id.et_groupid, id);
		add.findViewById(R.id.btn_add).performClick();
		waitUntil(add::isFinishing);
		assertEquals(name, text(list(c, 1), 1, R.id.grouplist_nickname));
	}

	@Test
	public void chatMessageSeenByOtherMember() throws Exception {
		JSONObject a = newUser("甲"), b = newUser("乙");
		befriend(a, b);
		// a uploads a head image so the owner's cell in the detail grid can show a picture later.
		AlbumTest.upload(Constant.IMAGEHEAD, a, "", 1);
		String id = group(a, "聊天" + System.nanoTime(), b.getString("uid"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
				.putExtra("groupId", id).putExtra("groupName", "聊天");
		Activity chat = open(ChartActivity.class, i);
		// Sending with an empty box is refused with a toast.
		chat.findViewById(R.id.btn_send).performClick();
		toast("消息不能为空");
		type(chat, R.id.et_message, "到家了");
		chat.findViewById(R.id.btn_send).performClick();
		AdapterView<?> lv = chat.findViewById(R.id.lv_message);
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals("甲", text(lv, 0, R.id.tv_from));
		assertEquals("到家了", text(lv, 0, R.id.tv_content));

		// After switching to b, the same intent loads the history with a's message and sender
		// name.
		as(b);
		Activity other = open(ChartActivity.class, i);
		AdapterView<?> lv2 = other.findViewById(R.id.lv_message);
		waitUntil(() -> lv2.getAdapter().getCount() == 1 && "甲".equals(text(lv2, 0, R.id.tv_from)));
		assertEquals("到家了", text(lv2, 0, R.id.tv_content));
		other.findViewById(R.id.iv_groupdetail).performClick();
		Intent d = next(other, GroupDetailActivity.class);
		assertEquals(id, d.getStringExtra("groupid"));
		// the owner's cell shows the owner's picture (乙 has none)
		AdapterView<?> grid = open(GroupDetailActivity.class, d).findViewById(R.id.groupmembers);
		// The image loads asynchronously, so the test polls until the cell's drawable is set.
		View owner = grid.getAdapter().getView(0, null, grid);
		waitUntil(() -> ((ImageView) owner.findViewById(R.id.img)).getDrawable() != null);
	}

	@Test
	public void inviteFriendsFromGroupDetail() throws Exception {
		JSONObject a = newUser("甲"), b = newUser("乙");
		befriend(a, b);
		String me = a.getString("uid"), id = group(a, "邀请" + System.nanoTime());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
				.putExtra("groupid", id).putExtra("groupname", "邀请");
		Activity detail = open(GroupDetailActivity.class, i);
		AdapterView<?> grid = detail.findViewById(R.id.groupmembers);
		// A new group shows two cells: the owner at 0 and, at 1, the cell that opens the friend
		// picker in group mode.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(me, text(grid, 0, R.id.name));
		grid.performItemClick(null, 1, 1);
		Intent pick = next(detail, PutongMyFriendsActivity.class);
		assertEquals("group", pick.getStringExtra("group"));
		Activity picker = open(PutongMyFriendsActivity.class, pick);
		AdapterView<?> friends = picker.findViewById(R.id.putong_lv);
		waitUntil(() -> friends.getAdapter().getCount() == 1);
		// Ticking the only friend and confirming invites b. b's server group list then contains
		// the id, and the IM group gains one member.
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.isimportant).performClick();
		picker.findViewById(R.id.cancle).performClick();
		toast("邀请成功");
		assertTrue(post(Constant.GETGROUPLIST, "token", b.getString("utoken")).get("data").toString().contains(id));
		waitUntil(() -> EMGroupManager.getInstance().getGroup(id).getMembers().size() == 1);

		AdapterView<?> grid2 = open(GroupDetailActivity.class, i).findViewById(R.id.groupmembers);
		// Three cells now: owner, b and the invite cell. b's name fills in asynchronously.
		assertEquals(3, grid2.getAdapter().getCount());
		assertEquals(me, text(grid2, 0, R.id.name));
		View cell = grid2.getAdapter().getView(1, null, grid2);
		waitUntil(() -> "乙".equals(((TextView) cell.findViewById(R.id.name)).getText().toString()));
	}

	/** Leaving through chat -> detail; the list then shows only the other group. */
	private static void leave(JSONObject u, String id, String kept) throws Exception {
		as(u);
		Activity chat = open(ChartActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
				.putExtra("groupId", id).putExtra("groupName", "g"));
		chat.findViewById(R.id.iv_groupdetail).performClick();
		Intent d = next(chat, GroupDetailActivity.class);
		Activity detail = open(GroupDetailActivity.class, d);
		detail.findViewById(R.id.dropout).performClick();
		waitUntil(detail::isFinishing);
		// 1001 is the result the detail screen sets after leaving; passing it to the chat makes
		// the chat finish too.
		assertEquals(1001, shadowOf(detail).getResultCode());
		shadowOf(chat).receiveResult(d, 1001, null);
		assertTrue(chat.isFinishing());
		// Only the kept group remains in the IM client's list for u.
		waitUntil(() -> EMGroupManager.getInstance().getAllGroups().size() == 1);
		AdapterView<?> lv = list(Robolectric.buildActivity(MyGroupListActivity.class).setup(), 1);
		assertEquals(kept, text(lv, 1, R.id.grouplist_nickname));
	}

	@Test
	public void leaveGroupAsMemberAndAsOwner() throws Exception {
		JSONObject a = newUser("甲"), b = newUser("乙");
		String n = "留下" + System.nanoTime();
		// b joins two groups, so after leaving the first the list still shows n.
		String id = group(a, "离开", b.getString("uid"));
		group(a, n, b.getString("uid"));
		// a failed exit (IM signed out) is not reported as left
		as(b);
		Activity d = open(GroupDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("groupid", id));
		// Logging out after the detail screen has loaded means only the exit call sees the
		// signed-out client.
		EMChatManager.getInstance().logout();
		d.findViewById(R.id.dropout).performClick();
		toast("退出失败:未登录");
		assertFalse(d.isFinishing());
		leave(b, id, n);
		// After the member leaves, the group still exists with a as owner; once the owner leaves,
		// getGroup returns null.
		assertEquals(a.getString("uid"), EMGroupManager.getInstance().getGroup(id).getOwner());
		leave(a, id, n);
		assertEquals(null, EMGroupManager.getInstance().getGroup(id));
	}
}
