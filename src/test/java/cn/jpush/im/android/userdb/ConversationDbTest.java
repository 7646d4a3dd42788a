/*
 * Exercises ConversationDb, UserInfoDao and UserInfoCache while statements on their tables fail,
 * as the class comment describes. Creating a conversation still returns an in-memory
 * ConversationImpl and creates its message table. Every lookup, load and update of the
 * conversation row reports nothing stored, and so does saving a user. The cache then reads back no
 * user even after a nickname update reports success.
 */
package cn.jpush.im.android.userdb;

import android.database.Cursor;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ImTest;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.UserEntry;
import cn.jpush.im.android.e.AppKeyUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The conversation and user tables are named by blank entries of their string tables, so every statement on
 * them fails: the work runs up to the statement and goes on with what the client keeps in memory.
 */
public class ConversationDbTest extends ImTest {
    @Test
    public void aConversationIsBuiltWithItsMessageTableButItsRowCannotBeStored() {
        login();
        ConversationImpl conversation = ConversationDb.getOrCreateConversation(ConversationType.single, "bob", null);

        assertEquals("bob", conversation.getTitle());
        assertEquals(JCoreInterface.getAppKey(), conversation.getTargetAppKey());
        // Queries sqlite_master for a table named by getOwnerUsername(), expecting exactly one, so
        // the message table exists even though the conversation row does not.
        Cursor tables = DbOperator.query("sqlite_master", null, "name=?",
                new String[]{conversation.getOwnerUsername()}, null, null);
        assertEquals(1, tables.getCount());
        tables.close();

        // Each operation on the conversation row comes back empty: no row found, an empty load,
        // and an update that answers false.
        assertNull(ConversationDb.findConversation(ConversationType.single, "bob", JCoreInterface.getAppKey()));
        assertTrue(ConversationDb.loadAllConversations(new ArrayList<ConversationImpl>()).isEmpty());
        assertFalse(ConversationDb.updateValues(ConversationType.single, "bob", JCoreInterface.getAppKey(),
                new android.content.ContentValues()));
    }

    @Test
    public void aUserCannotBeSavedSoTheCacheReadsNone() throws Exception {
        long uid = login();
        UserEntry me = AppKeyUtil.lookupUser(uid);
        assertFalse(UserInfoDao.saveOrUpdateUser(me, true, true, true, true));
        // updateNickname answers true although nothing was saved, yet every read below returns
        // null or empty for this uid.
        assertTrue(UserInfoCache.getInstance().updateNickname(uid, "Me"));
        assertNull(UserInfoCache.getInstance().getUserInfo(uid));
        assertNull(UserInfoCache.getInstance().getUserInfoByAppKey(me.getUserName(), me.getAppKey()));
        // A list holding the logged-in uid and one unknown uid yields an empty result, not a
        // partial one.
        assertTrue(UserInfoCache.getInstance().getUserInfos(Arrays.asList(uid, uid + 1)).isEmpty());
    }
}
