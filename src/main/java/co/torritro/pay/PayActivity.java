/*
 * Runs one Alipay payment for an order described by the launching Intent, then reports the outcome
 * back. onCreate copies the order extras into fields and calls pay at once. pay builds a quoted
 * key=value string with getOrderInfo, appends the caller's signature and getSignType, and passes
 * the whole string to PayTask on a background thread. The SDK's result string returns to the main
 * thread through mHandler, which shows a toast. On status 9000 or 8000 the handler calls
 * paymentSuccess, which sets RESULT_OK and sends a local "pay_successed" broadcast, and in every
 * case it then finishes the activity.
 */
package co.torritro.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayActivity extends FragmentActivity{
	  // 商户PID  
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    // 商户收款账号  
    public static final String SELLER = "seller@shop.example";
    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	/**
	 * These order fields are read from the launching Intent in onCreate. A missing extra stays
	 * null and is written into the order string as the literal text null, because string
	 * concatenation turns a null reference into "null".
	 */
	private String trade_no;
	private String subject;
	private String body;
	private String price;
	private String notify_url;
	private String return_url;
	/**
	 * Holds the signature supplied by the caller; pay overwrites it with its URL-encoded form
	 * before appending it to payInfo.
	 */
	private String sign;
	private String extra_common_param;
    /**
     * These Message.what codes let mHandler tell a payment result apart from an account-check
     * result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may show toasts and call finish(). The worker threads in pay
     * and check only post messages to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay; PayResult parses it so
                    // its status code can be compared.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        // paymentSuccess runs before the finish() below, so the RESULT_OK it sets
                        // is the result the starting activity receives.
                        paymentSuccess();
                    } else if(TextUtils.equals(resultStatus, "8000")){// 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        Toast.makeText(PayActivity.this, "支付结果确认中，请稍后查看。",
                                Toast.LENGTH_SHORT).show();
                        // A result that is still awaiting confirmation takes the same path as a
                        // success: the caller gets RESULT_OK and the broadcast is sent.
                        paymentSuccess();
                    }else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(PayActivity.this, "支付失败，请重新进行支付，或者到网站进行支付。", Toast.LENGTH_SHORT).show(); 
                    }
                     // 支付完成,即刷新状态
                    finish();
                    break;
                }
                // msg.obj is the Boolean from checkAccountIfExist, so this toast ends in true or
                // false.
                case SDK_CHECK_FLAG: {
                	Toast.makeText(PayActivity.this,"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * setResult only records the outcome, which reaches the starter once finish() runs. The local
     * broadcast lets receivers in the same process that registered for "pay_successed" refresh
     * their state.
     */
    private void paymentSuccess() { // 通知其它地方改变状态
		setResult(Activity.RESULT_OK);
		Intent intent = new Intent();
		intent.setAction("pay_successed");
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate sets no content view and starts the payment immediately, so the starter must
		// put every extra into the Intent before launching.
		Intent intent = getIntent();
		trade_no = intent.getStringExtra("trade_no");
		subject = intent.getStringExtra("subject");
		body = intent.getStringExtra("body");
		price = intent.getStringExtra("price");
		notify_url = intent.getStringExtra("notify_url");
		return_url = intent.getStringExtra("return_url");
		sign = intent.getStringExtra("sign");
		extra_common_param = intent.getStringExtra("extra_common_param");
		pay();
	}
	/**
     * call alipay sdk pay. 调用SDK支付
     * 
     */	
    public void pay() {
    	// Each value is wrapped in double quotes. For example, trade_no T1 and price 0.01 give
    	// ...&out_trade_no="T1"&subject=...&total_fee="0.01"...
    	String orderInfo = getOrderInfo(trade_no, subject, body, price, notify_url, return_url,extra_common_param);
    	try {
			// UTF-8 is always available in Java, so the catch branch is not expected to run. If it
			// did, sign would keep its raw value.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} //对服务器加密的部分进行编码
    	// The final layout is orderInfo&sign="<encoded>"&sign_type="RSA". payInfo is final so the
    	// Runnable can capture it.
    	final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"+ getSignType();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow returns, which is why this call runs on
                // payThread and not on the main thread.
                PayTask alipay = new PayTask(PayActivity.this);
                //用参数打开支付宝的支付页面
                String result = alipay.pay(payInfo);
                // The result travels back as a Message so that parsing and UI work happen on the
                // Handler's thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * check account 检查是否已存在支付宝账户
     * 
     */	
    public void check(View v) {
        // check takes a View, which makes it usable as a click handler. The account lookup runs on
        // its own thread and its result arrives in mHandler as SDK_CHECK_FLAG.
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(PayActivity.this);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();
                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }
    /*
     * get the sdk version. 获取SDK版本号
     * 
     */
    public void getSDKVersion() {
        // Unlike pay and check, this creates PayTask on the calling thread and shows the version
        // string directly.
        PayTask payTask = new PayTask(PayActivity.this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }
    /**
     * create the order info. 创建订单信息
     * 
     */
    public String getOrderInfo(String trade_no, String subject, String body, String price,String notify_url,String return_url,String extra_common_param) {
        // 合作者身份ID  
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        // 签约卖家支付宝账号  
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        // 商户网站唯一订单号  
        orderInfo += "&out_trade_no=" + "\"" + trade_no + "\"";
        // 商品名称  
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情  
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额                     
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        // 服务器异步通知页面路径  
        orderInfo += "&notify_url=" + "\"" + notify_url + "\"";
        //接口名称
        orderInfo += "&service=" + "\"" + "mobile.securitypay.pay" + "\"";
        //支付类型，固定为1 
        orderInfo += "&payment_type=" + "\"" + "1" + "\"";
        // Declares the parameter charset as utf-8, the same encoding pay applies to sign.
        orderInfo += "&_input_charset=" + "\"" + "utf-8" + "\"";
        //设置未付款交易的超时时间 一旦超时，该笔交易就会自动被关闭。  
        orderInfo += "&it_b_pay=" + "\"" + "2h" + "\"";
        // Caller values are inserted verbatim between double quotes. A value that contains a
        // double quote or an ampersand would therefore shift the field boundaries.
        orderInfo += "&return_url=" + "\"" + return_url + "\"";
        orderInfo += "&extra_common_param=" + "\"" + extra_common_param + "\"";
		return orderInfo;
    }
    /**
     * get the sign type we use. 获取签名方式
     * 
     */
    public String getSignType() {
        // Produces sign_type="RSA", which pay appends after the sign field.
        String getSignType = "sign_type=" + "\"" + "RSA" + "\"";
        return getSignType;
    }

}
