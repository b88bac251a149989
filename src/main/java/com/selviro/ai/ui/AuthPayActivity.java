/*
 * Shows the paid and free-trial activation options for a Bluetooth device passed in through the
 * intent, and activates that device either by a trial request or by a WeChat payment. initData
 * reads the device extras and sets up the WeChat API and the view model, whose charge-list and
 * trial LiveData fill the price rows. Each row's click listener stores its ChargeInfo in
 * selectedChargeInfo. activateDevice then branches on the charge id; the payment path registers an
 * event listener, sends the pay request, starts a 60-second timeout and relies on onResume to
 * re-check that timeout. isWeChatPaying, startPayTime and payTimeOutTask are the state that the
 * result listener, the timeout task and onResume keep consistent.
 */
package com.selviro.ai.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selviro.ai.R;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.response.ChargeInfo;
import com.selviro.ai.data.response.OrderInfo;
import com.selviro.ai.data.response.PayData;
import com.selviro.ai.data.response.PayDataInfo;
import com.selviro.ai.data.response.UserInfo;
import com.selviro.ai.databinding.AiActivityAuthPayBinding;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.EventManager;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.DiscountDialogFragment;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.AnimUtil;
import com.selviro.ai.util.AppUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.AuthPayViewModel;

import java.util.List;

/**
 * 授权支付
 */
