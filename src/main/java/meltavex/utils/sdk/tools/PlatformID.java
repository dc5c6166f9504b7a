package meltavex.utils.sdk.tools;

/**
 * 渠道号(与 assets/channel.txt 中的渠道号对应)
 */
public enum PlatformID {
	YYH(320),		//应用汇
	UC(321),		//UC
	UCWP(322),		//UC网盘
	UCDS(323),		//UC单机
	WANDOUJIA(324),	//豌豆荚
	SOGOU(325),		//搜狗
	SOGOUWP(326),	//搜狗网盘
	ANZHI(327),		//安智
	DANGLEWANG(328),	//当乐
	XIANTU(329),	//仙途
	LENOVO(330),	//联想
	JINLI(331),		//金立
	YSDK(332),		//应用宝
	YSDKWP(333),	//应用宝网盘
	YSDKDS(334),	//应用宝单机
	MASTERKEY(335),	//WiFi万能钥匙
	VIVO(149),		//vivo
	XAREA(297),		//X域
	Hanfeng(315);	//汉风

	private final int platformID;

	PlatformID(int platformID) {
		this.platformID = platformID;
	}

	public int getPlatformID() {
		return platformID;
	}
}
