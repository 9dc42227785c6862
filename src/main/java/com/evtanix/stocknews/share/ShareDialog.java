/*
 * Shows a themed dialog of six share targets and posts the current ShareInfo to the chosen
 * platform through the Umeng social service. Construction inflates the layout, colours the views,
 * and wires every target and the cancel text to onClick. It also registers the QQ, QZone and
 * WeChat handlers with the UMSocialService. When share info is given, each platform's content is
 * built at once; otherwise setShareInfo must be called before a tap shares anything. A tap runs
 * the optional outside click listener, then performShare, whose 200 result goes to the success
 * listener. The context must be an Activity, since the QQ handlers cast it.
 */
package com.evtanix.stocknews.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 微信 ,微博 ,QQzone ,qq
 * 
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private Context mContext;

	private View.OnClickListener mClickListener = null;
	
	private ShareInfo mShareInfo = null;
	
	private OnShareSuccessListener mShareSuccessListener = null;

	private String mWXAppID = null;

	private static final String LINE_BREAK = "\r\n";

	/**
	 * All content and posting go through this one controller, so the media set by setShareContent
	 * is what performShare sends.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Called only from performShare, and only after a post that returned code 200.
	 */
	public interface OnShareSuccessListener {
		public void onSuccess(SHARE_MEDIA platform, int st, SocializeEntity entity, boolean send);
	}

	public ShareDialog(Context context) {
		super(context, R.style.ShareDialog);
		InitShareDialog(context, null);
	}

	public ShareDialog(Context context, ShareInfo shareInfo) {
		super(context, R.style.ShareDialog);
		InitShareDialog(context, shareInfo);
	}

	/**
	 * Share info is kept only when non-null, so the one-argument constructor leaves it null and
	 * onClick shares nothing until setShareInfo is called.
	 */
	public void InitShareDialog(Context context, ShareInfo shareInfo) {
		
		if(shareInfo != null){
			this.mShareInfo = shareInfo;
		}
		mContext = context;
		mWXAppID = mContext.getString(R.string.wx_app_id);

		// ids and imgRess are parallel: entry i of imgRess is the icon for the target view ids[i],
		// so both must keep the same length and order.
		int[] ids = { R.id.llShareToWXRound, R.id.llShareToWX, R.id.llShareToSinaWeibo, R.id.llShareTXWeibo, R.id.llShareToQQZone, R.id.llShareToQQ };
		int[] imgRess = { R.drawable.wx_round, R.drawable.wx, R.drawable.sina_weibo, R.drawable.tx_weibo, R.drawable.qq_zone, R.drawable.qq };
		int itemTextColor = ThemeManager.getColor(mContext, R.color.general_text_title);
		
		// The layout must be set before any findViewById below, which would otherwise find
		// nothing.
		setContentView(R.layout.dialog_share);
		
		// 背景色
		int globalColor = ThemeManager.getColor(mContext, R.color.gloabl_bg);
		findViewById(R.id.bg_share_dialog).setBackgroundColor(globalColor);
		
		// 文字颜色
		int textColor = ThemeManager.getColor(mContext, R.color.text_black_color);
		((TextView)findViewById(R.id.textView1)).setTextColor(textColor);
		
		findViewById(R.id.tvCancel).setOnClickListener(this);
		for(int i = 0; i < ids.length; i++){
			ViewGroup viewGroup = (ViewGroup) findViewById(ids[i]);
			viewGroup.setOnClickListener(this);
			setResForChild(viewGroup, imgRess[i], itemTextColor);
		}
		configPlatforms();
		
		if(mShareInfo != null){
			setShareContent();
		}
	}

	@Override
	public void onClick(View v) {
		// The outside listener runs first and for every view, including cancel, whether or not
		// share info is set.
		if(mClickListener != null){
			mClickListener.onClick(v);
		}
		if(mShareInfo != null){
			switch (v.getId()) {
			// Both WeChat targets require the com.tencent.mm package; without it a toast is shown
			// and nothing is posted.
			case R.id.llShareToWXRound:
				if(CommonUtil.isAppInstalled(mContext, "com.tencent.mm")){
					performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				} else {
					ToastUtil.showToast(R.string.weixin_not_install_hint);
				}
				break;
			case R.id.llShareToWX:
				if(CommonUtil.isAppInstalled(mContext, "com.tencent.mm")){
					performShare(SHARE_MEDIA.WEIXIN);
				}else{
					ToastUtil.showToast(R.string.weixin_not_install_hint);
				}
				break;
			case R.id.llShareToSinaWeibo:
				performShare(SHARE_MEDIA.SINA);
				break;
			case R.id.llShareTXWeibo:
				performShare(SHARE_MEDIA.TENCENT);
				break;
			case R.id.llShareToQQZone:
				performShare(SHARE_MEDIA.QZONE);
				break;
			case R.id.llShareToQQ:
				// QQ counts as installed if either of the two package names is present.
				if(CommonUtil.isAppInstalled(mContext, "com.tencent.qq") 
						|| CommonUtil.isAppInstalled(mContext, "com.tencent.mobileqq")){
					performShare(SHARE_MEDIA.QQ);
				}else{
					ToastUtil.showToast(R.string.qq_not_install_hint);
				}
				break;

			default:
				break;
			}
		}
		// The dialog closes after every tap, including cancel and a failed install check, without
		// waiting for the share result.
		dismiss();
	}
	
	/** 
	 * 设置分享信息
	 */
	public void setShareInfo(ShareInfo shareInfo){
		this.mShareInfo = shareInfo;
		setShareContent();
	}
	
	/** 
	 * 设置分享成功监听接口
	 */
	public void setShareSuccessListener(OnShareSuccessListener l){
		this.mShareSuccessListener = l;
	}
	
	/** 
	 * 设置dialog上分享按钮点击监听
	 */
	public void setOnClickListener(View.OnClickListener l){
		this.mClickListener = l;
	}

	/** 
	 * 设置子控件资源文件
	 */
	private void setResForChild(ViewGroup viewGroup, int imgRes, int textColor) {
		int childCount = viewGroup.getChildCount();
		for(int i = 0; i < childCount; i++){
			View view = viewGroup.getChildAt(i);
			if(view instanceof TextView){
				((TextView)view).setTextColor(textColor);
			} else if(view instanceof ImageView){
				Bitmap bitmap = ThemeManager.getTransformedBitmap(mContext, imgRes);
				if(bitmap != null){
					((ImageView)view).setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public void show() {
		super.show();
	}


	/** 
	 * 配置要分享到的平台
	 */
	private void configPlatforms() {
		// Turns off the SDK's own status toasts, so feedback comes only from this dialog's toasts
		// and listener.
		mController.getConfig().closeToast();
		// 添加QQ、QZone平台
		addQQQZonePlatform();
		// 添加微信、微信朋友圈平台
		addWXPlatform();
	}

	/** 
	 * qq平台参数设置
	 */
	private void addQQQZonePlatform() {
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

	}

	/** 
	 * 微信平台参数设置
	 */
	private void addWXPlatform() {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(mContext, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mContext, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		// The second handler differs only by setToCircle, which makes it serve WEIXIN_CIRCLE
		// instead of WEIXIN.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	/** 
	 * 设置分享内容
	 */
	private void setShareContent() {
		
		// One image from picUrl is shared by the WeChat, circle, QZone and QQ content; the two
		// weibo entries carry text only.
		UMImage image = new UMImage(mContext, mShareInfo.getPicUrl());
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		// 设置分享的内容
		mController.setShareContent(mShareInfo.getContent());

		// 设置微信的分享属性
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(mShareInfo.getContent());
		weixinContent.setTitle(mShareInfo.getContent());
		// WeChat and circle link to weixinUrl, QZone and QQ to qqUrl, and every title is the
		// content text.
		weixinContent.setTargetUrl(mShareInfo.getWeixinUrl());
		weixinContent.setShareMedia(image);
		
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈的分享属性
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(mShareInfo.getContent());
		circleMedia.setTitle(mShareInfo.getContent());
		circleMedia.setShareMedia(image);
		circleMedia.setTargetUrl(mShareInfo.getWeixinUrl());
		mController.setShareMedia(circleMedia);

		// 设置QQ空间的分享属性
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(mShareInfo.getContent());
		qzone.setTargetUrl(mShareInfo.getQQUrl());
		qzone.setTitle(mShareInfo.getContent());
		qzone.setShareMedia(image);
		mController.setShareMedia(qzone);

		// 设置qq的分享属性
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(mShareInfo.getContent());
		qqShareContent.setTitle(mShareInfo.getContent());
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(mShareInfo.getQQUrl());
		mController.setShareMedia(qqShareContent);

		// 设置新浪微博的分享属性
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(mShareInfo.getContent() + mShareInfo.getSinaUrl());
		mController.setShareMedia(sinaContent);
		
		// 设置腾迅微博的分享属性
		TencentWbShareContent tcWbContent = new TencentWbShareContent();
		tcWbContent.setShareContent(mShareInfo.getContent() + mShareInfo.getTxUrl());
		mController.setShareMedia(tcWbContent);

	}

	/** 
	 * 执行分享
	 */
	private void performShare(SHARE_MEDIA platform) {
		// postShare reports through this listener; onStart does nothing, and the result arrives in
		// onComplete.
		mController.postShare(mContext, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				String showText = platform.toString();
				// 200 is the only code treated as success; only then is the listener told, with
				// send true for WEIXIN and WEIXIN_CIRCLE.
				if (eCode == 200) {
					showText += "平台分享成功";
					if (mShareSuccessListener != null) {
						mShareSuccessListener.onSuccess(platform, eCode, entity,
								platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE);
					}
				} else {
					showText += "平台分享失败";
				}
				// The dialog is dismissed after any result, success or not.
				ShareDialog.this.dismiss();
			}
		});
	}

}