public class AuthPayActivity extends BaseActivity<AiActivityAuthPayBinding> {
    //支付超时时间
    public static final long PAY_TIMEOUT = 60 * 1000;
    //折扣弹窗
    private final DiscountDialogFragment discountDialogFragment = new DiscountDialogFragment();
    //loading弹窗
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    //消息提示弹窗
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    //微信支付
    private IWXAPI iwxapi;
    //蓝牙名称
    private String deviceName;
    //蓝牙MAC
    private String deviceMac;
    //设备基础ID
    private String bid = "";
    //设备产品ID
    private String pid = "";
    //控制器
    private AuthPayViewModel viewModel;
    //是否拥有专属折扣
    private boolean isUserDiscount = false;
    //选中的充值项
    private ChargeInfo selectedChargeInfo;
    //是否是微信支付中
    private boolean isWeChatPaying;
    //开始支付时间戳
    private long startPayTime;
    //回退按钮回调
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // The callback is enabled from construction, so the system back gesture never finishes
            // the page directly; it goes through the same discount check as the toolbar back icon.
            checkShowDiscountOrBack();
        }
    };

    @Override
    protected AiActivityAuthPayBinding getViewBinding() {
        return AiActivityAuthPayBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // OR-ing in the strike-through flag keeps the view's existing paint flags while crossing
        // out the original prices; the four old-price views are styled once here because
        // updateChargeListUI only changes their text and visibility.
        binding.tvPriceOld1.setPaintFlags(binding.tvPriceOld1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        binding.tvPriceOld2.setPaintFlags(binding.tvPriceOld2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        binding.tvPriceOld3.setPaintFlags(binding.tvPriceOld3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        binding.tvPriceOld4.setPaintFlags(binding.tvPriceOld4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    protected void initData() {
        //上报充值页面显示
        DataReportManager.getInstance().reportDeviceActivationPaymentEnter();

        Intent intent = getIntent();
        deviceName = intent.getStringExtra("device_name");
        deviceMac = intent.getStringExtra("device_mac");
        bid = intent.getStringExtra("device_bid");
        pid = intent.getStringExtra("device_pid");

        // The device name and MAC are both required; a missing or empty value closes the page
        // before any WeChat or view model setup, so later methods can assume both are set.
        if (StringUtil.isNullOrEmpty(deviceName)) {
            finish();
            return;
        }

        if (StringUtil.isNullOrEmpty(deviceMac)) {
            finish();
            return;
        }

        // bid and pid are optional and become empty strings, so the view model calls always
        // receive non-null identifiers.
        if (bid == null) {
            bid = "";
        }

        if (pid == null) {
            pid = "";
        }

        binding.tvDeviceInfo.setText(getString(R.string.ysai_device_name_mac_format,
                deviceName, deviceMac));

        //登录后查询用户是否拥有专属折扣
        if (LoginManager.getInstance().isLogin()) {
            // The discount flag is stored per user id, so a logged-in user who was once shown the
            // discount offer gets the discounted price block on every later visit; a logged-out
            // user always starts without it.
            UserInfo userInfo = LoginManager.getInstance().getUserInfo();
            isUserDiscount = SpUtil.getInstance().getBoolean(SpConstant.getUserDiscount(userInfo.getUid()), false);
        }

        //初始化微信支付
        iwxapi = WXAPIFactory.createWXAPI(this, SettingsManager.getInstance().getWeChatAppId());
        // The API is created and registered with the same app id here, before any pay request is
        // sent from callWeChatPay.
        iwxapi.registerApp(SettingsManager.getInstance().getWeChatAppId());

        // The trial row is only made visible from the trial observer; the demo video URL is not
        // observed and is read on demand when its row is clicked.
        viewModel = new ViewModelProvider(this).get(AuthPayViewModel.class);
        //获取充值项列表结果回调
        viewModel.getChargeInfoListLiveData().observe(this, this::updateChargeListUI);
        //获取免费试用项回调
        viewModel.getFreeTrialChargeInfoLiveData().observe(this, this::updateFreeTrailUI);
        //获取充值项列表
        viewModel.fetchChargeList(bid, pid);
        //获取demo说明
        viewModel.fetchVideoDemoUrl();
        //查询用户是否可试用
        viewModel.fetchUserEligibleForTrial();
    }

    @Override
    protected void initListener() {
        // Registering with the activity as lifecycle owner ties the back callback to this screen's
        // lifecycle.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        binding.ivBack.setOnClickListener(v -> {
            //返回
            checkShowDiscountOrBack();
        });

        // The click is reported before the agreement and selection checks in activateDevice, so a
        // report is sent even when activation is then refused.
        binding.tvActivateNow.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                //上报点击充值按钮
                DataReportManager.getInstance().reportDeviceActivationPaymentClick();
                //立即激活
                activateDevice();
            }
        });

        // All price rows and the trial row share selectOneCharge, which reads the ChargeInfo from
        // the row's tag; a click before the data arrives finds no ChargeInfo tag and changes
        // nothing.
        binding.llPrice1.setOnClickListener(this::selectOneCharge);
        binding.llPrice2.setOnClickListener(this::selectOneCharge);
        binding.llPrice3.setOnClickListener(this::selectOneCharge);
        binding.llPrice4.setOnClickListener(this::selectOneCharge);

        binding.llDemoVideo.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // The URL is read from the LiveData's current value; if fetchVideoDemoUrl has not
                // delivered yet, or delivered an empty URL, the click does nothing.
                String demoUrl = viewModel.getVideoDemoLiveData().getValue();
                if (StringUtil.isNullOrEmpty(demoUrl)) {
                    return;
                }
                AppUtil.jumpWebBrowser(AuthPayActivity.this, demoUrl);
            }
        });

        binding.llFreeTrial.setOnClickListener(this::selectOneCharge);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the payment timeout each time the page comes to the foreground, including the
        // return from the WeChat app after sendReq.
        checkPayState();
    }

    //返回按钮处理或显示优惠弹窗
    private void checkShowDiscountOrBack() {
        // The first back press with a discounted item available sets isUserDiscount, switches the
        // rows to the discounted block and shows the dialog instead of leaving; any later back
        // press, or one with no discounted item, finishes the activity.
        if (!isUserDiscount) {
            //是否显示专属折扣
            ChargeInfo discountInfo = getDiscountInfo();
            if (discountInfo != null) {
                //拥有折扣优惠项显示弹窗
                isUserDiscount = true;
                // Re-rendering with the flag set moves the rows to entries 4 to 7 and re-runs the
                // default selection, which picks the same first discounted entry getDiscountInfo
                // returned, so the dialog's confirm button activates that item.
                updateChargeListUI(viewModel.getChargeInfoListLiveData().getValue());
                if (LoginManager.getInstance().isLogin()) {
                    UserInfo userInfo = LoginManager.getInstance().getUserInfo();
                    // Persisting under the user's id keeps the discounted block on later visits;
                    // when not logged in, the flag lives only in this activity instance.
                    SpUtil.getInstance().putBoolean(SpConstant.getUserDiscount(userInfo.getUid()), true);
                }
                // The message combines the discounted item's duration text from getTimeStr with
                // its sale price.
                showDiscountDialog(getString(R.string.ysai_discount_format,
                        getTimeStr(discountInfo), discountInfo.getSalePrice()));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    //更新充值项列表UI
    private void updateChargeListUI(List<ChargeInfo> chargeInfoList) {
        // Nothing is rendered until the list has at least eight entries: indices 0 to 3 are the
        // regular prices, 4 to 7 the discounted ones, and isUserDiscount picks which block fills
        // the four rows.
        if (chargeInfoList == null) {
            return;
        }

        if (chargeInfoList.size() < 8) {
            return;
        }

        //获取充值项, 一共8项
        ChargeInfo price1;
        ChargeInfo price2;
        ChargeInfo price3;
        ChargeInfo price4;
        if (isUserDiscount) {
            //获取折扣充值项列表
            price1 = chargeInfoList.get(4);
            price2 = chargeInfoList.get(5);
            price3 = chargeInfoList.get(6);
            price4 = chargeInfoList.get(7);
        } else {
            //获取非折扣充值项列表
            price1 = chargeInfoList.get(0);
            price2 = chargeInfoList.get(1);
            price3 = chargeInfoList.get(2);
            price4 = chargeInfoList.get(3);
        }

        //绑定点击监听时保存充值项
        binding.llPrice1.setTag(price2);
        binding.llPrice2.setTag(price3);
        binding.llPrice3.setTag(price4);
        binding.llPrice4.setTag(price1);

        //显示充值项文本
        ChargeInfo priceInfo;
        SpannableString priceStr;
        SpannableString oldPriceStr;
        priceInfo = price2;
        // The currency sign is prefixed and shrunk to half size by a span over index 0 only, so a
        // sale price of 19.9 renders as "¥19.9" with a small ¥ before full-size digits.
        priceStr = new SpannableString("¥" + priceInfo.getSalePrice());
        priceStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        oldPriceStr = new SpannableString("¥" + priceInfo.getOldPrice());
        oldPriceStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvPriceTime1.setText(getTimeStr(priceInfo));
        binding.tvPrice1.setText(priceStr);
        // The struck-through old price is visible only when isDiscount is the string "1"; any
        // other value, including null, hides it, though its text is still set.
        binding.tvPriceOld1.setVisibility("1".equals(priceInfo.getIsDiscount()) ? View.VISIBLE : View.GONE);
        binding.tvPriceOld1.setText(oldPriceStr);

        priceInfo = price3;
        priceStr = new SpannableString("¥" + priceInfo.getSalePrice());
        priceStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        oldPriceStr = new SpannableString("¥" + priceInfo.getOldPrice());
        oldPriceStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvPriceTime2.setText(getTimeStr(priceInfo));
        binding.tvPrice2.setText(priceStr);
        binding.tvPriceOld2.setVisibility("1".equals(priceInfo.getIsDiscount()) ? View.VISIBLE : View.GONE);
        binding.tvPriceOld2.setText(oldPriceStr);

        priceInfo = price4;
        priceStr = new SpannableString("¥" + priceInfo.getSalePrice());
        priceStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        oldPriceStr = new SpannableString("¥" + priceInfo.getOldPrice());
        oldPriceStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvPriceTime3.setText(getTimeStr(priceInfo));
        binding.tvPrice3.setText(priceStr);
        binding.tvPriceOld3.setVisibility("1".equals(priceInfo.getIsDiscount()) ? View.VISIBLE : View.GONE);
        binding.tvPriceOld3.setText(oldPriceStr);

        priceInfo = price1;
        priceStr = new SpannableString("¥" + priceInfo.getSalePrice());
        priceStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        oldPriceStr = new SpannableString("¥" + priceInfo.getOldPrice());
        oldPriceStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvPriceTime4.setText(getTimeStr(priceInfo));
        binding.tvPrice4.setText(priceStr);
        binding.tvPriceOld4.setVisibility("1".equals(priceInfo.getIsDiscount()) ? View.VISIBLE : View.GONE);
        binding.tvPriceOld4.setText(oldPriceStr);


        //默认选中折扣优惠项
        if ("1".equals(price1.getIsDiscount())) {
            selectOneCharge(binding.llPrice4);
        } else if ("1".equals(price2.getIsDiscount())) {
            selectOneCharge(binding.llPrice1);
        } else if ("1".equals(price3.getIsDiscount())) {
            selectOneCharge(binding.llPrice2);
        } else if ("1".equals(price4.getIsDiscount())) {
            selectOneCharge(binding.llPrice3);
        } else {
            //默认选中第二项
            selectOneCharge(binding.llPrice1);
        }
    }

    //更新免费试用UI显示
    private void updateFreeTrailUI(ChargeInfo freeTrailInfo) {
        // Prefixes the trial label to the duration text and stores the item in the trial row's
        // tag, so tapping that row selects it like a price row; activateDevice sends any item
        // whose charge id is "0" down the trial path.
        binding.tvFreeTrialTime.setText(getString(R.string.ysai_free_trial) + getTimeStr(freeTrailInfo));
        binding.llFreeTrial.setVisibility(View.VISIBLE);
        binding.llFreeTrial.setTag(freeTrailInfo);
    }

    //获取时间段字符串, timeType: 1：终身；2：按天；3：包月；4：包年，timeCount: 具体月数，天数
    private String getTimeStr(ChargeInfo chargeInfo) {
        // A null item or an unknown timeType yields an empty string instead of throwing. For
        // timeType "2" with timeCount 7 the result is the days format filled with 7; type "1"
        // ignores timeCount.
        if (chargeInfo == null) {
            return "";
        }
        String timeType = chargeInfo.getTimeType();
        if ("1".equals(timeType)) {
            return getString(R.string.ysai_free_forever);
        } else if ("2".equals(timeType)) {
            return getString(R.string.ysai_days_format, chargeInfo.getTimeCount());
        } else if ("3".equals(timeType)) {
            return getString(R.string.ysai_months_format, chargeInfo.getTimeCount());
        } else if ("4".equals(timeType)) {
            return getString(R.string.ysai_years_format, chargeInfo.getTimeCount());
        } else {
            return "";
        }
    }

    //获取优惠充值项
    private ChargeInfo getDiscountInfo() {
        // Only the discounted block, entries 4 to 7, is searched in list order for the first entry
        // whose isDiscount is "1"; null comes back if the list is not loaded, has fewer than eight
        // entries or has no such entry, and back then simply finishes.
        List<ChargeInfo> chargeInfoList = viewModel.getChargeInfoListLiveData().getValue();
        if (chargeInfoList != null) {
            if (chargeInfoList.size() >= 8) {
                ChargeInfo price1 = chargeInfoList.get(4);
                ChargeInfo price2 = chargeInfoList.get(5);
                ChargeInfo price3 = chargeInfoList.get(6);
                ChargeInfo price4 = chargeInfoList.get(7);

                if ("1".equals(price1.getIsDiscount())) {
                    return price1;
                }
                if ("1".equals(price2.getIsDiscount())) {
                    return price2;
                }
                if ("1".equals(price3.getIsDiscount())) {
                    return price3;
                }
                if ("1".equals(price4.getIsDiscount())) {
                    return price4;
                }
            }
        }

        return null;
    }

    //选中一项充值
    public void selectOneCharge(View view) {
        // Views without a ChargeInfo tag are ignored and the previous selection stays. Otherwise
        // all five rows are cleared first, so only the clicked row shows as selected, matching
        // selectedChargeInfo.
        if (view.getTag() instanceof ChargeInfo) {
            selectedChargeInfo = (ChargeInfo) view.getTag();

            //先清空所有选中状态
            binding.llPrice1.setSelected(false);
            binding.llPrice2.setSelected(false);
            binding.llPrice3.setSelected(false);
            binding.llPrice4.setSelected(false);
            binding.llFreeTrial.setSelected(false);

            view.setSelected(true);
        }
    }

    //点击立即激活
    public void activateDevice() {
        // The agreement checkbox gates both paths, including activation started from the discount
        // dialog's confirm button.
        if (!binding.cbUserAgreeCheck.isChecked()) {
            //先抖动，再提示
            AnimUtil.jitterView(binding.cbUserAgreeCheck);
            ToastUtil.showToast(this, getString(R.string.ysai_activation_agreement_warn));
            return;
        }

        // No selection means no row has received a ChargeInfo yet; the click is only logged.
        if (selectedChargeInfo == null) {
            LogUtil.error(TAG, "selectedChargeInfo is null");
            return;
        }

        String chargeId = selectedChargeInfo.getChargeId();

        LogUtil.debug(TAG, "selectedChargeInfo " + selectedChargeInfo.toString());

        // A charge id of "0" is activated by the trial request without payment; every other id
        // goes through WeChat Pay.
        if (chargeId.equals("0")) {
            //试用激活
            showLoadingDialog();
            viewModel.userTrialActivation(bid, pid, deviceMac, deviceName, new AuthPayViewModel.IDataCallback<Boolean>() {
                @Override
                public void onResult(Boolean isSuccess) {
                    // Success hides the loading dialog after a 500 ms delay and shows a
                    // confirmation whose either button closes the page; false or onFail show a
                    // failure message and leave the page open so the user can retry.
                    if (isSuccess) {
                        //延迟任务处理
                        HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                            hideLoadingDialog();
                            //上报支付成功
                            DataReportManager.getInstance().reportDeviceActivationPaymentSuccess();
                            showMsgDialog(getString(R.string.ysai_auth_success), new MsgDialogFragment.OnDialogClick() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                        }, 500);
                    } else {
                        hideLoadingDialog();
                        showMsgDialog(getString(R.string.ysai_auth_fail));
                    }
                }

                @Override
                public void onFail() {
                    hideLoadingDialog();
                    showMsgDialog(getString(R.string.ysai_auth_fail));
                }
            });
        } else {
            //付款方式 1：微信支付
            if (iwxapi.isWXAppInstalled()) {
                // The pay type goes to the server as the string "1", the value the comment above
                // assigns to WeChat Pay.
                String payType = String.valueOf(1);
                viewModel.getPayData(chargeId, payType, bid, pid, deviceMac, deviceName, new AuthPayViewModel.IDataCallback<PayDataInfo>() {
                    @Override
                    public void onResult(PayDataInfo payDataInfo) {
                        //调用支付
                        callWeChatPay(payDataInfo);
                    }

                    @Override
                    public void onFail() {
                        // No loading dialog is shown for this request, so a failure only needs the
                        // message dialog.
                        showMsgDialog(getString(R.string.ysai_payment_info_get_error));
                    }
                });

            } else {
                ToastUtil.showToast(this, getString(R.string.ysai_wechat_not_install));
            }

        }

    }

    /**
     * 调起微信支付
     *
     * @param payDataInfo 获取的充值信息
     */
    private synchronized void callWeChatPay(PayDataInfo payDataInfo) {
        // Both an order id and pay data are required; without them the payment fails before any
        // listener or timeout is set up.
        String orderId = payDataInfo.getOrderId();
        PayData payData = payDataInfo.getPayData();

        if (StringUtil.isNullOrEmpty(orderId) ||
                payData == null) {
            showMsgDialog(getString(R.string.ysai_payment_failed));
            return;
        }

        // The listener is registered under TAG before sendReq, so it is in place before WeChat can
        // answer. It ignores other event types and unregisters itself on the first type-100 event,
        // so only one result is handled per call.
        EventManager.getInstance().registerListener(TAG, eventInfo -> {
            int eventType = eventInfo.getType();
            //微信支付结果事件
            if (eventType == 100) {
                EventManager.getInstance().unregisterListener(TAG);

                int code = eventInfo.getEventCode();
                String msg = eventInfo.getMsg();
                LogUtil.info(TAG, "onEvent: "
                        + "type = " + eventType
                        + ", code = " + code
                        + ", msg = " + msg);

                // Clearing isWeChatPaying and cancelling the timeout first stops onResume and
                // payTimeOutTask from reporting a failure for a payment that already has a result.
                isWeChatPaying = false;
                HandlerUtil.getInstance().removeTaskOnMainThread(payTimeOutTask);
                // In the WeChat SDK, 0 means success and -2 user cancellation; any other code is
                // handled as failure. Only code 0 is confirmed through checkOrderPayState, and any
                // result from that query counts as success while onFail reports failure.
                if (code == 0) {
                    //查询充值结果
                    viewModel.checkOrderPayState(orderId, new AuthPayViewModel.IDataCallback<OrderInfo>(){

                        @Override
                        public void onResult(OrderInfo orderInfo) {
                            //延迟任务处理
                            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                                hideLoadingDialog();
                                //上报支付成功
                                DataReportManager.getInstance().reportDeviceActivationPaymentSuccess();
                                showMsgDialog(getString(R.string.ysai_auth_success), new MsgDialogFragment.OnDialogClick() {
                                    @Override
                                    public void onConfirm() {
                                        finish();
                                    }

                                    @Override
                                    public void onCancel() {
                                        finish();
                                    }
                                });
                            }, 500);
                        }

                        @Override
                        public void onFail() {
                            //上报支付失败
                            DataReportManager.getInstance().reportDeviceActivationPaymentFailure();
                            //延迟任务处理
                            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                                hideLoadingDialog();
                                showMsgDialog(getString(R.string.ysai_payment_failed));
                            }, 500);
                        }
                    });
                } else if (code == -2) {
                    //上报支付失败
                    DataReportManager.getInstance().reportDeviceActivationPaymentFailure();
                    //延迟任务处理
                    HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                        // A cancellation is reported to DataReportManager as a payment failure,
                        // but the user sees the cancel message.
                        hideLoadingDialog();
                        showMsgDialog(getString(R.string.ysai_pay_cancel));
                    }, 500);
                } else {
                    //上报支付失败
                    DataReportManager.getInstance().reportDeviceActivationPaymentFailure();
                    //延迟任务处理
                    HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                        hideLoadingDialog();
                        showMsgDialog(getString(R.string.ysai_payment_failed));
                    }, 500);
                }
            }
        });

        //请求支付
        PayReq payReq = new PayReq();
        // Each PayReq field is copied unchanged from the pay data returned by getPayData.
        payReq.appId = payData.getAppId();
        payReq.partnerId = payData.getPartnerId();
        payReq.prepayId = payData.getPrepayId();
        payReq.packageValue = payData.getPackageValue();
        payReq.nonceStr = payData.getNonceStr();
        payReq.timeStamp = payData.getTimeStamp();
        payReq.sign = payData.getSign();
        // True starts the wait: the loading dialog blocks the page, any earlier timeout is removed
        // before a new 60-second one is scheduled, and startPayTime is recorded for checkPayState.
        // False undoes the listener and timeout at once.
        boolean result = iwxapi.sendReq(payReq);

        if (result) {
            showLoadingDialog();
            HandlerUtil.getInstance().removeTaskOnMainThread(payTimeOutTask);
            HandlerUtil.getInstance().runDelayTaskOnMainThread(payTimeOutTask, PAY_TIMEOUT);
            isWeChatPaying = true;
            startPayTime = System.currentTimeMillis();
        } else {
            isWeChatPaying = false;
            EventManager.getInstance().unregisterListener(TAG);
            HandlerUtil.getInstance().removeTaskOnMainThread(payTimeOutTask);
            showMsgDialog(getString(R.string.ysai_payment_failed));
        }
    }

    //回到页面时检查支付是否超时，未超时则按剩余时间重新计时
    private void checkPayState() {
        if (isWeChatPaying) {
            // Past PAY_TIMEOUT the payment fails immediately, which also covers a timeout task
            // that was skipped while state was saved; otherwise the task is rescheduled for the
            // remainder, e.g. 20,000 ms elapsed leaves 40,000 ms. A non-positive elapsed time
            // leaves the existing task in place.
            long time = System.currentTimeMillis() - startPayTime;
            if (time > PAY_TIMEOUT) {
                isWeChatPaying = false;
                HandlerUtil.getInstance().removeTaskOnMainThread(payTimeOutTask);
                hideLoadingDialog();
                showMsgDialog(getString(R.string.ysai_payment_failed));
            } else if (time > 0) {
                HandlerUtil.getInstance().removeTaskOnMainThread(payTimeOutTask);
                HandlerUtil.getInstance().runDelayTaskOnMainThread(payTimeOutTask, PAY_TIMEOUT - time);
            }
        }
    }

    //微信支付超时处理
    private final Runnable payTimeOutTask = () -> {
        // Once the fragment manager has saved state, showing a dialog would throw
        // IllegalStateException, so the task does nothing and leaves isWeChatPaying true;
        // checkPayState in onResume then sees the expired time and reports the failure.
        if (!getSupportFragmentManager().isStateSaved()) {
            isWeChatPaying = false;
            hideLoadingDialog();
            showMsgDialog(getString(R.string.ysai_payment_failed));
        }
    };

    //显示折扣弹窗
    private void showDiscountDialog(String msg) {
        // All three dialogs are single reused instances, so one that is already added is not shown
        // again.
        if (discountDialogFragment.isAdded()) {
            return;
        }
        // Confirm calls activateDevice with the current selection, which updateChargeListUI has
        // just set to the discounted item; cancel only closes the dialog.
        discountDialogFragment.setHintText(msg);
        discountDialogFragment.setOnDialogClick(new DiscountDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                //立即激活
                activateDevice();
            }

            @Override
            public void onCancel() {
            }
        });
        discountDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    //显示加载框
    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) {
            return;
        }
        // Not cancelable, so the user cannot dismiss it while a trial request or payment is
        // pending; only hideLoadingDialog removes it.
        loadingDialogFragment.setCancelable(false);
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    //隐藏加载框
    private void hideLoadingDialog() {
        try {
            // dismiss can throw IllegalStateException, for example after the activity state has
            // been saved; it is caught and logged so the delayed tasks and listeners that call
            // this need no state checks.
            loadingDialogFragment.dismiss();
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "hideLoadingDialog error");
        }
    }

    //显示信息提示弹窗
    private void showMsgDialog(String msg, MsgDialogFragment.OnDialogClick dialogClick) {
        // If a message is already showing, the new one is dropped rather than queued, so of two
        // quick results only the first is seen.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        // Every setting is reapplied on each show because the same instance is reused; icon 0, no
        // cancel button and non-cancelable leave the confirm button as the only way out.
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setOnDialogClick(dialogClick);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    //显示信息提示弹窗, 点击确认就关闭
    private void showMsgDialog(String msg) {
        // No click handler is passed, so nothing in this activity runs on confirm; unlike the
        // success dialogs, the page is not finished.
        showMsgDialog(msg, null);
    }
}
