package com.caltevan.probuyticket.zh.util;

/**
 * The privacy agreement text, kept in one place for every screen that shows it:
 * SecretListActivity shows it as a page, and SecretDialog (FindActivity opens it with an empty
 * content string) is meant to show it when it is given no content of its own.
 */
public final class SecretText {

	private SecretText() {
	}

	public static final String TITLE = "隐私政策";

	public static final String CONTENT =
			"欢迎使用本应用。我们深知个人信息对您的重要性，请您在使用前仔细阅读本隐私政策。\n\n"
			+ "一、我们收集的信息\n"
			+ "1. 注册与登录：您的手机号码和密码，用于创建和登录账号。\n"
			+ "2. 购票：按照道路客运实名制购票的要求，需要乘车人的姓名、证件类型、证件号码和出生日期，"
			+ "仅用于购票、取票、退票和保险服务。\n"
			+ "3. 位置：在您允许时获取所在城市，用于默认出发城市和天气显示；拒绝后可手动选择城市。\n"
			+ "4. 设备与电话状态：部分支付方式需要读取电话状态，仅在支付时用于完成支付。\n"
			+ "5. 存储：用于保存车站数据、常用车站和支付二维码图片。\n\n"
			+ "二、我们如何使用信息\n"
			+ "上述信息只用于为您提供车次查询、购票、支付、退票和客服服务，不用于与服务无关的用途。\n\n"
			+ "三、信息的共享\n"
			+ "为完成购票和支付，我们会将订单所需的信息提供给承运车站和您选择的支付机构；"
			+ "除法律法规另有规定外，我们不会向其他任何第三方出售或提供您的个人信息。\n\n"
			+ "四、信息的保存与保护\n"
			+ "我们采取合理的安全措施保护您的信息，并仅在实现上述目的所需的期限内保存。\n\n"
			+ "五、您的权利\n"
			+ "您可以在乘客管理中查看、修改或删除乘车人信息，可以随时退出登录，"
			+ "也可以在系统设置中关闭位置、电话等权限。\n\n"
			+ "六、政策的更新\n"
			+ "本政策更新时，我们会在应用内提示您。继续使用即表示您同意更新后的政策。\n\n"
			+ "如您对本政策有任何疑问，请通过应用内的客服电话与我们联系。";
}
