/*
 * Groups the callback interfaces a game implements to receive plug-in results. None has default
 * methods, so an implementation must supply every method. Successes pass a JSON string, and
 * failures pass an int code where one is declared.
 */
package com.taltevel.helper;

/**
 * 插件回调接口：游戏通过这些接口接收初始化、登录、登出、支付、退出的结果。
 */
public class Listener {

	public interface InitListener {
		/** msg: Result.Init 的 JSON */
		void onInitSuccess(String msg);

		void onInitFailed();

		/** 平台侧（如用户中心）发起的登出 */
		void onLogoutSuccess();

		/** msg: Result.Login 的 JSON */
		void onSwitchAccountSuccess(String msg);

		void onSwitchAccountFailed(int code);
	}

	public interface LoginListener {
		/** msg: Result.Login 的 JSON */
		void onLoginSuccess(String msg);

		void onloginFailed(int code);

		void onLoginCancel();
	}

	public interface LogoutListener {
		void onLogoutSuccess();
	}

	public interface PayListener {
		void onPaySuccess(String msg);

		void onPayFailed();

		void onPayCancel();
	}

	public interface ExitListener {
		void onExitSuccess();

		void onExitCancel();
	}
}
