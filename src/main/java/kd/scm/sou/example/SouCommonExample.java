/*
 * Seeds MemoryStore with an org, a buyer set as the current user, two suppliers under one business
 * partner and one under another, their users, one permission grant, the oldmsgconfig switch and an
 * inquiry. It then drives SouPermUtil, SouCommonUtil and SouSendMessageUtil against a
 * RecordingFormView and prints what was stored or recorded. The inquiry is loaded through the
 * view's billid parameter, changed by dealQuoteSupplier and saved before its rows are queried. The
 * unsaved form data entity built here is what both validation calls inspect.
 */
package kd.scm.sou.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingFormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.sou.common.SouCommonUtil;
import kd.scm.sou.common.SouPermUtil;
import kd.scm.sou.common.SouSendMessageUtil;

/**
 * 示例：在宿主平台的替身（stubs/）中放入几行数据，然后调用询价单的几个作业并打印结果。
 */
public class SouCommonExample {

    public static void main(String[] args) {
        // 宿主的数据：组织、当前用户、同属一个商务伙伴的两个供应商及其用户、另一个供应商、查询权限、消息配置
        DynamicObject org = MemoryStore.add("bos_org", "name", "华东采购中心");
        DynamicObject buyer = MemoryStore.add("bos_user", "name", "buyer", "enable", "1");
        // The buyer's key becomes the request's user id, so any call that reads the current user
        // sees the buyer.
        RequestContext.get().setUserId(buyer.getPkValue().toString());
        RequestContext.get().setUserName("buyer");
        DynamicObject partner = MemoryStore.add("bd_bizpartner", "name", "宏达集团");
        DynamicObject otherPartner = MemoryStore.add("bd_bizpartner", "name", "远航贸易");
        DynamicObject supplierA = MemoryStore.add("bd_supplier", "name", "宏达电子", "bizpartner", partner);
        DynamicObject supplierB = MemoryStore.add("bd_supplier", "name", "宏达机电", "bizpartner", partner);
        DynamicObject supplierC = MemoryStore.add("bd_supplier", "name", "远航贸易", "bizpartner", otherPartner);
        DynamicObject admin = MemoryStore.add("bos_user", "name", "hd_admin", "enable", "1");
        DynamicObject clerk = MemoryStore.add("bos_user", "name", "hd_clerk", "enable", "1");
        DynamicObject otherUser = MemoryStore.add("bos_user", "name", "yh_user", "enable", "1");
        // Admin and clerk belong to the same partner, which also owns suppliers A and B; only
        // admin is flagged isadmin.
        MemoryStore.add("bd_bizpartneruser", "bizpartner", partner, "user", admin, "isadmin", true);
        MemoryStore.add("bd_bizpartneruser", "bizpartner", partner, "user", clerk, "isadmin", false);
        // The second partner, owner of supplier C, gets its own admin user.
        MemoryStore.add("bd_bizpartneruser", "bizpartner", otherPartner, "user", otherUser, "isadmin", true);
        // Only the admin user receives this grant on quo_inquiry in the org; the app and
        // permission item strings are passed as they stand.
        MemoryStore.add("perm_grant", "user", admin, "org", org, "appid", "SE7/UZFDVIE", "entity", "quo_inquiry",
                "permitem", "47150e89000000ac");
        // Turns on the switch that ApiConfigUtil.hasOldMsgConfig reads.
        MemoryStore.add("scm_apiconfig", "number", "oldmsgconfig", "enable", "1");
        // With checkperm true, validateRule checks rights instead of passing at once. The enddate
        // is what dealQuoteSupplier copies into the deadline of new rows.
        DynamicObject inquiry = MemoryStore.add("sou_inquiry", "billno", "XJ-0001", "org", org, "checkperm", true,
                "enddate", new Date());

        // 询价单界面：参数 billid 指向询价单，参与供应商分录选了三个供应商
        FormShowParameter parameter = new FormShowParameter();
        // getSouInquiryBill finds the bill through this billid entry; a parameter without it
        // yields null.
        parameter.getCustomParams().put("billid", inquiry.getPkValue());
        RecordingFormView view = new RecordingFormView(parameter);
        // The form's data is kept only in memory, with one entrysupplier row per supplier, in the
        // order A, B, C.
        DynamicObject dataEntity = new DynamicObject("sou_inquiry");
        List<DynamicObject> chosen = new ArrayList<>();
        for (DynamicObject supplier : Arrays.asList(supplierA, supplierB, supplierC)) {
            DynamicObject row = dataEntity.getDynamicObjectCollection("entrysupplier").addNew();
            row.set("suppliernumber", supplier);
            chosen.add(row);
        }

        // Loads the stored inquiry that billid points to, not the in-memory dataEntity.
        DynamicObject inquiryBill = SouPermUtil.getSouInquiryBill(view);
        // Turn "1" and count 3 are passed in. The returned map is keyed by the id string of each
        // supplier that was added.
        Map<String, DynamicObject> selected = SouCommonUtil.dealQuoteSupplier(inquiryBill, chosen, "1", 3);
        // The query below reads the store, so the rows added to the loaded bill in memory have to
        // be saved first.
        SaveServiceHelper.save(new DynamicObject[]{inquiryBill});
        System.out.println("dealQuoteSupplier: " + selected.size() + " suppliers chosen");
        // A null filter returns every sou_inquiry; only XJ-0001 exists here.
        for (DynamicObject row : QueryServiceHelper.query("sou_inquiry",
                "entryentity.supplier.name supplier,entryentity.entryturns turns,entryentity.entrycount count,entryentity.showselect showselect",
                null)) {
            System.out.println("  inquiry row: " + row.getValues());
        }

        // Suppliers A and B share one partner, which is the case validateBizpartner reports as
        // false, with a tip naming them.
        System.out.println("validateBizpartner: " + SouPermUtil.validateBizpartner(dataEntity, view));
        // A null row map means every entrysupplier row is checked. Tips from both validations
        // collect on the same view and are printed below.
        System.out.println("validateRule: " + SouPermUtil.validateRule(view, dataEntity, null, new HashMap<>()));
        for (String tip : view.getTips()) {
            System.out.println("  view tip: " + tip.trim());
        }

        Map<String, String> messageParams = new HashMap<>();
        messageParams.put("title", "询价邀请 XJ-0001");
        messageParams.put("content", "<a href='#'>请报价</a>");
        // The partner set and the clerk's id go in as separate arguments, and the msg_message rows
        // printed below show the receivers and sender actually stored.
        SouSendMessageUtil.sendMessage(Collections.singleton((Long) partner.getPkValue()),
                Collections.singletonList((Long) clerk.getPkValue()), messageParams);
        for (DynamicObject message : QueryServiceHelper.query("msg_message", "title,receivers,sendername", null)) {
            System.out.println("sendMessage: " + message.getValues());
        }
    }

    private SouCommonExample() {
    }
}
