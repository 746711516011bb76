/*
 * Shows two red labels in a floating system-alert window docked at the bottom of the screen:
 * MTApplication.mFuBCount[4][1] and mFuBCount[0][1]. The window takes neither focus nor touches,
 * so input reaches the windows beneath it. The constructor stores the instance in the static me,
 * which MTPControllerClient uses to call updateText when those counts change. mShow guards addMe
 * and removeMe, so the view is not added twice or removed while hidden.
 */
package com.zalraRel.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalraRel.mtplugin.MTApplication;

public class TopFloatView extends LinearLayout {
    /**
     * Holds the most recently constructed instance; building another one replaces it.
     */
    static TopFloatView me;
    private Context      mContext;
    private boolean      mShow;
    private WindowManager        wm;
    private WindowManager.LayoutParams wmParams;
    private TextView             tv1, tv2;

    public TopFloatView(Context context) {
        super(context);
        mContext = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // The window parameters are set before the labels are built, and me is assigned only after
        // both steps.
        initParams();
        tv1 = null;
        tv2 = null;
        initSubView();
        me = this;
        mShow = false;
    }

    /**
     * Each add sets both labels to 0, so they show the real counts again only after the next
     * updateText.
     */
    public void addMe() {
        if (mShow || (me == null)) return;
        tv1.setText("紫精:" + 0);
        tv2.setText("普:" + 0);
        wm.addView(me, wmParams);
        mShow = true;
    }

    public void removeMe() {
        if (!mShow || (me == null)) return;
        wm.removeView(me);
        mShow = false;
    }


    private void initParams() {
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;                      //设置window type
        wmParams.format = PixelFormat.RGBA_8888;   //设置图片格式，效果为背景透明

        //设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE                     //不可聚焦        
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE                       //不可触摸
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;                   //非模态窗口--可以相应底层窗口的事件

        //调整悬浮窗显示的停靠位置为底部
        wmParams.gravity = Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL;

        //设置悬浮窗口长宽数据
        //注意：这里的width,height是指悬浮窗的长度,而跟Activity中的width,height所表示的意义不一样
        //     这里的单位为像素px.
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void initSubView() {
        tv1 = new TextView(mContext);
        tv1.setText("紫精:" + MTApplication.mFuBCount[4][1]);
        tv1.setTextColor(Color.rgb(0xff, 0x00, 0x00));
        tv1.setSingleLine();
        tv1.setVisibility(View.VISIBLE);
        tv2 = new TextView(mContext);
        tv2.setText("普:" + MTApplication.mFuBCount[0][1]);
        tv2.setTextColor(Color.rgb(0xff, 0x00, 0x00));
        tv2.setSingleLine();
        tv2.setVisibility(View.VISIBLE);
        // Each label gets its own fixed 120 px width, so both fields keep their places as the
        // numbers change.
        LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(120,
                LayoutParams.WRAP_CONTENT);
        addView(tv1, llParams1);
        llParams1 = new LinearLayout.LayoutParams(120,
                LayoutParams.WRAP_CONTENT);
        addView(tv2, llParams1);
    }

    /**
     * Reads the shared counts at call time. Because it changes views, the shown callers run it
     * inside code posted through FloatView rather than on the socket thread.
     */
    public void updateText() {
        tv1.setText("紫精:" + MTApplication.mFuBCount[4][1]);
        tv2.setText("普:" + MTApplication.mFuBCount[0][1]);
    }

}
