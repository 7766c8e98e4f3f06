/*
 * Sends a message-center notification to supplier users. sendMessage first keeps only the selected
 * users who are enabled and belong to the given business partners. If none remain, it switches to
 * the partners' enabled admin users and the fail title and content. It then builds a MessageInfo
 * from the string parameter map. The fallback writes into messageParams, so callers see the
 * replaced title and content. Nothing is sent unless the old message config is on and at least one
 * recipient remains.
 */
package kd.scm.sou.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.BizPartnerUtil;

public class SouSendMessageUtil {

    private static Log log = LogFactory.getLog(SouSendMessageUtil.class);

    /**
     * Parameter keys for the title and content, which validateUser may overwrite.
     */
    private static final String TITLE = "title"; // 标题
    private static final String CONTENT = "content"; // 内容

    /**
     * 发送智能通知信息
     * messageParams 消息参数：
     * <p>
     * title: String 消息标题
     * content: String 消息内容为html格式，目前配置项提供直接可点击的html标签配置，如超链接，按钮跳转等。
     * failMsgTitle：String 无有效接收用户时改发供应商管理员的消息标题
     * failMsgContent：String 无有效接收用户时改发供应商管理员的消息内容
     * contentUrl：String 消息跳转地址
     * <p>
     * hasBizDataId: String "true":附带消息主键 其他:不附带消息主键
     * bizDataId: long 消息主键
     * entityNumber: String 业务单据标识
     * <p>
     * tplScene: String 智能通知消息场景
     * <p>
     * pubaccNumber: String 公共号配置
     * <p>
     * messageType: String 消息类别，string:pc文本消息，message：消息中心，默认message
     * <p>
     * senderId: long 发送人标识，默认取当前用户标识
     * senderName：String 发送人名称，默认取当前用户名称
     * <p>
     * toMob：String 是否发送到移动端
     * mobContentUrl：当发送移动端时的跳转地址
     *
     * @param bizPartnerPkIds 商务伙伴id
     * @param oldUserIds      供应商页面选中的接收用户
     * @param messageParams   消息模块需要的参数
     */
    public static void sendMessage(Set<Long> bizPartnerPkIds, List<Long> oldUserIds, Map<String, String> messageParams) {
        // The order matters: validateUser may rewrite title and content before the message is
        // built from them.
        List<Long> userIds = validateUser(bizPartnerPkIds, oldUserIds, messageParams);
        startSendMessageToWeb(userIds, messageParams);
    }

    // 通过消息中心发送消息
    private static void startSendMessageToWeb(List<Long> userIds, Map<String, String> messageParams) {
        // Otherwise returns without sending or logging anything.
        if (ApiConfigUtil.hasOldMsgConfig() && (!userIds.isEmpty())) {
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setTitle(messageParams.get(TITLE)); // 消息标题
            String content = messageParams.get(CONTENT);
            log.info(content);
            messageInfo.setContent(content); // 消息的html内容
            messageInfo.setSignleEmail(true); // 设置为独立邮件
            // 注意：userIds为bos的用户id
            messageInfo.setPubaccNumber(messageParams.getOrDefault("pubaccNumber", "systempubacc")); // 公共号配置
            // 消息类别，string:pc文本消息，message：消息中心，默认message
            messageInfo.setMessageType(messageParams.getOrDefault("messageType", "message"));
            // 取登录用户信息
            messageInfo.setSenderId(Long.valueOf(messageParams.getOrDefault("senderId", RequestContext.get().getUserId())));
            // Sender values default to the current request context; a supplied senderId must parse
            // as a long.
            messageInfo.setSenderName(messageParams.getOrDefault("senderName", RequestContext.get().getUserName()));
            // Only the exact string "true" attaches the business data, and bizDataId must then be
            // numeric or Long.valueOf throws NumberFormatException.
            if ("true".equals(messageParams.get("hasBizDataId"))) {
                messageInfo.setBizDataId(Long.valueOf(messageParams.get("bizDataId")));
                messageInfo.setEntityNumber(messageParams.get("entityNumber"));
                messageInfo.setTplScene(messageParams.get("tplScene"));
            }
            messageInfo.setUserIds(userIds);
            // 是否发移动消息，true表示发送，其他情况不发送。
            if ("true".equals(messageParams.get("toMob"))) {
                // The mobile URL is set only when toMob is exactly "true".
                messageInfo.setMobContentUrl(messageParams.get("mobContentUrl"));
                log.info("mobContentUrl:" + messageParams.get("mobContentUrl"));
            }
            String url = messageParams.get("contentUrl");
            log.info(url);
            messageInfo.setContentUrl(url); // 消息连接
            MessageCenterServiceHelper.sendMessage(messageInfo);
        }
    }

    // 根据商务伙伴id过滤供应商账号
    private static List<Long> validateUser(Set<Long> bizPartnerPkIds, List<Long> userIds, Map<String, String> messageParams) {
        // First keeps the enabled users, then intersects them with the partners' supplier users:
        // selected [1,2,3], enabled [1,3] and partner users [3,4] give [3].
        List<Long> validUserIds = BizPartnerUtil.getEnableUserIds(userIds);
        if (!validUserIds.isEmpty()) {
            validUserIds.retainAll(BizPartnerUtil.getSupUserIdsByBizPartner(bizPartnerPkIds));
        }
        if (validUserIds.isEmpty()) {
            // Falls back to the original title or content when no fail variant is given.
            messageParams.put(TITLE, messageParams.getOrDefault("failMsgTitle", messageParams.get(TITLE)));
            messageParams.put(CONTENT, messageParams.getOrDefault("failMsgContent", messageParams.get(CONTENT)));
            // This admin list may itself be empty, in which case nothing is sent.
            validUserIds = BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(bizPartnerPkIds);
        }
        return validUserIds;
    }

    private SouSendMessageUtil() {
    }

}
