/*
 * Tests SouSendMessageUtil.sendMessage against the in-memory store that StoreTest resets before
 * each test, by reading back the msg_message rows it writes. The first test expects one message
 * with the normal title, sent only to chosen users who are enabled members of the partner, with
 * the current user as sender. The second test expects nothing while the "oldmsgconfig" setting is
 * absent. Once the setting exists and no chosen user qualifies, it expects the fail title and
 * content, sent to the partner's enabled admins.
 */
package kd.scm.sou.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.QueryServiceHelper;

class SouSendMessageUtilTest extends StoreTest {

    /**
     * Each test must assign this before calling member(), because member() links each new user to
     * it.
     */
    private DynamicObject partner;

    /**
     * The failMsg pair is what the fallback message is expected to carry; "title" and "content"
     * are for the normal message.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("title", "T");
        params.put("content", "C");
        params.put("failMsgTitle", "FT");
        params.put("failMsgContent", "FC");
        return params;
    }

    /**
     * Returns the bos_user row, not the bd_bizpartneruser link row, because receivers are compared
     * against user ids.
     */
    private DynamicObject member(String enable, boolean admin) {
        DynamicObject supUser = MemoryStore.add("bos_user", "enable", enable);
        MemoryStore.add("bd_bizpartneruser", "bizpartner", partner, "user", supUser, "isadmin", admin);
        return supUser;
    }

    /**
     * A null filter selects every msg_message row, and each call queries again, so the result
     * covers every message sent so far in the test.
     */
    private DynamicObjectCollection sent() {
        return QueryServiceHelper.query("msg_message", "title,content,receivers,senderid", null);
    }

    @Test
    void sendMessageGoesToChosenEnabledMembers() {
        MemoryStore.add("scm_apiconfig", "number", "oldmsgconfig", "enable", "1");
        partner = MemoryStore.add("bd_bizpartner", "name", "P");
        DynamicObject enabled = member("1", false);
        DynamicObject disabled = member("0", false);
        // This user is enabled but never linked to the partner, so it is expected to be left out
        // even though it was chosen.
        DynamicObject outsider = MemoryStore.add("bos_user", "enable", "1");
        // This enabled admin is not chosen and is expected to get nothing, because an enabled
        // chosen member already exists and no fallback is needed.
        member("1", true);
        Set<Long> partners = Collections.singleton(id(partner));
        SouSendMessageUtil.sendMessage(partners, Arrays.asList(id(enabled), id(disabled), id(outsider)), params());
        assertEquals(1, sent().size());
        assertEquals("T", sent().get(0).getString("title"));
        assertEquals(Collections.singletonList(id(enabled)), sent().get(0).get("receivers"));
        // The sender is expected to be the user that StoreTest set as the current user.
        assertEquals(id(user), sent().get(0).getLong("senderid"));
    }

    @Test
    void sendMessageFallsBackToEnabledAdminsOrSendsNothing() {
        partner = MemoryStore.add("bd_bizpartner", "name", "P");
        DynamicObject disabled = member("0", false);
        DynamicObject admin = member("1", true);
        // This admin is disabled, so it is expected to be left out of the fallback.
        member("0", true);
        Set<Long> partners = Collections.singleton(id(partner));
        List<Long> chosen = Collections.singletonList(id(disabled));
        // message setting off: nothing is sent
        SouSendMessageUtil.sendMessage(partners, chosen, params());
        assertTrue(sent().isEmpty());

        MemoryStore.add("scm_apiconfig", "number", "oldmsgconfig", "enable", "1");
        SouSendMessageUtil.sendMessage(partners, chosen, params());
        // Index 0 is this call's message, because the call before the setting was added wrote
        // nothing.
        DynamicObject message = sent().get(0);
        assertEquals("FT", message.getString("title"));
        assertEquals("FC", message.getString("content"));
        assertEquals(Collections.singletonList(id(admin)), message.get("receivers"));
    }
}
