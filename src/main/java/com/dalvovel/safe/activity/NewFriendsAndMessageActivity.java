/*
 * Loads and lists the user's friend requests. onCreate wires the back button and list view,
 * creates empty lists, and then posts the stored token to Constant.REQUESTLIST through
 * HttpUtilsLXQ. When the response code is "201", its "data" array is parsed into
 * NewFriendsNotifacation entries. Each entry is marked by whether its ruid equals the current
 * user's id and then bound to the list through NewFriendsNotifacationAdapter. A failure, other
 * codes or bad JSON leave the list empty.
 */
package com.dalvovel.safe.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.adapter.NewFriendsNotifacationAdapter;
import com.dalvovel.safe.domain.NewFriendsNotifacation;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsAndMessageActivity extends FragmentActivity {
    private ListView lv;
    private List<NewFriendsNotifacation> list;
    private List<NewFriendsNotifacation> my2FriendsList = new ArrayList<>();
    private NewFriendsNotifacationAdapter adapter;
    /**
     * Holds every parsed entry with is_myrequest set; it is the list the adapter shows.
     */
    private List<NewFriendsNotifacation> realList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends_and_message);
        initView();
        initData();
        // Runs after initData because the callback adds to realList. The screen is filled inside
        // the callback, not through the return value, which is null.
        getFriendsRequestList(MyUtils.getToken(this));
    }

    private void initData() {
        list = new ArrayList<>();
        realList = new ArrayList<>();
    }

    private void initView() {
        findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv = (ListView) findViewById(R.id.notification_lv);
    }

    /**
     * 获取朋友申请列表
     */
    private List<NewFriendsNotifacation> getFriendsRequestList(String token) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        // Sends the token as a form parameter; the outcome arrives only through the listener
        // below.
        HttpUtilsLXQ.getNetDataPost(Constant.REQUESTLIST, params, new HttpUtilsLXQ.OnRequestListener() {
            @Override
            public void successed(byte[] data) {
                try {
                    JSONObject obj = new JSONObject(new String(data));
                    // Only code "201" is handled; getString throws JSONException if "code" or
                    // "data" is missing, and the catch below takes it.
                    if ("201".equals(obj.getString("code")) && obj.getString("data") != null) {
                        String requestsJson = obj.getString("data");
                        // Replaces list with the parsed array; a null or empty result returns
                        // before the list view is touched.
                        list = JSONArray.parseArray(requestsJson, NewFriendsNotifacation.class);
                        if (null == list || list.size() == 0) {
                            return;
                        }
                        for (NewFriendsNotifacation newFriends : list) {
                            // is_myrequest is true when ruid equals the current user's id; for
                            // user "7", an entry with ruid "7" is marked true. Both branches add,
                            // so realList keeps every entry in response order.
                            if (!MyUtils.getUserID(NewFriendsAndMessageActivity.this).equals(newFriends.getRuid())) {
                                newFriends.setIs_myrequest(false);
                                realList.add(newFriends);
                            } else {
                                newFriends.setIs_myrequest(true);
                                realList.add(newFriends);
                            }
                        }
                        if (null == realList || realList.size() == 0) {
                            return;
                        }
                        // A new adapter is built for each response, over the same realList
                        // instance.
                        adapter = new NewFriendsNotifacationAdapter(NewFriendsAndMessageActivity.this, realList);
                        lv.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged and the list stays empty.
                    e.printStackTrace();
                }
            }

            // Network failures are ignored and the list stays empty.
            @Override
            public void failed(String message) {
            }
        });
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so Umeng can time the visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
