/*
 * Stand-in for the licence service, which can't be had here: it always refuses. No key, setting or
 * date lets it pass.
 */
package com.brametix.model.auth;

public class AuthService {

	private static final AuthService instance = new AuthService();

	public static AuthService getInstance() {
		return instance;
	}

	/**
	 * The reason the function may not be used; an empty message would allow it, and this stand-in
	 * never gives one.
	 */
	public String checkAccessMsg(BRAMETIXFunction function) {
		return "라이선스를 확인할 수 없어 '" + function + "' 기능을 사용할 수 없습니다.";
	}
}
