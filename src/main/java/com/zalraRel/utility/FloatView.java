/*
 * Shows an on-screen control panel as a system-alert window and relays its toggles and counters to
 * MTApplication's controllerClient. Three window roots take turns on the WindowManager: this
 * compact strip of four labels (wmParams, docked at the right edge), the inflated settings view
 * and the inflated state view (both full screen, wmParams2). Each opener removes the current root
 * and adds the next, and each closer or outside tap reverses that. Feature flags are 0/1 ints,
 * flipped with 1 - x, sent with setValue and redrawn by updateButtons. The last constructed
 * instance is kept in the static me, which both unique() and the window calls use.
 */
package com.zalraRel.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.zalraRel.mtplugin.MTApplication;
import com.zalraRel.mtplugin.R;

public class FloatView extends LinearLayout {
	/**
	 * Holds the application context, not the caller's, so the overlay can outlive any single
	 * Activity that builds it.
	 */
	private Context mContext;
	private WindowManager wm;
	/**
	 * wmParams places the small strip and wmParams2 places the full-screen settings and state
	 * views; each root is added with one of these and nowhere else.
	 */
	private WindowManager.LayoutParams wmParams, wmParams2;

	TextView btn1 = null;
	TextView btn2 = null;
	TextView btn3 = null;
	TextView btn4 = null;
	private CheckBox mSwitch1;
	private CheckBox mSwitch2;
	private CheckBox mSwitch3;
	private CheckBox mSwitch4;
	private CheckBox mSwitch5;

	View mState;
	private LinearLayout mllState;
	private TextView mFBTypeNormal;
	private TextView mFBTypeJY;
	private TextView mFBTypeHero;
	private TextView mFBTypeActivity;
	private TextView mFBTypeJYZI;
	private TextView mAbout;
	private Button mBtnFBTypeNormal;
	private Button mBtnFBTypeJY;
	private Button mBtnFBTypeHero;
	private Button mBtnFBTypeActivity;
	private Button mBtnFBTypeJYZI;
	private Button mBtnStateBack;

	private Button btnJingying;
	private Button btnFriendPresent;
	private ListView mlvJingying;
	private Button btnSelect;
	private Button btnStartJingying;
	private Button btnBack;
	private LinearLayout mFloatViewMain, mFloatViewSetJingying;
	private String[] strJingyingTask;
	private boolean mSelecetAll;

	/**
	 * Scratch bounds shared by both outside-tap listeners and overwritten on every touch; they
	 * hold no state between events.
	 */
	private float floatX, floatY, floatBottom, floatRight;

	private float mTextSize;

	/**
	 * True while the settings view is attached, so a second tap on the settings label cannot add
	 * the same view twice.
	 */
	private boolean mSettingIsExist = false;
	/**
	 * Tracks only what setVisibility itself added or removed; the panel swaps below change the
	 * attached root without updating it.
	 */
	private boolean mIsVisibility = false;
	private FrameLayout ll2;
	View view;

	/**
	 * Cleared whenever the strip is shown and set to true only at the end of
	 * onControllerConnected.
	 */
	Boolean controllerInited = false;
	private LinearLayout ll1;

	float mX, mY, mEndX, mEndY;

	static FloatView me = null;

	/**
	 * Each enable flag is meant to hold 0 or 1: the 1 - x toggles stay in that range only if they
	 * start there, and updateButtons treats any value other than 1 as off.
	 */
	public int enableAcc;
	public int enableSkip;
	public int enableAuto;
	public int enableSellCard;
	public int enableTT;
	public int enableAutoReconnect;
	public int enableAutoBuyPhycial;

	/**
	 * The defaults are set before initView, but nothing paints them until updateButtons runs in
	 * setVisibility(true). The constructor assigns me last, so unique() returns null until a
	 * FloatView has been fully built.
	 */
	public FloatView(Context context) {
		super(context);
		mContext = context.getApplicationContext();
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setBackgroundResource(R.drawable.floatview_bg);
		this.setEnabled(true);
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		enableAcc = 1;
		enableSkip = 1;
		enableAuto = 0;
		enableSellCard = 0;
		enableTT = 0;
		enableAutoReconnect = 0;
		enableAutoBuyPhycial = 0;
		initView();
		initParams();
		me = this;
	}

