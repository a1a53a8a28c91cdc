/*
 * Shows the signed-in user's membership tier screen. It reads the stored user through
 * MyUtils.getUserBean, then fills a read-only five-segment progress bar, the tier name and
 * next-tier target, the user id split into groups, and the current point count. onCreate must run
 * initUI before initData because every init method writes to the views that initUI looks up. Two
 * views take clicks: one opens HowNextLevelActivity and one closes the screen. onResume and
 * onPause report the screen to Umeng analytics.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.R;
import com.dalvovel.safe.domain.User;
import com.dalvovel.safe.utils.MyUtils;

/**
 * vip
 */
public class MyLevelActivity extends Activity implements View.OnClickListener {

    private TextView tv_mylevel_andun;
    private TextView tv_phone;
    private ImageView iv_mylevel_andun;
    private TextView tv_how_nextlevel;
    private TextView tv_vip_progress1;
    private TextView tv_vip_progress2;
    private SeekBar sb_mylevel;
    private TextView tv_integral1;
    private TextView tv_integral2;
    private LinearLayout ll_viphint;
    private TextView tv_hint_ll_viphint;
    private ImageView iv_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylevel);

        initUI();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // getUlevel is passed as the point count to three methods, and getUid is passed as the
        // string that initPhone formats.
        User user = MyUtils.getUserBean(this);
        // 初始化进度条并设置是否可以触摸
        initProgress(user.getUlevel());
        // 等级设置
        initVipGrade(user.getUlevel());
        // 填充手机号码
        initPhone(user.getUid());
        // 初始化进度条文字
        initVipProgressText(user.getUlevel());
    }

    /**
     * Sets the left half of the "points/target" text; initVipGrade sets the "/target" half in
     * tv_vip_progress2.
     */
    private void initVipProgressText(int integral) {
        tv_vip_progress1.setText(String.valueOf(integral));
    }

    /**
     * Adds five spaces after indexes 2 and 6, so "13812345678" becomes "138     1234     5678"; an
     * empty string gives empty text, and a null uid throws at toCharArray.
     */
    private void initPhone(String phone) {
        // 把当前用户的手机号码进行填充
        char[] chars = phone.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < chars.length; x++) {
            sb.append(chars[x]);
            if (x == 2 || x == 6) {
                sb.append("     ");
            }
        }
        tv_phone.setText(sb.toString());
    }

    /**
     * 等级设置
     */
    private void initVipGrade(int integral) {
        // Thresholds double from 1000 to 16000; each branch sets the tier name, the "/target"
        // text, the points still needed (target minus points) and the next tier's name. For 2500
        // points this gives 二盾会员, "/4000", 1500 needed and 三盾会员 next; negative points fall into
        // the lowest branch.
        if (integral >= 1000) {
            if (integral >= 2000) {
                if (integral >= 4000) {
                    if (integral >= 8000) {
                        if (integral >= 16000) {
                            // 等级为 VIP5
                            tv_mylevel_andun.setText("五盾会员");
                            tv_vip_progress2.setText("/max");
                            // The top tier has no next target, so the hint row and its text are
                            // hidden and tv_integral1 and tv_integral2 are not set.
                            ll_viphint.setVisibility(View.GONE);
                            tv_hint_ll_viphint.setVisibility(View.GONE);
                        } else {
                            tv_mylevel_andun.setText("四盾会员");
                            tv_vip_progress2.setText("/16000");
                            tv_integral1.setText(String.valueOf(16000 - integral));
                            tv_integral2.setText("五盾会员");
                        }
                    } else {
                        // 等级为 VIP3
                        tv_mylevel_andun.setText("三盾会员");
                        tv_vip_progress2.setText("/8000");
                        tv_integral1.setText(String.valueOf(8000 - integral));
                        tv_integral2.setText("四盾会员");
                    }
                } else {
                    // 等级为 VIP2
                    tv_mylevel_andun.setText("二盾会员");
                    tv_vip_progress2.setText("/4000");
                    tv_integral1.setText(String.valueOf(4000 - integral));
                    tv_integral2.setText("三盾会员");
                }
            } else {
                // 等级为 VIP1
                tv_mylevel_andun.setText("一盾会员");
                tv_vip_progress2.setText("/2000");
                tv_integral1.setText(String.valueOf(2000 - integral));
                tv_integral2.setText("二盾会员");
            }
        } else {
            tv_mylevel_andun.setText("安顿普通会员");
            tv_vip_progress2.setText("/1000");
            tv_integral1.setText(String.valueOf(1000 - integral));
            tv_integral2.setText("一盾会员");
        }
    }

    /**
     * 初始化进度条并设置是否可以触摸
     */
    private void initProgress(int integral) {
        // Vip1等级为1000积分，Vip2为2000积分, Vip3为4000积分, VIP4为8000积分，VIP5为16000
        // 一个5格的进度条，每升一级占一格20%的进度。
        // 初始化进度条的值
        int result = 0;
        // touched never changes, so the bar is always disabled and the user cannot drag it.
        boolean touched = false;
        int needIntegral = 1000; // vip1

        sb_mylevel.setEnabled(touched);
        // Each full tier adds 20, so five tiers reach this maximum of 100.
        sb_mylevel.setMax(100);

        // Each threshold met adds 20 and doubles needIntegral through 1000, 2000, 4000, 8000 and
        // 16000; the first one missed adds a partial share. For 5000 points: three met gives 60,
        // then (5000-4000)*100/4000 = 25, /5 = 5, so 65. At 16000 or more the loop ends with
        // needIntegral at 32000 and result 100.
        while (needIntegral <= 16000) {// vip5
            if (integral >= needIntegral) {
                result += 20;
                needIntegral = (needIntegral << 1);
            } else {
                if (needIntegral > 2000) {
                    // Partial segment: the share of the span from the previous threshold
                    // (needIntegral / 2), scaled to 20. Example for 3000 points: 20 + 20, then
                    // (3000-2000)*100/2000 = 50, /5 = 10, so progress is 50.
                    result += ((((integral - (needIntegral >> 1)) * 100) / (needIntegral - (needIntegral >> 1))) / 5);
                } else {
                    // Below 1000 and 2000 the span is 1000 from the previous threshold (0, then
                    // 1000), scaled to 20. Example for 1500 points: 20, then 500*100/1000 = 50,
                    // /5 = 10, so progress is 30.
                    result += ((((integral - (needIntegral - 1000)) * 100) / 1000) / 5);
                }
                // Stops after the first missed threshold so higher tiers add nothing; integer
                // division truncates, so 999 points gives 99/5 = 19.
                break;
            }
        }
        sb_mylevel.setProgress(result);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        tv_mylevel_andun = (TextView) findViewById(R.id.tv_mylevel_andun);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        iv_mylevel_andun = (ImageView) findViewById(R.id.iv_mylevel_andun);
        tv_how_nextlevel = (TextView) findViewById(R.id.tv_how_nextlevel);
        tv_vip_progress1 = (TextView) findViewById(R.id.tv_vip_progress1);
        tv_vip_progress2 = (TextView) findViewById(R.id.tv_vip_progress2);
        sb_mylevel = (SeekBar) findViewById(R.id.sb_mylevel);
        tv_integral1 = (TextView) findViewById(R.id.tv_integral1);
        tv_integral2 = (TextView) findViewById(R.id.tv_integral2);
        ll_viphint = (LinearLayout) findViewById(R.id.ll_viphint);
        tv_hint_ll_viphint = (TextView) findViewById(R.id.tv_hint_ll_viphint);
        iv_finish = (ImageView) findViewById(R.id.iv_finish);
        // Only these two views get this listener; onClick tells them apart by id.
        tv_how_nextlevel.setOnClickListener(this);
        iv_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two registered ones fall to default and do nothing.
        switch (v.getId()) {
            case R.id.tv_how_nextlevel:
                startActivity(new Intent(this, HowNextLevelActivity.class));
                break;
            case R.id.iv_finish:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so Umeng can time the visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
