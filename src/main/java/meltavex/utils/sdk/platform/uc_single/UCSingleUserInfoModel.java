/*
 * Data model for a JSON reply: an id, a state with code and msg, and a data block with account id,
 * creator and nick name. There are no setters, so a JSON mapper fills the fields by name, and the
 * names must match the JSON keys exactly. An absent block reads as null.
 */
package meltavex.utils.sdk.platform.uc_single;

/**
 * UC verifySession 返回数据模型(Gson)
 * {"id":..,"state":{"code":1,"msg":".."},"data":{"accountId":"..","creator":"..","nickName":".."}}
 */
public class UCSingleUserInfoModel {

	private long id;
	private State state;
	private Data data;

	public long getid() {
		return id;
	}

	public State getstate() {
		return state;
	}

	public Data getdata() {
		return data;
	}

	public static class State {
		private int code;
		private String msg;

		public int getcode() {
			return code;
		}

		public String getmsg() {
			return msg;
		}
	}

	public static class Data {
		private String accountId;
		private String creator;
		private String nickName;

		public String getaccountId() {
			return accountId;
		}

		public String getcreator() {
			return creator;
		}

		public String getnickName() {
			return nickName;
		}
	}
}
