/*
 * Wallet screen that looks up its views and registers the activity as the click listener for six
 * of them. It then loads the balance into tv_mywallet_money through
 * BalanceActivity.requestBalance. Clicks close the screen, open the balance screen or the Alipay
 * screen, or show a toast. onResume and onPause report to Umeng analytics.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.R;

public class MyWalletActivity extends Activity implements View.OnClickListener {

    private ImageView iv_sendtalk_finish;
    private TextView tv_mywallet_money;
    private RelativeLayout rl_mywallet_balance;
    private ImageView iv_chongzhi;
    private ImageView iv_tixian;
    private RelativeLayout rl_integral;
    private RelativeLayout rl_conupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);

        initUI();
        // Runs after initUI because requestBalance receives tv_mywallet_money, which initUI
        // assigns.
        initData();
    }

    /**
     * Shows the balance, loaded as BalanceActivity loads it.
     */
    private void initData() {
        BalanceActivity.requestBalance(this, tv_mywallet_money);
    }

    private void initUI() {
        iv_sendtalk_finish = (ImageView) findViewById(R.id.iv_sendtalk_finish);
        iv_chongzhi = (ImageView) findViewById(R.id.iv_chongzhi);
        iv_tixian = (ImageView) findViewById(R.id.iv_tixian);
        rl_integral = (RelativeLayout) findViewById(R.id.rl_integral);
        rl_conupons = (RelativeLayout) findViewById(R.id.rl_conupons);
        rl_mywallet_balance = (RelativeLayout) findViewById(R.id.rl_mywallet_balance);
        tv_mywallet_money = (TextView) findViewById(R.id.tv_mywallet_money);

        // All six views share this listener, so a new clickable view also needs a case in onClick.
        rl_mywallet_balance.setOnClickListener(this);
        iv_sendtalk_finish.setOnClickListener(this);
        iv_chongzhi.setOnClickListener(this);
        iv_tixian.setOnClickListener(this);
        rl_integral.setOnClickListener(this);
        rl_conupons.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The withdraw, points and coupons ids only show the same short toast; no screen opens for
        // them.
        switch (v.getId()) {
            case R.id.iv_sendtalk_finish:
                finish();
                break;
            case R.id.rl_mywallet_balance:
                // Opens BalanceActivity, while this screen stays on the back stack.
                startActivity(new Intent(this, BalanceActivity.class));
                break;
            case R.id.iv_chongzhi:
                startActivity(new Intent(this, AlipayActivity.class));
                break;
            case R.id.iv_tixian:
                Toast.makeText(this, "敬请期待...", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_integral:
                Toast.makeText(this, "敬请期待...", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_conupons:
                Toast.makeText(this, "敬请期待...", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the Umeng call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
