// Stand-in for the host platform's API (kd.bos.*), which can't be had here: the message center, which keeps
// each sent message as a row of entity msg_message in the stand-in's store.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    /** Stores the message and returns its id. */
    public static Long sendMessage(MessageInfo message) {
        DynamicObject row = new DynamicObject("msg_message");
        row.set("title", message.getTitle());
        row.set("content", message.getContent());
        row.set("senderid", message.getSenderId());
        row.set("sendername", message.getSenderName());
        row.set("receivers", new ArrayList<>(message.getUserIds()));
        row.set("contenturl", message.getContentUrl());
        row.set("mobcontenturl", message.getMobContentUrl());
        row.set("bizdataid", message.getBizDataId());
        row.set("entitynumber", message.getEntityNumber());
        MemoryStore.save(row);
        return (Long) row.getPkValue();
    }
}
