/*
 * Shows a dialog with three payment rows and reports the tapped row to a SelectedCallback as 0, 1
 * or 2, then dismisses itself. The dialog sits at the bottom of the screen at full width. The
 * caller gives the balance limit (maxCashes) at construction. It can set the needed amount with
 * setCashes and the preselected row with setSelectedId, and both must be set before show():
 * onStart reads them to tick one box and to enable or grey out the balance row.
 */
package cn.com.dordevel.bargain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.util.Util;

public class SendRedPacketPayWaySelectDialog extends Dialog {

    /**
     * Receives the chosen row: 0 for the weixin row, 1 for the alipay row, 2 for the balance row.
     */
    public interface SelectedCallback {
        public void selected(int type);
    }

    private Context mContext;
    private ImageView close_btn;
    private CheckBox tv_weixin_check, tv_alipay_check;
    private RelativeLayout rl_weixinLayout, rl_alipayLayout, rl_balanceLayout;
    private CheckBox cb_balanceCheck;
    private TextView tv_balance;
    private SelectedCallback callback;
    /**
     * Row ticked when the dialog starts; it defaults to 0, so the weixin row is ticked unless
     * setSelectedId is called.
     */
    private int selectedId;
    /**
     * Amount the payment needs, compared against maxCashes to decide whether the balance row is
     * usable; it defaults to 0.
     */
    private double cashes;
    private double maxCashes;

    public SendRedPacketPayWaySelectDialog(Context context, double maxCashes, SelectedCallback callback) {
        super(context, R.style.sendRedPacketPayWaySelectDialog);
        this.mContext = context;
        this.callback = callback;
        this.maxCashes = maxCashes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_red_packets_pay_mode);

        close_btn = (ImageView) findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rl_weixinLayout = (RelativeLayout) findViewById(R.id.rl_weixinLayout);
        tv_weixin_check = (CheckBox) findViewById(R.id.tv_weixin_check);
        rl_alipayLayout = (RelativeLayout) findViewById(R.id.rl_alipayLayout);
        tv_alipay_check = (CheckBox) findViewById(R.id.tv_alipay_check);
        rl_balanceLayout = (RelativeLayout) findViewById(R.id.rl_balanceLayout);
        cb_balanceCheck = (CheckBox) findViewById(R.id.cb_balanceCheck);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_balance.setText(Util.formatPrice(maxCashes) + "元");

        rl_weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row ticks its own box, then notifies the caller with the same index and
                // closes the dialog.
                setSelectedItem(0);
                callback.selected(0);
                dismiss();
            }
        });

        rl_alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedItem(1);
                callback.selected(1);
                dismiss();
            }
        });

        rl_balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedItem(2);
                callback.selected(2);
                dismiss();
            }
        });

        // The cast needs the application object to be a GlobalVariable; its screen width makes the
        // bottom-anchored window full width.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = ((GlobalVariable) (mContext.getApplicationContext())).getScreenWidth();
        window.setAttributes(lp);
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    protected void onStart() {
        // Runs each time the dialog is shown, after onCreate has bound the views, so the latest
        // setSelectedId and setCashes values take effect.
        setSelectedItem(selectedId);
    }

    /**
     * Clears all three boxes and then ticks the one matching selectedId, so a value outside 0 to 2
     * leaves every box unchecked. It also re-checks the balance row on every call: with maxCashes
     * 50 and cashes 80 the row is disabled, its box is removed from the layout and both labels
     * turn gray_color3.
     */
    private void setSelectedItem(int selectedId) {
        tv_weixin_check.setChecked(false);
        tv_alipay_check.setChecked(false);
        cb_balanceCheck.setChecked(false);

        switch (selectedId) {
            case 0:
                tv_weixin_check.setChecked(true);
                break;
            case 1:
                tv_alipay_check.setChecked(true);
                break;
            case 2:
                cb_balanceCheck.setChecked(true);
                break;
        }

        // Equal amounts count as affordable; only a balance strictly below the needed amount
        // disables the row.
        if (maxCashes < cashes) {
            rl_balanceLayout.setEnabled(false);
            cb_balanceCheck.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.balanceText)).setTextColor(mContext.getResources().getColor(R.color.gray_color3));
            tv_balance.setTextColor(mContext.getResources().getColor(R.color.gray_color3));
        } else {
            rl_balanceLayout.setEnabled(true);
            cb_balanceCheck.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.balanceText)).setTextColor(mContext.getResources().getColor(R.color.gray_color1));
            tv_balance.setTextColor(mContext.getResources().getColor(R.color.gray_color1));
        }
    }

    public void setCashes(double cashes) {
        this.cashes = cashes;
    }
}
