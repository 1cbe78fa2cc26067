/*
 * Stand-in for the game engine's native side (Cocos2d-x C++ code, not rebuilt here):
 * a Robolectric shadow of I360 whose native callbacks record each call, in order,
 * as "OnLogin(0,id)" and the like. Use with
 * @Config(shadows = ShadowI360.class, instrumentedPackages = "cn.norvato.aow").
 */
package hosts;

import cn.norvato.aow.I360;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(I360.class)
public class ShadowI360 {
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	@Implementation
	protected static void OnGetUserInfo(int nResult, String strMsg) {
		calls.add("OnGetUserInfo(" + nResult + "," + strMsg + ")");
	}

	@Implementation
	protected static void OnLogin(int nResult, String strMsg) {
		calls.add("OnLogin(" + nResult + "," + strMsg + ")");
	}

	@Implementation
	protected static void OnLogout(int nResult, String strMsg) {
		calls.add("OnLogout(" + nResult + "," + strMsg + ")");
	}

	@Implementation
	protected static void OnPay(int nResult, String strMsg) {
		calls.add("OnPay(" + nResult + "," + strMsg + ")");
	}
}