	/**
	 * The mIsVisibility check keeps addView and removeView paired, because adding a view that is
	 * already attached, or removing one that is not, makes WindowManager throw. Showing the strip
	 * repaints the button colours first and marks the controller as not yet initialised.
	 */
	public void setVisibility(boolean aV) {
		if (aV && !mIsVisibility && me != null) {
			updateButtons();
			controllerInited = false;
			wm.addView(me, wmParams);
			mIsVisibility = true;
		} else if (!aV && mIsVisibility && me != null) {
			wm.removeView(me);
			mIsVisibility = false;
		}
	}

	/**
	 * 初始化窗口参数
	 */
	private void initParams() {
		// 设置window type
		wmParams = new WindowManager.LayoutParams();
		// TYPE_SYSTEM_ALERT windows float above other apps and need the overlay permission.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;

		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// Together with WRAP_CONTENT, this docks the strip against the right edge, vertically
		// centred, at the size of its four labels.
		wmParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		/**
		 * 设置好窗口的长宽，让其充满全屏
		 */
		wmParams2 = new WindowManager.LayoutParams();
		wmParams2.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams2.format = PixelFormat.RGBA_8888;

		// Unlike the strip, these full-screen windows leave out FLAG_NOT_FOCUSABLE, so they can
		// take focus while the settings or state view is shown.
		wmParams2.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams2.gravity = Gravity.CENTER;
		wmParams2.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams2.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	/**
	 * 初始化悬浮按钮
	 */

	private void initView() {

		/**
		 * 悬浮窗中按钮的代码
		 * */
		ll1 = new LinearLayout(mContext);
		ll1.setOrientation(LinearLayout.VERTICAL);
		mTextSize = 18;

		// The four labels differ only in text, in colour (btn4 starts red) and in their click
		// handlers; updateButtons later recolours btn2 and btn3.
		btn1 = new TextView(mContext);
		btn1.setText("\u72b6\u6001");
		btn1.setTextColor(Color.rgb(255, 255, 255));
		btn1.setSingleLine();
		btn1.setPadding(10, 10, 10, 10);
		btn1.setTextSize(mTextSize);
		btn1.setVisibility(VISIBLE);

		btn2 = new TextView(mContext);
		btn2.setText("\u514d\u6218");
		btn2.setTextColor(Color.rgb(255, 255, 255));
		btn2.setSingleLine();
		btn2.setPadding(10, 10, 10, 10);
		btn2.setTextSize(mTextSize);
		btn2.setVisibility(VISIBLE);

		btn3 = new TextView(mContext);
		btn3.setText("\u6302\u673a");
		btn3.setTextColor(Color.rgb(255, 255, 255));
		btn3.setSingleLine();
		btn3.setPadding(10, 10, 10, 10);
		btn3.setTextSize(mTextSize);
		btn3.setVisibility(VISIBLE);

		btn4 = new TextView(mContext);
		btn4.setText("\u8bbe\u7f6e");
		btn4.setTextColor(Color.rgb(255, 0, 0));
		btn4.setSingleLine();
		btn4.setPadding(10, 10, 10, 10);
		btn4.setTextSize(mTextSize);
		btn4.setVisibility(VISIBLE);

		ll1.addView(btn1);
		ll1.addView(btn2);
		ll1.addView(btn3);
		ll1.addView(btn4);
		// initSettingView and initStateView must run before any click handler or updateButtons,
		// because they create the checkboxes and count views those methods use.
		addView(ll1);

		/*
		 * 状态
		 */
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refreshes each count from element 1 of its mFuBCount row before the state view
				// is shown. The swap then removes the strip and adds the state view, whose back
				// button and outside tap restore it.
				mFBTypeNormal.setText(String.valueOf(MTApplication.mFuBCount[0][1]));
				mFBTypeJY.setText(String.valueOf(MTApplication.mFuBCount[1][1]));
				mFBTypeHero.setText(String.valueOf(MTApplication.mFuBCount[2][1]));
				mFBTypeActivity.setText(String.valueOf(MTApplication.mFuBCount[3][1]));
				mFBTypeJYZI.setText(String.valueOf(MTApplication.mFuBCount[4][1]));
				wm.removeView(me);
				wm.addView(mState, wmParams2);
			}
		});

		/*
		 * 免战开关
		 */
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the flag, for example 1 to 0, sends the new value as the string "0" and
				// repaints btn2 white.
				enableSkip = 1 - enableSkip;
				MTApplication.unique().controllerClient.setValue("EnableSkip",
						String.valueOf(enableSkip));
				updateButtons();
			}
		});

		/*
		 * 挂机开关
		 */
		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enableAuto = 1 - enableAuto;
				MTApplication.unique().controllerClient.setValue("EnableAuto",
						String.valueOf(enableAuto));
				updateButtons();
			}
		});

		/*
		 * 设置按钮
		 */
		btn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adds the settings window before removing the strip. The flag is cleared again by
				// the settings view's outside-tap handler.
				if (!mSettingIsExist) {
					mSettingIsExist = true;
					btn4.setText("\u8bbe\u7f6e");
					wm.addView(view, wmParams2);
					wm.removeView(me);
				}

			}
		});

		initSettingView();
		initStateView();
	}

	/**
	 * Paints btn2 and btn3 green when their flag is 1 and white otherwise, and sets each checkbox
	 * from its flag. setChecked does not fire the OnClickListeners registered below, so calling
	 * this from those listeners does not loop.
	 */
	public void updateButtons() {
		if (enableSkip == 1)
			btn2.setTextColor(Color.rgb(0, 255, 0));
		else
			btn2.setTextColor(Color.rgb(255, 255, 255));

		if (enableAuto == 1)
			btn3.setTextColor(Color.rgb(0, 255, 0));
		else
			btn3.setTextColor(Color.rgb(255, 255, 255));

		if (enableAcc == 1)
			mSwitch1.setChecked(true);
		else
			mSwitch1.setChecked(false);

		if (enableSellCard == 1)
			mSwitch2.setChecked(true);
		else
			mSwitch2.setChecked(false);

		if (enableAutoBuyPhycial == 1)
			mSwitch3.setChecked(true);
		else
			mSwitch3.setChecked(false);

		if (enableTT == 1)
			mSwitch4.setChecked(true);
		else
			mSwitch4.setChecked(false);

		if (enableAutoReconnect == 1)
			mSwitch5.setChecked(true);
		else
			mSwitch5.setChecked(false);
	}

	/**
	 * Pushes the whole local state to the controller once it connects. EnableAcc and EnableSkip
	 * are sent as literal 1, not from their fields. The two lower-case keys have to match the keys
	 * the checkbox listeners use. Each FBCount row goes with the count 2, just as the JYPlease
	 * call passes its filled length j.
	 */
	public void onControllerConnected() {
		TCAgent.onEvent(mContext, "socket_connected", "socket_succeed");
		MTApplication.unique().controllerClient.setValue("EnableAcc",
				String.valueOf(1));
		MTApplication.unique().controllerClient.setValue("EnableSkip",
				String.valueOf(1));
		MTApplication.unique().controllerClient.setValue("EnableAuto",
				String.valueOf(enableAuto));
		MTApplication.unique().controllerClient.setValue("EnableTT",
				String.valueOf(enableTT));
		MTApplication.unique().controllerClient.setValue("EnableSellCard",
				String.valueOf(enableSellCard));
		MTApplication.unique().controllerClient.setValue(
				"enableAutoBuyPhycial",
				String.valueOf(enableAutoBuyPhycial));
		MTApplication.unique().controllerClient.setValue("enableAutoReconnect",
				String.valueOf(enableAutoReconnect));

		MTApplication.unique().controllerClient.sendValue("set", "FBCount",
				MTApplication.mFuBCount[0], 2);
		MTApplication.unique().controllerClient.sendValue("set", "FBCount",
				MTApplication.mFuBCount[1], 2);
		MTApplication.unique().controllerClient.sendValue("set", "FBCount",
				MTApplication.mFuBCount[2], 2);
		MTApplication.unique().controllerClient.sendValue("set", "FBCount",
				MTApplication.mFuBCount[3], 2);
		MTApplication.unique().controllerClient.sendValue("set", "FBCount",
				MTApplication.mFuBCount[4], 2);
		controllerInited = true;
	}

	/**
	 * Consumes every touch that reaches the strip itself, so taps on its background do not pass to
	 * the windows below. The labels still get their own clicks first.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Returns the most recently constructed instance, or null before any constructor has finished.
	 */
	public static FloatView unique() {
		return me;
	}

	/**
	 * 初始化设置界面
	 */

	private void initSettingView() {

		// 由于设置的是LayoutParams.MATCH_PARENT ，所以直接将view添加进去就行，不需要设置相对布局的参数了。

		view = LayoutInflater.from(mContext).inflate(R.layout.float_setting_view, null);
		// The view is inflated with a null parent, so the root's XML layout params are ignored and
		// wmParams2 alone sizes the window. ll2 marks the panel area that the outside-tap test
		// measures.
		ll2 = (FrameLayout) view.findViewById(R.id.float_view);

		mFloatViewMain= (LinearLayout) view.findViewById(R.id.float_view_main);
		mFloatViewSetJingying= (LinearLayout) view.findViewById(R.id.float_view_set_jingying);
		// Starts on the main settings page with the task-selection page hidden; every outside-tap
		// close returns to this state.
		mFloatViewMain.setVisibility(View.VISIBLE);
		mFloatViewSetJingying.setVisibility(View.GONE);

		// One LayoutParams instance is shared by all five checkboxes, and each one is placed at
		// the right edge, vertically centred, in its own row layout.
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParams.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout rl1 = (RelativeLayout) view
				.findViewById(R.id.float_multi_speed);
		RelativeLayout rl2 = (RelativeLayout) view
				.findViewById(R.id.float_auto_sell_card);
		RelativeLayout rl3 = (RelativeLayout) view
				.findViewById(R.id.float_auto_buy_power);
		RelativeLayout rl4 = (RelativeLayout) view
				.findViewById(R.id.float_auto_tuitu);
		RelativeLayout rl5 = (RelativeLayout) view
				.findViewById(R.id.float_auto_reconnection);

		mSwitch1 = new CheckBox(mContext);
		mSwitch2 = new CheckBox(mContext);
		mSwitch3 = new CheckBox(mContext);
		mSwitch4 = new CheckBox(mContext);
		mSwitch5 = new CheckBox(mContext);

		Drawable drawable = getResources().getDrawable(R.drawable.checkbox_bg);

		mSwitch1.setBackgroundDrawable(drawable);
		mSwitch2.setBackgroundDrawable(drawable);
		mSwitch3.setBackgroundDrawable(drawable);
		mSwitch4.setBackgroundDrawable(drawable);
		mSwitch5.setBackgroundDrawable(drawable);

		rl1.addView(mSwitch1, rlParams);
		rl2.addView(mSwitch2, rlParams);
		rl3.addView(mSwitch3, rlParams);
		rl4.addView(mSwitch4, rlParams);
		rl5.addView(mSwitch5, rlParams);

		btnJingying = (Button) view.findViewById(R.id.float_btn_set_jingying);
		btnFriendPresent = (Button) view
				.findViewById(R.id.float_btn_friendPresent);
		// List positions match the indices of strJingyingTask, and the start button sends those
		// indices. Multiple-choice mode keeps a checked state for each position.
		strJingyingTask = getResources().getStringArray(R.array.jingying_list);
		mlvJingying = (ListView) view.findViewById(R.id.float_list_tasklist);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_multiple_choice,
				strJingyingTask);
		mlvJingying.setAdapter(adapter);
		mlvJingying.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		btnBack = (Button) view.findViewById(R.id.float_btn_back_to_main);
		btnSelect = (Button) view.findViewById(R.id.float_btn_jingying_select);
		btnStartJingying = (Button) view.findViewById(R.id.float_btn_start_jingying);
		// Starts false, so the first tap on btnSelect checks every item.
		mSelecetAll = false;		
		
		registerListener();

	}

	private void registerListener() {

		/**
		 * 设置界面的代码
		 */

		/**
		 * 用于点击屏幕时消失
		 */

		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// event coordinates are relative to the inflated root, while ll2's getLeft and
				// related calls are relative to ll2's parent, so the two match when ll2 is a
				// direct child of the root. For example, if ll2 spans x 100 to 500, a press at x
				// 50 closes the settings window and brings back the strip.
				float x = event.getX();
				float y = event.getY();

				floatX = ll2.getLeft();
				floatY = ll2.getTop();
				floatBottom = ll2.getBottom();
				floatRight = ll2.getRight();

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					if (x < floatX || x > floatRight || y < floatY
							|| y > floatBottom) {
						wm.removeView(view);
						wm.addView(me, wmParams);
						mSettingIsExist = false;
						mFloatViewMain.setVisibility(View.VISIBLE);
						mFloatViewSetJingying.setVisibility(View.GONE);
					}
				}
				// Returning false lets the touch carry on to the view's normal handling.
				return false;
			}
		});

		/**
		 * 一键精英：取消或进入任务选择
		 */

		btnJingying.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CharSequence text = btnJingying.getText();
				String quxiaoText = getResources().getString(
						R.string.float_onekey_quxiao_jingying);

				// The button's label acts as the running state: if it shows the cancel text, the
				// run is stopped by sending JYPlease 0 and the label is reset; otherwise the
				// selection page opens.
				if (text.equals(quxiaoText)) {
					btnJingying.setText(R.string.float_onekey_jingying);
					MTApplication.unique().controllerClient.setValue(
							"JYPlease", String.valueOf(0));
				} else {
					mFloatViewMain.setVisibility(View.GONE);
					mFloatViewSetJingying.setVisibility(View.VISIBLE);
				}
			}
		});

		btnFriendPresent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MTApplication.unique().controllerClient.setValue(
						"friendPresent", String.valueOf(1));
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFloatViewMain.setVisibility(View.VISIBLE);
				mFloatViewSetJingying.setVisibility(View.GONE);
			}
		});

		btnSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int len = strJingyingTask.length;

				// Checks or unchecks every item to match the new flag, then shows the label for
				// the opposite action.
				mSelecetAll = !mSelecetAll;
				for (int i = 0; i < len; i++) {
					mlvJingying.setItemChecked(i, mSelecetAll);
				}
				if (mSelecetAll == true) {
					btnSelect.setText(getResources().getString(
							R.string.float_quxiao));
				} else {
					btnSelect.setText(getResources().getString(
							R.string.float_quanxuan));
				}
			}
		});

		btnStartJingying.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int len = strJingyingTask.length;
				SparseBooleanArray checked = mlvJingying
						.getCheckedItemPositions();
				int[] jyp = new int[len];
				int j = 0;

				// Packs the checked positions at the front of jyp. For example, with 5 tasks and
				// positions 1 and 3 checked, jyp becomes {1,3,0,0,0} and j becomes 2, so only 2 is
				// passed as the count. If nothing is checked, nothing is sent and the label stays
				// the same.
				for (int i = 0; i < len; i++) {
					if (checked.get(i)) {
						jyp[j] = i;
						j++;
					}
				}

				if (j != 0) {

					MTApplication.unique().controllerClient.sendValue(
							"newFunc", "JYPlease", jyp, j);
					// Switching to the cancel label makes the next btnJingying tap stop this run.
					btnJingying.setText(R.string.float_onekey_quxiao_jingying);
				}
			}
		});

		/*
		 * 加速设置
		 */
		mSwitch1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The CheckBox flips its own checked state when clicked, and updateButtons then
				// sets it from the flag again; the two agree as long as the flag and the box were
				// in sync before the click.
				enableAcc = 1 - enableAcc;
				Log.d("TAG", enableAcc + "");
				MTApplication.unique().controllerClient.setValue("EnableAcc",
						String.valueOf(enableAcc));
				updateButtons();
			}
		});

		/*
		 * 出售卡牌
		 */
		mSwitch2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enableSellCard = 1 - enableSellCard;
				MTApplication.unique().controllerClient.setValue(
						"EnableSellCard", String.valueOf(enableSellCard));
				updateButtons();
			}
		});

		/*
		 * 自动补体
		 */
		mSwitch3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enableAutoBuyPhycial = 1 - enableAutoBuyPhycial;
				MTApplication.unique().controllerClient.setValue(
						"enableAutoBuyPhycial",
						String.valueOf(enableAutoBuyPhycial));
				updateButtons();
			}
		});

		/*
		 * 自动推图
		 */
		mSwitch4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enableTT = 1 - enableTT;
				MTApplication.unique().controllerClient.setValue("EnableTT",
						String.valueOf(enableTT));
				updateButtons();
			}
		});

		/*
		 * 自动重连
		 */
		mSwitch5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enableAutoReconnect = 1 - enableAutoReconnect;
				MTApplication.unique().controllerClient.setValue(
						"enableAutoReconnect",
						String.valueOf(enableAutoReconnect));
				updateButtons();
			}
		});
	}

	private void initStateView() {
		// Also inflated with a null parent and sized by wmParams2. mllState is the panel area used
		// for the outside-tap test.
		mState = LayoutInflater.from(mContext).inflate(
				R.layout.float_state_view, null);
		mllState = (LinearLayout) mState.findViewById(R.id.float_view_state_main);

		mFBTypeNormal = (TextView) mState.findViewById(R.id.float_tv_FBTypeNormal);
		mFBTypeJY = (TextView) mState.findViewById(R.id.float_tv_FBTypeJY);
		mFBTypeHero = (TextView) mState.findViewById(R.id.float_tv_FBTypeHero);
		mFBTypeActivity = (TextView) mState
				.findViewById(R.id.float_tv_FBTypeActivity);
		mFBTypeJYZI = (TextView) mState.findViewById(R.id.float_tv_FBTypeJYZI);
		mAbout = (TextView) mState.findViewById(R.id.float_tv_about);

		mBtnFBTypeNormal = (Button) mState
				.findViewById(R.id.float_btn_FBTypeNormal);
		mBtnFBTypeJY = (Button) mState.findViewById(R.id.float_btn_FBTypeJY);
		mBtnFBTypeHero = (Button) mState
				.findViewById(R.id.float_btn_FBTypeHero);
		mBtnFBTypeActivity = (Button) mState
				.findViewById(R.id.float_btn_FBTypeActivity);
		mBtnFBTypeJYZI = (Button) mState.findViewById(R.id.float_btn_FBTypeJYZI);
		mBtnStateBack = (Button) mState.findViewById(R.id.float_btn_state_back);

		// These first texts are built from the whole mFuBCount row, not from element 1; the state
		// button's click handler overwrites them with the element 1 counts before the view is
		// shown.
		mFBTypeNormal
				.setText(String.valueOf(MTApplication.mFuBCount[0]));
		mFBTypeJY.setText(String.valueOf(MTApplication.mFuBCount[1]));
		mFBTypeHero.setText(String.valueOf(MTApplication.mFuBCount[2]));
		mFBTypeActivity.setText(String.valueOf(MTApplication.mFuBCount[3]));
		mFBTypeJYZI.setText(String.valueOf(MTApplication.mFuBCount[4]));
		mAbout.setText(MTApplication.mAbout);

		mBtnFBTypeNormal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each reset button zeroes element 1 of its row, sends that row with count 2 and
				// shows "0". Only this handler and the last one also refresh TopFloatView.
				MTApplication.mFuBCount[0][1] = 0;
				MTApplication.unique().controllerClient.sendValue("set",
						"FBCount", MTApplication.mFuBCount[0], 2);
				mFBTypeNormal.setText("0");
				TopFloatView.me.updateText();
			}
		});

		mBtnFBTypeJY.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MTApplication.mFuBCount[1][1] = 0;
				MTApplication.unique().controllerClient.sendValue("set",
						"FBCount", MTApplication.mFuBCount[1], 2);
				mFBTypeJY.setText("0");
			}
		});

		mBtnFBTypeHero.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("A", "mFBTypeHero");
				MTApplication.mFuBCount[2][1] = 0;
				MTApplication.unique().controllerClient.sendValue("set",
						"FBCount", MTApplication.mFuBCount[2], 2);
				mFBTypeHero.setText("0");
			}
		});

		mBtnFBTypeActivity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MTApplication.mFuBCount[3][1] = 0;
				MTApplication.unique().controllerClient.sendValue("set",
						"FBCount", MTApplication.mFuBCount[3], 2);
				mFBTypeActivity.setText("0");
			}
		});

		mBtnFBTypeJYZI.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MTApplication.mFuBCount[4][1] = 0;
				MTApplication.unique().controllerClient.sendValue("set",
						"FBCount", MTApplication.mFuBCount[4], 2);
				mFBTypeJYZI.setText("0");
				TopFloatView.me.updateText();
			}
		});

		mBtnStateBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the state view back for the strip. Opening the state view never set
				// mSettingIsExist, and clearing it here keeps the settings label usable.
				wm.removeView(mState);
				wm.addView(me, wmParams);
				mSettingIsExist = false;
			}
		});

		mState.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();

				floatX = mllState.getLeft();
				floatY = mllState.getTop();
				floatBottom = mllState.getBottom();
				floatRight = mllState.getRight();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Uses the same outside-tap test as the settings view, measured against
					// mllState's bounds; a press outside the panel closes the state view.
					if (x < floatX || x > floatRight || y < floatY
							|| y > floatBottom) {
						wm.removeView(mState);
						wm.addView(me, wmParams);
						mSettingIsExist = false;
					}
				}
				return false;
			}
		});
	}

}
