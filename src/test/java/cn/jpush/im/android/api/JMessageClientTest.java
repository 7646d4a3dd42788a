/*
 * Checks login and logout against users created by newUser. A login from a background thread
 * answers 0 on the main thread and fills the session. A wrong password answers its error code and
 * message and leaves no uid. After logout the same user can log in again.
 */
package cn.jpush.im.android.api;

import android.os.Looper;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ImTest;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.api.BasicCallback;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class JMessageClientTest extends ImTest {
    /**
     * -1 marks a result not yet received; the logout test resets it before its second login.
     */
    private int code = -1;
    private String message;
    private boolean onMainThread;

    private final BasicCallback callback = new BasicCallback() {
        @Override
        public void gotResult(int responseCode, String responseMessage) {
            code = responseCode;
            message = responseMessage;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    };

    @Test
    public void loginOfAKnownUserAnswersSuccessOnTheMainThread() throws Exception {
        final String name = newUser("password");
        // Calling from another thread checks that the callback is moved to the main thread;
        // waitFor runs the main looper until it arrives.
        Thread caller = new Thread(() -> JMessageClient.login(name, "password", callback));
        caller.start();
        caller.join();
        waitFor(() -> code != -1);

        assertEquals(0, code);
        assertTrue(onMainThread);
        assertEquals(name, UserSession.getMyUserName());
        assertEquals(JCoreInterface.getUid(), UserSession.getMyUid());
        assertEquals(UserSession.getMyUid(), JMessageClient.getMyInfo().getUserID());
    }

    @Test
    public void loginWithAWrongPasswordAnswersItsErrorCodeAndMessage() {
        JMessageClient.login(newUser("password"), "YOUR_JMESSAGE_PASSWORD", callback);

        // These checks follow the call directly, so the callback must already have run.
        assertEquals(JCoreInterface.WRONG_PASSWORD, code);
        assertEquals("invalid password", message);
        assertEquals(0, UserSession.getMyUid());
    }

    @Test
    public void logoutEndsTheSessionAndALaterLoginWorks() {
        String name = newUser("password");
        JMessageClient.login(name, "password", callback);
        JMessageClient.logout();

        assertEquals(0, UserSession.getMyUid());
        assertEquals(0, JCoreInterface.getUid());
        assertNull(JMessageClient.getMyInfo());

        code = -1;
        JMessageClient.login(name, "password", callback);
        // The second login is also checked without waiting, so logout must leave the client able
        // to answer a new login at once.
        assertEquals(0, code);
        assertEquals(name, UserSession.getMyUserName());
    }
}
