/*
 * Lists the groups the user belongs to, fetched asynchronously from the IM server's group manager,
 * below a fixed "new group" header row. Two parallel lists hold group names and ids at the same
 * index. Each successful fetch rebuilds both lists and notifies the adapter. Tapping a group opens
 * the chat screen with that group's id and name and closes this screen. The header row opens group
 * creation, and the add icon opens AddGroupActivity.
 */
package com.dalvovel.safe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMValueCallBack;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.utils.HttpUtilsLXQ;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyGroupListActivity extends FragmentActivity implements View.OnClickListener {
    private ListView groupList;
    private MyGroupListAdapter adapter;
    //存储群组名称
    private List<String> group = new ArrayList<String>();
    //存储群组id
    private List<String> groupIdList = new ArrayList<String>();
    private ImageView groupadd;
    private ImageView groupback;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group_list);
        // The group list is requested here, again in initData, and again in onResume, so one
        // launch makes three requests. Each is made after initView, so the adapter exists before
        // any callback uses it.
        initView();
        getMyGroupListGromIM();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Fetching again on every resume makes groups created or joined on other screens appear on
        // return.
        getMyGroupListGromIM();
    }

    private void initData() {
    	getMyGroupListGromIM();
    }

    private void initView() {
        groupList = (ListView) findViewById(R.id.mygrouplist);
        View header = View.inflate(this,R.layout.grouplistheader,null);// 头部
        // The header reuses the row layout with its own icon and text. Its click listener opens
        // CreatGroupActivity, so it never reaches the item click listener as a group.
        header.findViewById(R.id.grouplist_icon).setBackgroundResource(R.drawable.qun);//更换图片
        ((TextView)header.findViewById(R.id.grouplist_nickname)).setText("新建群组");
        header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
                startActivity(new Intent(MyGroupListActivity.this,CreatGroupActivity.class));
			}
		});
        groupList.addHeaderView(header);
        groupadd = (ImageView) findViewById(R.id.groupadd);
        groupback = (ImageView) findViewById(R.id.group_back);
        groupadd.setOnClickListener(this);
        groupback.setOnClickListener(this);
        // The adapter receives the same list objects the activity fills, so clearing and adding to
        // them in the callback changes the adapter's data directly.
        adapter = new MyGroupListAdapter(group,groupIdList);
        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent,View view,int position,long id ) {
                //打开群组聊天界面
                Intent intent = new Intent(MyGroupListActivity.this,ChartActivity.class);
                // ListView counts the header as position 0, so position 1 is index 0 in both
                // lists. Names and ids must stay aligned, or a tap opens the wrong group.
                intent.putExtra("groupId", groupIdList.get(position-1));
                intent.putExtra("groupName", group.get(position-1));
                startActivity(intent);
                // This screen closes after opening the chat, so going back from the chat skips the
                // group list.
                finish();
            }
        });

    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.group_back:
                finish();
                break;
            case R.id.groupadd:
                startActivity(new Intent(this,AddGroupActivity.class));
                break;
        }
    }

    /**
     * 从IM服务器获取群组列表
     */
    private void getMyGroupListGromIM() {
    	EMGroupManager.getInstance().asyncGetGroupsFromServer(new EMValueCallBack<List<EMGroup>>() {

			@Override
			public void onSuccess(List<EMGroup> value) {
				   // A null result leaves the previous list unchanged; an empty one clears it.
				   if (value != null) {
				    	// Both lists are cleared and refilled together in the same loop, which
				    	// keeps index i referring to the same group in each.
				    	group.clear();
				    	groupIdList.clear();
				    	for(EMGroup emGroup : value){
				    		String groupId = emGroup.getGroupId();
				    		String groupName = emGroup.getGroupName();
				    		group.add(groupName);
				    		groupIdList.add(groupId);
						}
				    	//更新数据
				    	adapter.refreshList(group, groupIdList);
						// This looks up the same ListView again and gives it focus after the data
						// changes.
						groupList = (ListView) findViewById(R.id.mygrouplist);
						groupList.setFocusable(true);
						groupList.setFocusableInTouchMode(true);
						groupList.requestFocus();
						groupList.requestFocusFromTouch();
				    }
			}

			@Override
			public void onError(int error, String errorMsg) {
				
			}
		});
    }

    /**
     * 获取群组列表
     */
    private void getMyGroupList( String token ) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token",token));
        HttpUtilsLXQ.getNetDataPost(Constant.GETGROUPLIST,params,new HttpUtilsLXQ.OnRequestListener() {
            @Override
            public void successed( byte[] data ) {
                Log.e("=============================",new String(data));
                groupList.setAdapter(null);
            }

            @Override
            public void failed( String message ) {
            }
        });
    }

     @Override
     protected void onPause() {
         super.onPause();
        MobclickAgent.onPause(this);
     }

    /**
     * 群组列表适配器
     */
    private class MyGroupListAdapter extends BaseAdapter {
        private List<String> data;
        private List<String> groupIdList;


		public MyGroupListAdapter( List<String> data,List<String> groupIdList ) {
            this.data = data;
            this.groupIdList = groupIdList;
        }
        /**
		 * 刷新listview中的数据
		 * @param list
		 */
		public void refreshList(List<String> list, List<String> groupIdList) {
			this.groupIdList = groupIdList;
			this.data = list;
			notifyDataSetChanged();
		}
        @Override
        public int getCount() {
             // A null list counts as zero rows instead of failing.
             return data != null?data.size():0;
        }

        @Override
        public Object getItem( int position ) {
            return data.get(position);
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( int position,View convertView,ViewGroup parent ) {
            MyHodle myHodle;
            if (convertView == null) {//适配器优化
                // Rows inflate the header's layout. Only the name is bound, so the icon is
                // whatever the layout gives.
                convertView = View.inflate(MyGroupListActivity.this,R.layout.grouplistheader,null);
                myHodle = new MyHodle();
                myHodle.img = (ImageView) convertView.findViewById(R.id.grouplist_icon);
                myHodle.groupName = (TextView) convertView.findViewById(R.id.grouplist_nickname);
                convertView.setTag(myHodle);
            } else {
                myHodle = (MyHodle) convertView.getTag();
            }
            myHodle.groupName.setText(data.get(position));
            return convertView;
        }

        private  class MyHodle{
            ImageView img;
            TextView groupName;
        }

    }
}
