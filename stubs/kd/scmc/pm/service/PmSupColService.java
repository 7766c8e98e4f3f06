// Small working replacement for outside code that can't be had here: the purchase app's service that
// DispatchServiceHelper calls. It works on pm_purapplybill rows through the host platform's API.
package kd.scmc.pm.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PmSupColService {

    /** Sets the bid status params.status on the purchase requests params.ids. */
    public void upApplyBidStatus(Map<String, Object> params) {
        DynamicObject[] bills = BusinessDataServiceHelper.load("pm_purapplybill", "bidstatus",
                new QFilter("id", "in", params.get("ids")).toArray());
        for (DynamicObject bill : bills) {
            bill.set("bidstatus", params.get("status"));
        }
        SaveServiceHelper.save(bills);
    }
}
